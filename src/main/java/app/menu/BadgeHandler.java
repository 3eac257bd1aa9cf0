/*
 * Applies badge counts carried in a message Bundle to the chat and "me" menu items, then passes
 * the same Bundle to the activity. BadgeReceiver holds the handler that messages are sent to. Each
 * item's action view must contain a TextView with id action_comment_badge.
 */
package app.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import site.valsario.R;
import site.valsario.activity.AbstractActivity;

public final class BadgeHandler extends Handler {

    private AbstractActivity activity;
    private Menu menu;

    public BadgeHandler(AbstractActivity activity, Menu menu) {
        // The no-argument Handler constructor binds to the looper of the thread that builds this
        // object, so the updates run on that thread.
        super();
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle data = message.getData();
        // A message without data changes nothing, and the activity is not notified.
        if (data == null) { return; }
        {
            MenuItem item = menu.findItem(R.id.action_chat);
            if (item != null) {
                TextView tv = item.getActionView().findViewById(R.id.action_comment_badge);
                if (tv != null) {
                    // A missing "generalCount" key reads as 0, which hides the badge. A count of 3
                    // shows the text "3".
                    if (data.getInt("generalCount") > 0) {
                        tv.setText(String.valueOf(data.getInt("generalCount")));
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        {
            MenuItem item = menu.findItem(R.id.action_me);
            if (item != null) {
                TextView tv = item.getActionView().findViewById(R.id.action_comment_badge);
                if (tv != null) {
                    // Works like the chat badge, but reads "supportCount" for the "me" item.
                    if (data.getInt("supportCount") > 0) {
                        tv.setText(String.valueOf(data.getInt("supportCount")));
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Runs even when neither menu item was found, so the activity always sees the latest
        // counts.
        activity.onBadgeUpdate(data);
    }
}

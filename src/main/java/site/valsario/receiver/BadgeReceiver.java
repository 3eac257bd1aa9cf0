package site.valsario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import app.menu.BadgeHandler;

/**
 * Hands the unread counts of a BADGE_ACTION broadcast ("generalCount", "supportCount") to its
 * BadgeHandler.
 */
public class BadgeReceiver extends BroadcastReceiver {

    private BadgeHandler handler;

    /**
     * onReceive calls the handler without a null check, so set it before this receiver can get a
     * broadcast.
     */
    public void setHandler(BadgeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole extras bundle goes over as the message data, so the handler reads
        // "generalCount" and "supportCount" by the broadcast's own keys.
        Message message = handler.obtainMessage();
        message.setData(intent.getExtras());
        handler.sendMessage(message);
    }
}

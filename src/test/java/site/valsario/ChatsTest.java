package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import site.valsario.activity.ChatsActivity;
import site.valsario.activity.DashboardActivity;
import site.valsario.activity.MessageActivity;
import site.valsario.activity.SplashActivity;

/** Job 9: the chat list, from the Dashboard's Chats button or a notification's chat id. */
public class ChatsTest extends AppTestBase {

    @Test
    public void chatListShowsRoomsAndOpensOne() {
        // The user id is needed to look up this user's chat with support.
        long me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        dashboard.findViewById(R.id.layout_chat).performClick();
        ChatsActivity chats = start(next(), ChatsActivity.class);

        // Every user has the support chat, whose welcome message is still unread.
        RecyclerView list = chats.findViewById(R.id.recycler);
        // Exactly one row: a new user has only the support chat.
        waitFor("the chat list", () -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("Support", text(row, R.id.room_name));
        assertEquals(chats.getString(R.string.label_dummy_text), text(row, R.id.message));
        assertEquals("1", text(row, R.id.unread_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_count).getVisibility());

        row.findViewById(R.id.item_area).performClick();
        Intent open = next();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(server().chatId(me, server().supportId())), open.getStringExtra("ChatId"));
        MessageActivity message = start(open, MessageActivity.class);
        RecyclerView messages = message.findViewById(R.id.recycler);
        waitFor("the support chat's messages", () -> messages.getAdapter().getItemCount() == 1);
        assertEquals("Support", String.valueOf(message.getTitle()));
    }

    @Test
    public void chatIdFromTheLaunchOpensThatChatAtOnce() {
        long me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        String chatId = String.valueOf(server().chatId(me, server().supportId()));
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("ChatId", chatId)).setup();
        // peek does not consume the intent, so next() still gets it below.
        waitFor("the splash to move on", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toChats = next();
        assertEquals(ChatsActivity.class.getName(), toChats.getComponent().getClassName());

        // ChatsActivity opens the chat from its "ChatId" extra as it starts, before its list is
        // loaded.
        ChatsActivity chats = start(toChats, ChatsActivity.class);
        Intent open = next();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(chatId, open.getStringExtra("ChatId"));
        // The list itself waits until the user comes back to it.
        assertNull(((RecyclerView) chats.findViewById(R.id.recycler)).getAdapter());
    }

    /**
     * Consumes the started intent, so each screen is looked at once.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static View row(RecyclerView list, int position) {
        // A 480 x 800 measure and layout makes the RecyclerView create its view holders; without
        // one, findViewHolderForAdapterPosition answers null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}

/*
 * Exercises the chat screen end to end against the stub server: reaching MessageActivity from the
 * dashboard, paging messages, sending text and images, the purchase dialog when points run short,
 * opening locked image and location messages, and live delivery over the socket.
 * openChatWithNewUser sets the shared fields me, other and chatId, and open fills chat, rows and
 * input, which the tests and their waitFor lambdas then read. Costs are checked on the server's
 * point count: a new user starts at 100 here, a text takes 10, an image 20, opening her image 10
 * and opening a location 5.
 */
package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.valsario.ChatsTest.row;
import static site.valsario.ChatsTest.text;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.dialogs.PurchaseDialogFragment;
import dev.mirazo.library.MirazoApplication;
import site.valsario.activity.DashboardActivity;
import site.valsario.activity.ImageActivity;
import site.valsario.activity.MapActivity;
import site.valsario.activity.MessageActivity;
import site.valsario.activity.PurchasesActivity;
import site.valsario.activity.UserActivity;

/** Job 9: a chat between two users, opened from the app's start. */
public class MessageTest extends AppTestBase {

    /**
     * User ids and the chat id between them, set by openChatWithNewUser; the support test sets
     * only me.
     */
    private long me;
    private long other;
    private long chatId;
    /**
     * Controller of the open chat, kept so tests can drive its lifecycle (pause, stop, restart)
     * after open returns.
     */
    private ActivityController<MessageActivity> chat;
    /**
     * The message list and text box of the screen built by open; lambdas passed to waitFor read
     * these fields each time they run.
     */
    private RecyclerView rows;
    private EditText input;

    @Test
    public void messageButtonCreatesTheChatAndShowsItsRoom() {
        MessageActivity screen = openChatWithNewUser();
        // A new chat has no messages: the server answers 404 with the room, which names the title.
        assertEquals("Hanako", String.valueOf(screen.getTitle()));
        assertEquals(0, rows.getAdapter().getItemCount());
        // Pull to refresh stays off in an empty chat.
        assertFalse(((SwipyRefreshLayout) screen.findViewById(R.id.swipe_layout)).isEnabled());
    }

    @Test
    public void messagesLoadFiftyAPageAndTheSupportChatIsReadOnly() {
        // Taro's chat with the support account already exists on the server once he registers, so
        // 50 messages can be queued there before the app starts.
        me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        long support = server().chatId(me, server().supportId());
        for (int i = 1; i <= 50; i++) {
            server().sendText(server().supportId(), support, "news " + i);
        }
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        waitFor("my profile", () -> "Taro".contentEquals(((TextView) dashboard.findViewById(R.id.text_nickname)).getText()));
        dashboard.findViewById(R.id.btn_contact).performClick();
        MessageActivity screen = open(next());
        // Fifty rows arrive although the chat ends up holding more than fifty, so the first
        // request returns one page of 50; row 0 holds the newest, news 50.
        waitFor("the first page", () -> rows.getAdapter().getItemCount() == 50);
        SwipyRefreshLayout swipe = screen.findViewById(R.id.swipe_layout);
        assertTrue(swipe.isEnabled());
        assertEquals("news 50", text(row(rows, 0), R.id.message_text));

        // The pull at the top of the list asks for the page after the last one.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(swipe, "mListener")
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // The second page adds a single row, 51 in all, and after it the pull is turned off.
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 51);
        assertFalse(swipe.isEnabled());

        // Writing to support is free: no point check stops it even with no points.
        server().setPoints(me, 0);
        input.setText("help me");
        screen.findViewById(R.id.btn_send).performClick();
        // The input empties once the send is accepted; the row itself only appears when the socket
        // delivers the message back.
        waitFor("the message sent", () -> input.length() == 0);
        waitFor("my message back over the socket", () -> rows.getAdapter().getItemCount() == 52);
        // Zero PurchaseDialogFragment instances confirm nothing asked for points.
        assertEquals(0, purchaseDialogs(screen));
    }

    @Test
    public void sendingTextTakesPointsAndClearsTheInput() {
        MessageActivity screen = openChatWithNewUser();
        input.setText("hello Hanako");
        screen.findViewById(R.id.btn_send).performClick();
        // 100 points less the 10 a text costs gives 90.
        waitFor("the message sent", () -> input.length() == 0 && server().points(me) == 90);
        waitFor("my message back over the socket", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("hello Hanako", text(row(rows, 0), R.id.message_text));
    }

    @Test
    public void withoutPointsThePurchaseDialogOffersPurchases() {
        MessageActivity screen = openChatWithNewUser();
        // With zero points the next real send ends in the purchase dialog.
        server().setPoints(me, 0);
        View progress = screen.findViewById(R.id.progress_bar);
        // An empty message sends nothing: no point check starts.
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals(View.GONE, progress.getVisibility());
        input.setText("hello");
        screen.findViewById(R.id.btn_send).performClick();
        // The progress bar shows as soon as a non-empty send starts, before the point check
        // answers.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor("the purchase dialog", () -> purchaseDialogs(screen) == 1);

        // Cancel resets the form.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, input.length());
        assertEquals(View.GONE, progress.getVisibility());

        input.setText("hello again");
        screen.findViewById(R.id.btn_send).performClick();
        waitFor("the purchase dialog again", () -> ShadowDialog.getLatestDialog().isShowing());
        // Accepting opens PurchasesActivity, and no points were taken for the message that never
        // went out.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PurchasesActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, server().points(me));
    }

    @Test
    public void aSendThatCannotReachTheServerHandsTheFormBack() {
        MessageActivity screen = openChatWithNewUser();
        input.setText("hello");
        // With stub.unreachable set the send cannot reach the server; the screen must hide its
        // progress and still let back finish it.
        System.setProperty("stub.unreachable", "true");
        screen.findViewById(R.id.btn_send).performClick();
        waitFor("the failure toast", () -> app.getString(R.string.label_error_api_failure1).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back leaves the screen again", screen.isFinishing());
    }

    @Test
    public void anImageFromThePickerIsSentAfterThePointCheck() throws Exception {
        MessageActivity screen = openChatWithNewUser();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        screen.findViewById(R.id.btn_picture).performClick();
        // The picture button starts a chooser for result with request code 100; storage and camera
        // were granted first, so no permission prompt comes in between.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals(100, picker.requestCode);

        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), png());
        // Stopping the screen before the result and restarting it after copies what happens when
        // the chooser covers it, so the result is handled on the return path.
        chat.pause().stop();
        // The picked file is handed back as a file Uri in the result's data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        chat.restart().start().resume();
        // An image costs 20 points, a text 10.
        waitFor("the image sent", () -> server().points(me) == 80);
    }

    @Test
    public void openingTheOtherSidesImageShowsItFullScreen() throws Exception {
        openChatWithNewUser();
        // Her image arrives locked; one tap on the balloon opens it for 10 points (100 to 90), and
        // only then is message_img visible.
        server().sendImage(other, chatId, png());
        waitFor("her image", () -> rows.getAdapter().getItemCount() == 1);

        row(rows, 0).findViewById(R.id.balloon).performClick();
        waitFor("the image opened", () -> row(rows, 0).findViewById(R.id.message_img).getVisibility() == View.VISIBLE);
        assertEquals(90, server().points(me));

        // A tap on the opened image starts ImageActivity with the stored file's path in
        // image_path.
        row(rows, 0).findViewById(R.id.message_img).performClick();
        Intent image = next();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("image_path").endsWith(".png"));
        // Starting it checks that ImageActivity can be built from that Intent.
        start(image, ImageActivity.class);
    }

    @Test
    public void openingTheOtherSidesLocationTakesPointsAndShowsTheMap() {
        MessageActivity screen = openChatWithNewUser();
        // The location arrives with its label hidden behind label_dummy_location until it is paid
        // for.
        server().sendLocation(other, chatId, 35.681236, 139.767125, "Tokyo Station");
        waitFor("her message", () -> rows.getAdapter().getItemCount() == 1);
        String locked = screen.getString(R.string.label_dummy_location);
        assertEquals(locked, text(row(rows, 0), R.id.message_text));

        // Short of the open cost, the point check offers purchases and the message stays locked.
        server().setPoints(me, 4);
        row(rows, 0).findViewById(R.id.balloon).performClick();
        waitFor("the purchase dialog", () -> purchaseDialogs(screen) == 1);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(locked, text(row(rows, 0), R.id.message_text));

        server().setPoints(me, 100);
        row(rows, 0).findViewById(R.id.balloon).performClick();
        waitFor("the message opened", () -> "Tokyo Station".equals(text(row(rows, 0), R.id.message_text)));
        assertEquals(95, server().points(me));

        // A tap on the opened balloon starts MapActivity.
        row(rows, 0).findViewById(R.id.balloon).performClick();
        Intent map = next();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        MapActivity mapScreen = start(map, MapActivity.class);
        SupportMapFragment fragment = (SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        GoogleMap[] shown = new GoogleMap[1];
        // getMapAsync must call back at once here, since shown[0] is read on the next line without
        // waiting.
        fragment.getMapAsync(m -> shown[0] = m);
        LatLng target = shown[0].getCameraPosition().target;
        assertEquals(35.681236, target.latitude, 1e-5);
        assertEquals(139.767125, target.longitude, 1e-5);
        // The map centres on the sent coordinates within 1e-5 at zoom 18, and its first marker
        // sits there titled with the location's label.
        assertEquals(18f, shown[0].getCameraPosition().zoom, 0f);
        Marker marker = shown[0].getMarkers().get(0);
        assertEquals(target, marker.getPosition());
        assertEquals("Tokyo Station", marker.getTitle());
    }

    @Test
    public void herMessageArrivesLiveUntilTheScreenIsLeft() {
        openChatWithNewUser();
        server().sendText(other, chatId, "are you there?");
        waitFor("her message over the socket", () -> rows.getAdapter().getItemCount() == 1);

        // Pausing alone must make the screen leave the chat: the server's listener count drops to
        // 0 and the app-wide socket drops its handler for the chat event.
        chat.pause();
        waitFor("the socket to leave the chat", () -> server().listeners(chatId) == 0);
        assertFalse(((MirazoApplication) app).getSocket().hasListeners("App\\Events\\EchoChatMessage"));
    }

    /** A known device; Dashboard -> the newest woman -> her message button, which creates the chat. */
    private MessageActivity openChatWithNewUser() {
        me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
        // A device id made from System.nanoTime() keeps the other user distinct from this device
        // and from earlier calls.
        other = server().register("other-" + System.nanoTime(), "Hanako", 2, "1992-02-02", 2, 13);
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        View recommended = dashboard.findViewById(R.id.img_recommend01);
        waitFor("the recommended users", () -> recommended.getVisibility() == View.VISIBLE);
        // The first recommended user's picture leads to Hanako's profile, whose button opens the
        // chat.
        recommended.performClick();
        UserActivity user = start(next(), UserActivity.class);
        waitFor("her profile", () -> "Hanako".contentEquals(((TextView) user.findViewById(R.id.text_display_name)).getText()));
        user.findViewById(R.id.fab).performClick();
        Intent intent = next();
        // No ChatId extra: the activity must create the chat itself, which the server then reports
        // through chatId(me, other).
        assertNull(intent.getStringExtra("ChatId"));
        MessageActivity screen = open(intent);
        waitFor("the chat created", () -> server().chatId(me, other) != null);
        chatId = server().chatId(me, other);
        waitFor("the room loaded", () -> "Hanako".contentEquals(screen.getTitle()));
        // The screen is returned only once it has joined the socket, so later server sends reach
        // it live.
        waitFor("the socket to join the chat", () -> server().listeners(chatId) == 1);
        return screen;
    }

    /**
     * Checks the Intent targets MessageActivity, builds it through to resume with setup, and keeps
     * its controller and views in the shared fields.
     */
    private MessageActivity open(Intent intent) {
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        chat = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        rows = chat.get().findViewById(R.id.recycler);
        input = chat.get().findViewById(R.id.edit_message);
        return chat.get();
    }

    /**
     * Encodes a blank 8x8 RGB image as PNG bytes in memory, giving a real image for sends and
     * picks.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Takes the next started activity off the app's queue; each call consumes one, and null means
     * none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Counts the PurchaseDialogFragment instances now in the screen's fragment manager; one
     * appears when points run short.
     */
    private static long purchaseDialogs(MessageActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PurchaseDialogFragment).count();
    }

    /**
     * Clicks a button of the latest AlertDialog and waits until that dialog is no longer showing.
     */
    private static void dialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitFor("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}

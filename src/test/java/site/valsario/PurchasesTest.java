/*
 * Checks buying point packs end to end under Robolectric, reading the result from the server()
 * helper, the screen, the billing client and sent broadcasts. Before each test the device is
 * registered, so launching the app leads to Dashboard and a balance of 100. The buy helper hands a
 * purchase to the fake BillingClientImpl before tapping a pack, then runs PurchasesService itself,
 * because Robolectric only records started services. Each paid test ends by checking that the
 * purchase was consumed and how many PURCHASES_ACTION broadcasts were sent.
 */
package site.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import dev.mirazo.library.service.BulksPurchasesService;
import dev.mirazo.library.service.PurchasesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import site.valsario.activity.DashboardActivity;
import site.valsario.activity.PurchasesActivity;

public class PurchasesTest extends AppTestBase {

    /**
     * Product id of every purchase made by buy; the unpaid test also expects the "Payload_"
     * preference for this id to be empty once the checkout is cancelled.
     */
    private static final String PACK_550 = "site.valsario.point.500";

    /**
     * Server-side id of this device's user, used to read its balance and checkouts.
     */
    private long me;

    @Before
    public void knownDevice() {
        me = server().register(deviceId(), "Taro", 1, "1990-01-01", 1, 13);
    }

    @Test
    public void unpaidCheckoutIsCancelledOnTheServer() {
        // No purchase is handed in here, so the billing flow ends without one.
        PurchasesActivity purchases = openPurchases();
        choosePack(purchases, 1);
        AppPreferences prefs = new AppPreferences(app);
        waitFor("the checkout to be cancelled", () -> server().checkouts(me).containsValue("cancelled")
                && prefs.getString("Payload_" + PACK_550, "").isEmpty());
        // Exactly one checkout is recorded, and the balance stays at its starting 100 both on the
        // server and on screen.
        assertEquals(1, server().checkouts(me).size());
        assertEquals(100, server().points(me));
        assertEquals("100", points(purchases));
    }

    @Test
    public void paidPurchaseCreditsThePackOnce() throws Exception {
        PurchasesActivity purchases = openPurchases();
        buy(purchases, 1, "GPA.0001", "token-1");
        // The pack at position 1 takes the balance from 100 to 650, so it adds 550.
        waitFor("the balance to grow", () -> points(purchases).equals("650"));
        assertEquals(650, server().points(me));
        // An empty owned list means the purchase was consumed and can be bought again.
        assertTrue(owned().isEmpty());
        assertEquals(1, pointBroadcasts().size());
        assertTrue(server().checkouts(me).containsValue("purchased"));
    }

    @Test
    public void repeatedOrderIsConsumedWithoutCredit() throws Exception {
        PurchasesActivity purchases = openPurchases();
        buy(purchases, 1, "GPA.0002", "token-2");
        waitFor("the first purchase", () -> owned().isEmpty() && points(purchases).equals("650"));
        // Same order id with a new token: balance and broadcast count stay at their first values,
        // so a repeated order is consumed but credits nothing.
        buy(purchases, 1, "GPA.0002", "token-3");
        waitFor("the repeated purchase to be consumed", () -> owned().isEmpty());
        assertEquals(650, server().points(me));
        assertEquals(1, pointBroadcasts().size());
        assertEquals("650", points(purchases));
    }

    @Test
    public void delayedPurchaseIsCreditedFromTheSplash() throws Exception {
        // Handed in before launch, so the purchase is already pending when the app starts and
        // BulksPurchasesService picks it up.
        BillingClientImpl.handInPurchases(List.of(purchase("GPA.0003", "site.valsario.point.100", "token-4")));
        assertEquals(DashboardActivity.class.getName(), launch().getComponent().getClassName());
        run(BulksPurchasesService.class, nextService(BulksPurchasesService.class));
        waitFor("the delayed purchase to be consumed", () -> owned().isEmpty());
        assertEquals(200, server().points(me));
        List<Intent> broadcasts = pointBroadcasts();
        assertEquals(1, broadcasts.size());
        // The broadcast carries the new balance, 100 + 100 = 200, not the amount added.
        assertEquals(200, broadcasts.get(0).getIntExtra("PurchasesServicesResultPoint", 0));
    }

    /** From the app's start: Dashboard's Purchases button, then the balance and the packs. */
    private PurchasesActivity openPurchases() {
        DashboardActivity dashboard = start(launch(), DashboardActivity.class);
        dashboard.findViewById(R.id.layout_charge).performClick();
        PurchasesActivity purchases = start(shadowOf(app).getNextStartedActivity(), PurchasesActivity.class);
        RecyclerView packs = purchases.findViewById(R.id.recycler);
        // Waits for four pack rows so that choosePack can find its row's view holder.
        waitFor("the packs", () -> packs.getChildCount() == 4);
        assertEquals("100", points(purchases));
        return purchases;
    }

    private static void choosePack(PurchasesActivity purchases, int position) {
        RecyclerView packs = purchases.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // wait for the rows first.
        packs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_payment).performClick();
    }

    /** A paid billing flow for the pack, and PurchasesService run as the system runs a started service. */
    private void buy(PurchasesActivity purchases, int position, String orderId, String token) throws Exception {
        // The purchase must be handed in before the tap, so the billing flow started by the tap
        // finds it.
        BillingClientImpl.handInPurchases(List.of(purchase(orderId, PACK_550, token)));
        choosePack(purchases, position);
        run(PurchasesService.class, nextService(PurchasesService.class));
    }

    private <T extends IntentService> void run(Class<T> type, Intent intent) {
        // Creates the service and delivers the recorded intent with flags 0 and start id 1, as the
        // system would for a started service.
        Robolectric.buildIntentService(type, intent).create().startCommand(0, 1);
    }

    private Intent nextService(Class<?> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            // getNextStartedService removes each intent it returns, so other services started
            // before the wanted one are dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private List<Intent> pointBroadcasts() {
        List<Intent> out = new ArrayList<>();
        // getBroadcastIntents holds every broadcast sent during the test, so the count covers all
        // purchases made so far.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("PURCHASES_ACTION".equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    private List<Purchase> owned() {
        // A fresh client with an empty listener, used only to ask which in-app purchases are still
        // owned.
        return BillingClient.newBuilder(app).setListener((result, list) -> { }).build().queryPurchases("inapp").getPurchasesList();
    }

    private static Purchase purchase(String orderId, String productId, String token) throws Exception {
        // The purchase JSON holds order id, product id, current time and token; the signature is a
        // fixed string.
        return new Purchase(new JSONObject(Map.of("orderId", orderId, "productId", productId,
                "purchaseTime", System.currentTimeMillis(), "purchaseToken", token)).toString(), "signature");
    }

    private static String points(PurchasesActivity purchases) {
        return ((TextView) purchases.findViewById(R.id.text_points)).getText().toString();
    }
}

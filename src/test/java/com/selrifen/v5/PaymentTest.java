/*
 * Tests the payment flows against a fake Google Play. Store extends BillingClient, answers the
 * calls the payment helper makes synchronously inside each call, and throws on all others;
 * playStore swaps it into the IAPMakeHelper held by the SelriFen singleton through reflection. buy
 * puts a purchase into the store and calls the helper's purchasesUpdatedListener as Google Play
 * would. The tests then check what was consumed, the local receipt log, the confirmed purchase in
 * paid and the game callbacks in calls. Screens the SDK opens are found among started intents by
 * their fragment extra, and lastStarted drains those intents so each check sees only newer ones.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonObject;
import com.selrifen.v5.commons.IAPMakeHelper;
import com.selrifen.v5.commons.ScreenUtil;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseActivity;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PaymentTest extends SdkTestBase {
    /**
     * Product ids that the payment config shows as 60 Gems and 300 Gems, as the screen list and
     * the success message confirm.
     */
    private static final String GEM60 = "com.selrifen.pack.gem60";
    private static final String GEM300 = "com.selrifen.pack.gem300";

    /** Plays Google Play's side: it holds what the player bought until it is consumed. */
    static class Store extends BillingClient {
        /**
         * Purchases the player holds. buy adds them here, and consumeAsync removes them by token.
         */
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Tokens consumed, in order, so a test can check that each purchase was consumed exactly
         * once.
         */
        final List<String> consumed = new ArrayList<>();
        /**
         * Counts queryProductDetailsAsync calls, the step by which a started purchase becomes
         * visible here.
         */
        int productQueries;
        /**
         * The listener from the helper's startConnection. It stays null until the helper connects,
         * and it is kept so a test can simulate a disconnect.
         */
        BillingClientStateListener connection;

        /**
         * Reports setup success with code 0 immediately, inside the call.
         */
        public void startConnection(BillingClientStateListener listener) {
            connection = listener;
            listener.onBillingSetupFinished(result(0));
        }
        /**
         * Consumes only a token it holds: it returns 0 and records the token in consumed,
         * otherwise it returns 8, the billing code the SDK reports as ITEM_NOT_OWNED. For example,
         * tok-5 never added to owned gives 8 and leaves consumed empty.
         */
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            boolean owns = owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            if (owns) consumed.add(params.getPurchaseToken());
            listener.onConsumeResponse(result(owns ? 0 : 8), params.getPurchaseToken());
        }
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            // Hands back a copy, so consumes made while the helper walks the result change only
            // owned, not the list being read.
            listener.onQueryPurchasesResponse(result(0), new ArrayList<>(owned));
        }
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            productQueries++;
            // Always answers with an empty product list; the tests only count the call.
            listener.onProductDetailsResponse(result(0), new ArrayList<>());
        }
        public int getConnectionState() { return ConnectionState.CONNECTED; }
        public boolean isReady() { return true; }
        public void endConnection() { }
        public BillingResult isFeatureSupported(String feature) { return result(0); }
        /**
         * Calls the tests do not expect throw, so reaching one fails the test.
         */
        public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { throw new UnsupportedOperationException(); }
        public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
        public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }
        public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { throw new UnsupportedOperationException(); }
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        public void queryPurchaseHistoryAsync(String s, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        public void queryPurchasesAsync(String s, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
        public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw new UnsupportedOperationException(); }
    }

    private static BillingResult result(int code) {
        // Builds a BillingResult carrying only a response code; 0 is OK.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Reads a private field declared on the owner's own class (not a superclass) by
        // reflection.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private IAPMakeHelper iap() throws Exception {
        // The IAPMakeHelper inside the SelriFen singleton, which owns billingClient and the
        // purchase listener.
        return (IAPMakeHelper) field(SelriFen.getInstance(), "iapMakeHelper");
    }

    /** Puts the store in place of the billing client, which under tests cannot reach Google Play. */
    private Store playStore() throws Exception {
        Store store = new Store();
        Field f = IAPMakeHelper.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        // The helper keeps working with whatever client sits in this field, so only calls made
        // after the swap reach the store.
        f.set(iap(), store);
        return store;
    }

    /** What Google Play does when the player pays: it owns the purchase and tells the listener. */
    private void buy(Store store, Purchase purchase) throws Exception {
        // The purchase is added to owned before the listener fires, so the consume the listener
        // triggers finds its token.
        store.owned.add(purchase);
        ((PurchasesUpdatedListener) field(iap(), "purchasesUpdatedListener"))
                .onPurchasesUpdated(result(0), Collections.singletonList(purchase));
    }

    private Purchase purchase(String orderId, String productId, String token) throws Exception {
        // Builds the purchase JSON that Google Play would send. purchaseState 0 means purchased,
        // and the fixed purchaseTime is checked later on paid. Order id and token are parameters,
        // so a test can repeat an order id with a new token.
        JSONObject json = new JSONObject().put("orderId", orderId).put("packageName", game.getPackageName())
                .put("productId", productId).put("purchaseTime", 1700000000123L).put("purchaseState", 0)
                .put("purchaseToken", token).put("quantity", 1);
        return new Purchase(json.toString(), "sig-" + token);
    }

    /** A logged-in player whose game has set its role and server. */
    private void payer() throws Exception {
        logIn("payer01", "secret1");
        SelriFen.getInstance().setRole("r1", "Hero", "s1", "Server 1");
    }

    private BaseActivity openPayment() {
        // Picasso takes its context from PicassoProvider, which is not started here on its own, so
        // it is set up before the payment screen uses Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ScreenUtil.showPaymentView(game, "");
        // showPaymentView starts an activity from game, and openStarted builds the screen from
        // that intent.
        return openStarted(game);
    }

    /** The last screen of this kind that the activity started, the others passed over. */
    private static Intent lastStarted(Activity from, String fragment) {
        Intent last = null;
        // Every started intent is drained, so a later call sees only newer ones. The method
        // returns null when none matched, and passing an empty name simply clears the queue.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (fragment.equals(i.getStringExtra("fragment"))) last = i;
        }
        return last;
    }

    @Test
    public void paymentScreenListsTheConfigAndNeedsARole() throws Exception {
        BaseActivity screen = openPayment();
        GridView grid = view(screen, R.id.packagesItem);
        // The config arrives asynchronously, so the test waits for the adapter; it lists two
        // packages, and the second is named 300 Gems.
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.com_gamota_package_name);
        assertEquals("300 Gems", name.getText().toString());

        // Clicking a package without a role shows the no-role alert dialog directly, and no
        // AlertDialogFragment screen is started.
        grid.performItemClick(null, 0, 0);
        assertEquals(screen.getString(R.string.v6_com_gamota_alert_gp_no_set_role_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(lastStarted(game, "AlertDialogFragment"));

        // With a role the purchase goes to the billing client, which finds no store here.
        SelriFen.getInstance().setRole("r1", "Hero", "s1", "Server 1");
        // Lets posted main-thread work run for two seconds before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        grid.performItemClick(null, 0, 0);
        // Without playStore, the real billing client cannot connect, so setup fails with
        // BILLING_UNAVAILABLE. That message is shown in an AlertDialogFragment while the payment
        // screen stays open.
        assertEquals("[BillingSetupFinished] Google Billing Error: BILLING_UNAVAILABLE",
                lastStarted(game, "AlertDialogFragment").getStringExtra("message"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void boughtPackageIsConsumedConfirmedAndClosesThePaymentScreen() throws Exception {
        payer();
        Store store = playStore();
        BaseActivity screen = openPayment();
        // buy runs synchronously through the store, so consumption is checked right away, while
        // confirmation by the backend is awaited through paid.
        buy(store, purchase("GPA.0001", GEM60, "tok-1"));

        assertEquals(Collections.singletonList("tok-1"), store.consumed);
        LogReceiptHelper receipts = new LogReceiptHelper(game);
        // The receipt is logged locally with GP_SUCCESS before confirmation, and once paid arrives
        // it is no longer stored locally.
        assertTrue(receipts.getLogReceipt("GPA.0001").getReceipt().contains("GP_SUCCESS"));
        waitUntil(() -> paid != null);
        // paid carries the purchaseTime and productId from the Purchase JSON.
        assertEquals(1700000000123L, paid.getPurchaseTime());
        assertEquals(GEM60, paid.getProductId());
        assertTrue(calls.toString(), calls.contains("onPaymentSuccess:" + GEM60) && calls.contains("onClosePaymentView"));
        assertFalse(receipts.isExistsReceiptLocal("GPA.0001"));
        // After idling, the payment screen finishes, and a success AlertDialogFragment shows the
        // package name taken from the config.
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("Chúc mừng bạn nạp thành công: 60 Gems",
                lastStarted(game, "AlertDialogFragment").getStringExtra("message"));
    }

    @Test
    public void repeatedOrderIsRefusedAndClosesTheLoadingScreen() throws Exception {
        payer();
        Store store = playStore();
        buy(store, purchase("GPA.0002", GEM60, "tok-2"));
        waitUntil(() -> paid != null);
        // Drains the intents from the first purchase, so the next started intent comes from the
        // second buy.
        lastStarted(game, "");

        // Same order id with a new token; the backend refuses it with code 6 as already confirmed.
        buy(store, purchase("GPA.0002", GEM60, "tok-3"));
        // The first screen the second purchase starts is a LoadingFragment; building it lets the
        // test wait for it to finish once the refusal arrives.
        BaseActivity loading = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("LoadingFragment", loading.getIntent().getStringExtra("fragment"));
        waitUntil(loading::isFinishing);
        Intent alert = lastStarted(game, "AlertDialogFragment");
        assertEquals("Đã có lỗi xảy ra! [Code = 6]", alert.getStringExtra("title"));
        assertEquals("Order GPA.0002 is already confirmed", alert.getStringExtra("message"));
        // Only the first purchase reached onPaymentSuccess.
        assertEquals(1, calls.stream().filter(c -> c.startsWith("onPaymentSuccess")).count());
    }

    @Test
    public void restoreConsumesAndConfirmsOwnedPurchases() throws Exception {
        payer();
        Store store = playStore();
        // Only the store knows of this purchase, since no listener was called; queryPurchasesAsync
        // must find it, consume it and confirm it.
        store.owned.add(purchase("GPA.0003", GEM300, "tok-4"));
        iap().queryPurchasesAsync();

        assertEquals(Collections.singletonList("tok-4"), store.consumed);
        assertFalse(new LogReceiptHelper(game).isExistsReceiptLocal("GPA.0003"));
        waitUntil(() -> paid != null);
        assertTrue(calls.contains("onPaymentSuccess:" + GEM300));
        // A restored purchase is confirmed with no payment state, not the game's current one.
        assertEquals("", ((Map<String, JsonObject>) field(backend, "receipts")).get("GPA.0003").get("state").getAsString());
    }

    @Test
    public void storeFailuresReachTheGame() throws Exception {
        payer();
        Store store = playStore();
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field(iap(), "purchasesUpdatedListener");
        // A non-OK update without purchases becomes onPaymentFailed with the code's name, and a
        // cancel opens no alert screen.
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals("onPaymentFailed:[Purchases] Google Billing Error: USER_CANCELED", calls.get(calls.size() - 1));
        assertNull(lastStarted(game, "AlertDialogFragment"));

        // A purchase the store does not hold cannot be consumed, so it is neither confirmed nor paid.
        listener.onPurchasesUpdated(result(0), Collections.singletonList(purchase("GPA.0004", GEM60, "tok-5")));
        assertEquals("onPaymentFailed:[Consume] Google Billing Error: ITEM_NOT_OWNED", calls.get(calls.size() - 1));
        assertEquals("[Consume] Google Billing Error: ITEM_NOT_OWNED",
                lastStarted(game, "AlertDialogFragment").getStringExtra("message"));
        assertTrue(store.consumed.isEmpty());
        // No loading screen starts, since an unconsumed purchase never goes on to confirmation.
        assertNull(lastStarted(game, "LoadingFragment"));

        // A purchase already started is not started again when the billing service reconnects.
        iap().makePayment(GEM60);
        assertEquals(1, store.productQueries);
        store.connection.onBillingServiceDisconnected();
        assertEquals(1, store.productQueries);
    }

    @Test
    public void choosePaymentOpensWebPaymentOrGooglePlay() throws Exception {
        // The choose screen shows the package name passed in.
        ScreenUtil.showChoosePaymentScreen(game, GEM300, "300 Gems");
        BaseActivity choose = openStarted(game);
        assertEquals("300 Gems", ((TextView) view(choose, R.id.com_gamota_text_package_info)).getText().toString());

        view(choose, R.id.com_gamota_button_web_payment).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Web payment without a role only shows a toast and the screen stays; after setRole the
        // click finishes the screen and opens a BrowserFragment.
        assertEquals("Role and server are not set", ShadowToast.getTextOfLatestToast());
        SelriFen.getInstance().setRole("r1", "Hero", "s1", "Server 1");
        view(choose, R.id.com_gamota_button_web_payment).performClick();
        waitUntil(choose::isFinishing);
        Intent browser = lastStarted(choose, "BrowserFragment");
        // The pay URL points at the local test backend's port with an order_id query, and the
        // browser title is the package name.
        assertTrue(browser.getStringExtra("url"), browser.getStringExtra("url")
                .startsWith("http://127.0.0.1:" + backend.getPort() + "/sdk/pay?order_id="));
        assertEquals("300 Gems", browser.getStringExtra("title"));

        // Google Play resolves the package through the payment config before asking the store.
        Store store = playStore();
        ScreenUtil.showChoosePaymentScreen(game, GEM300, "300 Gems");
        choose = openStarted(game);
        view(choose, R.id.com_gamota_button_google_play).performClick();
        // The screen closes at once on click; the product query follows asynchronously, after
        // which mSku holds the chosen product id.
        assertTrue(choose.isFinishing());
        waitUntil(() -> store.productQueries == 1);
        assertEquals(GEM300, field(iap(), "mSku"));
    }

    @Test
    public void paymentScreenLeadsQuickAccountsToUpdateAndClosesOnLogout() throws Exception {
        // Marking the session as a quick login makes the payment screen open UserInfo with
        // isForceUpdate set.
        prefs().edit().putBoolean("isLogin", true).putString("loginType", "login_quick").apply();
        BaseActivity screen = openPayment();
        view(screen, R.id.com_gamota_button_update_info_user).performClick();
        assertTrue(lastStarted(screen, "UserInfo").getBooleanExtra("isForceUpdate", false));

        // Posting true under EventLogout closes the payment screen and sends onLogout to the game.
        EventBus.getDefault().post(true, "EventLogout");
        assertTrue(screen.isFinishing());
        assertTrue(calls.contains("onLogout"));
    }
}

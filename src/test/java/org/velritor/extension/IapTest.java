/*
 * Robolectric tests of Iap against the stub Play Store. Each test resets the store to two inapp
 * products, clears Iap's static billing manager and product map, and sets up MainActivity. It then
 * drives Iap's static calls and drains the main looper so the posted answers reach the recording
 * HaxeCalls. The store signs purchases with STORE_KEY's private half, so a manager set up with
 * STORE_KEY's public half accepts them, while one set up with OTHER_KEY or with a string that is
 * no key rejects them.
 */
package org.velritor.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.SkuDetails;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import net.zenravia.android.domino.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapTest {

    /**
     * Two 2048-bit RSA pairs made once per class run; the store signs with STORE_KEY, and
     * OTHER_KEY gives a public key that no store signature matches.
     */
    private static final KeyPair STORE_KEY = newKey();
    private static final KeyPair OTHER_KEY = newKey();

    private final HaxeCalls game = new HaxeCalls();

    @Before
    public void start() throws Exception {
        PlayStore.reset();
        PlayStore.addProduct(new SkuDetails("{\"productId\":\"coins\",\"type\":\"inapp\",\"title\":\"Coins\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        PlayStore.addProduct(new SkuDetails("{\"productId\":\"no_ads\",\"type\":\"inapp\",\"title\":\"No ads\",\"price\":\"$2.99\",\"price_amount_micros\":2990000,\"price_currency_code\":\"USD\"}"));
        // Both fields are static on Iap, so without this a test would start with the previous
        // test's connection and products.
        Iap.billingManager = null;
        Iap.skuDetailsMap.clear();
        Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void initConnectsOrReportsTheFailure() {
        // Before any init, requestProductData can be called, and isIapEnabled stays false.
        Iap.requestProductData(new String[]{"coins"});
        idle();
        assertFalse(Iap.isIapEnabled());

        Iap.init(publicKey(STORE_KEY), game);
        idle();
        assertEquals(true, game.last("onServiceConnected")[0]);
        assertTrue(Iap.isIapEnabled());

        // Dropping the manager and marking the store unavailable makes the next init's connection
        // fail with BILLING_UNAVAILABLE, and the product request made right after is answered with
        // Failure.
        Iap.billingManager = null;
        PlayStore.makeUnavailable();
        Iap.init(publicKey(STORE_KEY), game);
        Iap.requestProductData(new String[]{"coins"});
        idle();
        assertEquals(false, game.last("onServiceConnected")[0]);
        assertFalse(Iap.isIapEnabled());
        assertEquals("Failure", game.last("onProductDataReceived")[0]);
    }

    @Test
    public void requestProductDataGivesTheKnownProducts() throws Exception {
        Iap.init(publicKey(STORE_KEY), game);
        // unknown is not in the catalogue and is dropped; the index checks below rely on coins
        // coming back before no_ads, the order they were asked in.
        Iap.requestProductData(new String[]{"coins", "unknown", "no_ads"});
        idle();

        JSONArray products = new JSONArray((String) game.last("onProductDataReceived")[0]);
        assertEquals(2, products.length());
        assertEquals("coins", products.getJSONObject(0).getString("productId"));
        // priceMicros carries price_amount_micros as given: 990000 for $0.99.
        assertEquals(990000, products.getJSONObject(0).getLong("priceMicros"));
        assertEquals("No ads", products.getJSONObject(1).getString("title"));
        assertEquals(2, Iap.skuDetailsMap.size());
    }

    @Test
    public void purchaseIsCancelledCompletedOrFailed() throws Exception {
        loadProducts(STORE_KEY);
        // userPays has not been called since reset, so this first flow is cancelled.
        Iap.purchase("coins", null, "player-1");
        idle();
        assertEquals("coins", game.last("onPurchaseCancelled")[0]);

        // The user now pays and the store signs with STORE_KEY. With both flows started before one
        // drain, the test expects coins to complete and no_ads to be reported cancelled. The
        // completed purchase carries player-1 as developerPayload and ends acknowledged in the
        // store.
        PlayStore.userPays(STORE_KEY.getPrivate(), PurchaseState.PURCHASED);
        Iap.purchase("coins", null, "player-1");
        Iap.purchase("no_ads", null, "player-1");
        idle();
        assertEquals("no_ads", game.last("onPurchaseCancelled")[0]);
        JSONObject purchase = new JSONObject((String) game.last("onPurchaseCompleted")[0]);
        assertEquals("coins", purchase.getString("productId"));
        assertEquals("player-1", purchase.getString("developerPayload"));
        assertTrue(PlayStore.ownedPurchases().get(0).isAcknowledged());

        // coins is owned and not consumed, so the store answers ITEM_ALREADY_OWNED, 7, and the
        // owned purchases are then reported with the same token.
        Iap.purchase("coins", null, "player-1");
        idle();
        assertEquals(7, game.last("onPurchaseFailed")[1]);
        assertEquals(purchase.getString("purchaseToken"),
                new JSONArray((String) game.last("onOwnedPurchasesReceived")[0]).getJSONObject(0).getString("purchaseToken"));

        // The manager is set up again with OTHER_KEY's public half while the store still signs
        // with STORE_KEY, so verification fails and the purchase is reported failed with 6, ERROR.
        Iap.init(publicKey(OTHER_KEY), game);
        Iap.purchase("no_ads", null, "player-1");
        idle();
        assertEquals("no_ads", game.last("onPurchaseFailed")[0]);
        assertEquals(6, game.last("onPurchaseFailed")[1]);
        assertEquals("Purchase verification failed", game.last("onPurchaseFailed")[2]);
    }

    @Test
    public void pendingPurchaseCompletesAndIsReportedWhenItClears() throws Exception {
        loadProducts(STORE_KEY);
        // A PENDING purchase is still reported through onPurchaseCompleted but is left
        // unacknowledged in the store.
        buy("coins", PurchaseState.PENDING);
        JSONObject purchase = new JSONObject((String) game.last("onPurchaseCompleted")[0]);
        assertEquals(PurchaseState.PENDING, purchase.getInt("purchaseState"));
        assertFalse(PlayStore.ownedPurchases().get(0).isAcknowledged());

        // While the purchase is pending, queryPendingPurchases makes no onOwnedPurchasesReceived
        // call.
        Iap.queryPendingPurchases();
        idle();
        assertNull(game.last("onOwnedPurchasesReceived"));

        // clearPending re-signs the purchase as PURCHASED and posts it to the update listener; the
        // test expects it then to reach onOwnedPurchasesReceived.
        PlayStore.clearPending(purchase.getString("purchaseToken"));
        idle();
        JSONArray owned = new JSONArray((String) game.last("onOwnedPurchasesReceived")[0]);
        assertEquals(PurchaseState.PURCHASED, owned.getJSONObject(0).getInt("purchaseState"));
    }

    @Test
    public void queryPendingPurchasesGivesTheOwnedOnes() throws Exception {
        loadProducts(STORE_KEY);
        Iap.queryPendingPurchases();
        idle();
        // With nothing owned, no onOwnedPurchasesReceived call is made at all.
        assertNull(game.last("onOwnedPurchasesReceived"));

        buy("no_ads", PurchaseState.PURCHASED);
        Iap.queryPendingPurchases();
        idle();
        JSONArray owned = new JSONArray((String) game.last("onOwnedPurchasesReceived")[0]);
        assertEquals(1, owned.length());
        assertEquals("no_ads", owned.getJSONObject(0).getString("productId"));
    }

    @Test
    public void consumeByTokenLetsTheProductBeBoughtAgain() throws Exception {
        loadProducts(STORE_KEY);
        buy("coins", PurchaseState.PURCHASED);
        String token = new JSONObject((String) game.last("onPurchaseCompleted")[0]).getString("purchaseToken");

        // Consuming removes the purchase from the store. A second consume of the same token finds
        // nothing and is reported failed, and coins can then be bought again, giving a second
        // onPurchaseCompleted.
        Iap.consume(token, "payload");
        idle();
        assertEquals(token, game.last("onConsumeCompleted")[0]);
        assertTrue(PlayStore.ownedPurchases().isEmpty());

        Iap.consume(token, "payload");
        idle();
        assertEquals(token, game.last("onConsumeFailed")[0]);

        Iap.purchase("coins", null, "player-1");
        idle();
        assertEquals(2, game.names.stream().filter("onPurchaseCompleted"::equals).count());
    }

    @Test
    public void signatureVerifiesOnlyForTheSignedDataAndARealKey() throws Exception {
        loadProducts(STORE_KEY);
        buy("coins", PurchaseState.PURCHASED);
        String data = PlayStore.ownedPurchases().get(0).getOriginalJson();
        String signature = PlayStore.ownedPurchases().get(0).getSignature();

        assertTrue(Iap.billingManager.verifyValidSignature(data, signature));
        // The same signature over other data must fail, and so must any check by a manager set up
        // with a string that is no key.
        assertFalse(Iap.billingManager.verifyValidSignature("{\"orderId\":\"GPA.2\"}", signature));
        Iap.init("not a key", game);
        assertFalse(Iap.billingManager.verifyValidSignature(data, signature));
    }

    /**
     * Sets up Iap with the given key's public half and fills Iap.skuDetailsMap with both products
     * before any purchase.
     */
    private void loadProducts(KeyPair key) {
        Iap.init(publicKey(key), game);
        Iap.requestProductData(new String[]{"coins", "no_ads"});
        idle();
    }

    /**
     * The store always signs with STORE_KEY, whichever key Iap was set up with.
     */
    private void buy(String productId, int purchaseState) {
        PlayStore.userPays(STORE_KEY.getPrivate(), purchaseState);
        Iap.purchase(productId, null, "player-1");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checked exceptions are wrapped so the pair can be made in a static field initializer.
     */
    private static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * NO_WRAP keeps the base64 key on one line.
     */
    private static String publicKey(KeyPair key) {
        return Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
    }
}

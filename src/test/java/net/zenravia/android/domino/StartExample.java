/*
 * Runs the whole app once and prints instead of asserting. Products go into the stub store, the
 * activity is set up, each Iap and Ztd entry point is called in turn, and the main looper is
 * drained after each call so that the store's posted answers reach GAME and get printed.
 */
package net.zenravia.android.domino;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velritor.extension.Iap;
import org.velritor.extension.Ztd;
import org.velritor.lime.HaxeObject;

/**
 * The start: MainActivity under Robolectric, with this class doing the game's Haxe side. Run by
 * the README's start command, not by the tests. The store's catalogue is filled as a Play Console
 * would; the user never pays here, and the key given to Iap.init is a placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** The game's side: prints every call it gets. */
    private static final HaxeObject GAME = new HaxeObject() {
        @Override
        public Object call(String function, Object[] args) {
            System.out.println("game <- " + function + " " + Arrays.toString(args));
            return null;
        }
    };

    @Test
    public void run() throws Exception {
        // price_amount_micros is the price times a million, so 990000 is $0.99.
        PlayStore.addProduct(new SkuDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"title\":\"100 coins\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        PlayStore.addProduct(new SkuDetails("{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"title\":\"Remove ads\",\"price\":\"$2.99\",\"price_amount_micros\":2990000,\"price_currency_code\":\"USD\"}"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Ztd.registerKeyboardSizeChangeCallback(GAME);
        Ztd.registerTrimMemoryCallback(GAME);
        idle();

        // Called before init, to show what isIapEnabled gives when no connection has been started.
        System.out.println("isIapEnabled before init: " + Iap.isIapEnabled());
        Iap.init("PLACEHOLDER_PUBLIC_KEY", GAME);
        idle();
        System.out.println("isIapEnabled: " + Iap.isIapEnabled());
        // unknown_item is not in the catalogue, so the stub's query leaves it out of the products
        // handed back.
        Iap.requestProductData(new String[]{"coins_100", "remove_ads", "unknown_item"});
        idle();
        // No PlayStore.userPays call is made in this run, so the stub store treats the user as not
        // paying and this flow ends cancelled.
        Iap.purchase("coins_100", null, "player-1");
        idle();
        Iap.queryPendingPurchases();
        idle();
        // No owned purchase has this token, so the stub answers ITEM_NOT_OWNED.
        Iap.consume("unknown-token", "");
        idle();

        System.out.println("device: " + Ztd.getDeviceManufacturer() + " " + Ztd.getDeviceModel()
                + ", Android " + Ztd.getOsVersion() + " (" + Ztd.getOsVersionName() + "), id "
                + Ztd.getDeviceId() + ", language " + Ztd.getDeviceLanguage());
        System.out.println("screen: " + Ztd.getScreenWidth() + "x" + Ztd.getScreenHeight()
                + ", insets " + Ztd.getScreenInsetLeft() + "/" + Ztd.getScreenInsetRight());
        // An empty package name, which ZtdTest shows falling back to this app's own package.
        Ztd.openAppPage("");
        System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getData());
        activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        idle();
    }

    /**
     * Runs every message queued on the main looper, including the stub billing client's posted
     * answers; without it none of GAME's callbacks would fire before the next call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

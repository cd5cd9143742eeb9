/*
 * Robolectric tests of Ztd's static helpers, with MainActivity set up before each test. They cover
 * device and OS details, the screen size in landscape, opening an app page through an installed
 * store or on the web, the keyboard and trim-memory callbacks to the recording HaxeCalls, and
 * quitting.
 */
package org.velritor.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;

import java.security.Permission;

import net.zenravia.android.domino.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class ZtdTest {

    private final HaxeCalls game = new HaxeCalls();
    private MainActivity activity;

    @Before
    public void start() {
        // ANDROID_ID is set before the activity starts, so getDeviceId has a known value to
        // return.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    @Test
    public void deviceInfo() {
        assertEquals(Build.MANUFACTURER, Ztd.getDeviceManufacturer());
        assertEquals(Build.MODEL, Ztd.getDeviceModel());
        // These fixed values tie the test to the SDK level Robolectric runs it at.
        assertEquals("15", Ztd.getOsVersion());
        assertEquals("VANILLA_ICE_CREAM", Ztd.getOsVersionName());
        assertEquals("en", Ztd.getDeviceLanguage());
        assertEquals("a1b2c3d4e5f60718", Ztd.getDeviceId());
    }

    @Test
    public void screenSizeIsLandscapeAtAnyRotation() {
        // The longer side, 470, is expected as the width and the shorter, 320, as the height.
        assertEquals(470, Ztd.getScreenWidth());
        assertEquals(320, Ztd.getScreenHeight());

        // After rotating to 90 degrees and switching the display to 470 by 320 dp, the values stay
        // the same, so the width is the long side whichever way the display is turned.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w470dp-h320dp");
        assertEquals(470, Ztd.getScreenWidth());
        assertEquals(320, Ztd.getScreenHeight());

        // No display cutout is set up here, so both insets are expected to be 0.
        assertEquals(0, Ztd.getScreenInsetLeft());
        assertEquals(0, Ztd.getScreenInsetRight());
    }

    @Test
    public void appPageOpensInTheStoreOrOnTheWeb() {
        // No store app resolves these links yet, so the page opens as a Play web link. An empty
        // package falls back to this app's own package, and the AppGallery call starts nothing.
        Ztd.openAppPage("com.example.other");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.other"),
                shadowOf(activity).getNextStartedActivity().getData());
        Ztd.openAppPage("");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=net.zenravia.android.domino"),
                shadowOf(activity).getNextStartedActivity().getData());
        Ztd.openAppPageOnHuaweiAppGallery("com.example.other");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once both stores resolve their links, openAppPage targets the Play Store activity with a
        // market: link, and the AppGallery call reaches the other store's package.
        installStore("market://details?id=com.example.other", "com.android.vending", "com.android.vending.AssetBrowserActivity");
        installStore("appmarket://details?id=com.example.other", "com.huawei.appmarket", "com.huawei.appmarket.MainActivity");
        Ztd.openAppPage("com.example.other");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending.AssetBrowserActivity", started.getComponent().getClassName());
        assertEquals(Uri.parse("market://details?id=com.example.other"), started.getData());
        Ztd.openAppPageOnHuaweiAppGallery("com.example.other");
        assertEquals("com.huawei.appmarket", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void keyboardCallbackGetsEachNewVisibleHeight() {
        Ztd.registerKeyboardSizeChangeCallback(game);
        idle();
        // Registering gives a first onChange at once, with both arguments 470 in this setup.
        assertArrayEquals(new Object[]{470, 470}, game.last("onChange"));

        // A layout pass with no size change must not call onChange again.
        activity.getWindow().getDecorView().requestLayout();
        idle();
        assertEquals(1, game.names.size());

        // After the display becomes 320 by 300 dp, a new layout gives a second call whose second
        // value is now 300.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w320dp-h300dp");
        activity.getWindow().getDecorView().requestLayout();
        idle();
        assertEquals(2, game.names.size());
        assertArrayEquals(new Object[]{470, 300}, game.last("onChange"));
    }

    @Test
    public void trimMemoryReachesTheCallback() {
        Ztd.registerTrimMemoryCallback(game);
        // The level reaches the callback unchanged, delivered through the main looper.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        idle();
        assertArrayEquals(new Object[]{ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW}, game.last("onTrimMemory"));
    }

    @Test
    @SuppressWarnings("removal")
    public void quitApplicationFinishesAndEndsTheProcess() {
        // This SecurityManager allows everything but turns System.exit into a SecurityException
        // after recording the status, so the test JVM keeps running; the previous manager is put
        // back in finally.
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                throw new SecurityException("exit");
            }
        });
        try {
            Ztd.quitApplication();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // quitApplication must finish the activity and exit with status 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }

    /**
     * Makes the package manager resolve a VIEW intent for this exact uri to the given activity, as
     * if that store were installed.
     */
    private void installStore(String uri, String packageName, String activityName) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = activityName;
        store.activityInfo.packageName = packageName;
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric test that MainActivity, once set up, puts itself into Extension's static fields with
 * a main-looper callback handler and holds Iap then Ztd as its extensions. It also checks that the
 * activity passes each lifecycle event and onTrimMemory on to every extension in its list.
 */
package net.zenravia.android.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velritor.extension.Extension;
import org.velritor.extension.Iap;
import org.velritor.extension.Ztd;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsTheEngineUpAndHandsTheLifecycleOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertSame(activity, Extension.mainActivity);
        assertSame(activity, Extension.mainContext);
        assertSame(Looper.getMainLooper(), Extension.callbackHandler.getLooper());
        assertEquals(2, activity.extensions.size());
        assertTrue(activity.extensions.get(0) instanceof Iap);
        assertTrue(activity.extensions.get(1) instanceof Ztd);

        // An extension appended after setup records each hook it receives, so calls shows which
        // events the activity forwards and in what order.
        final List<String> calls = new ArrayList<>();
        activity.extensions.add(new Extension() {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onRestart() { calls.add("restart"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onDestroy() { calls.add("destroy"); }
            @Override public void onTrimMemory(int level) { calls.add("trim " + level); }
        });
        // From the resumed state this runs pause, stop, restart and resume; Robolectric's
        // restart() brings onRestart and then onStart, which is why restart, start, resume appear
        // in that order.
        controller.pause().stop().restart().resume();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.pause().stop().destroy();

        // trim 20 is TRIM_MEMORY_UI_HIDDEN, whose value is 20, passed through unchanged.
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "trim 20", "pause", "stop", "destroy"), calls);
    }
}

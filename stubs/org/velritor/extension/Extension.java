// Stand-in for the game engine's Java side: the base class of the engine's extensions (here Iap
// and Ztd). The engine, a host program, is not rebuilt; GameActivity's stand-in sets the statics
// and hands each lifecycle call on.
package org.velritor.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Extension {

    public static Activity mainActivity;
    public static Context mainContext;
    /** Runs the calls back to the game's Haxe code. */
    public static Handler callbackHandler;

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onRestart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onTrimMemory(int level) {}

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return true;
    }
}

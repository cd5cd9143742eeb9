// Stand-in for the game engine's Java side: the engine's activity. It does what the engine does
// for an app: sets Extension's statics, creates the app's extensions and hands every lifecycle
// call on to them. The game itself, a host program, is not rebuilt.
package org.velritor.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.velritor.extension.Extension;
import org.velritor.extension.Iap;
import org.velritor.extension.Ztd;

public class GameActivity extends Activity {

    public final List<Extension> extensions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extension.mainActivity = this;
        Extension.mainContext = this;
        Extension.callbackHandler = new Handler(Looper.getMainLooper());
        extensions.add(new Iap());
        extensions.add(new Ztd());
        for (Extension extension : extensions) extension.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Extension extension : extensions) extension.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (Extension extension : extensions) extension.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Extension extension : extensions) extension.onResume();
    }

    @Override
    protected void onPause() {
        for (Extension extension : extensions) extension.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (Extension extension : extensions) extension.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (Extension extension : extensions) extension.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (Extension extension : extensions) extension.onTrimMemory(level);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Extension extension : extensions) extension.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Extension extension : extensions) extension.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

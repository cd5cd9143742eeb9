/*
 * Bridges Android device and window facts to Haxe code through static methods: device and OS
 * strings, screen size and side insets, opening a store page, quitting, and callbacks. onCreate
 * installs a layout listener that records the root view height once and then feeds each
 * visible-frame height through onKeyboardSizeChanged and postKeyboardHeight to the registered size
 * handler. onTrimMemory forwards the memory level to its own handler. Both handlers are static
 * fields, and their calls are queued on callbackHandler rather than made on the calling thread.
 */
package org.velritor.extension;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.velritor.lime.HaxeObject;

public class Ztd extends Extension
{

    static private final String TAG = "ZTD-TRACE";
    /**
     * Selects the scheme and store package in _openAppPage; any other value makes that method
     * return without doing anything.
     */
    static private final int STORE_GOOGLE_PLAY_STORE = 0;
    static private final int STORE_HUAWEI_APP_GALLERY = 1;
    /**
     * Stays null until onCreate reads it, so getDeviceId returns null before then.
     */
    static private String ANDROID_ID;
    /**
     * Starts at 0, so the first nonzero visible-frame height always passes the duplicate check in
     * onKeyboardSizeChanged.
     */
    static private int _lastViewHeight;
    /**
     * Zero means no layout has been seen yet; set once from the first global layout and then kept,
     * even when later layouts have another height.
     */
    static private int _screenHeight;
    /**
     * Shared result buffer, overwritten by every updateScreenSize call.
     */
    static private Point _screenSize = new Point();
    static private HaxeObject _sizeChangeHandler;
    static private HaxeObject _trimMemoryHandler;

    public static void registerKeyboardSizeChangeCallback(HaxeObject callback)
    {
        _sizeChangeHandler = callback;
        // Gives a handler that registers after the first layout the latest measurement at once;
        // before that, the layout listener does the first post.
        if(_screenHeight > 0)
        {
            postKeyboardHeight();
        }
    }

    public static void registerTrimMemoryCallback(HaxeObject callback)
    {
        _trimMemoryHandler = callback;
    }

    public static String getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static String getOsVersionName()
    {
        // Looked up by value: other fields and second names (L for LOLLIPOP) stand among the codes.
        String name = null;
        for (Field field : Build.VERSION_CODES.class.getFields())
        {
            try { if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) name = field.getName(); }
            catch (IllegalAccessException e) {}
        }
        // Null when no int constant matches; the loop does not break, so if several fields match,
        // the last one in the getFields array wins.
        return name;
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId()
    {
        return ANDROID_ID;
    }

    /**
     * Null below API 28 or without a root view, and getRootWindowInsets can itself give null when
     * the view is not attached; callers treat null as zero inset.
     */
    static private WindowInsets getRootViewWindowInsets()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {        
            View rootView = mainActivity.getWindow().getDecorView().getRootView();
            if(rootView == null) { return null; }
            return rootView.getRootWindowInsets();
        }
        return null;
    }

    static private DisplayCutout getRootViewDisplayCutout()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {        
            WindowInsets windowInsets = getRootViewWindowInsets();
            if(windowInsets == null) { return null; }
            return windowInsets.getDisplayCutout();
        }
        return null;
    }

    public static int getScreenInsetLeft()
    {
        int inset = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {        
            WindowInsets windowInsets = getRootViewWindowInsets();
            if(windowInsets == null) { return 0; }
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if(displayCutout == null) { return 0; }
            // Takes the larger of the cutout's safe inset and the stable inset, e.g. cutout 80 and
            // stable 0 gives 80; with no cutout it returns 0 even if a stable inset exists.
            inset = Math.max(displayCutout.getSafeInsetLeft(), windowInsets.getStableInsetLeft());
        }
        return inset;
    }

    public static int getScreenInsetRight()
    {
        int inset = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {        
            WindowInsets windowInsets = getRootViewWindowInsets();
            if(windowInsets == null) { return 0; }
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if(displayCutout == null) { return 0; }
            inset = Math.max(displayCutout.getSafeInsetRight(), windowInsets.getStableInsetRight());
        }
        return inset;
    }

    public static void quitApplication()
    {
        if (mainActivity != null)
        {
            mainActivity.finishAffinity();
        }

        // Runs whether or not an activity existed, ending the process after finishAffinity has
        // been requested.
        System.exit(0);
    }

    public static int getScreenWidth()
    {
        // Re-queries the display on every call, so the result follows the current rotation.
        updateScreenSize();
        return _screenSize.x;
    }

    public static int getScreenHeight()
    {
        updateScreenSize();
        return _screenSize.y;
    }

    static private void updateScreenSize()
    {
        Point screenSize = new Point();
        Context context = mainActivity.getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(screenSize);
        int rotation = display.getRotation();
	    // At ROTATION_0 or ROTATION_180 the measured size is swapped: a 1080x2340 reading stores
	    // x=2340, y=1080; at 90 or 270 it is kept as read.
	    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) 
        {
            _screenSize.x = screenSize.x;
            _screenSize.y = screenSize.y;
	    } 
        else
        {
            _screenSize.x = screenSize.y;
            _screenSize.y = screenSize.x;
        }
    }

    static public void openAppPage(String packageId)
    {
        _openAppPage(STORE_GOOGLE_PLAY_STORE, packageId);
    }

    static public void openAppPageOnHuaweiAppGallery(String packageId)
    {
        _openAppPage(STORE_HUAWEI_APP_GALLERY, packageId);
    }

    static private void _openAppPage(int store, String packageId)
    {
        String storeProtocol;
        String storePackage;
        switch (store)
        {
            case STORE_GOOGLE_PLAY_STORE:
                storeProtocol = "market";
                storePackage = "com.android.vending";
                break;
            case STORE_HUAWEI_APP_GALLERY:
                storeProtocol = "appmarket";
                storePackage = "com.huawei.appmarket";
                break;
            default:
                return;
        }

        Context context = mainContext;
        
        // A null or empty id falls back to this app's own package name.
        if (packageId == null || packageId.length() == 0)
        {
            packageId = context.getPackageName();
        }

		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeProtocol + "://details?id=" + packageId));
		boolean marketFound = false;


		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> otherApps = pm.queryIntentActivities(rateIntent, 0);
		for (ResolveInfo otherApp : otherApps)
		{
			// Only an activity from the expected store package is used; other apps that handle the
			// scheme are skipped.
			if (otherApp.activityInfo.applicationInfo.packageName.equals(storePackage))
			{
				ActivityInfo otherAppActivity = otherApp.activityInfo;

				ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
				// The intent is started from mainContext, so NEW_TASK is set on this path; the
				// other flags reuse or clear an existing store task.
				rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				rateIntent.setComponent(componentName);
				context.startActivity(rateIntent);
				marketFound = true;
				break;
			}

		}

		// market app not installed
		if (!marketFound && store == STORE_GOOGLE_PLAY_STORE)
		{
			// go to the website
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
			// Only the Play branch has a web fallback; for the Huawei store, nothing opens when
			// its app is absent.
			context.startActivity(webIntent);
		}

    }

    static public String getDeviceLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    static private void onKeyboardSizeChanged(int viewHeight)
    {
        // Repeated layouts with an unchanged visible height post nothing.
        if(viewHeight == _lastViewHeight)
        {
            return;
        }
        
        _lastViewHeight = viewHeight;

        postKeyboardHeight();
    }

    static private void postKeyboardHeight()
    {
        if(_sizeChangeHandler == null)
        {
            return;
        }

        // The handler and height are captured now, so the queued call reports the height seen at
        // post time.
        final HaxeObject handler = _sizeChangeHandler;
        final int viewHeight = _lastViewHeight;

        callbackHandler.post(new Runnable() {
			public void run() {
                // Drops the call if the handler was replaced or cleared between posting and
                // running.
                if(handler == _sizeChangeHandler)
                {
                    // Passes the first-layout root height and the current visible-frame height;
                    // their difference is the area hidden, e.g. 2340 and 1500 gives 840.
                    handler.call2("onChange", _screenHeight, viewHeight);
                }
			}
		});
    }

    public void onCreate(Bundle savedInstanceState)  
    {
        Window rootWindow = mainActivity.getWindow();
        final View rootView = rootWindow.getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {
            @Override
            public void onGlobalLayout() 
            {
                // Records the full height only on the first layout, before a keyboard is likely to
                // shrink the visible frame.
                if(_screenHeight == 0)
                {    
                    _screenHeight = rootView.getHeight();
                }
                Rect r = new Rect();
                View peekView = rootWindow.peekDecorView();
                if (peekView != null) 
		    	{
                    // The visible display frame excludes areas covered by system windows such as
                    // the soft keyboard, so its height drops when one opens.
                    peekView.getWindowVisibleDisplayFrame(r);
                    onKeyboardSizeChanged(r.height());
                }
            }
        });

        // Read after the listener is installed; until this runs, getDeviceId gives null.
        ANDROID_ID = Settings.Secure.getString(Ztd.mainContext.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    }

    public void onPause() 
    {
    }

    public void onResume() 
    {
    }

    public void onStart() 
    {
    }

    public void onStop() 
    {
    }

    public void onDestroy() 
    {
    }
	
    public void onTrimMemory(final int level)
    {
        // The superclass runs first; the Haxe handler is notified only if one is registered.
        super.onTrimMemory(level);
        if(_trimMemoryHandler == null)
        {
            return;
        }        
        
        final HaxeObject handler = _trimMemoryHandler;
        callbackHandler.post(new Runnable() {
			public void run() {
                // Same identity check as postKeyboardHeight: a handler replaced or cleared before
                // the runnable runs is not called.
                if(handler == _trimMemoryHandler)
                {
                    handler.call1("onTrimMemory", level);
                }
			}
		});
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        return true;
    }
    
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        return true;
    }

    public void onRestart() 
    {
    }
}

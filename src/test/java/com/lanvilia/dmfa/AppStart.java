package com.lanvilia.dmfa;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in a test as a device would: a new process (the model and appData are read
 * again from the prefs), the storage permissions a user grants, and MainActivity through its
 * start-up.
 */
public final class AppStart
{
    private AppStart()
    {
    }

    /**
     * Forgets the model and appData, as a new process would; the prefs stay.
     */
    public static void newProcess() throws Exception
    {
        for (Class<?> type : new Class<?>[]{AD.class, ApplicationModel.class})
        {
            // Both classes hold their instance in a static singletonObject; setting it to null
            // drops the instance before the next start.
            Field singleton = type.getDeclaredField("singletonObject");
            // setAccessible lets reflection write the field whatever its declared access.
            singleton.setAccessible(true);
            // The target is null because the field is static.
            singleton.set(null, null);
        }
    }

    /**
     * Stores the app's five server pages pointed at a stand-in server on this port before the
     * app's first start (the app then keeps them instead of its defaults).
     */
    public static void useServer(int port)
    {
        // The search site list is rewritten too, because its icon urls point at the same server.
        String[][] pages = {
                {AD.PREF_APP_REMOTE_PREF_PAGE, ADDef.DEFLT_APP_REMOTE_PREF_PAGE},
                {AD.PREF_APP_SEND_DOWNLOAD_INFO_PAGE, ADDef.DEFLT_APP_SEND_DOWNLOAD_INFO_PAGE},
                {AD.PREF_APP_PUSH_SERVICE_PAGE, ADDef.DEFLT_APP_PUSH_SERVICE_PAGE},
                {AD.PREF_APP_SEND_PUSH_MESSAGE_INFO_PAGE, ADDef.DEFLT_APP_SEND_PUSH_MESSAGE_INFO_PAGE},
                {AD.PREF_APP_FAVORITES_IMAGE_FOLDER_PATH, ADDef.DEFLT_APP_FAVORITES_IMAGE_FOLDER_PATH},
                {AD.PREF_BROWSER_SEARCH_SITE_LIST, ADDef.DEFLT_BROWSER_SEARCH_SITE_LIST}};
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String[] page : pages)
            editor.putString(page[0], page[1].replace("127.0.0.1:8089", "127.0.0.1:" + port));
        // commit, not apply, so the values are written before the app starts.
        editor.commit();
    }

    public static ActivityController<MainActivity> start() throws Exception
    {
        // The singletons are cleared first, so start-up reads whatever the test stored in the
        // prefs.
        newProcess();
        // Granted before the activity is built, so start-up finds the permissions already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what start-up posted to the main looper.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Lets up to a second pass frame by frame, drawing the screen as a device does whenever
     * something on it has changed, so that view animations and sliding drawers (which advance
     * while drawn) run to their end.
     */
    public static void showFrames(Activity activity)
    {
        View screen = activity.getWindow().getDecorView();
        // The window must already be laid out; createBitmap throws for a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 20 frames of 50 ms each; the loop stops early once nothing is left to redraw.
        for (int frame = 0; frame < 20 && screen.isDirty(); frame++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    /**
     * Waits, letting the main looper run, until the app's background work makes the condition
     * true; fails after 20 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Wall-clock time, because the awaited work runs on real threads outside the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The first view in the tree under root, depth first, of the given type that matches; null
     * when there is none.
     */
    public static <T extends View> T findView(View root, Class<T> type, Predicate<T> match)
    {
        // root itself is tested before its children.
        if (type.isInstance(root) && match.test(type.cast(root)))
            return type.cast(root);
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                T found = findView(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}

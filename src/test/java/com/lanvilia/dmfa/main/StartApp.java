package com.lanvilia.dmfa.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.main.tasks.ApplicationInitializerTask;
import com.lanvilia.dmfa.main.tasks.RemotePrefsTask;
import com.lanvilia.dmfa.service.PushService;
import com.lanvilia.dmfa.service.tasks.MessageControllerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric as a device would, against the stand-in
 * server (stubs/server/StandInServer.java with the sample files beside it) on 127.0.0.1:8089, where
 * the app's default settings look for it. It grants what a user grants, builds MainActivity
 * through its start-up, creates the push service it starts, prints the texts on the screen, saves a screenshot to
 * target/screenshot.png (screenshot.png in the -Dbuild.dir folder, if given) and prints what the
 * server received and the notifications shown. Not part of the test run (its name matches no
 * test pattern); start it with `bash build/start.sh`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // the stand-in for the app's server, with the sample files in stubs/server/
        Path samples = Paths.get("stubs/server");
        StandInServer server = new StandInServer(8089, samples.resolve("prefs.json"), samples.resolve("messages.txt"),
                samples.resolve("icons"), null);
        server.start();
        // The server is stopped in finally, so its port is freed even when start-up or the
        // screenshot throws.
        try
        {
            System.out.println("stand-in server: http://127.0.0.1:" + server.getPort() + "/");
            MainActivity activity = AppStart.start().get();
            // the system creates the push service that MainActivity started
            Intent pushService = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
            // This is null when MainActivity started no service, and the push service is then
            // skipped.
            if (pushService != null)
                Robolectric.buildService(PushService.class, pushService).create();
            // The screen is read only after this wait; otherwise it would show what the app had
            // before the server answered.
            waitForServer(server);

            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // createBitmap throws on a width or height of 0, which a decor view that was never
            // laid out has, so each side is at least 1.
            Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(shot));
            // the build's own folder (target/ unless -Dbuild.dir is given): the build puts java.io.tmpdir under it
            File buildDir = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile().getParentFile();
            // -Dscreenshot=<path> replaces the default file.
            File out = new File(System.getProperty("screenshot", new File(buildDir, "screenshot.png").getPath()));
            try (FileOutputStream stream = new FileOutputStream(out))
            {
                // PNG is lossless, so the quality 100 is ignored.
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
            // The pages are printed in a fixed order, so each run's output reads the same way.
            for (String page : new String[]{StandInServer.PREFS, StandInServer.PUSH, StandInServer.PUSH_INFO, StandInServer.DOWNLOAD_INFO})
            {
                for (String[] fields : server.received(page))
                    System.out.println("server got " + page + ": " + String.join(" | ", fields));
            }
            for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Waits (at most 20 s) until the server has been asked for the prefs and push pages and the
     * app's tasks that use its answers are done, so the screen shows what the server sent.
     */
    private static void waitForServer(StandInServer server) throws Exception
    {
        // The loop gives up after 20 s even if a task never ends, and the output then shows
        // whatever had arrived.
        long end = System.currentTimeMillis() + 20000;
        // The loop keeps going while either page has not been asked for yet or one of these tasks
        // is still on some thread's stack.
        while (System.currentTimeMillis() < end && (server.received(StandInServer.PREFS).isEmpty() || server.received(StandInServer.PUSH).isEmpty()
                || running(RemotePrefsTask.class, ApplicationInitializerTask.class, MessageControllerThread.class)))
        {
            // Work the tasks post to the main thread runs only when the main looper is idled, so
            // it is idled on every round.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted after the final check.
        ShadowLooper.idleMainLooper();
    }

    /**
     * True if any live thread has a frame of one of these classes. The name must match exactly, so
     * code in a nested or anonymous class (Outer$1) is not counted.
     */
    private static boolean running(Class<?>... types)
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement frame : stack)
            {
                for (Class<?> type : types)
                {
                    if (frame.getClassName().equals(type.getName()))
                        return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view)
    {
        // A hidden view hides its children too, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

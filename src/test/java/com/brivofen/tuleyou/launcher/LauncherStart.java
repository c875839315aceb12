/*
 * Runs the launcher once against a local StandInServer on a 960x540 dp screen. Native graphics are
 * used so the screenshots draw real pixels. Five apps are installed first, and the channel file is
 * written if ch_room is given. Each comma-separated step is applied and then reported: screen
 * text, latest toast, started activities, server click counts and a PNG of the window.
 */
package com.brivofen.tuleyou.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import server.StandInServer;

/** The start (README): the launcher against the stand-in server, then the user's -Dsteps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
public class LauncherStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(Paths.get("stubs/server/data.json"));
        System.setProperty("base_url", server.url);
        for (String pkg : "com.brivofen.tuleyou com.gitvdemo.video com.newtv.cboxtv com.example.roomservice com.android.tv.settings".split(" ")) {
            Device.install(pkg);
        }
        if (System.getProperty("ch_room") != null) {
            Device.channelFile(System.getProperty("ch_room"));
        }
        Device.online(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // start is put in front so that step 0 reports the launcher as it first comes up. For
        // example, steps=press:3A游戏,offline runs start, press:3A游戏 and offline.
        String[] steps = ("start," + System.getProperty("steps", "")).split(",");
        for (int n = 0; n < steps.length; n++) {
            // The text is whatever follows the first colon: press:确定 presses 确定, and type:A01
            // types A01.
            String text = steps[n].substring(steps[n].indexOf(':') + 1);
            if (steps[n].startsWith("press:")) {
                Device.press(controller.get(), text);
            } else if (steps[n].startsWith("type:")) {
                Device.type(controller.get(), text);
            } else if (steps[n].equals("restart")) {
                // Shown dialogs are dismissed first; otherwise the shadow would still list them as
                // shown over the new activity.
                ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MainActivity.class).setup();
            } else if (steps[n].endsWith("line")) {
                Device.online(steps[n].equals("online"));
            }
            // Always waits the full five seconds so that replies and images can arrive.
            Device.idleUntil(() -> false);
            System.out.print("== after " + steps[n] + " ==\n" + Device.screen(controller.get()));
            // The toast count is never reset between steps, so the last toast is printed again
            // after later steps.
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Intent intent; (intent = shadowOf(Device.app()).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + intent.toUri(0));
            }
            System.out.println("clicks counted by the server: " + server.clicks);
            View window = controller.get().getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/launcher-" + n + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        server.stop();
    }
}

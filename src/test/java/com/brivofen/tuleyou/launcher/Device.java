/*
 * Robolectric helpers that drive the emulated device for the launcher tests. They set the network,
 * install apps, write the channel file, run the main looper while background threads finish, and
 * read or touch what shows. Both screen and press work on the flat list of visible views that
 * shown builds.
 */
package com.brivofen.tuleyou.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.graphics.drawable.Drawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.*;

/** The device's part, for the start and the tests. */
class Device {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void online(boolean online) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Capabilities without NET_CAPABILITY_INTERNET mean offline here. The sticky broadcast
        // also reaches receivers registered later, such as those of an activity built after this
        // call.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** An app with a launcher activity. */
    static void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The MAIN and LAUNCHER filter is what lets getLaunchIntentForPackage find the app.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static void channelFile(String chRoom) throws Exception {
        // This is the same path FileUtils reads, so the launcher starts with this channel and
        // room.
        Files.write(new File(Environment.getExternalStorageDirectory(), Constant.CH_ROOM + ".txt").toPath(), chRoom.getBytes("UTF-8"));
    }

    /** Lets five seconds at most pass on the main looper until the condition holds. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds of 50 ms, five seconds in all. The real sleep gives network
        // threads time, and idleFor then runs what they posted on the paused main looper. A
        // condition that is never true simply waits the full five seconds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** The views that show, window after window: the activity's, then its dialogs'. */
    static List<View> shown(Activity activity) {
        List<View> views = new ArrayList<>();
        add(activity.getWindow().getDecorView(), views);
        // The set drops a dialog listed twice and keeps the order in which dialogs were shown.
        new LinkedHashSet<>(ShadowDialog.getShownDialogs()).forEach(dialog -> add(dialog.getWindow().getDecorView(), views));
        return views;
    }

    private static void add(View view, List<View> views) {
        // A hidden view hides its whole subtree; children follow their parent depth-first.
        if (view.isShown()) {
            views.add(view);
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                add(((ViewGroup) view).getChildAt(c), views);
            }
        }
    }

    /** What shows, a line a view: "id: text", "id: drawable" or "id: N columns". */
    static String screen(Activity activity) {
        StringBuilder screen = new StringBuilder();
        for (View view : shown(activity)) {
            String id = "  " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + ": ";
            Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
            // A view without a View parent is a window's root and is printed as a separator. A
            // view without an id prints an empty id, as in ": A01".
            if (!(view.getParent() instanceof View)) {
                screen.append("window:\n");
            } else if (view instanceof TextView) {
                screen.append(id).append(((TextView) view).getText()).append("\n");
            } else if (view instanceof GridView) {
                screen.append(id).append(((GridView) view).getNumColumns()).append(" columns\n");
            } else if (image != null) {
                // A drawable created from a resource prints the resource name; a loaded bitmap
                // prints its size, such as picture 64x36.
                int res = shadowOf(image).getCreatedFromResId();
                screen.append(id).append(res > 0 ? view.getResources().getResourceEntryName(res)
                        : "picture " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()).append("\n");
            }
        }
        return screen.toString();
    }

    static void press(Activity activity, String text) {
        View view = first(activity, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text), text);
        // Walks up to the nearest ancestor with a click listener, so pressing a tile's label
        // clicks the tile.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Fills the first empty field, so two calls in a row fill the channel and then the room.
     */
    static void type(Activity activity, String text) {
        ((EditText) first(activity, v -> v instanceof EditText && ((EditText) v).length() == 0, "an empty field")).setText(text);
    }

    private static View first(Activity activity, Predicate<View> which, String what) {
        return shown(activity).stream().filter(which).findFirst().orElseThrow(() -> new AssertionError("nothing shows " + what));
    }
}

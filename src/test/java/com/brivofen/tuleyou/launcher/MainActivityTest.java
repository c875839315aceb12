/*
 * Robolectric tests of MainActivity against a local server whose URL replaces base_url before each
 * test. Each test writes the channel file if one is given, sets the network and builds the
 * activity. It then checks the printed screen, the preferences, the file, logs, toasts, started
 * intents and click counts. All waiting polls for up to five seconds, because requests run on real
 * threads.
 */
package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Intent permissionRequest;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(Paths.get("stubs/server/data.json"));
        System.setProperty("base_url", server.url);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void start(String chRoom, boolean online) throws Exception {
        if (chRoom != null) {
            Device.channelFile(chRoom);
        }
        Device.online(online);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first started intent, which the first test expects to be the permission
        // request, so it stays apart from later launches.
        permissionRequest = shadowOf(Device.app()).getNextStartedActivity();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(Constant.CH_ROOM, Context.MODE_PRIVATE);
    }

    private boolean shows(String... lines) throws Exception {
        // Each screen line is indented by two spaces, so joining with a newline and two spaces
        // asks for the lines in this order with nothing between them. For example, shows("a: x",
        // "b: y") looks for "a: x\n  b: y\n". The trailing newline stops a text from matching a
        // longer one.
        return Device.idleUntil(() -> Device.screen(activity).contains(String.join("\n  ", lines) + "\n"));
    }

    private boolean logged(String response) throws Exception {
        // Passes once a log under the tag response contains the text, within five seconds.
        return Device.idleUntil(() -> ShadowLog.getLogsForTag("response").stream().anyMatch(log -> log.msg.contains(response)));
    }

    private static String started() throws Exception {
        Device.idleUntil(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        // An explicit launch gives its package name. An installer intent gives its type and then
        // its data, such as application/vnd.android.package-archive file:/…/tv.apk, which
        // assertInstalls splits at " file:".
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getType() + " " + intent.getData();
    }

    private static void assertInstalls(String served) throws Exception {
        String[] install = started().split(" file:");
        assertEquals("application/vnd.android.package-archive", install[0]);
        // The downloaded file must match the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files", served)), Files.readAllBytes(Paths.get(install[1])));
    }

    @Test
    public void homeScreenShowsTilesClockNetworkAndSettingsAndLogsChannels() throws Exception {
        Device.install("com.android.tv.settings");
        start("B02&202", true);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissionRequest.getAction());
        assertTrue(shows("im1: im_wf", "gm_grid: 3 columns", "item_icon: im_jdyx", "item_label: 3A游戏", "item_icon: im_ysh",
                "item_label: 娱乐影音", "item_icon: icon_zb", "item_label: 电视直播"));
        // First tile in the grid; giving it focus must set the selection drawable.
        View tile = activity.findViewById(R.id.gm_grid).findViewById(R.id.ll);
        tile.requestFocus();
        assertEquals(R.drawable.gm_sl_bg, shadowOf(tile.getBackground()).getCreatedFromResId());
        // The clock is cleared and one second is idled, so the activity is expected to write the
        // time back as hh:mm:ss.
        activity.<TextView>findViewById(R.id.time).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Device.screen(activity).matches("(?s).*time: \\d\\d:\\d\\d:\\d\\d\n.*"));
        assertTrue(logged("\"channels\":[\"A01\",\"B02\"]"));
        Device.press(activity, "com.android.tv.settings");
        assertEquals("com.android.tv.settings", started());
    }

    @Test
    public void networkDialogFollowsTheNetworkAndTilesWaitForIt() throws Exception {
        start("A01&101", false);
        assertTrue(shows("im1: im_wwf") && shows("alertTitle: 网络未连接"));
        Device.online(true);
        assertTrue(shows("im1: im_wf") && !Device.screen(activity).contains("网络未连接"));
        Device.online(false);
        assertTrue(shows("alertTitle: 网络未连接"));
        // While offline, a tile press must start nothing.
        Device.press(activity, "3A游戏");
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void managementDialogSavesChannelAndRoomOnlyWhenBothAreFilled() throws Exception {
        start(null, true);
        // With no channel file the management dialog shows, and only the channel is filled here.
        Device.type(activity, "A01");
        Device.press(activity, "确定");
        assertTrue(shows(": A01"));
        assertEquals("请输入渠道号和房间号", ShadowToast.getTextOfLatestToast());
        // An empty file text plus an empty map means the toast came and nothing was saved.
        assertEquals("{}", FileUtils.getFileStr(activity) + prefs().getAll());
        // type fills the first empty field, which is now the room field.
        Device.type(activity, "101");
        Device.press(activity, "确定");
        assertEquals("A01&101{channel=A01, roomnumber=101}", FileUtils.getFileStr(activity) + prefs().getAll());
        assertTrue(shows("item_label: 服务") && !activity.manaDialog.isShowing());
    }

    @Test
    public void channelFileGivesBackgroundAndServiceTileUntilTheChannelHasNoneOrTheServerIsDown() throws Exception {
        start("A01&101", true);
        assertEquals("{channel=A01, roomnumber=101}", prefs().getAll().toString());
        assertTrue(shows("rl_m: picture 64x36") && shows("gm_grid: 4 columns") && shows("item_icon: icon_fw", "item_label: 服务"));
        // A new channel in the preferences is picked up on resume. B02 must show the la_bg
        // resource and three columns, without the service tile.
        prefs().edit().putString(Constant.CHANNEL, "B02").apply();
        controller.pause().resume();
        assertTrue(shows("rl_m: la_bg") && shows("gm_grid: 3 columns") && !Device.screen(activity).contains("服务"));
        // The time is stripped because the clock ticks. With the server stopped, going back to A01
        // must leave the rest of the screen unchanged.
        String screen = Device.screen(activity).replaceAll("time: .*", "");
        server.stop();
        prefs().edit().putString(Constant.CHANNEL, "A01").apply();
        controller.pause().resume();
        Device.idleUntil(() -> false);
        assertEquals(screen, Device.screen(activity).replaceAll("time: .*", ""));
    }

    @Test
    public void tileOpensItsAppAndTheServerCountsTheClick() throws Exception {
        Device.install("com.brivofen.tuleyou");
        start("A01&101", true);
        Device.press(activity, "3A游戏");
        assertEquals("com.brivofen.tuleyou", started());
        // The key is channel&room&name&type, and the app reports type 2 for this tile.
        assertTrue(Device.idleUntil(() -> Integer.valueOf(1).equals(server.clicks.get("A01&101&3A游戏&2"))));
    }

    @Test
    public void newerVersionOffersUpdateAndConfirmingInstallsTheDownload() throws Exception {
        start("B02&202", true);
        assertTrue(shows("tv_version: 发现新版本 1.1", "tv_desc: 1.修复已知问题", "btn_update: 立即更新", "btn_cancel: 取消"));
        Device.press(activity, "立即更新");
        assertInstalls("launcher.apk");
    }

    @Test
    public void versionThatIsNotNewerShowsNothingAndTvTileInstallsTheChannelsTvAppThenOpensIt() throws Exception {
        // With newVersion lowered to 1.0.8, no popup may show, so the activity's window is the
        // only one.
        server.data.getJSONObject("/launcher/version").put("newVersion", "1.0.8");
        start("A01&101", true);
        assertTrue(logged("newVersion") && Device.screen(activity).lastIndexOf("window:") == 0);
        Device.press(activity, "电视直播");
        assertTrue(shows("tv_version: 发现新版本 1.0.0"));
        Device.press(activity, "立即更新");
        assertInstalls("tv.apk");
        // Item 2 of the grid adapter is the TV app's package. Once that app is installed, the same
        // tile opens it instead of offering the install.
        assertEquals("com.newtv.cboxtv", activity.<GridView>findViewById(R.id.gm_grid).getAdapter().getItem(2));
        Device.install("com.newtv.cboxtv");
        Device.press(activity, "电视直播");
        assertEquals("com.newtv.cboxtv", started());
    }
}

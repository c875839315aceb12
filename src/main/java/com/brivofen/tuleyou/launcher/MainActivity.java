/*
 * Runs a TV home screen with a grid of category tiles mapped to installed packages, a settings
 * grid, a network icon and a clock updated every second. onCreate builds the package lists before
 * the views because the adapters take them, then copies channel and room values from a file into
 * shared preferences. onResume and a broadcast receiver both check network state and set
 * Constant.isConnectNet, which gates launches in startCustActivity. Server replies arrive in
 * onSuccess keyed by an integer; they can add or drop a fourth tile, set the background, offer an
 * update or install, or repoint the third tile.
 */
package com.brivofen.tuleyou.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.brivofen.tuleyou.launcher.pop.ProgressBarPopupView;
import com.brivofen.tuleyou.launcher.pop.UpdatePopupView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends Activity implements HttpResponse, GameListAdapter.LvItemClickListener {
    private ImageView im1;
    private ImageView rl_m;
    private GridView gridView;
    private GridView gridViewSet;
    private GameListAdapter gameListAdapter;
    private NetworkReceiver netWorkChangReceiver;
    /**
     * Holds the package for each tile position and is shared by reference with gameListAdapter.
     * Indexes 0 to 2 are filled in initPackageName, index 3 holds an app name from a server reply,
     * and a size of 3 or 4 decides the tile count.
     */
    private List<String> mAppsInforGr;
    private List<ApplicationInfo> mAppsInforSt;
    private TextView time;
    private Handler handler = new Handler();
    AlertDialog manaDialog;
    private Utils utils = new Utils();
    /**
     * Refreshed from preferences in onResume and startCustActivity. onLvItemClick checks it before
     * requesting the TV app, so it stays empty until one of those has run with a stored channel.
     */
    private String channel = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initPackageName must run before initView, because the adapters are built from
        // mAppsInforGr, mAppsInforSt and mPackageManager; in the reverse order they would receive
        // null.
        Utils.requestRead2writePermission(this);
        Utils.getChannelData(this);
        initPackageName();
        initView();
        initData();
        // The offline dialog is shown unconditionally at start, and only the receiver's connected
        // branch dismisses it.
        utils.showDialog(this);
        regisNetworkReceiver();

    }

    private void initView() {
        im1 = findViewById(R.id.im1);
        rl_m = findViewById(R.id.rl_m);
        gridView = findViewById(R.id.gm_grid);
        gameListAdapter = new GameListAdapter(this, mAppsInforGr, mPackageManager, this);
        gridView.setAdapter(gameListAdapter);
        gridViewSet = findViewById(R.id.setting_grid);
        gridViewSet.setAdapter(new SettingListAdapter(this, mAppsInforSt, mPackageManager));
        time = findViewById(R.id.time);
        handler.post(runnable);
    }

    /**
     * Launches a package only while Constant.isConnectNet is true, and otherwise reshows the
     * offline dialog. Channel and room are reread from preferences on each call, and a click
     * report is sent only when both are non-empty and type is "1" or "2". Among tile taps only
     * index 0 passes "2", while index 1 ("3"), index 3 (empty) and the TV launch ("4") launch
     * without a report.
     */
    private void startCustActivity(String pk, String type, String name) {
        String roomN = "";
        if (Constant.isConnectNet) {
            SharedPreferences sp = getSharedPreferences(Constant.CH_ROOM, MODE_PRIVATE);
             channel = sp.getString(Constant.CHANNEL, "");
             roomN = sp.getString(Constant.ROOMNUMBER, "");
            Log.d("packageName",pk);
            Intent intent = mPackageManager.getLaunchIntentForPackage(pk);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (!channel.isEmpty() && !roomN.isEmpty() && (type.equals("1") || type.equals("2"))) {
                Log.d("channel==", channel + "===" + roomN);
                //发送点击请求
                Utils.sendClickNum(channel, roomN, name, type);
            }
        } else {
            new Utils().showDialog(MainActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks connectivity each time the launcher comes back to the front, and updates the
        // Wi-Fi icon and the shared isConnectNet flag.
        boolean flag = netWorkState(this);
        if (flag) {
            Log.d("onReceive", "网络已连接");
            im1.setImageResource(R.drawable.im_wf);
            Constant.isConnectNet = true;
            SharedPreferences sp = getSharedPreferences(Constant.CH_ROOM, MODE_PRIVATE);
            channel = sp.getString(Constant.CHANNEL, "");
            // With a stored channel the background is requested from the server. Without one, a
            // fourth tile left from an earlier reply is removed and the grid goes back to three
            // columns.
            if (!channel.isEmpty()) {
                //获取保存的背景图片地址
                Utils.getBgImage(channel, this);
            } else {
                if (mAppsInforGr.size() == 4) {
                    mAppsInforGr.remove(3);
                    gridView.setNumColumns(3);
                    gameListAdapter.update(mAppsInforGr);
                }
            }
            Utils.getApplicationInfor(this);
        } else {
            Log.d("onReceive", "网络已断开");
            im1.setImageResource(R.drawable.im_wwf);
            Constant.isConnectNet = false;
        }
    }

    private PackageManager mPackageManager;

    /**
     * Scans installed apps once. Each of the three tile slots starts as "1" and is overwritten
     * with its fixed package name when that package is installed, so a missing app leaves "1" at
     * its position. The list always holds exactly three entries on return, and the settings list
     * gets only the system TV settings entry, if present.
     */
    private void initPackageName() {
        mPackageManager = getPackageManager();
        List<ApplicationInfo> appInfos = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        mAppsInforGr = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            mAppsInforGr.add("1");
        }
        mAppsInforSt = new ArrayList<>();
        for (int i = 0; i < appInfos.size(); i++) {
            ApplicationInfo info = appInfos.get(i);
            if (info.packageName.equals("com.brivofen.tuleyou")) {
                mAppsInforGr.set(0, "com.brivofen.tuleyou");
            }
            if (info.packageName.equals("com.gitvdemo.video")) {
                mAppsInforGr.set(1, "com.gitvdemo.video");
            }
            if (info.packageName.equals("com.newtv.cboxtv")) {
                mAppsInforGr.set(2, "com.newtv.cboxtv");
            }
            if (info.packageName.equals("com.android.tv.settings")) {
                mAppsInforSt.add(info);
            }

        }
    }

    /**
     * Expects the file text as channel&room, so "abc&101" gives channel "abc" and room "101", and
     * anything after a second "&" is ignored. Text without "&" throws on index 1 and is only
     * logged, which leaves earlier stored values untouched. The local channel shadows the field,
     * so the field is not set here.
     */
    private void initData() {
        try {
            String mStr = FileUtils.getFileStr(this);
            Log.d("channel==", mStr);
            String channel = mStr.split("&")[0];
            String roomNum = mStr.split("&")[1];
            Log.d("channel==", channel + "==" + roomNum);
            SharedPreferences sp = getSharedPreferences(Constant.CH_ROOM, MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(Constant.CHANNEL, channel);
            edit.putString(Constant.ROOMNUMBER, roomNum);
            edit.apply();
        } catch (Exception e) {
            Log.d("err", e.toString());
        }

    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives for the whole
     * activity, including while it is paused.
     */
    private void regisNetworkReceiver() {
        netWorkChangReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netWorkChangReceiver);
        handler.removeCallbacks(runnable);
    }


    @Override
    public void onSuccess(int where, String result) {
        // where identifies the request: 0 is only logged, 1 carries the background image and an
        // optional fourth tile, 2 the version check, and 3 the TV app download. Any other value is
        // ignored.
        if (where == 0) {
            Log.d("response", result);
        } else {
            switch (where) {
                case 1:
                    try {
                        Log.d("response", result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("status");
                        if (code == 200) {
                            String str = json.getString("data");
                            Log.d("data", str);
                            // The server may send data as the literal text null, and in that case
                            // nothing on screen changes.
                            if (!str.equals("null")) {
                                JSONObject jsonObject = new JSONObject(str);
                                String imUrl = jsonObject.getString("imgUrl");
                                String appName = jsonObject.getString("appName");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty imgUrl restores the bundled background instead
                                        // of loading a remote image.
                                        if (!imUrl.isEmpty()) {
                                            Glide.with(MainActivity.this).load(imUrl).apply(RequestOptions.centerCropTransform()).into(rl_m);
                                        } else {
                                            rl_m.setImageResource(R.drawable.la_bg);
                                        }
                                        if (!appName.isEmpty()) {
                                            // A non-empty appName adds the fourth tile only when
                                            // the list holds exactly three, so repeated replies
                                            // never add a fifth. An empty appName removes that
                                            // tile and sets three columns.
                                            if (mAppsInforGr.size() == 3) {
                                                gridView.setNumColumns(4);
                                                mAppsInforGr.add(appName);
                                            }
                                        } else {
                                            if (mAppsInforGr.size() == 4) {
                                                mAppsInforGr.remove(3);
                                            }
                                            gridView.setNumColumns(3);
                                        }
                                        gameListAdapter.update(mAppsInforGr);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {

                        Log.d("err", e.toString());
                    }
                    break;
                case 2:
                    try {
                        Log.d("response", result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("status");
                        if (code == 200) {
                            String str = json.getString("data");
                            JSONObject jsonObject = new JSONObject(str);
                            String versionName = jsonObject.getString("newVersion");
                            String versionUrl = jsonObject.getString("apkUrl");
                            int forceUpdate = jsonObject.getInt("forceUpdate");
                            int displayDescription = jsonObject.getInt("displayDescription");
                            String updateDescription = jsonObject.getString("updateDescription");
                            // A version with no dot is rejected before parsing, so a plain "10"
                            // never brings up the popup.
                            if (!versionName.contains(".")) return;
                            String[] sNum = versionName.replace("V", "").replace("v", "").split("\\.");
                            String[] vNum = Utils.getVersionName(this).replace("V", "").replace("v", "").split("\\.");
                            int diff = 0;
                            // Strips V or v, then compares the numbers part by part, padding the
                            // shorter list with 0 and stopping at the first difference. Server
                            // "V1.0.10" against local "1.0.8" gives parts 1,0,10 and 1,0,8, which
                            // are equal until 10 against 8, so diff is 1. "1.1" against "1.1.0"
                            // stays 0. A non-numeric part throws and is logged, and nothing is
                            // shown.
                            for (int i = 0; diff == 0 && i < Math.max(sNum.length, vNum.length); i++) {
                                diff = Integer.compare(i < sNum.length ? Integer.parseInt(sNum[i]) : 0, i < vNum.length ? Integer.parseInt(vNum[i]) : 0);
                            }

                            // Only a strictly newer server version shows the popup. Its confirm
                            // action opens a second popup that downloads from apkUrl.
                            if (diff > 0) {
                                new XPopup.Builder(this)
                                        .dismissOnTouchOutside(false)
                                        .dismissOnBackPressed(false)
                                        .asCustom(new UpdatePopupView(this, forceUpdate, displayDescription, versionName, updateDescription
                                                , () -> new XPopup.Builder(this)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(new ProgressBarPopupView(this, versionUrl)).show()))
                                        .show();
                            }

                        }
                    } catch (Exception e) {
                        Log.d("err", e.toString());
                    }
                    break;
                case 3:
                    try {
                        Log.d("GET_TV_APK", result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("status");
                        if (code == 200) {
                            String str = json.getString("data");
                            JSONObject jsonObj = new JSONObject(str);
                            String appUrl = jsonObj.getString("url");
                            String appName = jsonObj.getString("appName");
                            int status = jsonObj.getInt("status");
                            if (!appUrl.isEmpty()) {

                                // appName is compared with installed package names here, so the
                                // server must send a package name, not a display label.
                                List<ApplicationInfo> appInfos = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                                boolean installed = false;
                                for (int i = 0; i < appInfos.size(); i++) {
                                    ApplicationInfo info = appInfos.get(i);
                                    if (info.packageName.equals(appName)) {
                                        installed = true;
                                        break;
                                    }
                                }

                                // status 1 is the only value that acts. An installed package is
                                // launched directly with type "4"; otherwise an install popup with
                                // fixed version text leads to a download popup for the url.
                                if (!appName.isEmpty() && status == 1) {

                                    if (installed) {
                                        Log.d("开始安装","应用已安装");
                                        startCustActivity(appName, "4", "电视直播");
                                    } else {

                                        Log.d("开始安装","开始安装");
                                        new XPopup.Builder(this)
                                                .dismissOnTouchOutside(false)
                                                .dismissOnBackPressed(false)
                                                .asCustom(new UpdatePopupView(this, 2, 1, "1.0.0", "1.更新电视直播", () -> new XPopup.Builder(this)
                                                        .dismissOnTouchOutside(false)
                                                        .asCustom(new ProgressBarPopupView(this, appUrl)).show())).show();

                                    }
                                    // Slot 2 is replaced whether or not the package is installed
                                    // yet. Taps on index 2 still go through getTvApk rather than
                                    // reading this slot.
                                    if (mAppsInforGr.size() > 2) {
                                        mAppsInforGr.set(2, appName);
                                    } else {
                                        mAppsInforGr.add(appName);
                                    }
                                    Log.d("mAppsInforGr", mAppsInforGr.toString());
                                    gameListAdapter.update(mAppsInforGr);
                                }

                            }
                        }
                    } catch (Exception e) {
                        Log.d("err", e.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int where, String error) {
        Log.d("err", error);
    }

    @Override
    public void onLvItemClick(int i) {
        try {
            // The package is read first, so a position outside the list throws, the catch swallows
            // it, and the tap does nothing.
            String packageName = mAppsInforGr.get(i);
            String type = "";
            String name = "";
            if (i == 0) {
                type = "2";
                name = "3A游戏";
            }
            if (i == 1) {
                type = "3";
                name = "娱乐影音";
            }
            // Index 2 never launches from the list. It asks the server for the TV app, and only
            // when a channel is known, so with an empty channel the tap does nothing.
            if (i == 2) {
                if (!channel.isEmpty()) {
                    //获取TV
                    Utils.getTvApk(channel, this);
                }
            } else {
                // Index 3 arrives here with an empty type and name, so it launches the name stored
                // in that slot with no click report.
                startCustActivity(packageName, type, name);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reacts to connectivity broadcasts for as long as the activity exists. On connect it sets the
     * icon and flag, shows the Utils.showManaDialog dialog when the file has no data, and hides
     * the offline dialog. On disconnect it shows the offline dialog.
     */
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean flag = netWorkState(context);
                if (flag) {
                    Log.d("onReceive", "网络已连接");
                    im1.setImageResource(R.drawable.im_wf);
                    Constant.isConnectNet = true;
                    String mStr = FileUtils.getFileStr(MainActivity.this);
                    // An empty file string means initData had no channel and room to store. The
                    // dialog is built the first time it is needed and afterwards only reshown if
                    // hidden, so repeated broadcasts do not stack dialogs.
                    if (mStr.isEmpty()) {
                        if (manaDialog == null) {
                            manaDialog = Utils.showManaDialog(context, MainActivity.this);
                        } else {
                            if (!manaDialog.isShowing()) {
                                manaDialog.show();
                            }
                        }
                    }
                    utils.dismissNetDia();
                } else {
                    Log.d("onReceive", "网络已断开");
                    im1.setImageResource(R.drawable.im_wwf);
                    Constant.isConnectNet = false;
                    utils.showDialog(MainActivity.this);
                }
            }
        }
    }

    /**
     * On API 23 and later, connected means the active network has the internet capability; earlier
     * versions require the active NetworkInfo to report available. No active network gives false,
     * while a null context or any exception gives true, so a failed check counts as connected.
     */
    private static boolean netWorkState(Context context) {
        if (context != null) {
            // 得到连接管理器对象
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null) {
                            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        }
                    }
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        return activeNetworkInfo.isAvailable();
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    /**
     * Redraws the clock as HH:mm:ss in the device locale and reposts itself one second later. Only
     * the removeCallbacks in onDestroy ends the loop; without it the handler would keep updating
     * views after the activity is destroyed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            //获取当前时间
            time.setText(sdf.format(new Date()));
            handler.postDelayed(this, 1000); // 1000毫秒后再次执行此Runnable

        }
    };

}

/*
 * Helpers for the launcher: the storage permission, server GETs that answer on the main thread,
 * the version name, the offline dialog and the dialog that sets channel and room. Each request
 * passes through get with its own number (0 channel list, 1 background, 2 version, 3 TV app), so
 * one HttpResponse can tell the answers apart; click reports use -1 and no callback.
 */
package com.brivofen.tuleyou.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class Utils {
    private AlertDialog netDia;

    public static void requestRead2writePermission(Activity activity) {
        // Only the write permission is checked; when it is missing, read and write are both
        // requested under request code 1. Below Android M permissions are granted at install, so
        // nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public static void getChannelData(HttpResponse response) {
        get("/launcher/channel", 0, response);
    }

    public static void getBgImage(String channel, HttpResponse response) {
        get("/launcher/bg?channel=" + Uri.encode(channel), 1, response);
    }

    public static void getApplicationInfor(HttpResponse response) {
        get("/launcher/version", 2, response);
    }

    public static void getTvApk(String channel, HttpResponse response) {
        get("/launcher/tv?channel=" + Uri.encode(channel), 3, response);
    }

    public static void sendClickNum(String channel, String roomNum, String name, String type) {
        get("/launcher/click?channel=" + Uri.encode(channel) + "&roomNumber=" + Uri.encode(roomNum)
                + "&name=" + Uri.encode(name) + "&type=" + Uri.encode(type), -1, null);
    }

    //在线程中请求, 在主线程中回调
    private static void get(String path, int where, HttpResponse response) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The base_url system property, when set, replaces the built-in host; the tests point
            // it at a local server.
            try (InputStream in = new URL(System.getProperty("base_url", Constant.base_url) + path).openStream()) {
                // The \A delimiter makes the whole stream a single token. An empty body makes next
                // throw, which lands in the catch and reports a failure.
                String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                handler.post(() -> {
                    // Without a callback, as for click reports, the body is only logged under the
                    // tag response.
                    if (response == null) {
                        Log.d("response", body);
                    } else {
                        response.onSuccess(where, body);
                    }
                });
            } catch (Exception e) {
                Log.d("err", e.toString());
                if (response != null) {
                    handler.post(() -> response.onFailure(where, e.toString()));
                }
            }
        }).start();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    public void showDialog(Activity activity) {
        // One dialog is created lazily and kept, bound to the first activity passed in; later
        // calls only show it again if it is hidden.
        if (netDia == null) {
            netDia = new AlertDialog.Builder(activity).setTitle("网络未连接").setMessage("请检查网络设置").create();
        }
        if (!netDia.isShowing()) {
            netDia.show();
        }
    }

    public void dismissNetDia() {
        if (netDia != null && netDia.isShowing()) {
            netDia.dismiss();
        }
    }

    public static AlertDialog showManaDialog(Context context, MainActivity activity) {
        EditText etChannel = new EditText(context);
        etChannel.setHint("渠道号");
        EditText etRoom = new EditText(context);
        etRoom.setHint("房间号");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etChannel);
        layout.addView(etRoom);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("设置渠道号和房间号").setView(layout)
                .setPositiveButton("确定", null).show();
        // The listener is set after show because getButton only gives the button once the dialog
        // is shown. Replacing the default listener keeps the dialog open when a field is empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String channel = etChannel.getText().toString().trim();
            String roomNum = etRoom.getText().toString().trim();
            if (channel.isEmpty() || roomNum.isEmpty()) {
                Toast.makeText(context, "请输入渠道号和房间号", Toast.LENGTH_SHORT).show();
                return;
            }
            // The file is written first, then the preferences. For example, channel A01 and room
            // 101 become "A01&101" in the file.
            FileUtils.saveFileStr(context, channel + "&" + roomNum);
            SharedPreferences.Editor edit = context.getSharedPreferences(Constant.CH_ROOM, Context.MODE_PRIVATE).edit();
            edit.putString(Constant.CHANNEL, channel);
            edit.putString(Constant.ROOMNUMBER, roomNum);
            edit.apply();
            getBgImage(channel, activity);
            dialog.dismiss();
        });
        return dialog;
    }
}

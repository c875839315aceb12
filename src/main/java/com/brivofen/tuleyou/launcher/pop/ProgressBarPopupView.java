/*
 * Popup that downloads a URL into the app's external cache on a background thread, moves its
 * progress bar as bytes arrive, and then hands the file to the package installer. On failure it
 * shows a toast instead. Every view change is posted back to the UI thread.
 */
package com.brivofen.tuleyou.launcher.pop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivofen.tuleyou.launcher.R;
import com.lxj.xpopup.core.CenterPopupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ProgressBarPopupView extends CenterPopupView {
    private String url;

    public ProgressBarPopupView(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_progress;
    }

    @Override
    protected void onCreate() {
        ProgressBar pb = findViewById(R.id.pb);
        // Named after the URL's last segment, so .../files/tv.apk is saved as tv.apk, overwriting
        // any earlier copy.
        File file = new File(getContext().getExternalCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                long total = connection.getContentLengthLong(), done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        // Dividing by the larger of total and done keeps the value at most 100 and
                        // copes with an unknown length of -1. With a total of 20000, the first
                        // 8192 bytes give 40; with -1, the bar shows 100 at once.
                        int progress = (int) ((done += n) * 100 / Math.max(total, done));
                        post(() -> pb.setProgress(progress));
                    }
                }
                // The popup closes before the installer starts; ACTION_VIEW with the
                // package-archive type is what routes the file to the installer.
                post(() -> {
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                });
            } catch (Exception e) {
                post(() -> {
                    Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                    dismiss();
                });
            }
        }).start();
    }
}

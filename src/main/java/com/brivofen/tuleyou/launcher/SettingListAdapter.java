/*
 * Backs a grid of installed apps. Each row shows the app's icon and label, is highlighted while it
 * has focus, and launches the app when clicked. Rows are recycled, so the listeners are bound
 * afresh on every getView call.
 */
package com.brivofen.tuleyou.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {

    private Context context;
    private List<ApplicationInfo> mApps;
    private PackageManager mPackageManager;

    public SettingListAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
        this.context = context;
        this.mApps = apps;
        this.mPackageManager = packageManager;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.mApps.get(position);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_game, viewGroup, false);
        }
        ApplicationInfo info = mApps.get(i);
        ((ImageView) view.findViewById(R.id.item_icon)).setImageDrawable(info.loadIcon(mPackageManager));
        ((TextView) view.findViewById(R.id.item_label)).setText(info.loadLabel(mPackageManager));
        View linearLayout = view.findViewById(R.id.ll);
        // Rows take focus so key navigation can reach them; the listener switches the inner ll
        // background between the selection drawable and transparent.
        view.setFocusable(true);
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                linearLayout.setBackgroundResource(R.drawable.gm_sl_bg);
            } else {
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Set again on each bind so that a recycled row opens the app now at its position, not the
        // one it showed before.
        view.setOnClickListener(v -> {
            Intent intent = mPackageManager.getLaunchIntentForPackage(info.packageName);
            // NEW_TASK is needed because the context given may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        return view;
    }
}

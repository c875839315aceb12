/*
 * Supplies the tiles of a grid of up to four fixed categories, with each tile's icon and label
 * chosen by its position rather than by the list contents. The list only sets how many tiles
 * appear. The host replaces the list through update and gets taps back through LvItemClickListener
 * as a position, which it maps to an app itself. Focus changes swap the tile background so the
 * selected tile stands out while moving with a remote.
 */
package com.brivofen.tuleyou.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

    private Context context;
    private List<String> mApps;
    private String appName = "";
    private String appType = "";
    private String channel = "";
    private String roomNum = "";
    private PackageManager mPackageManager;
    private LvItemClickListener listener;

    /**
     * Callback into the host that receives only the tile position, so the host must keep its own
     * position-to-package mapping in step with the list given here.
     */
    interface LvItemClickListener {
        public void onLvItemClick(int position);
    }

    /**
     * Swaps in a new list reference and redraws. apps must not be null because its toString is
     * logged, and getCount then follows the new size, so three entries show three tiles and four
     * show four.
     */
    public void update(List<String> apps) {
        this.mApps = apps;
        Log.d("mAppsInforGr1", apps.toString());
        notifyDataSetChanged();
    }

    public GameListAdapter(Context context, List<String> apps, PackageManager packageManager, LvItemClickListener listener) {
        this.context = context;
        this.mApps = apps;
        this.mPackageManager = packageManager;
        this.listener = listener;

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
        ImageView imageView = view.findViewById(R.id.item_icon);
        TextView textView = view.findViewById(R.id.item_label);
        LinearLayout  linearLayout = view.findViewById(R.id.ll);

        // Icon and label depend only on positions 0 to 3, and the string stored at that position
        // is never read here.
        if (i==0){
            imageView.setImageResource(R.drawable.im_jdyx);
            textView.setText("3A游戏");
        }
        if (i==1){
            imageView.setImageResource(R.drawable.im_ysh);
            textView.setText("娱乐影音");
        }
        if (i==2){
            imageView.setImageResource(R.drawable.icon_zb);
            textView.setText("电视直播");
        }
        if (i==3){
            imageView.setImageResource(R.drawable.icon_fw);
            textView.setText("服务");
        }
        view.setFocusable(true);
        // Every getView call attaches a new listener, which replaces any listener left on a
        // recycled view.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    linearLayout.setBackgroundResource(R.drawable.gm_sl_bg);
                } else {
                    linearLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLvItemClick(i);

            }
        });
        return view;
    }
}

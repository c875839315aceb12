/*
 * Popup that announces a new version with an optional description. Its update button closes it and
 * runs the given action, while cancel only closes it.
 */
package com.brivofen.tuleyou.launcher.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivofen.tuleyou.launcher.R;
import com.lxj.xpopup.core.CenterPopupView;

public class UpdatePopupView extends CenterPopupView {
    private int forceUpdate;
    private int displayDescription;
    private String versionName;
    private String updateDescription;
    private Runnable onUpdate;

    public UpdatePopupView(Context context, int forceUpdate, int displayDescription, String versionName,
                           String updateDescription, Runnable onUpdate) {
        super(context);
        this.forceUpdate = forceUpdate;
        this.displayDescription = displayDescription;
        this.versionName = versionName;
        this.updateDescription = updateDescription;
        this.onUpdate = onUpdate;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_update;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_version)).setText("发现新版本 " + versionName);
        TextView tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText(updateDescription);
        // The flag is compared with 1: a value of 1 shows the description, and any other value
        // hides it.
        tvDesc.setVisibility(displayDescription == 1 ? View.VISIBLE : View.GONE);
        View btnCancel = findViewById(R.id.btn_cancel);
        // A forceUpdate of 1 hides cancel, so updating is the only button left. Whether back or an
        // outside touch can still close the popup is set by whoever builds it.
        btnCancel.setVisibility(forceUpdate == 1 ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_update).setOnClickListener(v -> {
            dismiss();
            onUpdate.run();
        });
    }
}

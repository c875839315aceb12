/* Stand-in for XPopup's CenterPopupView (XPopup is not served here): shows the popup's layout in a plain Dialog. */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends FrameLayout {
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    private Dialog dialog;

    public CenterPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected abstract void onCreate();

    /**
     * Shows the inflated layout in a plain untitled Dialog, without the real popup's animations or
     * its own centered container.
     */
    public void show() {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        dialog.setCancelable(dismissOnBackPressed);
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this);
        dialog.setContentView(this);
        onCreate();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

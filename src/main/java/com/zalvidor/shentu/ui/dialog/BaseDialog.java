/*
 * The constructor applies the no-title style, inflates the given layout and blocks cancelling, so
 * subclasses can find their views right after super. Callers size the window separately through
 * setDialogWindowAttr.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.DeviceUtil;

/**
 * The launcher's dialogs: style DialogNoTitle, not cancelled by back, sized from the screen.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int layoutId) {
        super(context, R.style.DialogNoTitle);
        setContentView(layoutId);
        setCancelable(false);
    }

    // 窗口宽度为屏幕宽度的 2/3，高度随内容
    public void setDialogWindowAttr() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Multiplying before dividing keeps integer precision: a screen 1080 pixels wide gives
        // 720.
        lp.width = DeviceUtil.getScreenWidth() * 2 / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}

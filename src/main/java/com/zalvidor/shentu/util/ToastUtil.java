/*
 * Builds one custom toast at construction; setMessage swaps its text and show displays it, so one
 * instance can be reused for many messages.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.R;

/**
 * A short toast with the toast_view layout.
 */
public class ToastUtil {
    private Toast toast;
    private TextView textMessage;

    public ToastUtil(Context context) {
        // Inflated without a parent, since the toast window becomes the view's host.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        textMessage = view.findViewById(R.id.TextMessage);
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    public void setMessage(String message) {
        textMessage.setText(message);
    }

    public void show() {
        toast.show();
    }
}

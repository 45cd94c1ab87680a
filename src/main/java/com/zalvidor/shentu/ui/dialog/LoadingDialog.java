/*
 * A waiting dialog with one text line set through setExplain, such as the client check message
 * shown when a failed download is retried.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.zalvidor.shentu.R;

public class LoadingDialog extends BaseDialog {
    private TextView textExplain;

    public LoadingDialog(Context context) {
        super(context, R.layout.dialog_progress);
        textExplain = findViewById(R.id.TextExplain);
    }

    public void setExplain(String explain) {
        textExplain.setText(explain);
    }
}

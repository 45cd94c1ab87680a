/*
 * Shows the app package download; setProcess sets the bar and a matching percent label, so 42
 * shows as "42%".
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvidor.shentu.R;

/**
 * New app package download with its progress (0 to 100).
 */
public class DownloadApkDialog extends BaseDialog {
    private TextView textProcess;
    private ProgressBar progressBar;

    public DownloadApkDialog(Context context) {
        super(context, R.layout.dialog_download_apk);
        textProcess = findViewById(R.id.TextProcess);
        progressBar = findViewById(R.id.LoadingBar);
    }

    public void setProcess(int value) {
        progressBar.setProgress(value);
        textProcess.setText(value + "%");
    }
}

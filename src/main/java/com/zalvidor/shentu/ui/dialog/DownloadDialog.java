/*
 * Shows the resource download in two rows; update sets all six views in one call, giving each row
 * two labels and a bar value.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvidor.shentu.R;

/**
 * Resource download: two rows, each with two titles and a progress bar (0 to 100).
 */
public class DownloadDialog extends BaseDialog {
    private TextView textTitle1;
    private TextView textTitle2;
    private ProgressBar progressBar1;
    private TextView textTitle3;
    private TextView textTitle4;
    private ProgressBar progressBar2;

    public DownloadDialog(Context context) {
        super(context, R.layout.dialog_download);
        textTitle1 = findViewById(R.id.TextTitle1);
        textTitle2 = findViewById(R.id.TextTitle2);
        progressBar1 = findViewById(R.id.progressBar3);
        textTitle3 = findViewById(R.id.TextTitle3);
        textTitle4 = findViewById(R.id.TextTitle4);
        progressBar2 = findViewById(R.id.progressBar4);
    }

    /**
     * DownloadManager.showProgress passes the same value for both rows. For example, 30 gives
     * "正在下载", the file name and 30 on the first row, and "总进度", "30%" and 30 on the second.
     */
    public void update(String title1, String title2, int value1, String title3, String title4, int value2) {
        textTitle1.setText(title1);
        textTitle2.setText(title2);
        progressBar1.setProgress(value1);
        textTitle3.setText(title3);
        textTitle4.setText(title4);
        progressBar2.setProgress(value2);
    }
}

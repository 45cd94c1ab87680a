/*
 * One reusable alert whose meaning is set by setAlertType and setContent before it is shown; each
 * button hides it and then acts on the current type. OK restarts the update check, continues with
 * the native library download or exits. Cancel exits unless the type is NULL. The type stays until
 * it is changed, so each new alert should set its own.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;

/**
 * Alert with an ok and a cancel button whose actions follow the alert type. Cancel exits the app
 * for every type but NULL, which only hides.
 */
public class CustomAlertDialog extends BaseDialog {
    /**
     * Starts as NULL, so an alert shown without a type only hides on either button.
     */
    private AlertDialogType alertType = AlertDialogType.NULL;
    private TextView textContent;
    private Button btnOk;
    private Button btnCancel;

    public CustomAlertDialog(Context context) {
        super(context, R.layout.dialog_custom_alert);
        textContent = findViewById(R.id.TextContent);
        btnOk = findViewById(R.id.BtnOk);
        btnCancel = findViewById(R.id.BtnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (alertType != AlertDialogType.NULL) {
                    MainApplication.getInstance().exitApp();
                }
            }
        });
    }

    public void setAlertType(AlertDialogType alertType) {
        this.alertType = alertType;
    }

    public void setContent(String content) {
        textContent.setText(content);
    }

    public void setOkAndCancelBtnText(String okText, String cancelText) {
        btnOk.setText(okText);
        btnCancel.setText(cancelText);
    }

    private void onOk() {
        hide();
        switch (alertType) {
            case RETRY_DOWNLOAD:
                // Restarts from the client version file, not from the failed step, with the
                // loading dialog shown while it runs.
                DialogManager.getInstance().getActivity().showLoadingDialog("正在检测最新客户端");
                DownloadManager.getInstance().setDownloadStep(DownloadStep.CLIENT_VERSION);
                break;
            case DOWNLOAD_NEXT:
                // Answer to the non-wifi question: download the library anyway.
                DownloadManager.getInstance().setDownloadStep(DownloadStep.NATIVE_SO);
                break;
            case EXIT:
                MainApplication.getInstance().exitApp();
                break;
            default:
                break;
        }
    }
}

/*
 * Runs the launcher screen. onCreate checks the Android level, prepares device and path state,
 * loads the recent or favorite lists from XML, starts a repeating ping, sets the download flow to
 * its client-version step and shows a loading dialog. Other classes call back through the public
 * show, update and hide methods, which post their work to the UI thread and reuse one instance of
 * each of four dialogs, created on first use. Four list layouts start invisible, and showLayout
 * makes the requested one visible. onDestroy stops the timer, dismisses the dialogs and clears
 * this activity from both managers.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;
import com.zalvidor.shentu.ui.layout.LayoutAgentList;
import com.zalvidor.shentu.ui.layout.LayoutMultiServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList2;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.PingUtil;
import com.zalvidor.shentu.util.ToastUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
    /**
     * Each dialog field is created on its first show and then reused. Hiding keeps the instance,
     * so later shows reuse the same object until onDestroy dismisses it.
     */
    private CustomAlertDialog customAlertDialog;
    private LoadingDialog loadingDialog;
    private DownloadDialog downloadResourceDialog;
    private DownloadApkDialog downloadAppDialog;

    //单选择服务器界面
    private LayoutSingleServerList layoutsingleServerList;
    /**
     * Each layout field is filled in initView. showLayout looks the view up again only if the
     * field is still null.
     */
    private LayoutSingleServerList2 layoutsingleServerList2;
    //代理列表
    private LayoutAgentList layoutAgentList;
    //多选择服务器
    private LayoutMultiServerList layoutMultiServerList;

    /**
     * Holds this activity from onCreate onward. It is null before that, and the dialog helpers
     * check it so they do nothing when it is null.
     */
    private MainActivity context;
    /**
     * Time in milliseconds of the first press in a pending double back press, or 0 when no press
     * is pending.
     */
    private long clickBackTime = 0;

    /**
     * Created in onCreate only when the version check passes, so it stays null otherwise and
     * onDestroy checks for that.
     */
    private Timer timer = null;

    /**
     * Lets the onResume that follows onCreate skip the client version check, since onCreate has
     * already started it.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets the background before the version check, so the window has it even when setup stops
        // early.
        getWindow().setBackgroundDrawable(getBitMap(R.drawable.bg));

        // Assigned before the version check because showAlertDialog does nothing while context is
        // null.
        context = MainActivity.this;

        // Below KITKAT (API 19) an exit alert is shown and the rest of setup is skipped, so the
        // timer, managers, layouts and lists stay unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showAlertDialog(AlertDialogType.EXIT, "本游戏只支持Android 4.4.2以上的版本");
            return;
        }

        //初始化手机型号
        DeviceUtil.init(context);

        // Registers with the application, whose finishActivity and exitApp are later used to close
        // this screen.
        MainApplication.getInstance().addActivity(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Appends "/res/" to the application's writable path, so a writable path of /data/x gives
        // /data/x/res/.
        GlobalStatus.sOfficialPath = MainApplication.getInstance().getWritablePath() + "/res/";
        AppInfo.getInstance().setClientVersion(this);

        // Both managers get this activity before the download step is set below.
        DialogManager.getInstance().setActivity(this);
        DownloadManager.getInstance().setActivity(this);
        initView();

        // The platform constant decides what is read: the common platform reads the recent and
        // favorite agent lists, and any other platform reads the recent server list.
        if (Constants.CUR_PLATFORM == Constants.PlatformType.common) {
            RecentLoginAgentList.getInstance().parseXml();
            FavoriteAgentList.getInstance().parseXml();
        } else {
            RecentLoginServerList.getInstance().parseXml();
        }

        // The task runs on the Timer's own thread, not the UI thread, with no delay and then every
        // 3000 ms.
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                PingUtil.ping();
            }
        };

        // true makes the Timer thread a daemon. onDestroy cancels it.
        timer = new Timer(true);
        timer.schedule(tt, 0, 3000);

        // onResume compares the current step's ordinal with CLIENT_VERSION to decide whether to
        // restart this check.
        DownloadManager.getInstance().setDownloadStep(DownloadStep.CLIENT_VERSION);
        showLoadingDialog("正在检测最新客户端");

        // Called on the UI thread, where showLoadingDialog's posted work has already run, so this
        // reapplies the loading dialog's window attributes.
        resetDialogWindowAttr();
    }

    // 缓存图片并且降低精度显示图片
    public BitmapDrawable getBitMap(int iamgeID) {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the bitmap's
        // memory at the cost of alpha and colour depth. The purgeable and shareable flags only
        // take effect on older Android releases.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = getResources().openRawResource(iamgeID);
        Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
        // A failed close is only logged, and the drawable is still built from the decoded bitmap.
        try {
            is.close();
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
        }
        return new BitmapDrawable(getResources(), bm);
    }

    /**
     * Each layout is set INVISIBLE before its initView, so nothing shows until showLayout picks
     * one. The agent list gets no setActivity call here.
     */
    private void initView() {
        // 代理列表界面初始化
        layoutAgentList = findViewById(R.id.layoutAgentList);
        layoutAgentList.setVisibility(View.INVISIBLE);
        layoutAgentList.initView();

        //多选择服务器界面初始化
        layoutMultiServerList = findViewById(R.id.layoutMultiServerList);
        layoutMultiServerList.setVisibility(View.INVISIBLE);
        layoutMultiServerList.initView();
        layoutMultiServerList.setActivity(this);

        // 单选择服务器界面初始化
        layoutsingleServerList = findViewById(R.id.layoutSingleServerList);
        layoutsingleServerList.setVisibility(View.INVISIBLE);
        layoutsingleServerList.initView();
        layoutsingleServerList.setActivity(this);

        // 单选择服务器界面初始化——新界面
        layoutsingleServerList2 = findViewById(R.id.layoutSingleServerList2);
        layoutsingleServerList2.setVisibility(View.INVISIBLE);
        layoutsingleServerList2.initView();
        layoutsingleServerList2.setActivity(this);
    }

    @Override
    protected void onResume() {
        // Repeats the version guard from onCreate, because a resume can follow a create that
        // stopped early.
        super.onResume();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showAlertDialog(AlertDialogType.EXIT, "本游戏只支持Android 4.4.2以上的版本");
            return;
        }

        //初始化手机型号
        DeviceUtil.init(context);

        DialogManager.getInstance().setActivity(this);

        // Worked cases: the first resume only clears the flag. A later resume whose step is past
        // CLIENT_VERSION returns without change. A later resume whose step is CLIENT_VERSION or
        // earlier sets the step back to CLIENT_VERSION and shows the loading dialog again.
        if(isFirstResume || DownloadManager.getInstance().getDownloadStep().ordinal() > DownloadStep.CLIENT_VERSION.ordinal()) {
            isFirstResume = false;
            return;
        }
        DownloadManager.getInstance().setDownloadStep(DownloadStep.CLIENT_VERSION);
        showLoadingDialog("正在检测最新客户端");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 根据不同类型的Layout显示不同的Layout
    public void showLayout(final LayoutType layoutType) {
        // Posted to the UI thread, so download or network code on other threads may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The agent list and the multi-server list hide each other. The two single-server
                // layouts only show themselves and leave every other layout's visibility
                // unchanged.
                if (layoutType == LayoutType.AGNET_LIST) {    // 代理列表

                    if (layoutAgentList == null) {
                        layoutAgentList = findViewById(R.id.layoutAgentList);
                        layoutAgentList.setVisibility(View.INVISIBLE);
                        layoutAgentList.initView();
                    }
                    if (layoutAgentList != null) {
                        layoutAgentList.setVisibility(View.VISIBLE);

                        // updateUI runs after the layout becomes visible, each time it is shown.
                        layoutAgentList.updateUI();
                    }
                    if (null != layoutMultiServerList) {
                        layoutMultiServerList.setVisibility(View.INVISIBLE);
                    }

                } else if (layoutType == LayoutType.MULTI_SERVER_LIST) { // 多选择服务器
                    if (layoutMultiServerList == null) {
                        layoutMultiServerList = findViewById(R.id.layoutMultiServerList);
                        layoutMultiServerList.setVisibility(View.INVISIBLE);
                        layoutMultiServerList.initView();

                        if (null != context) {
                            layoutMultiServerList.setActivity(context);
                        }
                    }
                    if (null != layoutAgentList) {
                        layoutAgentList.setVisibility(View.INVISIBLE);
                    }
                    if (layoutMultiServerList != null) {
                        layoutMultiServerList.setVisibility(View.VISIBLE);

                        // The server groups are refreshed on every show, not only on first
                        // creation.
                        layoutMultiServerList.refreshServerGroupList();
                    }

                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER) { // 单选择服务器-NEW
                    if (layoutsingleServerList == null) {
                        layoutsingleServerList = findViewById(R.id.layoutSingleServerList);
                        layoutsingleServerList.setVisibility(View.INVISIBLE);
                        layoutsingleServerList.initView();

                        if (null != context) {
                            layoutsingleServerList.setActivity(context);
                        }
                    }
                    if (layoutsingleServerList != null) {
                        layoutsingleServerList.setVisibility(View.VISIBLE);

                        layoutsingleServerList.updateUI();
                    }
                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER2) { // 单选择服务器-NEW2
                    if (layoutsingleServerList2 == null) {
                        layoutsingleServerList2 = findViewById(R.id.layoutSingleServerList2);
                        layoutsingleServerList2.setVisibility(View.INVISIBLE);
                        layoutsingleServerList2.initView();

                        if (null != context) {
                            layoutsingleServerList2.setActivity(context);
                        }
                    }
                    if (layoutsingleServerList2 != null) {
                        layoutsingleServerList2.setVisibility(View.VISIBLE);

                        layoutsingleServerList2.updateUI();
                    }
                }

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the activity handles itself. It re-reads the device
        // data and reapplies window attributes to one showing dialog.
        super.onConfigurationChanged(newConfig);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showAlertDialog(AlertDialogType.EXIT, "本游戏只支持Android 4.4.2以上的版本");
            return;
        }

        //初始化手机型号
        DeviceUtil.init(context);

        resetDialogWindowAttr();
    }

    public Context getContext() {
        // Returns the field set in onCreate, which is null if called earlier.
        return context;
    }

    public boolean isWifi() {
        // True only when NetUtil.getNetType reports 1. Any other type gives false.
        return NetUtil.getNetType(context) == 1;
    }

    public void enterToGameActivity() {
        // Does nothing unless GlobalStatus.sEnterGame is set.
        if (GlobalStatus.sEnterGame) {
            File f = new File(SoInfo.getInstance().getSoPath());
            // The file at the stored library path must exist before the game activity starts.
            // Otherwise the stored library version and name are set to "0" and a retry alert is
            // shown.
            if (f != null && f.exists()) {
                Intent intent = new Intent(MainActivity.this, AppActivity.class);
                // CLEAR_TOP plus finishActivity makes the game activity replace this screen
                // instead of stacking on it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                MainApplication.getInstance().finishActivity(MainActivity.this);
            } else {
                SharedPreference.getInstance().setSoVersion(MainActivity.this, "0");
                SharedPreference.getInstance().setSoName(MainActivity.this, "0");
                // The shown code is the enum ordinal, so reordering ErrorCode changes the number
                // users see.
                String alertContent = "文件更新失败， 错误码：" + ErrorCode.SO_NOT_EXIST.ordinal();
                showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
            }
        }
    }

    /**
     * Unlike the dialog helpers, it runs on the caller's thread and builds a new ToastUtil for
     * every message.
     */
    public void showToast(String toastContent) {
        if (context != null) {
            ToastUtil toastUtil = new ToastUtil(context);
            toastUtil.setMessage(toastContent);
            toastUtil.show();
        }
    }

    /**
     * Unlike the other show methods, it does not call hideAllDialog first, so it can appear over a
     * dialog that is already showing.
     */
    public void showLoadingDialog(final String titile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != context) {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context);
                    }

                    // Window attributes and the text are applied after show on every call,
                    // including when the dialog is reused.
                    loadingDialog.show();
                    loadingDialog.setDialogWindowAttr();
                    loadingDialog.setExplain(titile);
                }
            }
        });
    }

    public void showDownloadResourceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the UI thread, runOnUiThread runs its work at once, so every dialog is hidden
                // before this one shows.
                hideAllDialog();

                if (null != context) {
                    if (downloadResourceDialog == null) {
                        downloadResourceDialog = new DownloadDialog(context);
                    }

                    downloadResourceDialog.show();
                    downloadResourceDialog.setDialogWindowAttr();
                }
            }
        });
    }

    /**
     * The arguments pass straight through in order: two titles and a value, then two more titles
     * and a second value.
     */
    public void updateDownloadResourceDialog(final String title1, final String title2, final int value1, final String title3, final String title4, final int value2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates that arrive while the dialog is hidden or not yet created are dropped,
                // not queued.
                if (downloadResourceDialog != null && downloadResourceDialog.isShowing()) {
                    downloadResourceDialog.update(title1, title2, value1, title3, title4, value2);
                }
            }
        });
    }

    public void showDownloadAppDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAllDialog();

                if (null != context) {
                    if (downloadAppDialog == null) {
                        downloadAppDialog = new DownloadApkDialog(context);
                    }

                    downloadAppDialog.show();
                    downloadAppDialog.setDialogWindowAttr();
                }
            }
        });
    }

    public void updateDownloadAppDialog(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the resource update, this forwards the progress even when the dialog is
                // hidden, as long as it exists.
                if (downloadAppDialog != null) {
                    downloadAppDialog.setProcess(value);
                }
            }
        });
    }

    public void showAlertDialog(final AlertDialogType alertType, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAllDialog();

                if (null != context) {
                    if (customAlertDialog == null) {
                        customAlertDialog = new CustomAlertDialog(context);
                    }

                    customAlertDialog.show();
                    customAlertDialog.setDialogWindowAttr();
                    customAlertDialog.setAlertType(alertType);
                    customAlertDialog.setContent(content);
                    // RETRY_DOWNLOAD, EXIT and NULL set their own button texts. Any other type
                    // keeps the texts from the last call, because the dialog instance is reused.
                    if (alertType == AlertDialogType.RETRY_DOWNLOAD) {
                        customAlertDialog.setOkAndCancelBtnText("重试", "退出");
                    } else if (alertType == AlertDialogType.EXIT) {
                        customAlertDialog.setOkAndCancelBtnText("确认", "退出");
                    } else if (alertType == AlertDialogType.NULL) {
                        customAlertDialog.setOkAndCancelBtnText("确认", "取消");
                    }
                }
            }
        });
    }

    /**
     * Types: Constants.DIALOG_ALERT, DIALOG_LOADING, DIALOG_DOWNLOAD_RES and DIALOG_DOWNLOAD_APP.
     * Any other value does nothing.
     */
    public void hideDialog(final int dialogType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (dialogType) {
                    case Constants.DIALOG_ALERT: {
                        if (customAlertDialog != null) {
                            // hide keeps the dialog's window, so the same instance can be shown
                            // again. Only onDestroy dismisses it.
                            customAlertDialog.hide();
                        }
                        break;
                    }
                    case Constants.DIALOG_LOADING: {
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                        }
                        break;
                    }
                    case Constants.DIALOG_DOWNLOAD_RES: {
                        if (downloadResourceDialog != null) {
                            downloadResourceDialog.hide();
                        }
                        break;
                    }
                    case Constants.DIALOG_DOWNLOAD_APP: {
                        if (downloadAppDialog != null) {
                            downloadAppDialog.hide();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Called from inside the show methods' UI-thread work, where each nested post runs
     * immediately.
     */
    public void hideAllDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog(Constants.DIALOG_ALERT);
                hideDialog(Constants.DIALOG_LOADING);
                hideDialog(Constants.DIALOG_DOWNLOAD_RES);
                hideDialog(Constants.DIALOG_DOWNLOAD_APP);
                hideDialog(Constants.DIALOG_REPAIR);
            }
        });
    }

    /**
     * Only the first showing dialog gets its attributes reapplied, checked in this order: app
     * download, alert, resource download, loading.
     */
    public void resetDialogWindowAttr() {
        if (downloadAppDialog != null && downloadAppDialog.isShowing()) {
            downloadAppDialog.setDialogWindowAttr();
        } else if (customAlertDialog != null && customAlertDialog.isShowing()) {
            customAlertDialog.setDialogWindowAttr();
        } else if (downloadResourceDialog != null && downloadResourceDialog.isShowing()) {
            downloadResourceDialog.setDialogWindowAttr();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setDialogWindowAttr();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the 3000 ms ping task and ends the Timer thread.
        if (timer != null) {
            timer.cancel();
        }
        // The dialogs were only hidden, and the managers still hold this activity: let go of both.
        for (Dialog dialog : new Dialog[] {customAlertDialog, loadingDialog, downloadResourceDialog, downloadAppDialog}) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        DialogManager.getInstance().setActivity(null);
        DownloadManager.getInstance().setActivity(null);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms records 10000, and a second press at 11500 ms exits the
        // app. A second press at 13000 ms instead clears the record and becomes a new first press.
        // Exactly 2000 ms apart reaches the else branch and clears the record without recording
        // the press.
        long curTime = System.currentTimeMillis();
        if (curTime - clickBackTime > 2000) {
            clickBackTime = 0;
        }

        if (0 == clickBackTime) {
            clickBackTime = curTime;
        } else {
            if (curTime - clickBackTime < 2000) {
                // super.onBackPressed is never called, so the back button only ever exits through
                // the application after a double press.
                MainApplication.getInstance().exitApp();
            } else {
                clickBackTime = 0;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }
}

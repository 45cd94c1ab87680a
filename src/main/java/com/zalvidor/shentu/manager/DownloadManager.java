/*
 * Runs the launcher's update check as a chain of steps. The chain reads the client version file,
 * then fetches either the new app package or the native library's version file, then the library
 * itself when needed, and finally the server list. setDownloadStep records a step and starts a new
 * thread for it, and a step hands on by calling setDownloadStep for the next one. A failure calls
 * fail, whose retry alert restarts from CLIENT_VERSION. UI work goes through the MainActivity
 * given by setActivity, which must be set before the first step.
 */
package com.zalvidor.shentu.manager;

import android.content.Intent;
import android.net.Uri;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the client: version file, new app package, native library, server list. Each step runs
 * on a worker thread and hands on to the next; a failed step shows the retry alert.
 */
public class DownloadManager {
    private static DownloadManager instance = null;
    private MainActivity activity;
    /**
     * volatile because steps write it on worker threads while getDownloadStep may be read from
     * another thread.
     */
    private volatile DownloadStep downloadStep = DownloadStep.NULL;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public DownloadStep getDownloadStep() {
        return downloadStep;
    }

    public void setDownloadStep(final DownloadStep step) {
        // The field is set before the thread starts, so getDownloadStep already reports the new
        // step when this returns.
        downloadStep = step;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runStep(step);
            }
        }).start();
    }

    private void runStep(DownloadStep step) {
        switch (step) {
            case CLIENT_VERSION:
                checkClientVersion();
                break;
            case APP:
                downloadApp();
                break;
            case NATIVE_SO_VERSION:
                checkSoVersion();
                break;
            case NATIVE_SO:
                downloadSo();
                break;
            case OEMSERVERLIST:
                downloadServerList();
                break;
            default:
                break;
        }
    }

    // 系统属性 shentu.update.url 可把版本文件指向本机的更新服务器
    private static String getClientVersionUrl() {
        return System.getProperty("shentu.update.url", Constants.CLIENT_VERSION_URL);
    }

    private File getFile(String name) {
        return new File(MainApplication.getInstance().getWritablePath(), name);
    }

    private void checkClientVersion() {
        File file = getFile("version.xml");
        if (!download(getClientVersionUrl(), file, 0)) {
            fail(ErrorCode.CLIENT_VERSION_DOWN);
            return;
        }
        AppInfo.getInstance().parseXML(file);
        // An upgrade starts only when auto-update is on and the parsed info asks for one;
        // otherwise the check goes straight to the native library.
        if (Constants.IS_AUTO_UPDATE && AppInfo.getInstance().isNeedUpgrade()) {
            setDownloadStep(DownloadStep.APP);
        } else {
            setDownloadStep(DownloadStep.NATIVE_SO_VERSION);
        }
    }

    // 下载新的安装包并交给系统安装
    private void downloadApp() {
        activity.showDownloadAppDialog();
        File apk = getFile("update.apk");
        if (!download(AppInfo.getInstance().getAppUrl(), apk, Constants.DIALOG_DOWNLOAD_APP)) {
            fail(ErrorCode.APP_DOWN);
            return;
        }
        // The chain stops here: the system installer takes over and no next step is set.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    // so 的版本与保存的不同或文件不存在时才下载；非 wifi 先询问
    private void checkSoVersion() {
        File file = getFile("so_version.xml");
        SoInfo soInfo = SoInfo.getInstance();
        // The file is parsed only if it downloaded, and a file that names no version also counts
        // as a failure.
        if (!download(AppInfo.getInstance().getSoVersionURL(), file, 0) || !soInfo.parseXML(file)) {
            fail(ErrorCode.SO_XML_DOWN);
            return;
        }
        // The download is skipped only when the stored version matches and the library file is
        // present. On a first run the stored "0" differs from, say, "3", so the library is
        // fetched. Off wifi the player is asked first, and the alert's OK continues with
        // NATIVE_SO.
        if (soInfo.getVersion().equals(SharedPreference.getInstance().getSoVersion(activity))
                && new File(soInfo.getSoPath()).exists()) {
            setDownloadStep(DownloadStep.OEMSERVERLIST);
        } else if (!activity.isWifi()) {
            activity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, "当前不是wifi网络，是否继续下载游戏文件？");
        } else {
            setDownloadStep(DownloadStep.NATIVE_SO);
        }
    }

    private void downloadSo() {
        activity.showDownloadResourceDialog();
        SoInfo soInfo = SoInfo.getInstance();
        if (!download(soInfo.getUrl(), new File(soInfo.getSoPath()), Constants.DIALOG_DOWNLOAD_RES)) {
            fail(ErrorCode.SO_DOWN);
            return;
        }
        // Version and name are stored only after a complete download, so a failed one leaves the
        // old stored version and the next check tries again.
        SharedPreference.getInstance().setSoVersion(activity, soInfo.getVersion());
        SharedPreference.getInstance().setSoName(activity, soInfo.getName());
        setDownloadStep(DownloadStep.OEMSERVERLIST);
    }

    // 依次尝试每个服务器列表地址，直到有一个能解析
    private void downloadServerList() {
        AppInfo appInfo = AppInfo.getInstance();
        OEMServerList serverList = OEMServerList.getInstance();
        // With no server list addresses there is nothing to try, so this fails at once.
        if (appInfo.getOemNum() == 0) {
            fail(ErrorCode.OEMSERVERLIST_SIZE_ZERO);
            return;
        }
        File file = getFile("OEMServerList.xml");
        for (int i = 0; i < appInfo.getOemNum(); i++) {
            // Each address overwrites the same file, and the first one that both downloads and
            // parses wins.
            if (download(appInfo.getOemSvrLstUrl(i), file, 0) && serverList.parseXML(file.getPath())) {
                serverList.sortServersDescByIDInGroupMap();
                activity.hideAllDialog();
                // The common platform gets the agent list. Otherwise the list's groupstyle value
                // picks the screen: "1" gives SINGLE_SELECT_SERVER, and anything else gives
                // SINGLE_SELECT_SERVER2.
                if (Constants.CUR_PLATFORM == Constants.PlatformType.common) {
                    activity.showLayout(LayoutType.AGNET_LIST);
                } else if (serverList.getMapInfo("groupstyle").equals("1")) {
                    activity.showLayout(LayoutType.SINGLE_SELECT_SERVER);
                } else {
                    activity.showLayout(LayoutType.SINGLE_SELECT_SERVER2);
                }
                // Set directly rather than through setDownloadStep, since FINISH has no work to
                // start.
                downloadStep = DownloadStep.FINISH;
                return;
            }
        }
        fail(ErrorCode.OEMSERVERLIST_DOWN);
    }

    private void fail(ErrorCode errorCode) {
        // The code shown is the enum's position, so reordering ErrorCode changes the numbers
        // players see.
        activity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, "文件更新失败， 错误码：" + errorCode.ordinal());
    }

    /**
     * Saves url (relative ones are taken from the version file's address) to file, showing the
     * progress in the dialog of that type, if any.
     */
    private boolean download(String url, File file, int dialogType) {
        try {
            // The version file's address is the base: a relative url resolves against its
            // directory, and a full address replaces it.
            URL base = new URL(getClientVersionUrl());
            HttpURLConnection conn = (HttpURLConnection) new URL(base, url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Tools.log("download " + url + " " + conn.getResponseCode());
                return false;
            }
            // getContentLength is -1 when the server gives no length; progress then stays at 0
            // until the final 100.
            long total = conn.getContentLength();
            long done = 0;
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                    done += n;
                    // done is a long, so done * 100 cannot overflow for large files; for example,
                    // 50,000 of 200,000 bytes gives 25.
                    showProgress(dialogType, file.getName(), total > 0 ? (int) (done * 100 / total) : 0);
                }
            }
            // Reported after the loop so the dialog ends at 100 even when the length was unknown.
            showProgress(dialogType, file.getName(), 100);
            return true;
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
            return false;
        }
    }

    private void showProgress(int dialogType, String name, int value) {
        if (dialogType == Constants.DIALOG_DOWNLOAD_APP) {
            activity.updateDownloadAppDialog(value);
        } else if (dialogType == Constants.DIALOG_DOWNLOAD_RES) {
            // Both rows get the same percentage, since only one file is downloaded; the first row
            // also names that file.
            activity.updateDownloadResourceDialog("正在下载", name, value, "总进度", value + "%", value);
        }
    }
}

/*
 * Robolectric tests of the client check the activity runs at start: fetching the version file,
 * downloading the native library, downloading and installing a newer app, and the retry alert on
 * failure. Each test changes what TestHost serves, starts MainActivity, then polls with waitFor
 * until the download step reaches FINISH or the alert appears. Steps are restarted by setting
 * DownloadManager's step back to CLIENT_VERSION.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.TestHost.dialog;
import static com.zalvidor.shentu.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClientCheckTest {
    @Before
    public void setUp() throws Exception {
        // The getInstance singletons keep state between tests, so each test starts from a reset
        // host.
        TestHost.reset();
    }

    /**
     * The check has passed once DownloadManager's step is FINISH.
     */
    private static boolean finished() {
        return DownloadManager.getInstance().getDownloadStep() == DownloadStep.FINISH;
    }

    private static boolean alertShowing() {
        // dialog() can give null before the alert was ever built, hence the null check.
        CustomAlertDialog alert = dialog(CustomAlertDialog.class);
        return alert != null && alert.isShowing();
    }

    @Test
    public void checkStoresTheSoAndShowsTheServerList() throws Exception {
        MainActivity activity = TestHost.startAndFinishCheck();

        assertTrue(new File(SoInfo.getInstance().getSoPath()).exists());
        // The default files carry library version "2" named libcocos2dcpp.so; both are stored in
        // SharedPreference after the download.
        assertEquals("2", SharedPreference.getInstance().getSoVersion(activity));
        assertEquals("libcocos2dcpp.so", SharedPreference.getInstance().getSoName(activity));
        // The download bar ends at 100 and both dialogs close before the server list layout is
        // shown.
        assertEquals(100, ((ProgressBar) dialog(DownloadDialog.class).findViewById(R.id.progressBar3)).getProgress());
        assertFalse(dialog(LoadingDialog.class).isShowing());
        assertFalse(dialog(DownloadDialog.class).isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSingleServerList).getVisibility());
    }

    @Test
    public void offWifiTheSoDownloadWaitsForOkAndAnUnchangedSoIsNotFetched() throws Exception {
        // Off wifi, the library download asks first: the alert appears and no file is written
        // until OK is pressed.
        TestHost.setWifi(false);
        MainActivity activity = TestHost.start().get();
        TestHost.waitFor(ClientCheckTest::alertShowing);
        assertFalse(new File(SoInfo.getInstance().getSoPath()).exists());

        dialog(CustomAlertDialog.class).findViewById(R.id.BtnOk).performClick();
        TestHost.waitFor(ClientCheckTest::finished);
        assertTrue(new File(SoInfo.getInstance().getSoPath()).exists());
        assertEquals("2", SharedPreference.getInstance().getSoVersion(activity));

        // Re-running from CLIENT_VERSION with the stored version matching and the file present
        // finishes without an alert and closes the loading dialog.
        activity.showLoadingDialog("正在检测最新客户端");
        DownloadManager.getInstance().setDownloadStep(DownloadStep.CLIENT_VERSION);
        TestHost.waitFor(ClientCheckTest::finished);
        assertFalse(alertShowing());
        assertFalse(dialog(LoadingDialog.class).isShowing());

        // With the stored version unchanged but the file gone, the check asks to download again,
        // so the file's presence is checked as well as the version.
        assertTrue(new File(SoInfo.getInstance().getSoPath()).delete());
        DownloadManager.getInstance().setDownloadStep(DownloadStep.CLIENT_VERSION);
        TestHost.waitFor(ClientCheckTest::alertShowing);
    }

    @Test
    public void newerVersionDownloadsTheAppAndStartsTheInstaller() throws Exception {
        // version.xml is served with version 2 in place of 1, newer than the client's version 1,
        // so the app update path runs.
        TestHost.serve(TestHost.filesWith("version.xml", "<ver>1</ver>", "<ver>2</ver>"));
        MainActivity activity = TestHost.start().get();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take
        // below.
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer intent points at the downloaded package file, which must exist on disk.
        assertTrue(new File(intent.getData().getPath()).exists());
        DownloadApkDialog app = dialog(DownloadApkDialog.class);
        assertTrue(app.isShowing());
        assertEquals("100%", text(app, R.id.TextProcess));
    }

    @Test
    public void failedStepShowsRetryAlertWithItsCodeAndRetryRunsTheCheckAgain() throws Exception {
        // An empty served directory makes the version file download fail; the alert shows that
        // step's error code as the enum ordinal.
        TestHost.serve(Files.createTempDirectory("empty").toFile());
        ActivityController<MainActivity> controller = TestHost.start();
        TestHost.waitFor(ClientCheckTest::alertShowing);
        CustomAlertDialog alert = dialog(CustomAlertDialog.class);
        assertEquals("文件更新失败， 错误码：" + ErrorCode.CLIENT_VERSION_DOWN.ordinal(), text(alert, R.id.TextContent));

        // a later resume restarts a check that has not passed CLIENT_VERSION
        controller.pause().resume();
        assertTrue(dialog(LoadingDialog.class).isShowing());
        TestHost.waitFor(ClientCheckTest::alertShowing);

        // Files are served again before Retry, so the rerun passes and shows the server list.
        TestHost.serve(TestHost.FILES);
        alert.findViewById(R.id.BtnOk).performClick();
        TestHost.waitFor(ClientCheckTest::finished);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layoutSingleServerList).getVisibility());
    }

    @Test
    public void noServerListUrlGivesSizeZero() throws Exception {
        // Renaming the version file's OEMServerList tag leaves no server list address, so the
        // check fails with OEMSERVERLIST_SIZE_ZERO.
        TestHost.serve(TestHost.filesWith("version.xml", "OEMServerList>", "None>"));
        TestHost.start();
        TestHost.waitFor(ClientCheckTest::alertShowing);
        assertEquals("文件更新失败， 错误码：" + ErrorCode.OEMSERVERLIST_SIZE_ZERO.ordinal(),
                text(dialog(CustomAlertDialog.class), R.id.TextContent));
    }
}

/*
 * Robolectric tests of MainActivity's own behaviour: the start screen, alert dialog types and
 * their buttons, showing, updating, hiding and resizing dialogs, double back press, teardown on
 * destroy, toasts and the wifi check. Work posted to the main thread is run with idle, and exits
 * are detected through ShadowProcess, which records the kill of this process instead of ending the
 * JVM. Each test starts from TestHost.reset, and most wait for the check to finish first.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.TestHost.dialog;
import static com.zalvidor.shentu.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;
import com.zalvidor.shentu.util.DeviceUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    private static void idle() {
        // Runs everything queued on the main looper; the tests call it after showAlertDialog
        // before reading the alert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean killed() {
        // True once the code has killed its own pid; clearKilledProcesses resets it.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void startShowsLoadingDialogOnBgAndStartsTheCheck() {
        MainActivity activity = TestHost.start().get();

        assertEquals("正在检测最新客户端", text(dialog(LoadingDialog.class), R.id.TextExplain));
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        // The client version 1 is read from the app itself at start.
        assertEquals(1, AppInfo.getInstance().getClientVersion());
        // A step other than NULL shows the check began on start.
        assertNotEquals(DownloadStep.NULL, DownloadManager.getInstance().getDownloadStep());
        // exitApp finishes the activity.
        MainApplication.getInstance().exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertTextsAndButtonsFollowTheAlertType() throws Exception {
        MainActivity activity = TestHost.startAndFinishCheck();

        activity.showAlertDialog(AlertDialogType.NULL, "提示");
        idle();
        // The same alert instance is reused by every later showAlertDialog call, so this reference
        // keeps working below.
        CustomAlertDialog alert = dialog(CustomAlertDialog.class);
        assertEquals("提示", text(alert, R.id.TextContent));
        assertEquals("确认", text(alert, R.id.BtnOk));
        assertEquals("取消", text(alert, R.id.BtnCancel));
        // With type NULL, Cancel only dismisses; the process lives on.
        alert.findViewById(R.id.BtnCancel).performClick();
        assertFalse(alert.isShowing());
        assertFalse(killed());

        activity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, "失败");
        idle();
        assertEquals("重试", text(alert, R.id.BtnOk));
        assertEquals("退出", text(alert, R.id.BtnCancel));
        alert.findViewById(R.id.BtnOk).performClick();
        // Retry reopens the loading dialog and restarts the check, so the step leaves FINISH until
        // the rerun completes.
        assertTrue(dialog(LoadingDialog.class).isShowing());
        assertNotEquals(DownloadStep.FINISH, DownloadManager.getInstance().getDownloadStep());
        TestHost.waitFor(() -> DownloadManager.getInstance().getDownloadStep() == DownloadStep.FINISH);
        assertFalse(killed());

        activity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, "失败");
        idle();
        // Exit on the retry alert kills the process.
        alert.findViewById(R.id.BtnCancel).performClick();
        assertTrue(killed());
        // Clears the recorded kill so the next killed() check sees only the EXIT click.
        ShadowProcess.clearKilledProcesses();

        activity.showAlertDialog(AlertDialogType.EXIT, "版本过低");
        idle();
        assertEquals("确认", text(alert, R.id.BtnOk));
        // On an EXIT alert, OK both kills and finishes the activity.
        alert.findViewById(R.id.BtnOk).performClick();
        assertTrue(killed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogsShowUpdateHideAndResize() throws Exception {
        ActivityController<MainActivity> controller = TestHost.start();
        MainActivity activity = controller.get();
        TestHost.waitFor(() -> DownloadManager.getInstance().getDownloadStep() == DownloadStep.FINISH);

        activity.showDownloadResourceDialog();
        activity.updateDownloadResourceDialog("正在下载", "a.so", 30, "总进度", "30%", 40);
        DownloadDialog resource = dialog(DownloadDialog.class);
        assertEquals("a.so", text(resource, R.id.TextTitle2));
        // progressBar4 follows the last argument (40), not the third (30).
        assertEquals(40, ((ProgressBar) resource.findViewById(R.id.progressBar4)).getProgress());
        activity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);
        // An update to a hidden resource dialog changes nothing: its title stays "a.so".
        activity.updateDownloadResourceDialog("", "b.so", 50, "", "", 50);
        assertFalse(resource.isShowing());
        assertEquals("a.so", text(resource, R.id.TextTitle2));

        activity.showLoadingDialog("请稍候");
        LoadingDialog loading = dialog(LoadingDialog.class);
        assertTrue(loading.isShowing());
        activity.hideDialog(Constants.DIALOG_LOADING);
        assertFalse(loading.isShowing());

        activity.showDownloadAppDialog();
        DownloadApkDialog app = dialog(DownloadApkDialog.class);
        int width = app.getWindow().getAttributes().width;
        // The app dialog is two thirds of the screen width, e.g. 480 gives 320 by integer
        // division.
        assertEquals(DeviceUtil.getScreenWidth() * 2 / 3, width);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // After a landscape configuration change the width is computed again from the new screen
        // width, so it differs from the portrait value.
        assertNotEquals(width, app.getWindow().getAttributes().width);
        assertEquals(DeviceUtil.getScreenWidth() * 2 / 3, app.getWindow().getAttributes().width);

        activity.hideAllDialog();
        // Unlike the resource dialog, a hidden app dialog still takes the update: its text reads
        // "40%".
        activity.updateDownloadAppDialog(40);
        assertFalse(app.isShowing());
        assertEquals("40%", text(app, R.id.TextProcess));
    }

    @Test
    public void backTwiceWithin2000msExitsOnceDoesNot() throws Exception {
        MainActivity activity = TestHost.startAndFinishCheck();

        // Two presses with no delay fall inside the window: the first does not exit, the second
        // kills and finishes.
        activity.onBackPressed();
        assertFalse(killed());
        activity.onBackPressed();
        assertTrue(killed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyCancelsThePingTimerAndReleasesDialogsAndActivity() throws Exception {
        ActivityController<MainActivity> controller = TestHost.start();
        TestHost.waitFor(() -> DownloadManager.getInstance().getDownloadStep() == DownloadStep.FINISH);
        View loading = dialog(LoadingDialog.class).getWindow().getDecorView();
        assertTrue(loading.isAttachedToWindow());
        // The timer is private, so it is read through reflection.
        Field field = MainActivity.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(controller.get());

        controller.destroy();
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, which
            // proves destroy cancelled it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("timer still running");
        } catch (IllegalStateException expected) {
            // cancelled
        }
        // Destroy also removes the loading dialog's window and clears the activity held by
        // DialogManager.
        assertFalse(loading.isAttachedToWindow());
        assertNull(DialogManager.getInstance().getActivity());
    }

    @Test
    public void toastAndWifi() throws Exception {
        MainActivity activity = TestHost.startAndFinishCheck();

        activity.showToast("请先选择服务器");
        // showedCustomToast checks the text inside the view with id TextMessage, i.e. the custom
        // layout was used.
        assertTrue(ShadowToast.showedCustomToast("请先选择服务器", R.id.TextMessage));

        // The result follows setWifi at once, so the network is read on each call.
        assertTrue(activity.isWifi());
        TestHost.setWifi(false);
        assertFalse(activity.isWifi());
    }
}

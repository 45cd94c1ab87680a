/*
 * Not an assertion test: runs the launcher once against the stub files and prints what a user
 * would see. It prints the loading dialog's text, waits until the check either finishes or shows
 * an alert, prints the alert text if one is up, then dumps every visible text of the activity
 * window in tree order.
 */
package com.zalvidor.shentu;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher with Robolectric as its Android host, against the update server's
 * replacement in stubs/, and prints what the screen shows. Not a test: run it with
 * mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        TestHost.reset();
        MainActivity activity = TestHost.start().get();
        System.out.println("[对话框] " + TestHost.text(TestHost.dialog(LoadingDialog.class), R.id.TextExplain));

        // Waiting on either outcome means a failed check does not leave the run waiting for
        // FINISH.
        TestHost.waitFor(() -> DownloadManager.getInstance().getDownloadStep() == DownloadStep.FINISH
                || isShowing(TestHost.dialog(CustomAlertDialog.class)));
        if (isShowing(TestHost.dialog(CustomAlertDialog.class))) {
            System.out.println("[提示] " + TestHost.text(TestHost.dialog(CustomAlertDialog.class), R.id.TextContent));
        }
        for (String line : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println(line);
        }
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Depth-first walk that skips invisible views with their subtrees. A TextView with text adds
     * that text; an empty one adds nothing. An AdapterView is not walked through its children: the
     * adapter builds each row afresh, so rows not laid out are printed too. Other ViewGroups
     * recurse in child order.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // One line per row: the row's texts joined by two spaces, e.g. "- a  b".
                out.add("- " + String.join("  ", texts(adapter.getView(i, null, (ViewGroup) view), new ArrayList<String>())));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}

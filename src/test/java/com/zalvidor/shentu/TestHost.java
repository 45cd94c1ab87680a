/*
 * Shared setup for the Robolectric tests. It clears app singletons and the enter-game flag,
 * reports an active network, and runs a local HTTP server over a folder of update files, putting
 * its version URL in the shentu.update.url system property. A test calls reset first and may then
 * serve a changed copy made by filesWith. After that it starts MainActivity, and waitFor pumps the
 * main looper until the download step reaches FINISH. One server is held in a static field, and
 * each serve stops it before starting the next. dialog and text read back what the activity has
 * shown.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import updateserver.UpdateServer;

/** What the tests and the launcher share: the update server's replacement and a fresh start. */
public final class TestHost {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    public static final File FILES = new File("stubs/files");
    /**
     * Kept so the next serve can stop it. Nothing here stops the last one.
     */
    private static HttpServer server;

    private TestHost() {
    }

    /** Fresh singletons, wifi on, and the update server's replacement serving stubs/files. */
    public static void reset() throws Exception {
        // Each listed class needs a private static field named instance, or setup fails with
        // NoSuchFieldException. Setting it to null drops whatever an earlier test cached there.
        for (Class<?> type : new Class<?>[] {AppInfo.class, OEMServerList.class, SoInfo.class, DownloadManager.class,
                RecentLoginServerList.class, RecentLoginAgentList.class, FavoriteAgentList.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GlobalStatus.sEnterGame = false;
        // Reports a connected wifi network, not mobile data, to the app's network checks.
        setWifi(true);
        serve(FILES);
    }

    public static void serve(File dir) throws Exception {
        // Stops the previous server at once (delay 0) before binding a new one, so one serves at a
        // time.
        if (server != null) {
            server.stop(0);
        }
        server = UpdateServer.start(dir);
        // Each server binds a new free port, so the property is rewritten on every serve.
        System.setProperty("shentu.update.url", UpdateServer.versionUrl(server));
    }

    /** A copy of stubs/files whose file name has from replaced by to. */
    public static File filesWith(String name, String from, String to) throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        // Copies only the top level. listFiles returns null if the folder is missing, and the loop
        // then throws.
        for (File file : FILES.listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        Path path = new File(dir, name).toPath();
        // ISO-8859-1 maps each byte to one char and back, so the replace leaves all other bytes,
        // non-ASCII text included, unchanged. It changes every occurrence, for example each
        // "<groupstyle>1<" becomes "<groupstyle>0<".
        String text = new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1);
        Files.write(path, text.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
        return dir;
    }

    public static void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a connected NetworkInfo; false gives TYPE_MOBILE instead of TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main thread's work until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 10000 ms pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives other threads time, and then idle runs the tasks queued on the main
            // looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs work posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityController<MainActivity> start() {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** MainActivity once its client check has reached the server list. */
    public static MainActivity startAndFinishCheck() throws InterruptedException {
        MainActivity activity = start().get();
        // Returns only once the download manager reaches FINISH, or fails after 10 s.
        waitFor(() -> DownloadManager.getInstance().getDownloadStep() == DownloadStep.FINISH);
        return activity;
    }

    /** The last shown dialog of that type. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        // Keeps overwriting found, so the last matching dialog wins, and null means none of that
        // type was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    public static String text(Dialog dialog, int id) {
        // Throws if the dialog has no view with that id or the view is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

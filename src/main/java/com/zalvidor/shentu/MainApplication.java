/*
 * Keeps one process-wide reference to the application, set in onCreate, and a list of registered
 * activities without duplicates, which exitApp finishes before it kills the process.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

/**
 * Keeps the launcher's activities so that exitApp can close them all.
 */
public class MainApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null if called before the application is
     * created.
     */
    private static MainApplication instance;
    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so registering the same activity twice leaves one entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        // Removes the activity if it is listed, and finishes it either way.
        activities.remove(activity);
        activity.finish();
    }

    // 关闭所有界面并结束进程
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
        // killProcess on the process's own pid ends it, so code after an exitApp call does not
        // run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 可写目录，末尾不带 /
    public String getWritablePath() {
        return getFilesDir().getAbsolutePath();
    }
}

/*
 * Process-wide holder for the MainActivity that dialogs call back into; CustomAlertDialog reads it
 * on retry, and getActivity returns null until setActivity has run.
 */
package com.zalvidor.shentu.manager;

import com.zalvidor.shentu.ui.activity.MainActivity;

/**
 * Holds the activity that the alert dialogs act on.
 */
public class DialogManager {
    private static DialogManager instance = null;
    private MainActivity activity;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public MainActivity getActivity() {
        return activity;
    }
}

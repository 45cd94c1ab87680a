package com.zalvidor.shentu.ui.activity;

import android.app.Activity;

/**
 * Base of the launcher's activities.
 */
public class BaseActivity extends Activity {
}

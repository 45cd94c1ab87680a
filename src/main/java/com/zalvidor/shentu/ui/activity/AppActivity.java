package com.zalvidor.shentu.ui.activity;

/**
 * Stand-in for the game engine's activity, which loads the native library and runs the game.
 * The engine is not part of this launcher; this activity loads nothing.
 */
public class AppActivity extends BaseActivity {
}

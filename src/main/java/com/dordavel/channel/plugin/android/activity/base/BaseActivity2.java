package com.dordavel.channel.plugin.android.activity.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dordavel.channel.plugin.android.contract.BasePresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's screens: onCreate() sets the screen up and returns false to close it.
 */
public abstract class BaseActivity2 extends AppCompatActivity implements BaseView {

    private final List<BasePresenter> presenters = new ArrayList<>();
    @Nullable
    private ProgressDialog progress;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!onCreate()) {
            finish();
        }
    }

    protected abstract boolean onCreate();

    protected void init(int layoutRes) {
        setContentView(layoutRes);
    }

    /**
     * Also colours the status bar; lightStatusBar gives it dark icons.
     */
    protected void init(int layoutRes, int statusBarColor, boolean lightStatusBar) {
        setContentView(layoutRes);
        getWindow().setStatusBarColor(statusBarColor);
        getWindow().getDecorView().setSystemUiVisibility(lightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    /**
     * The String extra of the intent that opened the screen.
     */
    @Nullable
    public String getString(String extraKey) {
        return getIntent().getStringExtra(extraKey);
    }

    public void showProgress() {
        showProgress(null);
    }

    public void showProgress(@Nullable String message) {
        hideProgress();
        progress = new ProgressDialog(this);
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.show();
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    public void bindPresenter(BasePresenter presenter) {
        presenters.add(presenter);
        presenter.init();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        for (BasePresenter presenter : presenters) {
            presenter.release();
        }
        presenters.clear();
        super.onDestroy();
    }
}

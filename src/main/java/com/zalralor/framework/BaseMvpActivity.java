/*
 * Gives each screen a presenter, created in onCreate with the activity attached as its view and
 * detached in onDestroy. setContentView binds ButterKnife views each time a layout is set, and
 * onDestroy releases that binding before it detaches the presenter.
 */
package com.zalralor.framework;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Activity with a presenter attached from create to destroy; views are bound by ButterKnife once
 * the content view is set.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends AppCompatActivity implements BaseMvpView {

    protected P presenter;
    private Unbinder unbinder;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // The unchecked cast assumes the subclass implements V; erasure means nothing checks this
        // here.
        presenter.attachView((V) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Null when no layout was ever set, so unbinding is skipped.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        presenter.detachView();
        super.onDestroy();
    }
}

package com.zalralor.framework;

/**
 * The view side of a screen's presenter.
 */
public interface BaseMvpView {
}

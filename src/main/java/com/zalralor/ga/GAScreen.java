/*
 * Wraps an analytics screen name; toString returns it unchanged, so it can be logged or joined
 * directly.
 */
package com.zalralor.ga;

/**
 * An analytics screen name.
 */
public class GAScreen {

    private final String name;

    public GAScreen(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

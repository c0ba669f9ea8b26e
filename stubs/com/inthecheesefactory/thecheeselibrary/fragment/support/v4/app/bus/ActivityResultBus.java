/*
 * Stand-in for the result bus of the "thecheeselibrary" fragment library, which no registry
 * serves: an Otto bus on which activity results are posted from the main thread.
 */
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class ActivityResultBus extends Bus {

    private static ActivityResultBus instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ActivityResultBus getInstance() {
        if (instance == null) {
            instance = new ActivityResultBus();
        }
        return instance;
    }

    /**
     * Posts the event on the main thread once it runs its queue, so subscribers registered by then
     * receive it.
     */
    public void postQueue(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }
}

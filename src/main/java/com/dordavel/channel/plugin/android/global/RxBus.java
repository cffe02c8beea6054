package com.dordavel.channel.plugin.android.global;

import com.dordavel.rx.Observable;
import com.dordavel.rx.subjects.PublishSubject;

/**
 * The plug-in's event bus: messages from the socket and actions for the host.
 */
public class RxBus {
    private static final PublishSubject<Object> bus = PublishSubject.create();

    public static void post(Object event) {
        bus.onNext(event);
    }

    public static Observable<Object> observable() {
        return bus.onBackpressureBuffer();
    }
}

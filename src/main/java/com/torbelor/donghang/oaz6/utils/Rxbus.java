package com.torbelor.donghang.oaz6.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subjects.UnicastSubject;

/**
 * 事件总线：按 code（或 tag）分发事件，每个订阅者都会收到之后的每一次 post。
 */
public final class Rxbus {

    private static final Rxbus instance = new Rxbus();

    private final Map<Object, Subject<Object, Object>> subjects = new ConcurrentHashMap<>();

    private Rxbus() {
    }

    public static Rxbus getInstance() {
        return instance;
    }

    private Subject<Object, Object> subject(Object tag) {
        Subject<Object, Object> subject = subjects.get(tag);
        if (subject == null) {
            synchronized (subjects) {
                subject = subjects.get(tag);
                if (subject == null) {
                    subject = PublishSubject.create().toSerialized();
                    subjects.put(tag, subject);
                }
            }
        }
        return subject;
    }

    /**
     * The returned stream is attached to the bus at once and holds what is posted until its
     * subscriber, which callers attach later on the io scheduler, arrives. Unsubscribing that
     * subscriber detaches the stream from the bus.
     */
    @SuppressWarnings("rawtypes")
    public Observable register(Object tag) {
        UnicastSubject<Object> stream = UnicastSubject.create();
        final Subscription attached = subject(tag).subscribe(stream);
        return stream.doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                attached.unsubscribe();
            }
        });
    }

    public void post(Object tag, Object event) {
        subject(tag).onNext(event);
    }
}

package com.aldelin.juguang.msgpush.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each pushed message on to the registered observers (VoipManager's).
 */
public class MessageObserve {

    private static final MessageObserve INSTANCE = new MessageObserve();

    /**
     * Registered on the main thread, notified from the push threads.
     */
    private final List<IMessageObserver> observers = new CopyOnWriteArrayList<>();

    public static MessageObserve getInstance() {
        return INSTANCE;
    }

    /**
     * A second registration of the same observer is ignored.
     */
    public void registerObserver(IMessageObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * The content type is the push message's own label; observers get the message body only.
     */
    public void notifyObserver(String contentType, String message) {
        for (IMessageObserver observer : observers) {
            observer.onMessage(message);
        }
    }

    public interface IMessageObserver {
        void onMessage(String message);
    }
}

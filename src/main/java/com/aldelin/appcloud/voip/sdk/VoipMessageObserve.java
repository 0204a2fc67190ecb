/*
 * Broadcasts string messages to listeners held through weak references, so registering a listener
 * does not keep it alive. Callers must keep their own strong reference, or the listener stops
 * receiving without notice. Registration ignores a listener already present by identity, and
 * cleared references stay in the list until they are removed.
 */
package com.aldelin.appcloud.voip.sdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VoipMessageObserve {

    private final ArrayList<WeakReference<VoipMessageObserver>> mObservers = new ArrayList<>();

    private static class SingletonHolder {
        private static final VoipMessageObserve INSTANCE = new VoipMessageObserve();
    }

    public static VoipMessageObserve getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void clearObservers() {
        mObservers.clear();
    }

    /**
     * Skips references whose listener has been collected, but does not remove them from the list.
     */
    public void notifyObserver(String s) {
        for (int i = 0; i < mObservers.size(); i++) {
            final VoipMessageObserver observer = mObservers.get(i).get();
            if (observer != null) {
                observer.onMessage(s);
            }
        }
    }

    /**
     * The duplicate check is by identity, so registering the same object twice keeps one entry and
     * delivers each message to it once.
     */
    public void registerObserver(VoipMessageObserver observer, boolean isReplace) {
        for (WeakReference<VoipMessageObserver> mObserver : mObservers) {
            if (mObserver.get() == observer) {
                return;
            }
        }
        mObservers.add(new WeakReference<>(observer));
    }

    public void unregisterObserver(VoipMessageObserver observer) {
        for (int i = 0; i < mObservers.size(); i++) {
            if (mObservers.get(i).get() == observer) {
                mObservers.remove(i);
                break;
            }
        }
    }

    private VoipMessageObserve() {

    }

    public interface VoipMessageObserver {
        void onMessage(String message);
    }
}

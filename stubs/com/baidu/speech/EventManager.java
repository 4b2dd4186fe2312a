// Stand-in for the Baidu speech SDK's engine, which no registry serves. It records what the code
// sends; a caller plays the engine's part by handing events to the registered listeners with fire.
package com.baidu.speech;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    /** Each command sent, as {name, params}. */
    public final List<String[]> sent = new ArrayList<>();
    /** The thread each command was sent from, in the same order. */
    public final List<Thread> senders = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only records the command; the SDK's engine acts on it and reports back itself, which here
     * takes fire.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        sent.add(new String[]{name, params});
        senders.add(Thread.currentThread());
    }

    public void fire(String name, String params) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(name, params, null, 0, 0);
        }
    }
}

/*
 * Base for wake-word engines: mWakeup tracks listening, and mWakeupListener receives wake and
 * dormant events.
 */
package com.dravavio.voice;

public abstract class BaseWakeup {

    public boolean mWakeup = false;
    public WakeupListener mWakeupListener;

    public abstract BaseWakeup init(WakeupListener wakeupListener);

    public abstract void start();

    public abstract void dormant();
}

/*
 * Callbacks fired with the heard wake words, or on going dormant.
 */
package com.dravavio.voice;

// 唤醒监听
public abstract class WakeupListener {

    public abstract void onWakeUp(String words);

    public abstract void onDormant();

}

/*
 * Playback states sent to PlayStateListener, each with the entity's play type.
 */
package com.dravavio.qiwu.common;

// 播放状态
public enum PlayState {
    STARTED, COMPLETED, STOPPED, PAUSED, RELEASED
}

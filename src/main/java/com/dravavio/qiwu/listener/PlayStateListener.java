/*
 * Receives each state change of the audio playing, tagged with its entity's type.
 */
package com.dravavio.qiwu.listener;

import com.dravavio.qiwu.common.PlayState;

// 播放状态监听, type 为播报的类别
public interface PlayStateListener {

    void onState(PlayState state, int type);
}

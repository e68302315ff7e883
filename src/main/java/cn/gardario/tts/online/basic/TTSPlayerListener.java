/*
 * Playback callbacks relayed by OnlineTTS; onEnd receives the engine's end code converted into a
 * USCError.
 */
package cn.gardario.tts.online.basic;

import cn.gardario.common.USCError;

public interface TTSPlayerListener {
    void onBuffer();

    void onEnd(USCError error);

    void onPaused();

    void onPlayBegin();

    void onPlayEnd();

    void onResumed();
}

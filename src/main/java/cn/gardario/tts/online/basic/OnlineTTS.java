/*
 * Wraps a TTSEngine behind a small play, pause, resume and stop facade, and relays the engine's
 * callbacks to at most one TTSPlayerListener. The constructor builds an adapter listener,
 * initialises the engine with the context, attaches that adapter and the app key, then sets the
 * basic and player flags on the TTSConfig instance. Voice, secret and server settings are written
 * to that config, while playback control and debug settings go straight to the engine. Each
 * callback reads the listener field when it fires, so the listener can be set or replaced at any
 * time.
 */
package cn.gardario.tts.online.basic;

import android.content.Context;

import cn.gardario.tts.online.ErrorCodes;
import cn.gardario.tts.online.TTSAudioData;
import cn.gardario.tts.online.TTSConfig;
import cn.gardario.tts.online.TTSEngine;
import cn.gardario.tts.online.TTSEngineListener;

public final class OnlineTTS {
    public static final int OPT_SET_CHUNK_ENABLED = 10;
    public static final int OPT_SET_SERVER_ADDRESS = 11;

    private static OnlineTTS instance;

    /**
     * Comes from TTSConfig.getInstance(); the voice, secret, MD5 and option setters below write
     * here rather than to the engine.
     */
    private TTSConfig config = TTSConfig.getInstance();
    private TTSEngine engine;
    private TTSEngineListener engineListener;
    /**
     * Package-private and read again on every engine callback; while it is null, callbacks are
     * dropped.
     */
    TTSPlayerListener listener;

    public OnlineTTS(Context context, String appKey) {
        engineListener = new TTSEngineListener() {
            public void onBuffer() {
                if (OnlineTTS.this.listener != null) {
                    OnlineTTS.this.listener.onBuffer();
                }
            }

            public void onEnd(int code) {
                if (OnlineTTS.this.listener != null) {
                    // The engine's integer end code is turned into a USCError through ErrorCodes
                    // before the listener sees it.
                    OnlineTTS.this.listener.onEnd(ErrorCodes.getError(code));
                }
            }

            public void onPaused() {
                if (OnlineTTS.this.listener != null) {
                    OnlineTTS.this.listener.onPaused();
                }
            }

            public void onPlayBegin() {
                if (OnlineTTS.this.listener != null) {
                    OnlineTTS.this.listener.onPlayBegin();
                }
            }

            public void onPlayEnd() {
                if (OnlineTTS.this.listener != null) {
                    OnlineTTS.this.listener.onPlayEnd();
                }
            }

            public void onResumed() {
                if (OnlineTTS.this.listener != null) {
                    OnlineTTS.this.listener.onResumed();
                }
            }

            public void onTtsData(TTSAudioData audioData) {
                // Audio data is not forwarded to the player listener.
            }
        };
        this.engine = new TTSEngine();
        this.engine.init(context);
        this.engine.setListener(this.engineListener);
        this.engine.setAppKey(appKey);
        this.config.basicEnabled = true;
        this.config.playerEnabled = true;
    }

    /**
     * Creates the instance lazily on the first call; later calls return it and ignore their
     * context and appKey. The public constructor can still create separate instances.
     */
    public static OnlineTTS getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new OnlineTTS(context, appKey);
        }
        return instance;
    }

    public static String getVersion() {
        return "1.0.19";
    }

    /**
     * Returns the engine's cancel result unchanged.
     */
    public int cancel() {
        return this.engine.cancel();
    }

    public boolean isPlaying() {
        return this.engine.isPlaying();
    }

    public void pause() {
        this.engine.pause();
    }

    public void play(String playText) {
        this.engine.play(playText);
    }

    public void resume() {
        this.engine.resume();
    }

    public void setDebug(boolean debug) {
        this.engine.setDebug(debug);
    }

    public void setDebugDir(String debugDir) {
        this.engine.setDebugDir(debugDir);
    }

    public void setIsMD5(String isMD5) {
        this.config.setIsMD5(isMD5);
    }

    /**
     * The server address has its own config setter and needs a String, so any other value type
     * throws ClassCastException. Every other option id, including OPT_SET_CHUNK_ENABLED, goes to
     * the generic config.setOption.
     */
    public boolean setOption(int option, Object value) {
        if (OPT_SET_SERVER_ADDRESS == option) {
            return this.config.setServerAddress((String) value);
        }
        return this.config.setOption(option, value);
    }

    public void setPlayStartBufferTime(int ms) {
        this.engine.setPlayStartBufferTime(ms);
    }

    public void setSecret(String secret) {
        this.config.setSecret(secret);
    }

    public void setStreamType(int streamType) {
        this.engine.setStreamType(streamType);
    }

    /**
     * Replaces any earlier listener; passing null stops callbacks from being forwarded.
     */
    public void setTTSListener(TTSPlayerListener playerListener) {
        this.listener = playerListener;
    }

    public void setVoiceName(String voiceName) {
        this.config.setVoiceName(voiceName);
    }

    public void setVoicePitch(float voicePitch) {
        this.config.setVoicePitch(voicePitch);
    }

    public void setVoiceSpeed(float voiceSpeed) {
        this.config.setVoiceSpeed(voiceSpeed);
    }

    public void setVoiceVolume(float voiceVolume) {
        this.config.setVoiceVolume(voiceVolume);
    }

    public void stop() {
        this.engine.stop();
    }
}

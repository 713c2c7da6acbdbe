/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.*: MSC / AIUI), whose native engine cannot run
 * here. No speech is recorded or recognised: the calls answer with an error so the app goes on.
 */
package com.iflytek.aiui.data.audio.recorder;

import com.iflytek.aiui.error.AIUIError;

public class PcmRecorder {

    public interface PcmRecordListener {
        void onRecordBuffer(byte[] data, int offset, int length);

        void onError(AIUIError error);

        void onRecordStarted(boolean success);

        void onRecordReleased();
    }

    private final int sampleRate;
    private final int intervalMs;
    private PcmRecordListener listener;

    /**
     * Both arguments are only stored and never used, since nothing is recorded, unlike the SDK
     * recorder, which captures PCM audio with them.
     */
    public PcmRecorder(int sampleRate, int intervalMs) {
        this.sampleRate = sampleRate;
        this.intervalMs = intervalMs;
    }

    /**
     * Nothing is recorded: the listener is told that recording did not start, then gets the error.
     */
    public void startRecording(PcmRecordListener listener) throws AIUIError {
        this.listener = listener;
        if (listener != null) {
            listener.onRecordStarted(false);
            listener.onError(new AIUIError(20006, "录音不可用"));
        }
    }

    public void stopRecord(boolean release) {
        if (release && listener != null) {
            listener.onRecordReleased();
            listener = null;
        }
    }
}

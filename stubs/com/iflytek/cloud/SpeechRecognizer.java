/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.*: MSC / AIUI), whose native engine cannot run
 * here. No speech is recorded or recognised: the calls answer with an error so the app goes on.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    private static final String ERROR_TEXT = "语音识别不可用";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    /**
     * The recognizer object is returned, and initListener is told that the engine failed to start.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.ERROR_ENGINE_INIT_FAIL);
                }
            });
        }
        return recognizer;
    }

    /**
     * Both arguments are ignored and true is always returned, where the SDK applies the parameter
     * to recognition.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Nothing is recorded: the listener gets onError and the call returns the error code.
     */
    public int startListening(final RecognizerListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED, ERROR_TEXT));
                }
            });
        }
        return ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
    }

    /**
     * Empty here; the SDK one ends recording and waits for the final result.
     */
    public void stopListening() {
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}

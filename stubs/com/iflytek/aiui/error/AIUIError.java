/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.*: MSC / AIUI), whose native engine cannot run
 * here. No speech is recorded or recognised: the calls answer with an error so the app goes on.
 */
package com.iflytek.aiui.error;

public class AIUIError extends Exception {
    private final int errorCode;

    public AIUIError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

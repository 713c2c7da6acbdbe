/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.*: MSC / AIUI), whose native engine cannot run
 * here. No speech is recorded or recognised: the calls answer with an error so the app goes on.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

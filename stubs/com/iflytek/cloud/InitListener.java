/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.*: MSC / AIUI), whose native engine cannot run
 * here. No speech is recorded or recognised: the calls answer with an error so the app goes on.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

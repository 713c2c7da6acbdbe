/*
 * Operations for speaking text aloud, pausing, resuming, changing the rate and releasing the
 * engine.
 */
package com.veldanix.jmb.ui.main.knowledge;

public interface SpeechController {
    void speak(String text);
    void pause();
    void resume();
    void setSpeechRate(float rate);
    void adjustSpeechRate(float rate);
    void release();
}

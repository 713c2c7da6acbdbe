/*
 * Stand-in for the China UMS unified pay SDK (com.chinaums.pppay), which cannot be had here.
 * Receives the result of a pay request: resultCode "0000" is paid, any other code is not.
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}

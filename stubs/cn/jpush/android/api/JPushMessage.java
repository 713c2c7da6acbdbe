package cn.jpush.android.api;

/**
 * Stand-in for the JPush push SDK (cn.jpush), which cannot run here: the result of a tag, alias or
 * mobile number operation.
 */
public class JPushMessage {
}

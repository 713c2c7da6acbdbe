package cn.jpush.android.api;

/**
 * Stand-in for the JPush push SDK (cn.jpush), which cannot run here: the result of an SDK command.
 */
public class CmdMessage {
    public int cmd;
    public int errorCode;
    public String msg;
}

/*
 * Keeps the local record of logged-in users and hands out user objects. saveUserInfo writes
 * through UserDbHelper and then asks AppDroid to reload its in-memory user. getUserInfo prefers
 * that in-memory user and reads the database only for a different id.
 */
package com.veldanix.jmb.logic.user.manager;

import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.model.UserInfo;

/**
 * 用户信息管理：保存和查询本地登录用户
 */
public class UserInfoManager {

    private static UserInfoManager instance = null;

    private UserInfoManager() {
    }

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * 保存用户信息到数据库，并刷新内存中的登录用户
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // The save runs before the reload, so whatever loadUserInfo reads comes after the write.
        UserDbHelper.getInstance().save(userInfo);
        AppDroid.getInstance().loadUserInfo();
    }

    /**
     * 按用户id查询用户；id为空或与当前登录用户一致时返回当前登录用户
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo current = AppDroid.getInstance().getUserInfo();
        // An empty id, or one equal to the current user's id, returns the in-memory user without a
        // database read; this may be null when no one is logged in.
        if (TextUtils.isEmpty(userId) || (current != null && TextUtils.equals(userId, current.getUserId()))) {
            return current;
        }
        UserInfo info = UserDbHelper.getInstance().findByUserId(userId);
        // An id that finds no row returns the current user, so callers can get a user other than
        // the one they asked for.
        return info != null ? info : current;
    }

    /**
     * Alias of getUserInfo with the same fallbacks.
     */
    public UserInfo queryUser(String userId) {
        return getUserInfo(userId);
    }
}

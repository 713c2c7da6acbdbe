/*
 * Reads and writes child records without a table of its own. Each child is stored as a row of the
 * binder table, and every call goes through BinderInfoDao, except deleteChild, which writes to the
 * database directly. toChild and toBinder copy fields one by one between BinderDBInfo and
 * ChildrenDBInfo. toUser builds the UserInfo that every query needs, taking city, name and id from
 * the logged-in user and then replacing the id when one is given. The queryXxx methods and the
 * String-id overloads only forward to getChildren and getChild, so all reads pass through the same
 * null checks.
 */
package com.veldanix.jmb.logic.user.db;

import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:宝宝数据库操作类。
 * 宝宝保存在绑定人表（binder_info）中，这里按宝宝的字段读写。
 */
public class ChildrenDBManager {

    private static final String TAG = "ChildrenDBManager";

    /**
     * Created lazily by getInstance; the class keeps no other state, so the one instance only
     * gives callers a shared entry point.
     */
    private static ChildrenDBManager instance = null;

    private ChildrenDBManager() {
    }

    /**
     * Synchronized so two threads calling at the same time cannot create two instances.
     */
    public static synchronized ChildrenDBManager getInstance() {
        if (instance == null) {
            instance = new ChildrenDBManager();
        }
        return instance;
    }

    /**
     * 查询用户绑定的宝宝，typeCode为"1003"时查询全部，"1001"时只查宝宝
     */
    public List<ChildrenDBInfo> getChildren(UserInfo user, String typeCode) {
        // A fresh list is always returned, so callers never get null, even when there is no user.
        List<ChildrenDBInfo> children = new ArrayList<ChildrenDBInfo>();
        if (user == null) {
            return children;
        }
        // One ChildrenDBInfo per binder row, in the order queryBinders returns them; typeCode is
        // passed through unchanged to choose the person types.
        for (BinderDBInfo binder : BinderInfoDao.getInstance().queryBinders(user, typeCode)) {
            children.add(toChild(binder));
        }
        return children;
    }

    /**
     * The id overrides the current user's id only when it is non-empty; an empty id queries the
     * logged-in user's children.
     */
    public List<ChildrenDBInfo> getChildren(String userId, String typeCode) {
        return getChildren(toUser(userId), typeCode);
    }

    /**
     * Alias kept so both method names give the same result.
     */
    public List<ChildrenDBInfo> queryChildren(UserInfo user, String typeCode) {
        return getChildren(user, typeCode);
    }

    public List<ChildrenDBInfo> queryChildren(String userId, String typeCode) {
        return getChildren(toUser(userId), typeCode);
    }

    /**
     * 按宝宝编码查询，没有时返回null
     */
    public ChildrenDBInfo getChild(UserInfo user, String childCode) {
        // Returns early without touching the database when there is no user or no code.
        if (user == null || TextUtils.isEmpty(childCode)) {
            return null;
        }
        // A missing row yields null rather than an empty child object.
        BinderDBInfo binder = BinderInfoDao.getInstance().queryBinder(user, childCode);
        return binder == null ? null : toChild(binder);
    }

    public ChildrenDBInfo getChild(String userId, String childCode) {
        return getChild(toUser(userId), childCode);
    }

    public ChildrenDBInfo queryChild(UserInfo user, String childCode) {
        return getChild(user, childCode);
    }

    public ChildrenDBInfo queryChild(String userId, String childCode) {
        return getChild(toUser(userId), childCode);
    }

    /**
     * 保存修改后的宝宝信息，只更新已有的记录
     */
    public void saveChildren(List<ChildrenDBInfo> children) {
        if (children == null || children.isEmpty()) {
            return;
        }
        // Every lookup finishes first, and the rows are then written in one saveBinders call.
        List<BinderDBInfo> binders = new ArrayList<BinderDBInfo>();
        for (ChildrenDBInfo child : children) {
            // The stored row is fetched so that toBinder can keep binder fields that a child has
            // no slot for; when none is found, toBinder starts from a new BinderDBInfo.
            BinderDBInfo binder = BinderInfoDao.getInstance().queryBinder(toUser(child.getUserName()), child.getChild_code());
            binders.add(toBinder(child, binder));
        }
        BinderInfoDao.getInstance().saveBinders(binders, true);
    }

    /**
     * 删除宝宝；第二个参数为城市编码或用户id
     */
    public void deleteChild(String childCode, String cityCodeOrUserId) {
        // An empty code deletes nothing, so a blank code can never match rows by city or user
        // alone.
        if (TextUtils.isEmpty(childCode)) {
            return;
        }
        try {
            // The same value is bound to both city_code and user_id, so a row goes if either
            // column equals it. A null argument becomes the literal "null" through String.valueOf.
            DatabaseManager.getInstance().delete(BinderInfoDao.TABLE_NAME,
                    "binder_code=? AND (city_code=? OR user_id=?)",
                    new String[]{childCode, String.valueOf(cityCodeOrUserId), String.valueOf(cityCodeOrUserId)});
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller cannot tell whether a row was
            // removed.
            Logger.error(TAG, e);
        }
    }

    /**
     * 更新宝宝头像的本地路径
     */
    public void updatePhotoLocalUrl(String childCode, String photoLocalUrl) {
        // Forwards with no empty check; how an empty code or path is handled is up to
        // BinderInfoDao.
        BinderInfoDao.getInstance().updatePhotoUrl(childCode, photoLocalUrl);
    }

    /**
     * 以当前登录用户的城市构造查询用户
     */
    private UserInfo toUser(String userId) {
        // Name, city and id are copied from the logged-in user. Example: logged in as id "u1" in
        // city "C", toUser("u2") gives name of u1, city "C", id "u2".
        UserInfo current = AppDroid.getInstance().getUserInfo();
        UserInfo user = new UserInfo();
        if (current != null) {
            user.setName(current.getName());
            user.setCityCode(current.getCityCode());
            user.setUserId(current.getUserId());
        } else {
            // With no logged-in user, only the city is set, from the stored city choice; name
            // stays null and the id stays null unless one is passed in.
            user.setCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
        }
        if (!TextUtils.isEmpty(userId)) {
            user.setUserId(userId);
        }
        return user;
    }

    /**
     * The child's userName is filled from the binder's userId, not from a name field; saveChildren
     * relies on this, since it passes getUserName() back into toUser as an id.
     */
    private ChildrenDBInfo toChild(BinderDBInfo binder) {
        ChildrenDBInfo child = new ChildrenDBInfo();
        child.setUserName(binder.getUserId());
        child.setChild_code(binder.getPersonCode());
        child.setChild_short_code(binder.getImuno());
        child.setChild_type(binder.getPersonType());
        child.setStation_code(binder.getStationCode());
        child.setStation_name(binder.getStationName());
        child.setChild_name(binder.getName());
        child.setChild_birth_date(binder.getBirth());
        child.setIs_last_selected(binder.getIs_last_selected());
        child.setChild_age(binder.getAge());
        child.setCity_code(binder.getCityCode());
        child.setIsdigital(binder.getIsDigital());
        child.setIsbespeak(binder.getIsBespeak());
        child.setIspay(binder.getIsPay());
        child.setPhotoLocalUrl(binder.getPhotoLocalUrl());
        child.setIscheck(binder.getIsCheck());
        return child;
    }

    /**
     * 宝宝字段写回绑定人记录；base为已保存的记录，保留宝宝没有的字段
     */
    private BinderDBInfo toBinder(ChildrenDBInfo child, BinderDBInfo base) {
        // When a stored row exists, that same object is modified in place, so fields not mapped
        // below keep their stored values.
        BinderDBInfo binder = base != null ? base : new BinderDBInfo();
        // An empty userName falls back to the logged-in user's id through toUser.
        UserInfo user = toUser(child.getUserName());
        binder.setUserId(user.getUserId());
        binder.setPersonCode(child.getChild_code());
        binder.setImuno(child.getChild_short_code());
        binder.setPersonType(child.getChild_type());
        binder.setStationCode(child.getStation_code());
        binder.setStationName(child.getStation_name());
        binder.setName(child.getChild_name());
        binder.setBirth(child.getChild_birth_date());
        binder.setIs_last_selected(child.getIs_last_selected());
        binder.setAge(child.getChild_age());
        // A child with no city code takes the city toUser produced, so a saved row always gets the
        // login city or the stored city choice when the child has none.
        binder.setCityCode(TextUtils.isEmpty(child.getCity_code()) ? user.getCityCode() : child.getCity_code());
        binder.setIsDigital(child.getIsdigital());
        binder.setIsBespeak(child.getIsbespeak());
        binder.setIsPay(child.getIspay());
        binder.setPhotoLocalUrl(child.getPhotoLocalUrl());
        binder.setIsCheck(child.getIscheck());
        return binder;
    }
}

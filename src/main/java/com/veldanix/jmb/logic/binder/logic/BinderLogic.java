/*
 * Builds three network requests, each from a ContentValues of form fields plus a parameter map
 * holding the URL, and hands them to JsonResponseParser with this object as listener and an R.id
 * action id. Results return through onQueryResult. It first forwards one fixed action untouched
 * and emits -100 on network loss. It then turns each of the three known actions into a success or
 * failure message via sendMessage. The list success path also stores the returned list through
 * BinderInfoDao before notifying, while the status check hands its split to the inherited
 * dispatchResponse.
 */
package com.veldanix.jmb.logic.binder.logic;

import android.content.ContentValues;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.binder.model.NextJzInfo;
import com.veldanix.jmb.logic.binder.model.PersonStatusBean;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.utils.AppConfig;

import java.util.HashMap;
import java.util.List;

/**
 * Sends binder requests and turns each async result into success or failure messages for
 * listeners, keyed by the action id passed to send.
 */
public class BinderLogic extends BaseLogic implements AsyncQueryListener {

    /**
     * 获取接种人列表
     *
     * @param type
     */
    public void requestBinderList(String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.getPersonListUrl());
        params.put("params_contentvalues", values);
        // The empty braces make an anonymous subclass, which keeps the full generic type in its
        // class signature where reflection can read it; without them only the raw parser type
        // exists at runtime. The action id given to send is the value onQueryResult later switches
        // on.
        new JsonResponseParser<AdultModelObjectBaseInfo<List<BinderDBInfo>>>() {
        }.send(this, null, R.id.getListByUserIdUrl_action, params);
    }

    /**
     * 获取接种人预防接种详情
     *
     * @param personCode
     */
    public void requestShowInfo(String personCode) {
        ContentValues values = new ContentValues();
        values.put("personCode", personCode);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.getShowInfoUrl());
        params.put("params_contentvalues", values);
        new JsonResponseParser<AdultModelObjectBaseInfo<NextJzInfo>>() {
        }.send(this, null, R.id.getShowInfo_action, params);
    }

    public void requestPersonStatus(String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.checkPersonStatusUrl());
        params.put("params_contentvalues", values);
        // Unlike the other two requests, the type also goes into the map itself under
        // request_type, besides the copy inside the ContentValues.
        params.put("request_type", type);
        new JsonResponseParser<AdultModelObjectBaseInfo<PersonStatusBean>>() {
        }.send(this, null, R.id.checkPersonStatus_action, params);
    }

    @Override
    public void onQueryResult(int action, Response response) {
        // this action is forwarded as is, without looking at the response
        if (action == 2019100910) {
            sendMessage(2019100910);
            return;
        }
        // There is no return after -100, so the switch still runs and a listener sees two
        // messages. Example: getShowInfo_action with NetworkUnavailable sends -100, then
        // getShowInfo_action_failure with no payload, since the code is not Succeed.
        if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            sendMessage(-100);
        }
        // No default branch: an action other than the three handled here produces at most the -100
        // message.
        switch (action) {
            //获取接种人列表
            case R.id.getListByUserIdUrl_action:
                // A null data value passes this cast and falls to the last branch; a
                // non-LogicResult object throws ClassCastException here.
                LogicResult logicResult = (LogicResult) response.getData();
                if (response.getResponseCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    // Only non-null data is saved, but success is reported either way, so a
                    // listener can get a success whose payload is null.
                    if (logicResult.getData() != null) {
                        BinderInfoDao.getInstance().saveBinders((List<BinderDBInfo>) logicResult.getData());
                    }
                    sendMessage(R.id.getListByUserIdUrl_action_success, logicResult.getData());

                } else if (response.getResponseCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    // The server answered but rejected the request, so the LogicResult message
                    // travels as the failure payload.
                    sendMessage(R.id.getListByUserIdUrl_action_failure, logicResult.getMessage());
                } else {
                    // Any other response code, or a missing LogicResult, yields a failure with no
                    // payload.
                    sendMessage(R.id.getListByUserIdUrl_action_failure);
                }
                break;

            //获取预防接种详情
            case R.id.getShowInfo_action:
                // Same three-way split as the list case, but nothing is stored locally.
                LogicResult logicResult1 = (LogicResult) response.getData();
                if (response.getResponseCode() == Response.ResponseCode.Succeed
                        && logicResult1 != null && logicResult1.isSuccess()) {
                    sendMessage(R.id.getShowInfo_action_success, logicResult1.getData());

                } else if (response.getResponseCode() == Response.ResponseCode.Succeed
                        && logicResult1 != null && !logicResult1.isSuccess()) {
                    sendMessage(R.id.getShowInfo_action_failure, logicResult1.getMessage());
                } else {
                    sendMessage(R.id.getShowInfo_action_failure);
                }

                break;
            case R.id.checkPersonStatus_action:
                // Status checks rely on the shared base handling instead of a hand-written split,
                // so its success and failure payloads follow dispatchResponse.
                dispatchResponse(response, R.id.checkPersonStatus_action_success, R.id.checkPersonStatus_action_failure);
                break;
        }

    }

    /**
     * Alias for requestBinderList with identical behavior.
     */
    public void getListByUserId(String type) {
        requestBinderList(type);
    }
}

/*
 * Sends person, appointment, payment, registration, application and authentication requests, and
 * turns their answers into numbered task results for listeners. Each public method puts its
 * arguments into ContentValues. Most fold them into a query URL with StringUtils.buildUrl on an
 * AppConfig endpoint. Each then hands a map holding "url" (and sometimes "request_type" or
 * "params_contentvalues") to a new RecipientRequest, together with a request id. When that task
 * ends, handleResponse receives the same id and picks a success or failure code. It passes that
 * code through BaseLogic.sendTaskResult with the message, the data or the whole LogicResult. The
 * id a method sends and the case that answers it must stay paired.
 */
package com.veldanix.jmb.logic.recipient.logic;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

/**
 * 人员信息、预约、登记与申请相关的请求及结果分发
 */
public class RecipientLogic extends BaseLogic implements AsyncQueryListener {

    /**
     * Called by each RecipientRequest when its task ends, with the id the sending method chose.
     * The id selects a case below, and the case decides which of two result codes goes out and
     * what payload rides along. For example, loadPage sends 1024, and only case 1024 answers with
     * 2048 or 2049.
     */
    @Override
    public void handleResponse(int requestId, Response response) {
        // Id 2019100910 is handled before the network check and before the result is read. Its own
        // id is echoed back with no payload, whatever the response code.
        if(requestId == 2019100910) {
            sendTaskResult(2019100910);
            return;
        }
        // A network failure sends -100 but does not return, so the switch still runs. Because the
        // code is then not Succeed, the id's failure code is sent too, with no payload. For
        // example, id 1027 while offline yields -100 and then 2055.
        if(response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            sendTaskResult(-100);
        }
        // Every case follows one three-way split. Succeed with a LogicResult whose isSuccess is
        // true gives the success code. Succeed with an unsuccessful LogicResult gives the failure
        // code with its message, or in some cases the whole result. Any other response code, or a
        // null result, gives the failure code alone. An id with no case sends nothing beyond a
        // possible -100.
        switch (requestId) {
            case 1005:
                // Answer to unbindPerson (1005). Success 2010 and failure 2011 both carry only the
                // server message, so the listener gets a String either way.
                LogicResult logicResult = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResult != null && logicResult.isSuccess()) {
                    sendTaskResult(2010, logicResult.getMessage());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResult != null && !logicResult.isSuccess()) {//返回有数据
                    sendTaskResult(2011, logicResult.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2011);
                }
                break;
            case 1007:
                // Answer to loadList and loadListByType (1007). Success 2014 passes just the data
                // payload, not the LogicResult; failure 2015 passes the message.
                LogicResult logicResultLoadRecipientDetail = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadRecipientDetail != null && logicResultLoadRecipientDetail.isSuccess()) {
                    sendTaskResult(2014, logicResultLoadRecipientDetail.getData());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadRecipientDetail != null && !logicResultLoadRecipientDetail.isSuccess()) {//返回有数据
                    sendTaskResult(2015, logicResultLoadRecipientDetail.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2015);
                }
                break;
            case 1100:
                // Answer to submitAuthenticate (1100). Success 2200 hands over the whole
                // LogicResult, so the listener can read more than the message.
                LogicResult logicResultAuthenticate = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultAuthenticate != null && logicResultAuthenticate.isSuccess()) {
                    sendTaskResult(2200, logicResultAuthenticate);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultAuthenticate != null && !logicResultAuthenticate.isSuccess()) {//返回有数据
                    sendTaskResult(2201, logicResultAuthenticate.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2201);
                }
                break;
            case 1101:
                // Answer to loadDetail (1101), which queries the authenticate endpoint. Success
                // 2202 carries the data and failure 2203 the message.
                LogicResult logicResultGetListMe = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultGetListMe != null && logicResultGetListMe.isSuccess()) {
                    sendTaskResult(2202, logicResultGetListMe.getData());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultGetListMe != null && !logicResultGetListMe.isSuccess()) {//返回有数据
                    sendTaskResult(2203, logicResultGetListMe.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2203);
                }
                break;
            case 1046:
                // Answer to saveRecipient and saveRecipientBasic (1046). Both 2090 and 2091 carry
                // the message.
                LogicResult logicResultSaveRecipient = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultSaveRecipient != null && logicResultSaveRecipient.isSuccess()) {
                    sendTaskResult(2090, logicResultSaveRecipient.getMessage());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultSaveRecipient != null && !logicResultSaveRecipient.isSuccess()) {//返回有数据
                    sendTaskResult(2091, logicResultSaveRecipient.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2091);
                }
                break;
            case 1108:
                // Answer to loadRecordsByType (1108). Success 2216 passes the whole LogicResult,
                // whose request type holds the type argument, so the listener can tell which
                // records came back.
                LogicResult logicResultCheckPerson = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultCheckPerson != null && logicResultCheckPerson.isSuccess()) {
                    sendTaskResult(2216, logicResultCheckPerson);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultCheckPerson != null && !logicResultCheckPerson.isSuccess()) {//返回有数据
                    sendTaskResult(2217, logicResultCheckPerson.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2217);
                }
                break;
            case 1024:
                // Answer to loadPage (1024). Success 2048 passes the whole result, which carries
                // request type "hasSearch" or "".
                LogicResult logicResultLoadTakeOut = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadTakeOut != null && logicResultLoadTakeOut.isSuccess()) {
                    sendTaskResult(2048, logicResultLoadTakeOut);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadTakeOut != null && !logicResultLoadTakeOut.isSuccess()) {//返回有数据
                    // A failure without an error code sends only the message. With an error code,
                    // the whole LogicResult goes out so the listener can read the code. A 2049
                    // payload is therefore either a String or a LogicResult.
                    if (TextUtils.isEmpty(logicResultLoadTakeOut.getErrorCode())) {
                        sendTaskResult(2049, logicResultLoadTakeOut.getMessage());
                    } else {
                        sendTaskResult(2049, logicResultLoadTakeOut);
                    }
                } else {
                    //网络链接错误
                    sendTaskResult(2049);
                }
                break;
            case 1025:
                // Answer to loadBespeak (1025). Success 2050 passes the whole LogicResult.
                LogicResult logicResultLoadBespeak = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadBespeak != null && logicResultLoadBespeak.isSuccess()) {
                    sendTaskResult(2050, logicResultLoadBespeak);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadBespeak != null && !logicResultLoadBespeak.isSuccess()) {//返回有数据
                    // Both branches send the whole LogicResult. On this path, 2051 carries the
                    // result object whether or not an error code is set.
                    if (TextUtils.isEmpty(logicResultLoadBespeak.getErrorCode())) {
                        sendTaskResult(2051, logicResultLoadBespeak);
                    } else {
                        sendTaskResult(2051, logicResultLoadBespeak);
                    }
                } else {
                    //网络链接错误
                    sendTaskResult(2051);
                }
                break;
            case 1060:
                // Answer to queryPayment (1060). It uses the same split as 1024, so 2113 carries
                // either the message or the whole result, depending on whether an error code is
                // set.
                LogicResult logicResultQueryPayment = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultQueryPayment != null && logicResultQueryPayment.isSuccess()) {
                    sendTaskResult(2112, logicResultQueryPayment);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultQueryPayment != null && !logicResultQueryPayment.isSuccess()) {//返回有数据
                    if (TextUtils.isEmpty(logicResultQueryPayment.getErrorCode())) {
                        sendTaskResult(2113, logicResultQueryPayment.getMessage());
                    } else {
                        sendTaskResult(2113, logicResultQueryPayment);
                    }
                } else {
                    //网络链接错误
                    sendTaskResult(2113);
                }
                break;
            case 1026:
                // Answer to loadQrCode (1026). Success 2052 carries only the data payload; failure
                // 2053 carries the message.
                LogicResult logicResultGetBespeakInfo = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultGetBespeakInfo != null && logicResultGetBespeakInfo.isSuccess()) {
                    sendTaskResult(2052, logicResultGetBespeakInfo.getData());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultGetBespeakInfo != null && !logicResultGetBespeakInfo.isSuccess()) {//返回有数据
                    sendTaskResult(2053, logicResultGetBespeakInfo.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2053);
                }
                break;
            case 1027:
                // Answer to submitCancel (1027). Both 2054 and 2055 carry the server message.
                LogicResult logicResultSubmitCancel = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultSubmitCancel != null && logicResultSubmitCancel.isSuccess()) {
                    sendTaskResult(2054, logicResultSubmitCancel.getMessage());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultSubmitCancel != null && !logicResultSubmitCancel.isSuccess()) {//返回有数据
                    sendTaskResult(2055, logicResultSubmitCancel.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(2055);
                }
                break;
            // The registration and application cases use resource ids as request and result codes,
            // each action id with its own _success and _failure ids. Answer to
            // loadRegistrationPage: success passes the whole result, keeping its request type.
            case R.id.getRegistrationListUrl_action:
                LogicResult logicResultLoadRegistrationPage = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadRegistrationPage != null && logicResultLoadRegistrationPage.isSuccess()) {
                    sendTaskResult(R.id.getRegistrationListUrl_action_success, logicResultLoadRegistrationPage);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadRegistrationPage != null && !logicResultLoadRegistrationPage.isSuccess()) {//返回有数据
                    sendTaskResult(R.id.getRegistrationListUrl_action_failure, logicResultLoadRegistrationPage.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(R.id.getRegistrationListUrl_action_failure);
                }
                break;
            // Answer to loadRegistrationDetail. Success passes the whole LogicResult.
            case R.id.getRegistrationDetailUrl_action:
                LogicResult logicResultLoadRegistrationDetail = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadRegistrationDetail != null && logicResultLoadRegistrationDetail.isSuccess()) {
                    sendTaskResult(R.id.getRegistrationDetailUrl_action_success, logicResultLoadRegistrationDetail);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadRegistrationDetail != null && !logicResultLoadRegistrationDetail.isSuccess()) {//返回有数据
                    sendTaskResult(R.id.getRegistrationDetailUrl_action_failure, logicResultLoadRegistrationDetail.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(R.id.getRegistrationDetailUrl_action_failure);
                }
                break;
            // Answer to cancelRegistration. Both outcomes carry the message.
            case R.id.cancelRegistrationUrl_action:
                LogicResult logicResultCancelRegistration = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultCancelRegistration != null && logicResultCancelRegistration.isSuccess()) {
                    sendTaskResult(R.id.cancelRegistrationUrl_action_success, logicResultCancelRegistration.getMessage());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultCancelRegistration != null && !logicResultCancelRegistration.isSuccess()) {//返回有数据
                    sendTaskResult(R.id.cancelRegistrationUrl_action_failure, logicResultCancelRegistration.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(R.id.cancelRegistrationUrl_action_failure);
                }
                break;
            // Answer to loadApplicationPage. Success passes the whole LogicResult, as the
            // registration list does.
            case R.id.getApplicationListUrl_action:
                LogicResult logicResultLoadApplicationPage = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadApplicationPage != null && logicResultLoadApplicationPage.isSuccess()) {
                    sendTaskResult(R.id.getApplicationListUrl_action_success, logicResultLoadApplicationPage);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadApplicationPage != null && !logicResultLoadApplicationPage.isSuccess()) {//返回有数据
                    sendTaskResult(R.id.getApplicationListUrl_action_failure, logicResultLoadApplicationPage.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(R.id.getApplicationListUrl_action_failure);
                }
                break;
            // Answer to loadApplicationDetail. Success passes only the data, unlike the
            // registration detail, which passes the whole result.
            case R.id.getApplicationDetailUrl_action:
                LogicResult logicResultLoadApplicationDetail = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadApplicationDetail != null && logicResultLoadApplicationDetail.isSuccess()) {
                    sendTaskResult(R.id.getApplicationDetailUrl_action_success, logicResultLoadApplicationDetail.getData());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultLoadApplicationDetail != null && !logicResultLoadApplicationDetail.isSuccess()) {//返回有数据
                    sendTaskResult(R.id.getApplicationDetailUrl_action_failure, logicResultLoadApplicationDetail.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(R.id.getApplicationDetailUrl_action_failure);
                }
                break;
            // Answer to cancelApplication. Both outcomes carry the message.
            case R.id.cancelApplicationUrl_action:
                LogicResult logicResultCancelApplication = (LogicResult) response.getResult();
                //返回有数据
                if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultCancelApplication != null && logicResultCancelApplication.isSuccess()) {
                    sendTaskResult(R.id.cancelApplicationUrl_action_success, logicResultCancelApplication.getMessage());
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && logicResultCancelApplication != null && !logicResultCancelApplication.isSuccess()) {//返回有数据
                    sendTaskResult(R.id.cancelApplicationUrl_action_failure, logicResultCancelApplication.getMessage());
                } else {
                    //网络链接错误
                    sendTaskResult(R.id.cancelApplicationUrl_action_failure);
                }
                break;
        }
    }

    /**
     * Requests one page of appointments under id 1024. pageIndex goes into the query as text, so 2
     * becomes "2". searchName is put in the query whether or not it is empty.
     */
    public void loadPage(String personCode, int pageIndex, String searchName) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("searchName", searchName);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        // Set to "hasSearch" when searchName has text, and to "" when it is null or empty.
        // RecipientRequest copies it into the LogicResult, so the 2048 listener can tell a search
        // page from a plain one.
        methodParams.put("request_type", TextUtils.isEmpty(searchName) ? "" : "hasSearch");
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getBespeakListUrl(), params));
        // A fresh RecipientRequest is made for each call, with this class as listener and null as
        // the second argument. The answer returns through handleResponse under 1024.
        new RecipientRequest().send(this, null, 1024, methodParams);
    }

    /**
     * Requests one appointment's detail under id 1025. Unlike the other methods, the parameters
     * are not folded into the URL. The ContentValues go under params_contentvalues and the URL is
     * the bare endpoint, so the request task receives them separately.
     */
    public void loadBespeak(String personCode, String bespeakId) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("bespeakId", bespeakId);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("params_contentvalues", params);
        methodParams.put("url", AppConfig.getBespeakDetailUrl());

        new RecipientRequest().send(this, null, 1025, methodParams);
    }

    /**
     * Queries the QR code endpoint for one appointment under id 1026. Parameters travel in the
     * query string, and the answer is 2052 with data or 2053.
     */
    public void loadQrCode(String personCode, String bespeakId) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("bespeakId", bespeakId);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getQrCodeUrl(), params));
        new RecipientRequest().send(this, null, 1026, methodParams);
    }

    /**
     * Looks up one payment by payNo under id 1060. On failure, the 2113 payload depends on whether
     * the server set an error code.
     */
    public void queryPayment(String personCode, String payNo) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("payNo", payNo);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getPayDetailUrl(), params));
        new RecipientRequest().send(this, null, 1060, methodParams);
    }

    /**
     * Cancels an appointment, passing cancelResult through unchanged, under id 1027. The answer
     * 2054 or 2055 carries the server message.
     */
    public void submitCancel(String personCode, String bespeakId, String cancelResult) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("bespeakId", bespeakId);
        params.put("cancelResult", cancelResult);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getCancelBespeakUrl(), params));
        new RecipientRequest().send(this, null, 1027, methodParams);
    }

    /**
     * Same shape as loadPage, including the hasSearch request type, but for the registration list.
     * It is answered under the getRegistrationListUrl_action codes.
     */
    public void loadRegistrationPage(String personCode, int pageIndex, String searchName) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("searchName", searchName);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("request_type", TextUtils.isEmpty(searchName) ? "" : "hasSearch");
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getRegisterBactListUrl(), params));
        new RecipientRequest().send(this, null, R.id.getRegistrationListUrl_action, methodParams);
    }

    /**
     * Loads one registration by registerId. The success result carries the whole LogicResult.
     */
    public void loadRegistrationDetail(String personCode, String registerId) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("registerId", registerId);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getRegisterBactInfoUrl(), params));
        new RecipientRequest().send(this, null, R.id.getRegistrationDetailUrl_action, methodParams);
    }

    /**
     * Cancels one registration by registerId. Either outcome carries the server message.
     */
    public void cancelRegistration(String personCode, String registerId) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("registerId", registerId);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.cancelRegisterBactUrl(), params));
        new RecipientRequest().send(this, null, R.id.cancelRegistrationUrl_action, methodParams);
    }

    /**
     * Same shape as loadPage and loadRegistrationPage, for the application list, with the same
     * hasSearch rule for request_type.
     */
    public void loadApplicationPage(String personCode, int pageIndex, String searchName) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("searchName", searchName);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("request_type", TextUtils.isEmpty(searchName) ? "" : "hasSearch");
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getErBactYyListUrl(), params));
        new RecipientRequest().send(this, null, R.id.getApplicationListUrl_action, methodParams);
    }

    /**
     * Loads one application by erBactYyId. The success result carries only the data.
     */
    public void loadApplicationDetail(String personCode, String erBactYyId) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("erBactYyId", erBactYyId);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getErBactYyUrl(), params));
        new RecipientRequest().send(this, null, R.id.getApplicationDetailUrl_action, methodParams);
    }

    /**
     * Cancels one application by erBactYyId. Either outcome carries the server message.
     */
    public void cancelApplication(String personCode, String erBactYyId) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("erBactYyId", erBactYyId);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.cancelErBactYyUrl(), params));
        new RecipientRequest().send(this, null, R.id.cancelApplicationUrl_action, methodParams);
    }

    /**
     * Loads the person detail with an empty type. The query still contains a type key, just with
     * an empty value; the answer comes back as 1007.
     */
    public void loadList(String personCode) {
        loadListByType(personCode, "");
    }

    /**
     * Person detail filtered by type, under id 1007. No request_type is set, so RecipientRequest
     * leaves the LogicResult's request type untouched.
     */
    public void loadListByType(String personCode, String type) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("type", type);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getPersonDetailUrl(), params));
        new RecipientRequest().send(this, null, 1007, methodParams);
    }

    /**
     * Same parameters as loadListByType, but sent to the check-person endpoint under 1108. The
     * type is also stored as request_type so it reaches the listener inside the 2216 result.
     */
    public void loadRecordsByType(String personCode, String type) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("type", type);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("request_type", type);
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getCheckPersonUrl(), params));
        new RecipientRequest().send(this, null, 1108, methodParams);
    }

    /**
     * Unbinds the person under id 1005. The answer is 2010 or 2011 with the server message.
     */
    public void unbindPerson(String personCode) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getUnbindUrl(), params));
        new RecipientRequest().send(this, null, 1005, methodParams);
    }

    /**
     * Saves only personCode, mobPhone and cid by passing null for the seven other fields of
     * saveRecipient.
     */
    public void saveRecipientBasic(String personCode, String mobPhone, String cid) {
        saveRecipient(personCode, mobPhone, cid, null, null, null, null, null, null, null);
    }

    /**
     * Sends every person field as a query parameter to the change-person endpoint under id 1046.
     * addressCode and hjAddressCode come last in the signature, yet they pair with address and
     * hjAddress. Callers must follow the signature order, not the key grouping.
     */
    public void saveRecipient(String personCode, String mobPhone, String cid,
                              String address, String hjAddress, String relationshipCode,
                              String hasInfection, String infectionTime, String addressCode, String hjAddressCode) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("mobPhone", mobPhone);
        params.put("cid", cid);

        params.put("address", address);
        params.put("addressCode", addressCode);
        params.put("hjAddress", hjAddress);
        params.put("hjAddressCode", hjAddressCode);
        params.put("relationshipCode", relationshipCode);

        params.put("hasInfection", hasInfection);
        params.put("infectionTime", infectionTime);
        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getChangePersonUrl(), params));
        new RecipientRequest().send(this, null, 1046, methodParams);
    }

    /**
     * Loads the person's details from the authenticate endpoint under id 1101. Success 2202
     * carries the data payload.
     */
    public void loadDetail(String personCode) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getAuthenticateUrl(), params));
        new RecipientRequest().send(this, null, 1101, methodParams);
    }

    /**
     * Submits name and phone for authentication under id 1100. The phone goes under the key
     * mob_phone here, not mobPhone as in saveRecipient; the key is what the server receives.
     * Success 2200 carries the whole LogicResult.
     */
    public void submitAuthenticate(String personCode, String name, String mobPhone) {
        ContentValues params = new ContentValues();
        params.put("personCode", personCode);
        params.put("name", name);
        params.put("mob_phone", mobPhone);

        HashMap<String, Object> methodParams = new HashMap<String, Object>();
        methodParams.put("url", StringUtils.buildUrl(AppConfig.getSubmitAuthenticateUrl(), params));

        new RecipientRequest().send(this, null, 1100, methodParams);
    }

}

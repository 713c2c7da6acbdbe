/*
 * Sends a child's growth-record requests and turns their replies into handler messages. Each
 * public request method puts its arguments into ContentValues, builds a URL with
 * StringUtils.buildUrl and sends it through a fresh GrowthQueryTask with a fixed request id,
 * passing itself as the listener. The task parses the reply with GrowthParser into a LogicResult
 * and hands it back to onQueryResult, which maps each id to a pair of message codes, success
 * first: 1152→2310/2311, 1153→2312/2313, 1154→2314/2315, 1155→2316/2317, 1156→2318/2319,
 * 1158→2322/2323, 1159→2324/2325, 1160→2326/2327.
 */
package com.veldanix.jmb.logic.growthrecord.logic;

import android.content.ContentValues;

import com.veldanix.jmb.framework.asyncquery.QueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.ApiUrls;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

public class GrowthLogic extends BaseLogic implements QueryListener {
    /**
     * Runs when a GrowthQueryTask finishes. The id the request was sent with arrives as
     * requestType and picks the case below. Depending on the id, the success message carries
     * either the whole LogicResult or only its parsed payload.
     */
    @Override
    public void onQueryResult(int requestType, Response response) {
        // Id 2019100910 is answered before the response is read at all. Its code and result are
        // ignored, and the same number is posted back as an empty message.
        if(requestType == 2019100910) {
            sendEmptyMessage(2019100910);
            return;
        }
        // no return here: the request's failure message is sent as well
        if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            // -100 is posted first. Because the code is then not Succeed, the matching case below
            // ends in its empty failure message, so 1153 without a network yields -100 and then
            // 2313.
            sendEmptyMessage(-100);
        }
        LogicResult mLogicResult = null;
        switch (requestType) {
            // Each case has three outcomes. Succeed with a valid result gives the success code.
            // Succeed with a result whose server code was not "0" gives the failure code with the
            // server's message. Any other response code, or a null result, gives the failure code
            // with no object.
            case 1152:
                // The cast relies on GrowthQueryTask.parseResponse, which returns a LogicResult.
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    sendMessage(2310, mLogicResult);
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2311, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2311);
                }
                break;
            case 1153:
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    sendMessage(2312, mLogicResult);
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2313, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2313);
                }
                break;
            case 1154:
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    // Unlike 1152 and 1153, the success message for this id carries getPayload(),
                    // the AdultModelBaseInfo<HWInfo> parsed from the reply, rather than the
                    // LogicResult.
                    sendMessage(2314, mLogicResult.getPayload());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2315, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2315);
                }
                break;
            case 1155:
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    sendMessage(2316, mLogicResult);
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2317, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2317);
                }
                break;
            case 1156:
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    sendMessage(2318, mLogicResult);
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2319, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2319);
                }
                break;
            case 1158:
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    sendMessage(2322, mLogicResult);
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2323, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2323);
                }
                break;
            case 1159:
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    // As with 1154, 2324 carries only the parsed payload, here an
                    // AdultModelBaseInfo<TagInfo>.
                    sendMessage(2324, mLogicResult.getPayload());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2325, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2325);
                }
                break;
            case 1160:
                mLogicResult = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && mLogicResult.isValid()) {
                    // 2326 also carries the payload, an AdultModelObjectBaseInfo<GrowthInfo>.
                    sendMessage(2326, mLogicResult.getPayload());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && mLogicResult != null && !mLogicResult.isValid()) {
                    sendMessage(2327, mLogicResult.getResponseMessage());
                } else {
                    sendEmptyMessage(2327);
                }
                break;
            // Ids without a case here, such as 1157, post nothing beyond a possible -100.
            default:
                break;
        }
    }

    // 请求成长档案列表
    public void getGrowthList(String child_code, String is_more, String lastRecordId){
        // Each argument becomes a query parameter under the key shown, and StringUtils.buildUrl
        // joins them to the growth list URL.
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("child_code", child_code);
        mContentValues.put("is_more", is_more);
        mContentValues.put("lastRecordId", lastRecordId);

        // No request_type entry is added here, and GrowthQueryTask sets the result title only from
        // that entry.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(ApiUrls.getGrowthListUrl(), mContentValues));
        // The request id passed to send must match the case in GrowthParser.parse and in
        // onQueryResult. Otherwise the reply is neither parsed nor delivered.
        new GrowthQueryTask().send(this, null,
                1152, params);
    }

    // 添加身高体重记录
    public void addHeightWeight(String child_code, String record_time, String weight, String height){
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("child_code", child_code);
        mContentValues.put("record_time", record_time);
        // The weight and height arguments travel as child_weight and child_height, the same names
        // HWInfo uses for them.
        mContentValues.put("child_weight", weight);
        mContentValues.put("child_height", height);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(ApiUrls.getAddHeightWeightUrl(), mContentValues));
        new GrowthQueryTask().send(this, null,
                1153, params);
    }

    // 请求身高体重列表
    public void getHeightWeightList(String child_code, String page, String growthid){
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("child_code", child_code);
        mContentValues.put("page", page);
        // The growthid argument is sent under the key lastGrowthId, next to the page number.
        mContentValues.put("lastGrowthId", growthid);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(ApiUrls.getHeightWeightListUrl(), mContentValues));
        new GrowthQueryTask().send(this, null,
                1154, params);
    }

    // 删除身高体重记录
    public void deleteHeightWeight(String child_code, String growth_id){
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("child_code", child_code);
        mContentValues.put("growth_id", growth_id);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Deletion goes to the height-weight URL with growth_id. The reply is parsed as
        // AdultModelBaseInfo<HWInfo> and reported as 2316 or 2317.
        params.put("url", StringUtils.buildUrl(ApiUrls.getHeightWeightUrl(), mContentValues));
        new GrowthQueryTask().send(this, null,
                1155, params);
    }

    // 请求成长指标列表
    public void getGrowthLevels(String child_code){
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("child_code", child_code);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The reply is parsed as AdultModelObjectBaseInfo<HWInfo> and delivered whole under 2318.
        params.put("url", StringUtils.buildUrl(ApiUrls.getGrowthLevelsUrl(), mContentValues));
        new GrowthQueryTask().send(this, null,
                1156, params);
    }

    // 删除成长记录
    public void deleteGrowthRecord(String child_code, String growth_record_id){
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("child_code", child_code);
        mContentValues.put("growth_record_id", growth_record_id);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Deletes by growth_record_id. The reply is parsed as AdultModelObjectBaseInfo<GrowthInfo>
        // and reported as 2322 or 2323.
        params.put("url", StringUtils.buildUrl(ApiUrls.getGrowthRecordUrl(), mContentValues));
        new GrowthQueryTask().send(this, null,
                1158, params);
    }

    // 成长记录标记标签列表
    public void getTagList(String child_code){
        ContentValues mContentValues = new ContentValues();
        // The ContentValues stays empty, so the tag list URL is built with no query parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(ApiUrls.getTagListUrl(), mContentValues));
        new GrowthQueryTask().send(this, null,
                1159, params);
    }

    // 成长总览
    public void getGrowthOverview(String child_code){
        ContentValues mContentValues = new ContentValues();
        // As in getTagList, no parameters are added before the overview URL is built.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(ApiUrls.getGrowthOverviewUrl(), mContentValues));
        new GrowthQueryTask().send(this, null,
                1160, params);
    }

}

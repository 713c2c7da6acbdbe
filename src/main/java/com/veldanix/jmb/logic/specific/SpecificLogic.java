/*
 * Builds and sends the requests for the vaccine list, vaccine detail, station search, station
 * list, notice saving and booking, then handles their replies in onResult. Each request method
 * puts its arguments into a ContentValues, places it with an endpoint from AppConfig in a request
 * map, and calls send with this object as the listener and a task id from R.id. onResult receives
 * that task id back and hands the response to dispatchResponse with the matching success and
 * failure ids.
 */
package com.veldanix.jmb.logic.specific;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.logic.specific.model.CommonOptionInfo;
import com.veldanix.jmb.logic.specific.model.SaveErBactYyInfo;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineIntroduceInfo;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineListInfo;
import com.veldanix.jmb.logic.specific.model.StationInfo;
import com.veldanix.jmb.logic.specific.model.StationSearchInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

/**
 * Issues the second-class vaccine and station requests and routes each result, keyed by its R.id
 * task id, to a success or failure message through dispatchResponse.
 */
public class SpecificLogic extends BaseLogic implements AsyncQueryListener {

    /**
     * 获取二类苗列表
     *
     * @param personCode  人员编号
     * @param bactId      生物制品Id
     * @param vaccineCode 生物制品编号
     */
    public void getSpecificVaccineList(String personCode, String bactId, String vaccineCode) {
        // personCode is always sent, but the two filters are added only when TextUtils.isEmpty is
        // false, so a null or empty bactId or vaccineCode leaves its key out instead of sending an
        // empty value.
        ContentValues param = new ContentValues();
        param.put("personCode", personCode);
        if (!TextUtils.isEmpty(bactId))
            param.put("bactId", bactId);
        if (!TextUtils.isEmpty(vaccineCode))
            param.put("vaccineCode", vaccineCode);

        HashMap<String, Object> requestParams = new HashMap<>();
        // The form values go under params_contentvalues and the endpoint under url; saveErBactYy
        // is the one method here that sets only url.
        requestParams.put("params_contentvalues", param);
        requestParams.put("url", AppConfig.getSpecialBactUrl());

        // The empty braces create an anonymous subclass, which keeps the full generic reply type
        // in its class signature at runtime; the task id passed here is the value onResult
        // switches on.
        new JsonResponseParser<AdultModelObjectBaseInfo<SpecificVaccineListInfo>>() {
        }.send(this, null, R.id.get_specific_vaccine_list_action, requestParams);
    }

    /**
     * 获取疫苗介绍
     *
     * @param personCode 人员编号
     * @param vaccineId  疫苗品规
     */
    public void getSpecificVaccineDetail(String personCode, String vaccineId) {
        // There are no emptiness checks here, so null arguments are stored as null entries;
        // vaccineId is sent under the productNo key.
        ContentValues param = new ContentValues();
        param.put("personCode", personCode);
        param.put("productNo", vaccineId);

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("params_contentvalues", param);
        requestParams.put("url", AppConfig.getSpecialBactDescUrl());

        new JsonResponseParser<AdultModelObjectBaseInfo<SpecificVaccineIntroduceInfo>>() {
        }.send(this, null, R.id.get_specific_vaccine_detail_action, requestParams);
    }

    /**
     * 获取站点列表
     *
     * @param personCode 人员编号
     * @param cityCode   城市编码
     * @param productNo  疫苗品规
     */
    public void getStationSearch(String personCode, String cityCode, String productNo) {
        ContentValues param = new ContentValues();
        param.put("personCode", personCode);
        param.put("cityCode", cityCode);
        param.put("productNo", productNo);

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("params_contentvalues", param);
        requestParams.put("url", AppConfig.getBespeakStationSearchUrl());

        new JsonResponseParser<AdultModelObjectBaseInfo<StationSearchInfo>>() {
        }.send(this, null, R.id.getStationSearch_action, requestParams);
    }

    /**
     * 根据城市、疫苗、站点名称,获取站点信息
     * @param personCode 人员编码
     * @param productNo  疫苗品规
     * @param addressInfo 地址信息
     * @param type 当前搜索的类型
     * @param areaCode 当前地区的区域代码
     * @param factoryNo 厂商
     * @param bespeakId 订单id
     * @param searchName 搜索名称
     */
    public void getStationList(String personCode, String productNo, String addressInfo, String type, String areaCode, String factoryNo,
                  String bespeakId, String searchName) {
        // All eight Strings are put unconditionally, nulls included; because every parameter has
        // the same type, a swapped pair at a call site still compiles.
        ContentValues param = new ContentValues();
        param.put("personCode", personCode);
        param.put("productNo", productNo);
        param.put("addressInfo", addressInfo);
        param.put("type", type);
        param.put("areaCode", areaCode);
        param.put("factoryNo", factoryNo);
        param.put("bespeakId", bespeakId);
        param.put("searchName", searchName);


        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("params_contentvalues", param);
        requestParams.put("url", AppConfig.getBespeakStationListUrl());

        // This reply is typed as AdultModelBaseInfo, not the AdultModelObjectBaseInfo wrapper the
        // other requests use.
        new JsonResponseParser<AdultModelBaseInfo<StationInfo>>() {
        }.send(this, null, R.id.get_station_list_action, requestParams);
    }

    /**
     * 保存疫苗通知
     * @param personCode 人员编号
     * @param productNo  疫苗品规
     * @param stationCode 站点编码
     */
    public void saveBactNotice(String personCode, String productNo, String stationCode) {
        ContentValues param = new ContentValues();
        param.put("personCode", personCode);
        param.put("productNo", productNo);
        param.put("stationCode", stationCode);

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("params_contentvalues", param);
        requestParams.put("url", AppConfig.getSaveBactNoticeUrl());

        new JsonResponseParser<AdultModelObjectBaseInfo<CommonOptionInfo>>() {
        }.send(this, null, R.id.save_bact_notice_action, requestParams);
    }

    /**
     * 二类苗预约
     *
     * @param personCode  人员编号
     * @param productNo   生物制品品规
     * @param vaccineCode 生物制品编号
     * @param stationCode 站点编码
     * @param mobPhone    手机号
     */
    public void saveErBactYy(String personCode, String productNo, String vaccineCode, String stationCode, String mobPhone) {
        ContentValues param = new ContentValues();
        param.put("personCode", personCode);
        param.put("productNo", productNo);
        param.put("vaccineCode", vaccineCode);
        param.put("stationCode", stationCode);
        param.put("mobPhone", mobPhone);

        // No params_contentvalues entry is made; the five values reach the server only through the
        // query that buildUrl appends.
        HashMap<String, Object> requestParams = new HashMap<>();
        // 参数拼接到地址上
        requestParams.put("url", StringUtils.buildUrl(AppConfig.getSaveErBactYyUrl(), param));

        new JsonResponseParser<AdultModelObjectBaseInfo<SaveErBactYyInfo>>() {
        }.send(this, null, R.id.save_er_bactyy_action, requestParams);
    }



    @Override
    public void onResult(int taskId, Response response) {
        // This task id is re-sent as a message with the same number and returns before the
        // response is read.
        if (taskId == 2019100910) {
            sendMessage(2019100910);
            return;
        }
        // For every other task the response code is read, so response must not be null; a
        // NetworkUnavailable result sends -100 and then still falls into the switch, so the task's
        // own dispatch also runs.
        if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            sendMessage(-100);
        }
        // An id matching none of the six request ids is ignored by the default branch.
        switch (taskId) {
            case R.id.get_specific_vaccine_list_action:
                dispatchResponse(response, R.id.get_specific_vaccine_list_action_success, R.id.get_specific_vaccine_list_action_failure);
                break;
            case R.id.get_specific_vaccine_detail_action:
                dispatchResponse(response, R.id.get_specific_vaccine_detail_action_success, R.id.get_specific_vaccine_detail_action_failure);
                break;
            // 保存疫苗通知
            case R.id.save_bact_notice_action:
                dispatchResponse(response, R.id.save_bact_notice_action_success, R.id.save_bact_notice_action_failure);
                break;
            case R.id.save_er_bactyy_action:
                dispatchResponse(response, R.id.save_er_bactyy_action_success, R.id.save_er_bactyy_action_failure);
                break;
            case R.id.getStationSearch_action:
                dispatchResponse(response, R.id.getStationSearch_action_success, R.id.getStationSearch_action_failure);
                break;
            case R.id.get_station_list_action:
                dispatchResponse(response, R.id.get_station_list_action_success, R.id.get_station_list_action_failure);
                break;
            default:
                break;
        }
    }
}

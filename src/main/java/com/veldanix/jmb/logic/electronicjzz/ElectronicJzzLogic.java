/*
 * Sends person-keyed requests to AppConfig endpoints and reports each reply as one of a pair of
 * message codes. Every query method puts its arguments into ContentValues, stores them with the
 * endpoint url in a params map, and sends an anonymous JsonResponseParser subclass typed with the
 * expected reply model under a fixed task id, passing itself as the listener. onResponse receives
 * the result, posts -100 when the network is unavailable, and hands the response with that task's
 * success and failure codes to dispatchResponse. Adding a query means choosing a new task id and
 * adding the matching case in onResponse.
 */
package com.veldanix.jmb.logic.electronicjzz;

import android.content.ContentValues;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzInfo;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzJzInfo;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzMessageInfo;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzPersonInfo;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzShowCodeInfo;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzVaccineInfo;
import com.veldanix.jmb.logic.electronicjzz.model.RxrtInfo;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.utils.AppConfig;

import java.util.HashMap;

/***
 * 
 *         电子接种证逻辑类
 * 
 */
public class ElectronicJzzLogic extends BaseLogic implements AsyncQueryListener {

    /**
     * Task 2019100910 returns before the network check and the dispatch switch, so it always posts
     * only its own code.
     */
    @Override
    public void onResponse(int taskId, Response response) {
        switch (taskId) {
            case 2019100910:
                sendMessage(2019100910);
                return;
            default:
                break;
        }

        // There is no return after this message, so a request that failed for lack of network
        // still reaches dispatchResponse below with a non-success code.
        if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            // 网络不可用
            sendMessage(-100);
        }

        // Codes follow a single pattern: the success code is 2600 + 2 × (taskId − 1217) and the
        // failure code is one higher; for example, task 1223 gives 2600 + 12 = 2612 and 2613. Ids
        // outside 1217–1226 post nothing here.
        switch (taskId) {
            case 1217:
                dispatchResponse(response, 2600,
                        2601);
                break;
            case 1218:
                dispatchResponse(response, 2602,
                        2603);
                break;
            case 1219:
                dispatchResponse(response,
                        2604,
                        2605);
                break;
            case 1220:
                dispatchResponse(response, 2606,
                        2607);
                break;
            case 1221:
                dispatchResponse(response, 2608,
                        2609);
                break;
            case 1222:
                dispatchResponse(response, 2610,
                        2611);
                break;
            case 1223:
                dispatchResponse(response, 2612,
                        2613);
                break;
            case 1224:
                dispatchResponse(response, 2614,
                        2615);
                break;
            case 1225:
                dispatchResponse(response, 2616,
                        2617);
                break;
            case 1226:
                dispatchResponse(response, 2618,
                        2619);
                break;
        }
    }

    /**
     * 查询电子接种证信息
     */
    public void queryElectronicJzzInfo(String personCode, String cityCode) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);
        query.put("city_code", cityCode);

        // Arguments travel as ContentValues under params_contentvalues, beside a bare url, whereas
        // CollectionLogic passes its values to StringUtils.buildUrl and sends only the resulting
        // url.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getJzzInfoUrl());

        // The empty braces create an anonymous subclass, whose generic superclass keeps the reply
        // type argument at runtime; a plain new JsonResponseParser<...>() would have it erased.
        JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzInfo>> asyncQueryTask = new JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzInfo>>() {
        };
        asyncQueryTask.send(this, null, 1217, params);
    }

    /**
     * 查询接种证信息
     *
     * @param personCode
     * @param type
     */
    public void queryJzzMessage(String personCode, String type) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);
        query.put("type", type);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getVaccineCertMessageListUrl());

        // This query, like 1223 and 1224, uses AdultModelBaseInfo as the wrapper instead of the
        // AdultModelObjectBaseInfo used by the other single-object queries.
        JsonResponseParser<AdultModelBaseInfo<ElectronicJzzMessageInfo>> asyncQueryTask = new JsonResponseParser<AdultModelBaseInfo<ElectronicJzzMessageInfo>>() {
        };
        asyncQueryTask.send(this, null, 1218, params);
    }

    /**
     * 修改接种证状态
     *
     * @param personCode
     * @param ids
     * @param type
     */
    public void queryJzzRecord(String personCode, String ids, String type, String requestType) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);
        // ids is one string whatever number of ids it holds; any joining is left to the caller.
        query.put("ids", ids);
        query.put("type", type);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getUpdateMessageStatusUrl());
        // This is the only method that adds request_type, and its value comes straight from the
        // caller; no other query puts anything under that key.
        params.put("request_type", requestType);

        // No payload type argument is given, so the raw AdultModelObjectBaseInfo is the only type
        // recorded for this reply.
        JsonResponseParser<AdultModelObjectBaseInfo> asyncQueryTask = new JsonResponseParser<AdultModelObjectBaseInfo>() {
        };
        asyncQueryTask.send(this, null,
                1219, params);
    }

    /**
     * 获取扫描码
     *
     * @param personCode
     */
    public void queryShowCode(String personCode) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getShowCodeUrl());

        // This query and queryShowCodeDetail expect the same model but differ in endpoint and task
        // id, 1220 versus 1221, so receivers tell them apart by the codes 2606/2607 and 2608/2609.
        JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzShowCodeInfo>> asyncQueryTask = new JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzShowCodeInfo>>() {
        };
        asyncQueryTask.send(this, null, 1220, params);
    }

    /**
     * 获取扫描码
     *
     * @param personCode
     */
    public void queryShowCodeDetail(String personCode) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getUpdateQrCodeUrl());

        JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzShowCodeInfo>> asyncQueryTask = new JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzShowCodeInfo>>() {
        };
        // Task 1221 maps to 2608 on success and 2609 on failure.
        asyncQueryTask.send(this, null, 1221, params);
    }

    /**
     * 获取个人信息
     *
     * @param personCode
     */
    public void queryPersonInfo(String personCode) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getPersonInfoUrl());

        JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzPersonInfo>> asyncQueryTask = new JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzPersonInfo>>() {
        };
        // Task 1222 maps to 2610 and 2611.
        asyncQueryTask.send(this, null, 1222,
                params);
    }

    /**
     * 查询接种记录
     *
     * @param personCode
     */
    public void queryJzzInfo(String personCode) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        // Both this query (1223) and queryJzzList (1224) expect lists of ElectronicJzzJzInfo; only
        // the endpoint and task id differ, giving codes 2612/2613 versus 2614/2615.
        params.put("url", AppConfig.getJzjlCountListUrl());

        JsonResponseParser<AdultModelBaseInfo<ElectronicJzzJzInfo>> asyncQueryTask = new JsonResponseParser<AdultModelBaseInfo<ElectronicJzzJzInfo>>() {
        };
        asyncQueryTask.send(this, null, 1223,
                params);
    }

    /**
     * 接种列表
     *
     * @param personCode
     */
    public void queryJzzList(String personCode) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getJzjlDateListUrl());

        JsonResponseParser<AdultModelBaseInfo<ElectronicJzzJzInfo>> asyncQueryTask = new JsonResponseParser<AdultModelBaseInfo<ElectronicJzzJzInfo>>() {
        };
        asyncQueryTask.send(this, null, 1224,
                params);
    }

    /**
     * 获取接种异常反应
     *
     * @param personCode
     */
    public void queryRxrt(String personCode) {
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getRxrtInfoUrl());

        JsonResponseParser<AdultModelObjectBaseInfo<RxrtInfo>> asyncQueryTask = new JsonResponseParser<AdultModelObjectBaseInfo<RxrtInfo>>() {
        };
        // Task 1225 maps to 2616 and 2617.
        asyncQueryTask.send(this, null, 1225, params);
    }

    /**
     * 查询详情
     *
     * @param personCode
     */
    public void queryVaccine(String personCode, String bactId, String type) {
        // personCode, bactId and type are all sent as the caller gives them; none of them is
        // checked for null or empty here.
        ContentValues query = new ContentValues();
        query.put("personCode", personCode);
        query.put("bactId", bactId);
        query.put("type", type);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", query);
        params.put("url", AppConfig.getVaccineCertJzjlDetailUrl());

        JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzVaccineInfo>> asyncQueryTask = new JsonResponseParser<AdultModelObjectBaseInfo<ElectronicJzzVaccineInfo>>() {
        };
        // Task 1226 is the last case in onResponse and maps to 2618 and 2619, so the next new task
        // id would follow the same pattern with 2620 and 2621 once its case is added.
        asyncQueryTask.send(this, null, 1226,
                params);
    }

}

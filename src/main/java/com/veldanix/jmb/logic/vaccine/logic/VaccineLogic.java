/*
 * Turns screen requests about vaccines into asynchronous queries and turns their answers into
 * numbered events. Each request method packs its arguments into ContentValues and puts either a
 * built query URL, or the values under "params_contentvalues", into a params map. It then sends
 * the map under a fixed task id through a VaccineQueryTask or an anonymous JsonResponseParser
 * subclass; many further methods only forward to these. The answer returns to onResponse with that
 * id, which picks a success or failure event and dispatches it to listeners. The class keeps no
 * fields; the logged-in user and the is_ymzd preference are read at request time.
 */
package com.veldanix.jmb.logic.vaccine.logic;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.logic.vaccine.model.InformInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.ElmBactNewInfo;
import com.veldanix.jmb.logic.vaccine.model.ElmBactInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;

/**
 * 疫苗相关业务逻辑，包括疫苗、预防接种、接种记录等。
 */
public class VaccineLogic extends BaseLogic implements AsyncQueryListener {

    /**
     * 获取疫苗提醒地址
     * @param personCode 人员编号
     */
    public void loadRemindUrl(String personCode) {
        // The person code goes into the query string through buildUrl. The reply is parsed by
        // parseVaccineMessage in VaccineQueryTask and comes back under the R.id success or failure
        // event, where success carries only the parsed data.
        ContentValues cv = new ContentValues();
        cv.put("personCode", personCode);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(AppConfig.getRemindMsgUrl(), cv));
        VaccineQueryTask task = new VaccineQueryTask();
        task.send(this, null, R.id.getVaccineRemindUrl_action, params);
    }

    /**
     * 按疫苗类别加载孩子的接种记录
     * @param childCode 孩子编号
     * @param vaccineClass 疫苗类别
     */
    public void loadChildVaccines(String childCode, String vaccineClass) {
        // vaccineClass is both sent to the server and stored as request_type. For task 1012,
        // VaccineQueryTask copies request_type onto the LogicResult, so the 2024/2025 listener can
        // tell which class a reply belongs to.
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        cv.put("vaccine_class", vaccineClass);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(AppConfig.CHILD_VACCINE_HISTORY_URL, cv));
        params.put("request_type", vaccineClass);
        VaccineQueryTask task = new VaccineQueryTask();
        task.send(this, null, 1012, params);
    }

    /**
     * 加载孩子已接种的疫苗信息
     * @param childCode 孩子编号
     */
    public void loadChildVaccinesForUser(String childCode) {
        // This shares task 1012 and its 2024/2025 events with loadChildVaccines but sets no
        // request_type, so the result's request type stays unset. The user name is read from the
        // current user info.
        ContentValues cv = new ContentValues();
        cv.put("user_name", AppDroid.getInstance().getUserInfo().getName());
        cv.put("child_code", childCode);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", StringUtils.buildUrl(AppConfig.CHILD_VACCINE_HISTORY_URL, cv));
        VaccineQueryTask task = new VaccineQueryTask();
        task.send(this, null, 1012, params);
    }

    /**
     * Requests the vaccine description for a child on task 1016, answered as 2032 with the parsed
     * data or 2033 otherwise. When the is_ymzd preference is anything but "1", including absent,
     * nothing is sent and no event follows, because the literal's equals returns false for null.
     */
    public void updateVaccineStatus(String vaccineCode, Object requestType, String child_code, String from) {
    	//仅当 is_ymzd 为 1 时才请求接口
    	if("1".equals(SharedPrefsDbUtil.getInstance()
		.getString(
				"is_ymzd", null))){
			ContentValues cv = new ContentValues();
	        cv.put("vaccine_code", vaccineCode);
	        cv.put("child_code", child_code);
	        cv.put("from", from);
	        // Only a logged-in user gets user_name added, so a guest's request simply lacks that
	        // key.
	        if (AppDroid.getInstance().isLoggedIn()) { // 当前处于已登录状态
	            cv.put("user_name", AppDroid.getInstance().getUserInfo().getName());
	        }
	        // update_time is always this fixed epoch date, never the time of the call.
	        cv.put("update_time", "1970-01-01");
	        HashMap<String, Object> params = new HashMap<String, Object>();
	        params.put("url", StringUtils.buildUrl(AppConfig.VACCINE_DESC_INFO_URL, cv));
	        VaccineQueryTask task = new VaccineQueryTask();
	        task.send(this, null, 1016, params);
    	}
    }

    /**
     * 该方法与方法# {@link VaccineLogic#submitVaccineBooking}作用一样
     */
    public void bookVaccine(String personCode,String buttonType,String stationCode,String vaccineCode){
        // The three extra fields are passed as null and still put into the ContentValues as null
        // entries. This differs from the values() helper, which drops null values.
        submitVaccineBooking(personCode, buttonType, stationCode, vaccineCode, null, null, null);
    }

    /**
     * 提交疫苗预约请求。
     * 
     * @param personCode 人员编号
     * @param buttonType 操作类型
     * @param stationCode 预约门诊编号
     * @param vaccineCode 疫苗编号
     * @param productNo 产品编号
     * @param addressInfo 地址信息
     * @param oldBespeakId 原预约id
     */
    public void submitVaccineBooking(String personCode,String buttonType,String stationCode,String vaccineCode,
                                     String productNo, String addressInfo, String oldBespeakId){
        ContentValues cv = new ContentValues();
        cv.put("personCode", personCode);
        cv.put("buttonType", buttonType);
        cv.put("stationCode", stationCode);
        cv.put("vaccineCode", vaccineCode);
        cv.put("productNo", productNo);
        cv.put("addressInfo", addressInfo);
        cv.put("oldBespeakId", oldBespeakId);

        // The values travel under params_contentvalues rather than in the URL, and buttonType is
        // also kept as request_type. The reply on task 1049 reaches listeners as 2096 or 2097.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("request_type", buttonType);
        params.put("params_contentvalues", cv);
        params.put("url", AppConfig.CHECK_CAN_ORDER_URL);

        // The empty anonymous body creates a subclass, so the type argument
        // AdultModelObjectBaseInfo<CheckOrderInfo> stays readable at runtime from its generic
        // superclass. Every JsonResponseParser call in this class uses the same idiom.
        new JsonResponseParser<AdultModelObjectBaseInfo<CheckOrderInfo>>() {

        }.send(this, null, 1049, params);
    }

    public void signVaccineNotice(String personCode,String stationCode,String vaccineCode,String noticeId,String signFlag){
        // All five arguments go under params_contentvalues, none in the URL. Task 1054 is parsed
        // by VaccineQueryTask's status-only parser, and the reply arrives as 2100 or 2101.
        ContentValues cv = new ContentValues();
        cv.put("personCode", personCode);
        cv.put("stationCode", stationCode);
        cv.put("vaccineCode", vaccineCode);
        cv.put("noticeId", noticeId);
        cv.put("signFlag", signFlag);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", cv);
        params.put("url", AppConfig.getApproveRemindUrl());

        VaccineQueryTask task = new VaccineQueryTask();
        task.send(this, null, 1054, params);

    }

    /**
     *	加载疫苗告知详情
     */
    public void loadVaccineInform(String personCode,String stationCode,String vaccineCode,String productNo){
        // The reply on task 1148 is parsed into AdultModelBaseInfo<InformInfo> and delivered as
        // 2298 or 2299.
        ContentValues cv = new ContentValues();
        cv.put("personCode", personCode);
        cv.put("stationCode", stationCode);
        cv.put("vaccineCode", vaccineCode);
        cv.put("productNo", productNo);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params_contentvalues", cv);
        params.put("url", AppConfig.getRemindAllUrl());
 
        new  JsonResponseParser<AdultModelBaseInfo<InformInfo>>(){}.send(this, null, 1148, params);

    }

    /**
     * 获取疫苗说明列表内容
     */
    public void loadVaccineTips(String childCode, String requestType){
        // Both codes must be non-empty, or no request goes out and no event follows. requestType
        // is never sent to the server; it is only joined with the child code, so "2" and "C01"
        // give request_type "2,C01", which task 1212 copies onto the result for the 2588 listener.
        if(!TextUtils.isEmpty(childCode) && !TextUtils.isEmpty(requestType)){
            ContentValues cv = new ContentValues();
            cv.put("child_code", childCode);
            HashMap<String, Object> params = new HashMap<>();
            params.put("url", StringUtils.buildUrl(AppConfig.CHILD_JZ_JL_LIST_URL, cv));
            params.put("request_type", requestType + "," + childCode);
            VaccineQueryTask task = new VaccineQueryTask();
            task.send(this, null, 1212, params);
        }
    }

    //////////////////////////////////////////////////////////////////////
    ////////////// 任务执行结果处理
    @Override
    public void onResponse(int taskId, Response response) {
    	
        // This id is answered with its event alone, before any network or result check, and the
        // response is not read.
        if(taskId == 2019100910){

            dispatchEvent(2019100910);

        }else {

            // A lost network raises -100 first, but there is no return, so the switch below still
            // handles the same response under its task id.
            if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
                dispatchEvent(-100);
            }

            switch(taskId){
            // Appointment and category-two vaccine requests: the success message carries the
            // parsed data (or the whole result where the screen reads its message), the failure
            // message the server's text.
            case 1026:
                dispatchResult(response, 2026, 2027);
                break;
            // 疫苗代办事项（提醒消息）列表
            case 1022:
                dispatchResponse(response, 2022, 2023);
                break;
            case 1034:
                dispatchResponse(response, 2034, 2035);
                break;
            // Sign-state updates from updateSignState and submitSignStatus use this id; their
            // replies raise no event.
            case 1031:
                break;
            case 1282:
                dispatchResponse(response, 2282, 2283);
                break;
            // 二类疫苗常见问答
            case 1284:
                dispatchResponse(response, 2284, 2285);
                break;
            // 1286, 1288 and 1290 answer submitElmOrder, requestElmOrderList and
            // requestElmOrderDetail in turn. For these ids the success event is the task id plus
            // 1000 and the failure event is one above that, so 1286 gives 2286 and 2287.
            case 1286:
                dispatchResponse(response, 2286, 2287);
                break;
            case 1288:
                dispatchResponse(response, 2288, 2289);
                break;
            case 1290:
                dispatchResponse(response, 2290, 2291);
                break;
            // The two cancel requests, by order id and by vaccine, both go through dispatchResult,
            // like 1026.
            case 1292:
                dispatchResult(response, 2292, 2293);
                break;
            case 1294:
                dispatchResult(response, 2294, 2295);
                break;
            // This id answers requestElmVaccineList.
            case 1328:
                dispatchResponse(response, 2328, 2329);
                break;
            case 1518: {
                // The instanceof test gives null instead of a ClassCastException when the result
                // is not a LogicResult.
                LogicResult ageResult = response.getResult() instanceof LogicResult ? (LogicResult) response.getResult() : null;
                // Only a succeeded response with a successful result is repackaged: code, message
                // and data are copied into a new AdultModelObjectBaseInfo, so the 2518 listener
                // receives the whole envelope. Any other outcome sends 2519 with the result's
                // message, or null when there is no result.
                if (response.getCode() == Response.ResponseCode.Succeed && ageResult != null && ageResult.isSuccess()) {
                    AdultModelObjectBaseInfo<Object> wrapper = new AdultModelObjectBaseInfo<>();
                    wrapper.setCode(ageResult.getCode());
                    wrapper.setMessage(ageResult.getMessage());
                    wrapper.setData(ageResult.getData());
                    sendMessage(2518, wrapper);
                } else {
                    sendMessage(2519, ageResult == null ? null : ageResult.getMessage());
                }
                break;
            }
            case 1016:
                // The cast relies on VaccineQueryTask, whose 1016 case returns a LogicResult. A
                // response with no result at all goes to the bare 2033.
                LogicResult result = (LogicResult) response.getResult();
                // There are three outcomes. If the transport succeeds and the server reports
                // success, 2032 carries the data. If the transport succeeds but the server reports
                // failure, 2033 carries its error text. Anything else, such as a network error,
                // sends 2033 with no argument.
                if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && result.isSuccess()) {
                    dispatchEvent(2032, result.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null && !result.isSuccess()) {
                    dispatchEvent(2033, result.getErrorMessage());
                } else {
                    dispatchEvent(2033);
                }
                break;
            case 1012:
                LogicResult result1 = (LogicResult) response.getResult();
                // Unlike 1016, both events carry the whole LogicResult, so listeners can read its
                // request type (the vaccine class set by loadChildVaccines) and its message
                // themselves.
                if (response.getResponseCode() == Response.ResponseCode.Succeed && result1 != null && result1.isSuccess() ) {
            		dispatchEvent(2024, result1);
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && result1 != null && !result1.isSuccess() ) { // 服务调用失败
                	dispatchEvent(2025, result1);
                } else {
                    dispatchEvent(2025);
                }
                break;
            case 1058:
                // The result comes from VaccineQueryTask's status-only parser. Success sends 2108
                // with the data; a server failure sends 2109 with the error text.
                LogicResult result2 = (LogicResult) response.getResult();
                if(response.getResponseCode() == Response.ResponseCode.Succeed && result2 != null && result2.isSuccess()) {
                    dispatchEvent(2108, result2.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && result2 != null && !result2.isSuccess()){
                    dispatchEvent(2109, result2.getErrorMessage());
                } else{
                    dispatchEvent(2109);
                }
                break;
            case 1042:
                // This result is parsed by parseVaccineList. Success passes the whole result with
                // 2082, while a server failure passes only the error text with 2083.
                LogicResult result3 = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && result3 != null && result3.isSuccess()) {
                    dispatchEvent(2082, result3);
                }else if(response.getResponseCode() == Response.ResponseCode.Succeed && result3 != null && !result3.isSuccess()){
                    dispatchEvent(2083, result3.getErrorMessage());
                }else{
                    dispatchEvent(2083);
                }
                break;
            // Both submitVaccineBooking and checkOrder send this id, so a reply from either is
            // delivered the same way as 2096 or 2097.
            case 1049:
                dispatchResponse(response, 2096, 2097);
                break;
            case 1054:
                dispatchResponse(response, 2100, 2101);
                break;
            case 1148:
                dispatchResponse(response, 2298, 2299);
                break;
            case 1212:
                // The whole result goes with 2588 and carries the "type,childCode" request type
                // that loadVaccineTips set.
                LogicResult result5 = (LogicResult) response.getResult();
                // A Succeed response whose parse returned null falls through to the bare 2589 event.
                if (response.getResponseCode() == Response.ResponseCode.Succeed && result5 != null && result5.isSuccess()) {
                    dispatchEvent(2588, result5);
                }else if (response.getResponseCode() == Response.ResponseCode.Succeed && result5 != null && !result5.isSuccess()) {
                    dispatchEvent(2589, result5.getErrorMessage());
                }else {
                    dispatchEvent(2589);
                }
                break;

                // Resource ids from R serve as task and event ids here, beside the numeric
                // literals. The request from loadRemindUrl lands in this case.
                case R.id.getVaccineRemindUrl_action:
                    LogicResult r = (LogicResult) response.getResult();
                    if (response.getResponseCode() == Response.ResponseCode.Succeed && r != null && r.isSuccess()) {
                        dispatchEvent(R.id.getVaccineRemindUrl_action_success, r.getData());
                    } else if (response.getResponseCode() == Response.ResponseCode.Succeed && r != null && !r.isSuccess()) {
                        dispatchEvent(R.id.getVaccineRemindUrl_action_failure, r.getErrorMessage());
                    } else{
                        // A transport failure for the remind URL dispatches the failure event with
                        // no data.
                        dispatchEvent(R.id.getVaccineRemindUrl_action_failure);
                    }

                    break;
            }
        }
    }

    /**
     * Builds ContentValues from alternating key and value arguments, skipping any pair whose value
     * is null. For example, ("a", "1", "b", null, "c") gives only a=1.
     */
    private ContentValues values(String... keyValues) {
        ContentValues cv = new ContentValues();
        // The condition i + 1 < length stops before a lone trailing key, so an odd argument count
        // never reads past the array.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                cv.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return cv;
    }

    /**
     * 孩子待接种（下次接种）的疫苗，按接种日期分组
     */
    public void loadNextVaccines(String childCode) {
        // This is answered on 1026 through dispatchResult as 2026 or 2027. A null childCode is
        // dropped by values(), so the request then carries no child_code at all.
        new JsonResponseParser<AdultModelBaseInfo<List<NextVaccineInfo>>>() {
        }.send(this, null, 1026, queryParams(AppConfig.getNextVaccineGroupsUrl(), values("child_code", childCode), null));
    }

    /**
     * 疫苗简介，答复为 2032/2033
     */
    public void loadVaccineDetail(String vaccineCode, String childCode) {
        // This shares task 1016 and its events with updateVaccineStatus but skips the is_ymzd
        // check and sends no user name or update_time.
        new VaccineQueryTask().send(this, null, 1016,
                queryParams(AppConfig.getVaccineDescUrl(), values("vaccine_code", vaccineCode, "child_code", childCode), null));
    }

    /**
     * 已接种疫苗的简介，与疫苗简介同一答复
     */
    public void loadHistoryVaccineDetail(String vaccineCode, Object listener, String childCode, String type) {
        loadVaccineDetail(vaccineCode, childCode);
    }

    /**
     * 疫苗告知信息（知情同意书中的疫苗说明），答复为 2034/2035
     */
    public void getVaccineDetail(String vaccineCode, String childCode) {
        // Task 1034 is parsed here into AdultModelObjectBaseInfo<VaccineInfo>. requestVaccineInfo
        // reuses the id, so both requests answer on the same 2034/2035 events.
        new JsonResponseParser<AdultModelObjectBaseInfo<VaccineInfo>>() {
        }.send(this, null, 1034, queryParams(AppConfig.getVaccineNoticeInfoUrl(), values("vaccine_code", vaccineCode, "child_code", childCode), null));
    }

    public void queryVaccineInfo(String vaccineCode, String childCode) {
        getVaccineDetail(vaccineCode, childCode);
    }

    /**
     * 记录知情同意书的签署状态（"0" 待签、"1" 已签、"2" 未选择），不等待答复
     */
    public void updateSignState(String vaccineCode, String state) {
        // This is sent on task 1031, whose reply onResponse ignores, so callers get neither a
        // confirmation nor an error event.
        new JsonResponseParser<AdultModelObjectBaseInfo<Object>>() {
        }.send(this, null, 1031, queryParams(AppConfig.getUpdateSignStateUrl(), values("vaccine_code", vaccineCode, "sign_state", state), null));
    }

    public void updateSignStatus(String vaccineCode, String state) {
        updateSignState(vaccineCode, state);
    }

    /**
     * 检查能否预约所选疫苗，答复与 bookVaccine 相同（2096/2097）
     */
    public void checkOrder(String childCode, String vaccineCodes, String buttonType) {
        // This uses the same URL and task id as submitVaccineBooking but with snake_case keys
        // (child_code, vaccine_code, button_type). vaccineCodes is sent as one string exactly as
        // given, and null values are left out by values().
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("request_type", buttonType);
        params.put("params_contentvalues", values("child_code", childCode, "vaccine_code", vaccineCodes, "button_type", buttonType));
        params.put("url", AppConfig.CHECK_CAN_ORDER_URL);
        new JsonResponseParser<AdultModelObjectBaseInfo<CheckOrderInfo>>() {
        }.send(this, null, 1049, params);
    }

    /**
     * 二类疫苗：可预订的疫苗列表
     */
    public void requestElmVaccineList(String childCode) {
        // The reply on task 1328 is parsed into AdultModelObjectBaseInfo<ElmBactInfo> and arrives
        // as 2328 or 2329.
        new JsonResponseParser<AdultModelObjectBaseInfo<ElmBactInfo>>() {
        }.send(this, null, 1328, queryParams(AppConfig.getElmVaccineListUrl(), values("child_code", childCode), null));
    }

    /**
     * 二类疫苗：某疫苗的介绍及预订状态
     */
    public void getElmVaccineDetail(String childCode, String vaccineCode) {
        // The reply on task 1282 arrives as 2282 or 2283.
        new JsonResponseParser<AdultModelObjectBaseInfo<ElmVaccineInfo>>() {
        }.send(this, null, 1282, queryParams(AppConfig.getElmVaccineDetailUrl(), values("child_code", childCode, "vaccine_code", vaccineCode), null));
    }

    /**
     * 二类疫苗：某疫苗的常见问答，按页查询；答复为 2284（ElmVaccineInfo 列表，仅问与答）/2285
     */
    public void loadFqaList(String vaccineCode, String pageIndex) {
        // pageIndex is passed through unchanged as page_index, so paging arithmetic is left to the
        // caller.
        new JsonResponseParser<AdultModelBaseInfo<ElmVaccineInfo>>() {
        }.send(this, null, 1284, queryParams(AppConfig.getElmFaqListUrl(), values("vaccine_code", vaccineCode, "page_index", pageIndex), null));
    }

    /**
     * 二类疫苗：提交预订（留下联系电话，到苗后接种点通知）
     */
    public void submitElmOrder(String childCode, String vaccineCode, String phone) {
        // The phone number is sent under the key mobphone. The reply on task 1286 arrives as 2286
        // or 2287.
        new JsonResponseParser<AdultModelObjectBaseInfo<ElmVaccineInfo>>() {
        }.send(this, null, 1286, queryParams(AppConfig.getElmSubmitOrderUrl(), values("child_code", childCode, "vaccine_code", vaccineCode, "mobphone", phone), null));
    }

    /**
     * Lists the child's category-two orders on task 1288, answered as 2288 or 2289.
     */
    public void requestElmOrderList(String childCode) {
        new JsonResponseParser<AdultModelBaseInfo<ElmVaccineInfo>>() {
        }.send(this, null, 1288, queryParams(AppConfig.getElmOrderListUrl(), values("child_code", childCode), null));
    }

    /**
     * Fetches one order by its yy_id on task 1290, answered as 2290 or 2291.
     */
    public void requestElmOrderDetail(String yyId, String childCode) {
        new JsonResponseParser<AdultModelObjectBaseInfo<ElmVaccineInfo>>() {
        }.send(this, null, 1290, queryParams(AppConfig.getElmOrderDetailUrl(), values("yy_id", yyId, "child_code", childCode), null));
    }

    /**
     * Cancels by yy_id on task 1292, answered as 2292 or 2293. cancelReservation posts to the same
     * address keyed by vaccine_code instead and answers on 1294.
     */
    public void cancelElmOrder(String yyId, String childCode) {
        new JsonResponseParser<AdultModelObjectBaseInfo<Object>>() {
        }.send(this, null, 1292, queryParams(AppConfig.getElmCancelOrderUrl(), values("yy_id", yyId, "child_code", childCode), null));
    }

    /**
     * 二类疫苗：按疫苗取消孩子的预订
     */
    public void cancelReservation(String vaccineCode, String childCode) {
        new JsonResponseParser<AdultModelObjectBaseInfo<Object>>() {
        }.send(this, null, 1294, queryParams(AppConfig.getElmCancelOrderUrl(), values("vaccine_code", vaccineCode, "child_code", childCode), null));
    }

    /**
     * 非免疫规划疫苗：按年龄段分组的疫苗列表，答复 2518 带整个 {code, message, data}
     */
    public void getAgeVaccineList(String childCode) {
        // Task 1518 is the one case in onResponse that repackages the parsed result into a new
        // envelope before sending 2518.
        new JsonResponseParser<AdultModelObjectBaseInfo<ElmBactNewInfo>>() {
        }.send(this, null, 1518, queryParams(AppConfig.getAgeVaccineListUrl(), values("child_code", childCode), null));
    }

    /**
     * 疫苗代办事项（提醒消息）列表，答复为 2022（VaccineInfo 列表）/2023
     */
    public void getVaccineMessages(String childCode, String type) {
        // The child code is sent under the key personCode. loadRemindUrl uses the same
        // remind-message address but another task id, parser and event pair.
        new VaccineQueryTask().send(this, null, 1022,
                queryParams(AppConfig.getRemindMsgUrl(), values("personCode", childCode, "type", type), null));
    }

    public void getVaccineMessage(String childCode, String type) {
        getVaccineMessages(childCode, type);
    }

    public void getVaccineInfo(String childCode) {
        loadNextVaccines(childCode);
    }

    public void getVaccineList(String childCode) {
        loadNextVaccines(childCode);
    }

    public void queryHistory(String childCode, String vaccineClass) {
        loadChildVaccines(childCode, vaccineClass);
    }

    public void queryAllHistory(String childCode) {
        loadChildVaccinesForUser(childCode);
    }

    /**
     * This forwards to loadHistoryVaccineDetail, and the reply comes through the 2032/2033 events.
     */
    public void queryVaccineDetail(String vaccineCode, Object listener, String childCode, String type) {
        loadHistoryVaccineDetail(vaccineCode, listener, childCode, type);
    }

    public void openVaccineDetail(String vaccineCode, Object listener, String childCode, String type) {
        loadHistoryVaccineDetail(vaccineCode, listener, childCode, type);
    }

    /**
     * This passes a null child code, which values() then leaves out, so the request carries only
     * vaccine_code.
     */
    public void openVaccineDetail(String vaccineCode, Object listener) {
        loadHistoryVaccineDetail(vaccineCode, listener, null, "1");
    }

    /**
     * Only childCode is passed on; the user name sent comes from the logged-in user, not from
     * userId.
     */
    public void fetchVaccineHistory(String userId, String childCode) {
        loadChildVaccinesForUser(childCode);
    }

    public void submitVaccineAgreement(String vaccineCode, String state) {
        updateSignState(vaccineCode, state);
    }

    public void submitVaccines(String childCode, String vaccineCodes, String buttonType) {
        checkOrder(childCode, vaccineCodes, buttonType);
    }

    /**
     * 疫苗告知信息（按产品和接种单位），答复同 getVaccineDetail（2034/2035）
     */
    public void requestVaccineInfo(String vaccineCode, String productNo, String factoryNo, String childCode, String bactId) {
        // This adds product, factory and bact ids to the 1034 request. Any null among them is left
        // out by values(), so callers may fill only some.
        new JsonResponseParser<AdultModelObjectBaseInfo<VaccineInfo>>() {
        }.send(this, null, 1034, queryParams(AppConfig.getVaccineNoticeInfoUrl(), values("vaccine_code", vaccineCode,
                "product_no", productNo, "factory_no", factoryNo, "child_code", childCode, "bact_id", bactId), null));
    }

    /**
     * 记录按预约（bactId）签署知情同意书的状态，不等待答复
     */
    public void submitSignStatus(String childCode, String state, String bactId) {
        // This uses the same 1031 task as updateSignState but is keyed by child and bact id with
        // no vaccine code, and its reply raises no event.
        new JsonResponseParser<AdultModelObjectBaseInfo<Object>>() {
        }.send(this, null, 1031, queryParams(AppConfig.getUpdateSignStateUrl(), values("child_code", childCode,
                "sign_state", state, "bact_id", bactId), null));
    }
}

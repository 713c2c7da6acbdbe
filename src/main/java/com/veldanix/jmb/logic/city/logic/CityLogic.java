/*
 * Builds the city, area, config and advert requests, runs each as a CityQuery, and turns the
 * parsed results into result codes for the handler held by BaseLogic. Each request method packs
 * its arguments into ContentValues, either appended to the URL with StringUtils.buildUrl or passed
 * as params_contentvalues, and sends them with a request id. CityQuery picks a parser by that id,
 * and onQueryComplete receives the LogicResult back here. The completion side also saves data: the
 * city list and buttons to their loaders, config flags to SharedPrefsDbUtil, and the per-city
 * advert string that AdConfigManager reads.
 */
package com.veldanix.jmb.logic.city.logic;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.city.db.CityBtnsLoader;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.model.CityConfigInfo;
import com.veldanix.jmb.logic.city.model.RxRtInfo;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class CityLogic extends BaseLogic implements AsyncQueryListener {

    @Override
    public void onQueryComplete(int requestId, Response response) {
        // Request 2019100910 is answered with the same number and no payload before any status
        // check, so even a failed or offline response reports it.
        if (requestId == 2019100910) {
            sendResult(2019100910);
            return;
        }

        // An unavailable network sends -100 but does not return: the switch still runs, and for
        // ids with a case, its last branch also sends that request's failure code, so the handler
        // gets two results.
        if (response.getCode() == Response.ResponseCode.NetworkUnavailable) {
            sendResult(-100);
        }

        // Every case follows one pattern: a successful reply gives the success code, a reply that
        // parsed but reports failure gives the failure code with the server message, and anything
        // else gives the failure code with no payload. Ids 1088 and 1164 have no case, so those
        // calls produce no result here.
        switch (requestId) {
            case 1053:
                LogicResult cityListResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && cityListResult != null && cityListResult.isSuccess()) {
                    if (cityListResult.getData() != null) {
                        // The list is saved before handleCityChanged runs its CityManager.findCity
                        // check on the selected city code.
                        CityManager.getInstance().saveCities((List) cityListResult.getData());
                        handleCityChanged();
                    }
                    // The whole LogicResult is sent, not just its data, so the receiver can also
                    // read the request type, for example "locate" from requestLocate.
                    sendResult(2098, cityListResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed && cityListResult != null && !cityListResult.isSuccess()) {
                    sendResult(2099, cityListResult.getMessage());
                } else {
                    sendResult(2099);
                }
                break;
            case 1056:
                LogicResult areaResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && areaResult != null && areaResult.isSuccess()) {
                    sendResult(2104, areaResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed && areaResult != null && !areaResult.isSuccess()) {
                    sendResult(2105, areaResult.getMessage());
                } else {
                    sendResult(2105);
                }
                break;
            case 1094:
                LogicResult buttonsResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && buttonsResult != null && buttonsResult.isSuccess()) {
                    // The button list is saved before the success result goes out.
                    CityBtnsLoader.getInstance().saveButtons((List) buttonsResult.getData());
                    sendResult(2178, buttonsResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed && buttonsResult != null && !buttonsResult.isSuccess()) {
                    sendResult(2179, buttonsResult.getMessage());
                } else {
                    sendResult(2179);
                }
                break;
            case 1136:
                LogicResult configResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && configResult != null && configResult.isSuccess()) {
                    CityConfigInfo cityConfigInfo = (CityConfigInfo) configResult.getData();
                    if (cityConfigInfo != null) {
                        // Each config field is written to its own SharedPrefsDbUtil key, replacing
                        // the value stored for the previously loaded city.
                        SharedPrefsDbUtil.getInstance().putString("is_ymzd", cityConfigInfo.getIs_ymzd());
                        // Phone and hours share one entry joined by "@": phone 12345 and hours
                        // 8-17 are stored as "12345@8-17".
                        SharedPrefsDbUtil.getInstance().putString("customer_service_and_time", cityConfigInfo.getKf_phone() + "@" + cityConfigInfo.getKf_time());
                        SharedPrefsDbUtil.getInstance().putString("customer_url", cityConfigInfo.getKf_zx_url());
                        SharedPrefsDbUtil.getInstance().putString("is_erbact", cityConfigInfo.getIs_erbact());
                        SharedPrefsDbUtil.getInstance().putString("jrkd_url", cityConfigInfo.getHighlight_url());
                        SharedPrefsDbUtil.getInstance().putString("is_adult_bind", cityConfigInfo.getIsAdultBind());
                        SharedPrefsDbUtil.getInstance().putString("stationTypeList", cityConfigInfo.getStationTypeList());
                        SharedPrefsDbUtil.getInstance().putString("is_new_bind", cityConfigInfo.getIsNewBind());
                        SharedPrefsDbUtil.getInstance().putString("showLoginSms", cityConfigInfo.getLoginNeedSms());
                        SharedPrefsDbUtil.getInstance().putString("healthEvalType", cityConfigInfo.getHealthEvalType());
                        // The two xg flags keep their earlier stored values when the config has no
                        // xg block.
                        if (cityConfigInfo.getXgInfo() != null) {
                            SharedPrefsDbUtil.getInstance().putString("isShow", cityConfigInfo.getXgInfo().getIsShow());
                            SharedPrefsDbUtil.getInstance().putString("showBespeakIcon", cityConfigInfo.getXgInfo().getShowBespeakIcon());
                        }
                    }
                    sendResult(2274, configResult.getData());

                } else if (response.getCode() == Response.ResponseCode.Succeed && configResult != null && !configResult.isSuccess()) {
                    sendResult(2275, configResult.getMessage());
                } else {
                    sendResult(2275);
                }
                break;
            case 1078:
                LogicResult rxRtResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && rxRtResult != null && rxRtResult.isSuccess()) {
                    RxRtInfo rxRtInfo = (RxRtInfo) rxRtResult.getData();
                    // The display flag is stored only when the response carries data.
                    if (rxRtInfo != null) {
                        SharedPrefsDbUtil.getInstance().setMgInfo(rxRtInfo.getIs_show_mginfo());
                    }
                    // A non-empty extra means the handler receives nothing for this request, in
                    // both the success and the failure branch; the display flag above is still
                    // saved first.
                    if (!TextUtils.isEmpty(rxRtResult.getExtra())) {
                        return;
                    }
                    sendResult(2148, rxRtResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed && rxRtResult != null && !rxRtResult.isSuccess()) {
                    if (!TextUtils.isEmpty(rxRtResult.getExtra())) {
                        return;
                    }
                    sendResult(2149, rxRtResult.getMessage());
                } else {
                    sendResult(2149);
                }
                break;
            case 1204:
                LogicResult advertConfigResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && advertConfigResult != null && advertConfigResult.isSuccess()) {
                    if (advertConfigResult.getData() != null) {
                        // the advert config is stored under the selected city code
                        String selectedCityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
                        String advertJson = advertConfigResult.getData().toString();
                        // The key is the city selected when the reply arrives, not necessarily the
                        // city_code that loadCityAds sent; AdConfigManager.getAdvertInfo parses
                        // this stored string with Gson.
                        SharedPrefsDbUtil.getInstance().putString(selectedCityCode, advertJson);
                    }
                    sendResult(2572, advertConfigResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed && advertConfigResult != null && !advertConfigResult.isSuccess()) {
                    sendResult(2573, advertConfigResult.getMessage());
                } else {
                    sendResult(2573);
                }
                break;
            case 1163:
                LogicResult advertResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && advertResult != null && advertResult.isSuccess()) {
                    // Both outcomes carry the whole LogicResult rather than only its data or
                    // message.
                    sendResult(2332, advertResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed && advertResult != null && !advertResult.isSuccess()) {
                    sendResult(2333, advertResult);
                } else {
                    sendResult(2333);
                }
                break;
            case 1211:
                LogicResult canJumpResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed && canJumpResult != null && canJumpResult.isSuccess()) {
                    // Success sends the whole LogicResult; failure sends only the message, without
                    // the request type.
                    sendResult(2586, canJumpResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed && canJumpResult != null && !canJumpResult.isSuccess()) {
                    sendResult(2587, canJumpResult.getMessage());
                } else {
                    sendResult(2587);
                }
                break;
        }
    }

    /**
     * Sends sup_id as params_contentvalues with the plain city URL instead of a built query
     * string; the answer comes back as 1053 like the other city-list calls.
     */
    public void loadSupervisor(String supId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sup_id", supId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", com.veldanix.jmb.utils.AppConfig.APP_CITY_URL);
        params.put("params_contentvalues", contentValues);
        new CityQuery().send(this, null, 1053, params);
    }

    /**
     * CityQuery copies the request_type "locate" into the 1053 result, which is how a 2098
     * receiver can tell a locate reply from a plain city list.
     */
    public void requestLocate(String addressInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("addressInfo", addressInfo);
        HashMap<String, Object> params = new HashMap<>();
        params.put("request_type", "locate");
        String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.APP_CITY_URL, contentValues);
        params.put("url", url);
        new CityQuery().send(this, null, 1053, params);
    }

    public void loadSupervisorCity(String provinceId, String cityId) {
        ContentValues contentValues = new ContentValues();
        // The province id is sent under the key sup_id; both values are appended to the URL query
        // string.
        contentValues.put("sup_id", provinceId);
        contentValues.put("city", cityId);
        HashMap<String, Object> params = new HashMap<>();
        String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.APP_CITY_URL, contentValues);
        params.put("url", url);
        new CityQuery().send(this, null, 1053, params);
    }

    /**
     * Runs after each new city list is saved. With no selected city it returns before
     * AppConfig.refreshUrls runs. Otherwise, when the selected code is no longer found, the users
     * and binders for that code are deleted, the selection is cleared and the change broadcast
     * goes out; the URLs are refreshed in either case.
     */
    private void handleCityChanged() {
        String selectedCityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        if (StringUtils.isEmpty(selectedCityCode)) {
            return;
        }

        if (CityManager.getInstance().findCity(SharedPrefsDbUtil.getInstance().getSelectedCityCode()) == null) {
            UserDbHelper.getInstance().deleteByCityCode(selectedCityCode);
            BinderInfoDao.getInstance().deleteBinder(null, SharedPrefsDbUtil.getInstance().getSelectedCityCode());

            // Must follow the two deletes, because the binder delete reads the selected code again
            // from SharedPrefsDbUtil.
            SharedPrefsDbUtil.getInstance().setSelectedCityCode(null);

            Intent intent = new Intent("com.veldanix.jmb.city.Changed.ACTION");
            AppDroid.getInstance().broadcastManager.sendBroadcast(intent);
        }
        AppConfig.refreshUrls();
    }

    public void requestAreaCode(String areaCode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("area_code", areaCode);
        HashMap<String, Object> params = new HashMap<>();
        String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.ALL_AREA_URL, contentValues);
        params.put("url", url);
        new CityQuery().send(this, null, 1056, params);
    }

    public void loadDefaultChild() {
        // A null child code is passed on; ContentValues keeps the child_code key with a null
        // value.
        requestChildCode(null);
    }

    public void requestChildCode(String childCode) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("child_code", childCode);
        HashMap<String, Object> params = new HashMap<>();
        // Only the literal "default_check" also sets request_type, which CityQuery copies into the
        // 1078 result.
        if( TextUtils.equals( childCode, "default_check" )){
            params.put( "request_type", "default_check" );
        }
        params.put("url", AppConfig.CITY_INFO_URL);
        params.put("params_contentvalues", contentValues);
        new CityQuery().send(this, null, 1078, params);
    }

    /**
     * Id 1088 has no parser in CityQuery and no case in onQueryComplete, so nothing is reported
     * back; fromType is sent as text, for example 2 as "2".
     */
    public void updateChildTypeForUser( final String userCode, final String cityCode, final String childCode, final int fromType) {
        final ContentValues params = new ContentValues();
        params.put( "user_name", userCode );
        params.put( "city_code", cityCode );
        params.put( "child_code", childCode );
        params.put( "type", String.valueOf( fromType ) );
        final HashMap<String, Object> queryParams = new HashMap<>();
        final String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.ADD_APP_VISIT_LOG_URL, params);
        queryParams.put("url", url);
        new CityQuery().send(this, null, 1088, queryParams);
    }

    /**
     * The same visit-log request without user and city; it also produces no result.
     */
    public void updateChildType( final String childCode, final int fromType) {
        final ContentValues params = new ContentValues();
        params.put( "child_code", childCode );
        params.put( "type", String.valueOf( fromType ) );
        final HashMap<String, Object> queryParams = new HashMap<>();
        final String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.ADD_APP_VISIT_LOG_URL, params);
        queryParams.put("url", url);
        new CityQuery().send(this, null, 1088, queryParams);
    }

    /**
     * Uses the bar visit-log URL, again as id 1088 with no result.
     */
    public void updateChildPicture(  final String pictureId, final String userCode, final String childCode ) {
        final ContentValues params = new ContentValues();
        params.put( "user_name", userCode );
        params.put( "pic_id", pictureId );
        params.put( "child_code", childCode );
        final String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.ADD_BAR_VISIT_LOG_URL, params);
        final HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("url", url);
        new CityQuery().send(this, null, 1088, queryParams);
    }

    /**
     * The countyCode argument is sent under the key type; the buttons come back as 1094 and are
     * saved by CityBtnsLoader.
     */
    public void loadCityType(String cityCode, String countyCode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("city_code", cityCode);
        contentValues.put("type", countyCode);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.CITY_INDEX_URL);
        params.put("params_contentvalues", contentValues);
        new CityQuery().send(this, null, 1094, params);
    }


    /**
     * The 1136 reply stores the config flags in SharedPrefsDbUtil before 2274 is sent.
     */
    public void loadCityConfig(String cityCode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("city_code", cityCode);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", AppConfig.CITY_CONFIG_URL);
        params.put("params_contentvalues", contentValues);
        new CityQuery().send(this, null, 1136, params);
    }

    public void loadChildType(String childCode, String childType, String requestType) {
        // Returns silently when no user is logged in, so the caller receives neither 2332 nor
        // 2333.
        if ( !AppDroid.getInstance().isLoggedIn()) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("child_code", childCode);
        contentValues.put("childType", childType);
        HashMap<String, Object> params = new HashMap<>();
        String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.INDEX_ADVERT_URL, contentValues);
        params.put("url", url);
        params.put("request_type", requestType);
        new CityQuery().send(this, null, 1163, params);
    }

    /**
     * Id 1164 has no parser case and no result case, so this call produces no result here.
     */
    public void loadShowDetail(String showId, String type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("showId", showId);
        contentValues.put("type", type);
        HashMap<String, Object> params = new HashMap<>();
        String url_ = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.CLICK_ADVERT_URL, contentValues);
        params.put("url", url_);
        new CityQuery().send(this, null, 1164, params);
    }

    /**
     * Called for each AdConfigManager polling tick. The base URL comes from
     * AppConfig.getConfigByCityCodeUrl() at call time, and the 1204 reply is stored per city in
     * SharedPrefsDbUtil.
     */
    public void loadCityAds(String cityCode) {
        ContentValues params = new ContentValues();
        params.put("city_code", cityCode);
        HashMap<String, Object> keyParams = new HashMap<>();
        String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.getConfigByCityCodeUrl(), params);
        keyParams.put("url", url);
        new CityQuery().send(this, null, 1204, keyParams);
    }

    /**
     * The type also travels as request_type so the 1211 result can tell which call it answers.
     */
    public void requestBactProduct( String childCode, String bactId, String pdId , int type) {
        ContentValues params = new ContentValues();
        params.put("child_code", childCode);
        params.put("bactId", bactId);
        params.put("productNo", pdId);
        params.put( "type", String.valueOf( type ) );
        HashMap<String, Object> keyParams = new HashMap<>();
        String url = StringUtils.buildUrl(com.veldanix.jmb.utils.AppConfig.CHECK_CAN_JUMP_URL, params);
        keyParams.put("url", url);
        keyParams.put("request_type", String.valueOf(type));
        new CityQuery().send(this, null, 1211, keyParams);
    }


    public void requestCheckStatus(String childCode) {
        // The same 1078 request, answered with 2148 or 2149.
        requestChildCode(childCode);
    }

    /**
     * Sends the results to the given handler.
     */
    public void requestArea(Handler handler) {
        // The handler is replaced before the request goes out, so the 2148 or 2149 reply to the
        // default child request reaches the new handler.
        replaceHandler(handler);
        loadDefaultChild();
    }

    /**
     * Requests the areas under provinceNo (result 2104/2105), or the provinces when it is empty.
     */
    public void requestProvinces(String provinceNo) {
        requestAreaCode(provinceNo);
    }
}

/*
 * Builds and sends the app's person-related HTTP requests and routes each reply back to listeners
 * under per-request success and failure ids. The requests cover searching, binding and registering
 * a person, base data types, the next vaccine, health evaluations, authorization checks and a
 * vaccination certificate. Each public request method packs its inputs into ContentValues and puts
 * them in a params map in one of three ways: appended to the url as query parameters, sent as a
 * request body, or passed as a "params_contentvalues" entry with a bare url. It then hands that
 * map and a request token to an anonymous JsonResponseParser subclass, whose type argument names
 * the expected response model, and passes this object as the listener. onResponse receives the
 * same token back and switches on it to call onQueryFinished with the matching result ids. The
 * class holds no fields; the only outside state it reads is the selected city code in
 * SharedPrefsDbUtil.
 */
package com.veldanix.jmb.logic.person;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultMoreInfoBean;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmb.logic.person.model.BindPersonResultBean;
import com.veldanix.jmb.logic.person.model.CSVaccinationCertificate;
import com.veldanix.jmb.logic.person.model.CheckCidZZDJResultBean;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.logic.person.model.PersonInfoBean;
import com.veldanix.jmb.logic.person.model.PersonNextVaccineBean;
import com.veldanix.jmb.logic.person.model.SYAuthInfo;
import com.veldanix.jmb.logic.person.model.ZZDJResultBean;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the request builder and the AsyncQueryListener for its own requests, so every token
 * it sends must have a case in onResponse for callers to get a result.
 */
public class PersonLogic extends BaseLogic implements AsyncQueryListener{
    @Override
    public void onResponse(int token, Response response) {
        // Token 2019100910 is handled before the network check, so it never reports -100 and never
        // reaches the switch; it only reports onHttpFinished with that same number.
        if (token == 2019100910) {
            onHttpFinished(2019100910);
            return;
        }

        // When the network is unavailable, -100 is reported first and control then falls through
        // to the switch. Most tokens therefore get both -100 and their own onQueryFinished call.
        if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            // 网络不通
            onHttpFinished(-100);
            // The certificate token is the one exception: offline it gets only -100, and its
            // success and failure ids are never sent.
            if (token == R.id.csVaccinationCertificate_action) {
                return;
            }
        }

        // Each request token maps to its own success and failure ids. A token with no case here
        // gets no result beyond the possible -100.
        switch (token) {

            // This case uses literal numbers for the token and both result ids instead of resource
            // ids.
            case 1032:
                onQueryFinished(response, 2064, 2065);
                break;

            case R.id.getSearchPersonListUrl_action:
                onQueryFinished(response,
                        R.id.getSearchPersonListUrl_action_success,
                        R.id.getSearchPersonListUrl_action_failure);
                break;

            case R.id.getZZDJPersonUrl_action:
                onQueryFinished(response,
                        R.id.getZZDJPersonUrl_action_success,
                        R.id.getZZDJPersonUrl_action_failure);
                break;

            case R.id.checkPersonHas_action:
                onQueryFinished(response,
                        R.id.checkPersonHas_action_success,
                        R.id.checkPersonHas_action_failure);
                break;

            case R.id.authAdd_action:
                onQueryFinished(response,
                        R.id.authAdd_action_success,
                        R.id.authAdd_action_failure);
                break;

            case R.id.getBaseDataTypeListUrl_action:
                onQueryFinished(response,
                        R.id.getBaseDataTypeListUrl_action_success,
                        R.id.getBaseDataTypeListUrl_action_failure);
                break;

            case R.id.getBindPersonUrl_action:
                onQueryFinished(response,
                        R.id.getBindPersonUrl_action_success,
                        R.id.getBindPersonUrl_action_failure);
                break;

            case R.id.getCheckCidHasZZDJUrl_action:
                onQueryFinished(response,
                        R.id.getCheckCidHasZZDJUrl_action_success,
                        R.id.getCheckCidHasZZDJUrl_action_failure);
                break;

            case R.id.getNextVaccineUrl_action:
                onQueryFinished(response,
                        R.id.getNextVaccineUrl_action_success,
                        R.id.getNextVaccineUrl_action_failure);
                break;

            case R.id.getMoreInfoByCodeUrl_action:
                onQueryFinished(response,
                        R.id.getMoreInfoByCodeUrl_action_success,
                        R.id.getMoreInfoByCodeUrl_action_failure);
                break;

            case R.id.saveMoreInfoByCodeUrl_action:
                onQueryFinished(response,
                        R.id.saveMoreInfoByCodeUrl_action_success,
                        R.id.saveMoreInfoByCodeUrl_action_failure);
                break;

            case R.id.getHealthEvalList_action:
                onQueryFinished(response,
                        R.id.getHealthEvalList_action_success,
                        R.id.getHealthEvalList_action_failure);
                break;

            case R.id.getHealthEvalDetail_action:
                onQueryFinished(response,
                        R.id.getHealthEvalDetail_action_success,
                        R.id.getHealthEvalDetail_action_failure);
                break;

            case R.id.getHealthEvalPdf_action:
                onQueryFinished(response,
                        R.id.getHealthEvalPdf_action_success,
                        R.id.getHealthEvalPdf_action_failure);
                break;

            case R.id.csVaccinationCertificate_action:
                onQueryFinished(response,
                        R.id.csVaccinationCertificate_action_success,
                        R.id.csVaccinationCertificate_action_failure);
                break;
        }
    }

    /**
     * Same request as queryBaseDataTypesByRequest with a null request_type.
     */
    public void queryBaseDataTypes(String type, String supId) {
        queryBaseDataTypesByRequest(type, supId, null);
    }

    /**
     * type and supId become query parameters on the base data url. request_type is not put in the
     * url; it is stored in the params map beside it, so the parser gets it as a separate entry and
     * a null value is passed through as null.
     */
    public void queryBaseDataTypesByRequest(String type, String supId, String request_type) {

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("type", type);
        contentvalues.put("supId", supId);
        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getBaseDataUrl(), contentvalues));
        params.put("request_type", request_type);
        // The trailing braces create an anonymous subclass, so the full generic response type is
        // kept in the subclass's superclass signature, where reflection can read it. A plain
        // instance would lose it to erasure. Every request method below uses the same pattern.
        JsonResponseParser<AdultModelBaseInfo<BaseDataTypeBean>> parser = new JsonResponseParser<AdultModelBaseInfo<BaseDataTypeBean>>() {
        };
        parser.sendRequest(this, null, R.id.getBaseDataTypeListUrl_action, params);
    }

    /**
     * Argument names differ from the server keys. birthday is sent as birth, phone as mobPhone,
     * manageCode as code and immunizationCode as imuno; the others keep their names.
     */
    public void searchPersons(String name, String birthday,
                              String phone, String manageCode, String immunizationCode, String cid, String idType, String operationType) {

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("name", name);
        contentvalues.put("birth", birthday);
        contentvalues.put("mobPhone", phone);
        contentvalues.put("code", manageCode);
        contentvalues.put("imuno", immunizationCode);
        contentvalues.put("cid", cid);
        contentvalues.put("idType", idType);
        contentvalues.put("operationType", operationType);
        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getPersonSearchUrl(), contentvalues));
        JsonResponseParser<AdultModelBaseInfo<PersonInfoBean>> parser = new JsonResponseParser<AdultModelBaseInfo<PersonInfoBean>>() {
        };
        parser.sendRequest(this, null, R.id.getSearchPersonListUrl_action, params);
    }

    /**
     * qinshucode is sent under the key relationshipCode. The result arrives under the bind success
     * or failure id.
     */
    public void bindPerson(String person_code, String qinshucode, String type,String dataId) {

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("personCode", person_code);
        contentvalues.put("relationshipCode", qinshucode);
        contentvalues.put("type", type);
        contentvalues.put("dataId", dataId);

        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getPersonBindUrl(), contentvalues));
        JsonResponseParser<AdultModelObjectBaseInfo<BindPersonResultBean>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<BindPersonResultBean>>() {
        };
        parser.sendRequest(this, null, R.id.getBindPersonUrl_action, params);
    }

    /**
     * type is sent under the key idType, matching the key used by searchPersons and
     * savePersonZZDJ.
     */
    public void checkCidHasZZDJ(String cid, String type, String birth) {

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("cid", cid);
        contentvalues.put("idType", type);
        contentvalues.put("birth", birth);

        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getCheckCidHasZzdjUrl(), contentvalues));
        JsonResponseParser<AdultModelObjectBaseInfo<CheckCidZZDJResultBean>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<CheckCidZZDJResultBean>>() {
        };
        parser.sendRequest(this, null, R.id.getCheckCidHasZZDJUrl_action, params);
    }

    /**
     * Copies each PersonInfo field into ContentValues and sends them to the ZZDJ url as either a
     * request body or query parameters, depending on the selected city. personInfo must not be
     * null, since every getter is called on it directly.
     */
    public void savePersonZZDJ(PersonInfo personInfo) {

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("personCode", personInfo.getPersonCode());
        contentvalues.put("name", personInfo.getName());
        contentvalues.put("cid", personInfo.getCid());
        contentvalues.put("idType", personInfo.getIdType());
        contentvalues.put("birth", personInfo.getBirth());
        contentvalues.put("sex", personInfo.getSex());
        // Address and detail are joined with a dot. For example, "Main St" and "Room 5" give "Main
        // St.Room 5". Java string concatenation turns a null part into the text "null", so a
        // missing detail gives "Main St.null".
        contentvalues.put("address", personInfo.getAddress() + "." + personInfo.getAddressDetail());
        contentvalues.put("addressCode", personInfo.getAddressCode());
        // The same dot join and null behaviour applies to the hj address and its detail.
        contentvalues.put("hjAddress", personInfo.getHjAddress() + "." + personInfo.getHjAddressDetail());
        contentvalues.put("hjAddressCode", personInfo.getHjAddressCode());
        contentvalues.put("mobPhone", personInfo.getMobPhone());
        contentvalues.put("relationshipCode", personInfo.getRelationshipCode());
        contentvalues.put("diseaseCode", personInfo.getDiseaseCode());
        contentvalues.put("hasInfection", personInfo.getHasInfection());
        contentvalues.put("infectionTime", personInfo.getInfectionTime());
        contentvalues.put("stationCode", personInfo.getStationCode());
        contentvalues.put("stationName", personInfo.getStationName());
        contentvalues.put("parentsName", personInfo.getParentsName());
        contentvalues.put("parentsPhone", personInfo.getParentsPhone());
        contentvalues.put("parentsCid", personInfo.getParentsCid());
        contentvalues.put("parentsIdType", personInfo.getParentsIdType());
        contentvalues.put("parentsType", personInfo.getParentsType());
        contentvalues.put("BCGShotDate", personInfo.getBCGShotDate());
        contentvalues.put("HEPBShotDate", personInfo.getHEPBShotDate());
        contentvalues.put("parity", personInfo.getParity());

        // 读取孕周
        contentvalues.put("gestationalWeeks", personInfo.getGestationalWeeks());
        contentvalues.put("gestationalDays", personInfo.getGestationalDays());

        Map<String, Object> params = new HashMap<>();
        // Declared before the branch because each branch builds its own parser and calls a
        // different send method on it.
        JsonResponseParser<AdultModelObjectBaseInfo<ZZDJResultBean>> parser;

        // 该城市以请求体方式提交参数，其余城市拼接在 url 上
        if (TextUtils.equals("210200000000", SharedPrefsDbUtil.getInstance().getSelectedCityCode())) {
            {
                // The url stays bare here. The values travel under "body_params_content_values"
                // and go out through sendBodyRequest instead of sendRequest.
                params.put("url", AppConfig.getZzdjUrl());
                params.put("body_params_content_values", contentvalues);
                parser = new JsonResponseParser<AdultModelObjectBaseInfo<ZZDJResultBean>>() {
                };
                parser.sendBodyRequest(this, null, R.id.getZZDJPersonUrl_action, params);
            }
        } else {
            {
                // For every other city code, all fields, the joined addresses included, are
                // appended to the ZZDJ url as query parameters.
                params.put("url", StringUtils.appendParams(AppConfig.getZzdjUrl(), contentvalues));
                parser = new JsonResponseParser<AdultModelObjectBaseInfo<ZZDJResultBean>>() {
                };
                parser.sendRequest(this, null, R.id.getZZDJPersonUrl_action, params);
            }
        }
    }

    /**
     * Only personCode is sent, appended to the url from AppConfig.getPreUrl; the reply is parsed
     * as a PersonNextVaccineBean model.
     */
    public void getNextVaccine(String personCode) {

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("personCode", personCode);

        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getPreUrl(), contentvalues));
        JsonResponseParser<AdultModelObjectBaseInfo<PersonNextVaccineBean>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<PersonNextVaccineBean>>() {
        };
        parser.sendRequest(this, null, R.id.getNextVaccineUrl_action, params);
    }

    /**
     * code is sent under the key child_code.
     */
    public void getMoreInfoByCode(String code) {
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("child_code", code);

        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getMoreInfoByCodeUrl(), contentvalues));
        JsonResponseParser<AdultModelObjectBaseInfo<AdultMoreInfoBean>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<AdultMoreInfoBean>>() {
        };
        parser.sendRequest(this, null, R.id.getMoreInfoByCodeUrl_action, params);
    }

    /**
     * Here the request_type argument is appended to the url under the key type, unlike
     * queryBaseDataTypesByRequest, which keeps request_type out of the url. dataIds is sent as a
     * single dataId string exactly as given.
     */
    public void saveMoreInfoByCode(String code, String request_type, String dataIds) {
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("child_code", code);
        contentvalues.put("type", request_type);
        contentvalues.put("dataId", dataIds);
        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getSaveMoreInfoByCodeUrl(), contentvalues));
        JsonResponseParser<AdultModelObjectBaseInfo> parser = new JsonResponseParser<AdultModelObjectBaseInfo>() {
        };
        parser.sendRequest(this, null, R.id.saveMoreInfoByCodeUrl_action, params);
    }

    /**
     * personCode is appended to the health evaluation list url, and the reply is parsed with the
     * AdultModelBaseInfo wrapper, unlike the detail and pdf requests, which use
     * AdultModelObjectBaseInfo.
     */
    public void getHealthEvalList(String personCode) {
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("personCode", personCode);

        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getHealthEvalListUrl(), contentvalues));
        JsonResponseParser<AdultModelBaseInfo<HealthEvaInfo>> parser
                = new JsonResponseParser<AdultModelBaseInfo<HealthEvaInfo>>(){
        };
        parser.sendRequest(this, null, R.id.getHealthEvalList_action, params);
    }

    /**
     * Needs both the person code and the evaluation id. The evalID key keeps the argument's
     * capitalisation.
     */
    public void getHealthEvalDetail(String personCode, String evalID) {
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("personCode", personCode);
        contentvalues.put("evalID", evalID);

        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getHealthEvalInfoUrl(), contentvalues));
        JsonResponseParser<AdultModelObjectBaseInfo<HealthEvaInfo>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<HealthEvaInfo>>(){
        };
        parser.sendRequest(this, null, R.id.getHealthEvalDetail_action, params);
    }

    /**
     * Shares the parameters and response type of getHealthEvalDetail; the result comes back under
     * getHealthEvalPdf_action_success or getHealthEvalPdf_action_failure.
     */
    public void getHealthEvalPdf(String personCode, String evalID){
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("personCode", personCode);
        contentvalues.put("evalID", evalID);

        Map<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.appendParams(AppConfig.getHealthEvalPdfUrl(), contentvalues));
        JsonResponseParser<AdultModelObjectBaseInfo<HealthEvaInfo>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<HealthEvaInfo>>(){
        };
        parser.sendRequest(this, null, R.id.getHealthEvalPdf_action, params);
    }

    /**
     * The url is left bare, and the values are passed under "params_contentvalues" for the parser
     * to send. typeId is sent twice: once inside the values and once as request_type in the params
     * map.
     */
    public void checkPersonHas(String personCode, String typeId){
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("personCode", personCode);
        contentvalues.put("typeId", typeId);

        Map<String, Object> params = new HashMap<>();
        params.put("params_contentvalues", contentvalues);
        params.put("request_type",typeId);
        params.put("url",AppConfig.getCheckPersonHasUrl());
        JsonResponseParser<AdultModelObjectBaseInfo<SYAuthInfo>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<SYAuthInfo>>(){
        };
        parser.sendRequest(this, null, R.id.checkPersonHas_action, params);
    }

    /**
     * Built like checkPersonHas but without the request_type entry. Both requests parse the reply
     * as SYAuthInfo, but their results come back under different ids.
     */
    public void addAuth(String personCode, String typeId){
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("personCode", personCode);
        contentvalues.put("typeId", typeId);

        Map<String, Object> params = new HashMap<>();
        params.put("params_contentvalues", contentvalues);
        params.put("url",AppConfig.getAddAuthUrl());
        JsonResponseParser<AdultModelObjectBaseInfo<SYAuthInfo>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<SYAuthInfo>>(){
        };
        parser.sendRequest(this, null, R.id.authAdd_action, params);
    }

    /**
     * Uses the same "params_contentvalues" form with only personCode. Offline, this token gets
     * only the -100 report.
     */
    public void getCsVaccinationCertificate(String personCode){
        ContentValues contentvalues = new ContentValues();

        contentvalues.put("personCode", personCode);

        Map<String, Object> params = new HashMap<>();
        params.put("params_contentvalues", contentvalues);
        params.put("url",AppConfig.getCsVaccinationCertUrl());
        JsonResponseParser<AdultModelObjectBaseInfo<CSVaccinationCertificate>> parser
                = new JsonResponseParser<AdultModelObjectBaseInfo<CSVaccinationCertificate>>(){
        };
        parser.sendRequest(this, null, R.id.csVaccinationCertificate_action, params);
    }

    /**
     * Alias for queryBaseDataTypes, so the request_type sent is null.
     */
    public void getBaseDataTypeList(String type, String supId) {
        queryBaseDataTypes(type, supId);
    }

    /**
     * Alias that passes requestType through as the request_type map entry.
     */
    public void getBaseDataTypeList(String type, String supId, String requestType) {
        queryBaseDataTypesByRequest(type, supId, requestType);
    }

    /**
     * Alias for savePersonZZDJ, including its city-dependent choice between a body request and url
     * parameters.
     */
    public void savePerson(PersonInfo personInfo) {
        savePersonZZDJ(personInfo);
    }
}

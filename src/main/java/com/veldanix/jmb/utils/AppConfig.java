/*
 * Decides which server every request goes to and exposes a few user and alert settings. The
 * city-service root comes from the system property "jmb.server" or the built-in default, and the
 * city list always lives under that root. refreshUrls() reads the selected city's access address
 * into BASE_URL and rewrites every static address field, here and in ApiUrls, from one prefix; the
 * getter methods instead compute their address on each call. The shared instance from
 * getInstance() reads stored preferences and the logged-in user.
 */
package com.veldanix.jmb.utils;

import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;

/**
 * 服务地址和少量本地设置。
 * <p>
 * 城市服务的根地址取自系统属性 "jmb.server"，未设置时用默认地址；城市列表在根地址下。
 * BASE_URL 是所选城市的访问地址（CityInfo.getAccessIp()），其余接口都是 BASE_URL + "Encryption/" + 路径。
 * 静态地址字段由 refreshUrls() 按当前 BASE_URL 重新生成；get...Url() 在调用时按当前 BASE_URL 计算。
 * BASE_URL 为空（尚未选择城市）时退回到城市服务的根地址。
 */
public class AppConfig {

    /** 代码中写定的城市服务地址，仅在未设置 jmb.server 时使用 */
    public static final String DEFAULT_SERVER_URL = "https://203.0.113.10:7009/jmbcity/";

    /** 城市服务的根地址 */
    public static String SERVER_URL = readServerUrl();

    /** 城市列表 */
    public static String APP_CITY_URL = SERVER_URL + "Encryption/city/list";

    /** 所选城市的访问地址 */
    public static String BASE_URL = "";

    /** 用户协议页面的路径，网页内跳转时据此识别协议链接 */
    public static final String USER_PROTOCOL_PATH = "Encryption/protocol/userProtocol";

    /**
     * These public fields are snapshots: each holds the prefix that base() returned at the last
     * refreshUrls() call. If BASE_URL is assigned without calling refreshUrls() afterwards, these
     * fields keep pointing at the previous prefix while the getter methods below already use the
     * new one.
     */
    public static String USER_PROTOCOL_URL;
    public static String QR_CODE_URL;
    public static String ABNORMAL_DETAIL_URL;
    public static String ABNORMAL_LIST_URL;
    public static String ADD_APP_VISIT_LOG_URL;
    public static String ADD_BAR_VISIT_LOG_URL;
    public static String ALL_AREA_URL;
    public static String APP_GALLERY_URL;
    public static String BACT_NOTICES_URL;
    public static String BAIDU_MAP_URL;
    public static String BANNER_CONTENT_URL;
    public static String CHECK_CAN_JUMP_URL;
    public static String CHECK_CAN_ORDER_URL;
    public static String CHECK_INDEX_CLICK_URL;
    public static String CHECK_PHONE_CONFIRM_CODE_URL;
    public static String CHILD_CHECK_EN_PDF_URL;
    public static String CHILD_CHECK_PDF_URL;
    public static String CHILD_FEEDBACK_LIST_URL;
    public static String CHILD_FEEDBACK_VACCINE_NEW_URL;
    public static String CHILD_FEEDBACK_VACCINE_URL;
    public static String CHILD_JZ_JL_LIST_URL;
    public static String CHILD_JZ_REACTION_URL;
    public static String CHILD_LNQUIRY_URL;
    public static String CHILD_SURVEY_URL;
    public static String CHILD_VACCINE_HISTORY_URL;
    public static String CITY_CONFIG_URL;
    public static String CITY_INDEX_URL;
    public static String CITY_INFO_URL;
    public static String CLICK_ADVERT_URL;
    public static String DELETE_MESSAGE_URL;
    public static String HEALTH_CARD_CREATE_URL;
    public static String HEALTH_CARD_INFO_URL;
    public static String HUAWEI_QR_CODE_URL;
    public static String INDEX_ADVERT_URL;
    public static String JZ_REACTION_DESC_URL;
    public static String MESSAGE_COUNT_URL;
    public static String MESSAGE_LIST_URL;
    public static String MESSAGE_TYPE_LIST_URL;
    public static String N_BACT_LIST_URL;
    public static String PARENT_CLASS_TYPE_CONTENT_URL;
    public static String PARENT_CLASS_TYPE_URL;
    public static String POPULARIZE_VACCINE_URL;
    public static String PROTOCOL_INDEX_MINE_URL;
    public static String PROTOCOL_INDEX_URL;
    public static String P_INFO_PROTOCOL_URL;
    public static String QQ_APP_URL;
    public static String READ_CONTENT_URL;
    public static String READ_MESSAGE_URL;
    public static String SAVE_ABNORMAL_REACTION_URL;
    public static String SAVE_CHILD_LNQUIRY_URL;
    public static String SAVE_USER_QUESTION_URL;
    public static String SDK_PROTOCOL_URL;
    public static String STATION_AREA_LIST_URL;
    public static String STATION_DETAILS_URL;
    public static String STATION_LIST_NEW_URL;
    public static String STATION_LIST_URL;
    public static String STATION_NUMBER_DESC_URL;
    public static String STAY_TIME_URL;
    public static String SUBMIT_CHILD_FEEDBACK_NEW_URL;
    public static String SUBMIT_CHILD_FEEDBACK_URL;
    public static String SY_SURVEY_URL;
    public static String USER_OTHER_INFO_URL;
    public static String VACCINE_CARD_URL;
    public static String VACCINE_DESCRIPTION_URL;
    public static String VACCINE_DESC_INFO_URL;
    public static String checkRefundSmsUrl;
    public static String childHealthUrl;
    public static String saveChildHealthUrl;
    public static String sendDaemonUrl;
    public static String smsCheckMobileUrl;
    public static String smsCheckPriceUrl;
    public static String smsCheckStatusUrl;
    public static String smsGetChildByCodeUrl;
    public static String smsInfoUrl;
    public static String smsOpenTypeUrl;
    public static String smsPayInfoUrl;
    public static String smsRecommondDescUrl;
    public static String smsRefundSmsUrl;
    public static String smsUpdatePhoneUrl;

    static {
        // Runs after the field initialisers above, so SERVER_URL and BASE_URL already have values
        // when the addresses are first built. BASE_URL starts as "" and changes only if a stored
        // city is found, so the first addresses may fall under the city-service root.
        refreshUrls();
    }

    /**
     * Returns the property value or the default, always ending in "/". TextUtils.isEmpty treats an
     * unset (null) property and an empty one alike, so both select the default.
     */
    private static String readServerUrl() {
        String url = System.getProperty("jmb.server");
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVER_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * 当前接口地址的前缀：所选城市的访问地址，尚未选择城市时为城市服务的根地址。
     */
    private static String base() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to SERVER_URL,
        // which readServerUrl() has already ended with "/". A city access address without a
        // trailing slash gets one added here.
        String url = TextUtils.isEmpty(BASE_URL) ? SERVER_URL : BASE_URL;
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * 按所选城市重新读取 BASE_URL，并重新生成所有静态地址。
     */
    public static void refreshUrls() {
        // Lookup failures do not stop the rebuild. Any exception from the preferences or the city
        // store is printed, and the method continues with whatever BASE_URL already holds.
        try {
            String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
            // BASE_URL changes only when a city code is stored and that city has a non-empty
            // access address; otherwise the previous value stays. Nothing in this method sets it
            // back to empty, so clearing the stored selection alone does not send requests back to
            // the root.
            if (!TextUtils.isEmpty(cityCode)) {
                CityInfo city = CityManager.getInstance().getCityByCode(cityCode);
                if (city != null && !TextUtils.isEmpty(city.getAccessIp())) {
                    // The access address is stored as given; base() adds the trailing slash when
                    // the addresses are built.
                    BASE_URL = city.getAccessIp();
                }
            }
        } catch (Exception e) {
            // After the printed trace, control falls through to the rebuild below, so the address
            // fields are still refreshed.
            e.printStackTrace();
        }
        // SERVER_URL is read again so that a "jmb.server" property set after class loading takes
        // effect. This must happen before base(), which falls back to SERVER_URL.
        SERVER_URL = readServerUrl();
        // The city list is built from SERVER_URL, not base(), so it stays on the city-service root
        // whichever city is selected.
        APP_CITY_URL = SERVER_URL + "Encryption/city/list";
        // The prefix is computed once and used for every field below and for ApiUrls. All static
        // addresses from one call therefore agree, even if BASE_URL changes while the method runs.
        String b = base();
        // Joined from the shared path constant that getUserProtocolUrl() also uses, so both forms
        // match for a given prefix.
        USER_PROTOCOL_URL = b + USER_PROTOCOL_PATH;
        QR_CODE_URL = b + "Encryption/share/appQrCode";
        ABNORMAL_DETAIL_URL = b + "Encryption/feedback/abnormalDetail";
        ABNORMAL_LIST_URL = b + "Encryption/feedback/abnormalList";
        ADD_APP_VISIT_LOG_URL = b + "Encryption/city/addAppVisitLog";
        ADD_BAR_VISIT_LOG_URL = b + "Encryption/city/addBarVisitLog";
        ALL_AREA_URL = b + "Encryption/city/allArea";
        APP_GALLERY_URL = b + "Encryption/app/appGallery";
        BACT_NOTICES_URL = b + "Encryption/bespeak/bactNotices";
        BAIDU_MAP_URL = b + "Encryption/station/baiduMap";
        BANNER_CONTENT_URL = b + "Encryption/content/bannerContent";
        CHECK_CAN_JUMP_URL = b + "Encryption/city/checkCanJump";
        CHECK_CAN_ORDER_URL = b + "Encryption/bespeak/checkCanOrder";
        CHECK_INDEX_CLICK_URL = b + "Encryption/city/checkIndexClick";
        CHECK_PHONE_CONFIRM_CODE_URL = b + "Encryption/user/checkPhoneConfirmCode";
        CHILD_CHECK_EN_PDF_URL = b + "Encryption/person/childCheckEnPdf";
        CHILD_CHECK_PDF_URL = b + "Encryption/person/childCheckPdf";
        CHILD_FEEDBACK_LIST_URL = b + "Encryption/feedback/childFeedbackList";
        CHILD_FEEDBACK_VACCINE_NEW_URL = b + "Encryption/feedback/childFeedbackVaccineNew";
        CHILD_FEEDBACK_VACCINE_URL = b + "Encryption/feedback/childFeedbackVaccine";
        CHILD_JZ_JL_LIST_URL = b + "Encryption/person/childJzJlList";
        CHILD_JZ_REACTION_URL = b + "Encryption/feedback/childJzReaction";
        CHILD_LNQUIRY_URL = b + "Encryption/feedback/childLnquiry";
        CHILD_SURVEY_URL = b + "Encryption/feedback/childSurvey";
        CHILD_VACCINE_HISTORY_URL = b + "Encryption/person/childVaccineHistory";
        CITY_CONFIG_URL = b + "Encryption/city/cityConfig";
        CITY_INDEX_URL = b + "Encryption/city/cityIndex";
        CITY_INFO_URL = b + "Encryption/city/cityInfo";
        CLICK_ADVERT_URL = b + "Encryption/city/clickAdvert";
        DELETE_MESSAGE_URL = b + "Encryption/message/deleteMessage";
        HEALTH_CARD_CREATE_URL = b + "Encryption/person/healthCardCreate";
        HEALTH_CARD_INFO_URL = b + "Encryption/person/healthCardInfo";
        HUAWEI_QR_CODE_URL = b + "Encryption/share/huaweiQrCode";
        INDEX_ADVERT_URL = b + "Encryption/city/indexAdvert";
        JZ_REACTION_DESC_URL = b + "Encryption/feedback/jzReactionDesc";
        MESSAGE_COUNT_URL = b + "Encryption/message/messageCount";
        MESSAGE_LIST_URL = b + "Encryption/message/messageList";
        MESSAGE_TYPE_LIST_URL = b + "Encryption/message/messageTypeList";
        N_BACT_LIST_URL = b + "Encryption/bespeak/nBactList";
        PARENT_CLASS_TYPE_CONTENT_URL = b + "Encryption/content/parentClassTypeContent";
        PARENT_CLASS_TYPE_URL = b + "Encryption/content/parentClassType";
        POPULARIZE_VACCINE_URL = b + "Encryption/content/popularizeVaccine";
        PROTOCOL_INDEX_MINE_URL = b + "Encryption/city/protocolIndexMine";
        PROTOCOL_INDEX_URL = b + "Encryption/city/protocolIndex";
        P_INFO_PROTOCOL_URL = b + "Encryption/protocol/pInfoProtocol";
        QQ_APP_URL = b + "Encryption/app/qqApp";
        READ_CONTENT_URL = b + "Encryption/content/readContent";
        READ_MESSAGE_URL = b + "Encryption/message/readMessage";
        SAVE_ABNORMAL_REACTION_URL = b + "Encryption/feedback/saveAbnormalReaction";
        SAVE_CHILD_LNQUIRY_URL = b + "Encryption/feedback/saveChildLnquiry";
        SAVE_USER_QUESTION_URL = b + "Encryption/feedback/saveUserQuestion";
        SDK_PROTOCOL_URL = b + "Encryption/protocol/sdkProtocol";
        STATION_AREA_LIST_URL = b + "Encryption/station/stationAreaList";
        STATION_DETAILS_URL = b + "Encryption/station/stationDetails";
        STATION_LIST_NEW_URL = b + "Encryption/station/stationListNew";
        STATION_LIST_URL = b + "Encryption/station/stationList";
        STATION_NUMBER_DESC_URL = b + "Encryption/station/stationNumberDesc";
        STAY_TIME_URL = b + "Encryption/analytics/stayTime";
        SUBMIT_CHILD_FEEDBACK_NEW_URL = b + "Encryption/feedback/submitChildFeedbackNew";
        SUBMIT_CHILD_FEEDBACK_URL = b + "Encryption/feedback/submitChildFeedback";
        SY_SURVEY_URL = b + "Encryption/feedback/sySurvey";
        USER_OTHER_INFO_URL = b + "Encryption/user/userOtherInfo";
        VACCINE_CARD_URL = b + "Encryption/vaccine/vaccineCard";
        VACCINE_DESCRIPTION_URL = b + "Encryption/vaccine/vaccineDescription";
        VACCINE_DESC_INFO_URL = b + "Encryption/vaccine/vaccineDescInfo";
        checkRefundSmsUrl = b + "Encryption/sms/checkRefundSms";
        childHealthUrl = b + "Encryption/person/childHealth";
        saveChildHealthUrl = b + "Encryption/person/saveChildHealth";
        sendDaemonUrl = b + "Encryption/app/sendDaemon";
        smsCheckMobileUrl = b + "Encryption/sms/smsCheckMobile";
        smsCheckPriceUrl = b + "Encryption/sms/smsCheckPrice";
        smsCheckStatusUrl = b + "Encryption/sms/smsCheckStatus";
        smsGetChildByCodeUrl = b + "Encryption/sms/smsGetChildByCode";
        smsInfoUrl = b + "Encryption/sms/smsInfo";
        smsOpenTypeUrl = b + "Encryption/sms/smsOpenType";
        smsPayInfoUrl = b + "Encryption/sms/smsPayInfo";
        smsRecommondDescUrl = b + "Encryption/sms/smsRecommondDesc";
        smsRefundSmsUrl = b + "Encryption/sms/smsRefundSms";
        smsUpdatePhoneUrl = b + "Encryption/sms/smsUpdatePhone";
        // Passes the same prefix on, so ApiUrls' static fields switch city within this call.
        // Calling ApiUrls.refresh(null) instead would re-read the prefix without first looking up
        // the selected city.
        ApiUrls.refresh(b);
    }

    /**
     * Computed on every call rather than read from USER_PROTOCOL_URL, so it reflects BASE_URL even
     * when refreshUrls() has not run since BASE_URL changed.
     */
    public static String getUserProtocolUrl() {
        return base() + USER_PROTOCOL_PATH;
    }

    /**
     * This getter and all those below follow one pattern: base() at call time plus a fixed
     * "Encryption/<group>/<name>" path, with no caching. For example, with no city selected this
     * returns the city-service root followed by "Encryption/bespeak/cancelErBactYy".
     */
    public static String cancelErBactYyUrl() {
        return base() + "Encryption/bespeak/cancelErBactYy";
    }
    public static String cancelRegisterBactUrl() {
        return base() + "Encryption/bespeak/cancelRegisterBact";
    }
    public static String checkPersonStatusUrl() {
        return base() + "Encryption/person/checkPersonStatus";
    }
    public static String getAddAuthUrl() {
        return base() + "Encryption/user/addAuth";
    }
    public static String getAnalyticsUrl() {
        return base() + "Encryption/analytics/analytics";
    }
    public static String getAppUpdateDescUrl() {
        return base() + "Encryption/app/appUpdateDesc";
    }
    public static String getApproveRemindUrl() {
        return base() + "Encryption/message/approveRemind";
    }
    public static String getAuthenticateUrl() {
        return base() + "Encryption/user/authenticate";
    }
    public static String getBactPriceByIdUrl() {
        return base() + "Encryption/bespeak/bactPriceById";
    }
    public static String getBaseDataUrl() {
        return base() + "Encryption/app/baseData";
    }
    public static String getBaseTypeUrl() {
        return base() + "Encryption/app/baseType";
    }
    public static String getBespeakCodeUrl() {
        return base() + "Encryption/bespeak/bespeakCode";
    }
    public static String getBespeakDetailUrl() {
        return base() + "Encryption/bespeak/bespeakDetail";
    }
    public static String getBespeakListUrl() {
        return base() + "Encryption/bespeak/bespeakList";
    }
    public static String getBespeakMsgListUrl() {
        return base() + "Encryption/bespeak/bespeakMsgList";
    }
    public static String getBespeakStationListUrl() {
        return base() + "Encryption/bespeak/bespeakStationList";
    }
    public static String getBespeakStationSearchUrl() {
        return base() + "Encryption/bespeak/bespeakStationSearch";
    }
    public static String getBindOtherIdUrl() {
        return base() + "Encryption/person/bindOtherId";
    }
    public static String getCancelBespeakUrl() {
        return base() + "Encryption/bespeak/cancelBespeak";
    }
    public static String getCancelCollectionUrl() {
        return base() + "Encryption/content/cancelCollection";
    }
    public static String getChangePersonUrl() {
        return base() + "Encryption/person/changePerson";
    }
    public static String getCheckAppVersionUrl() {
        return base() + "Encryption/app/checkAppVersion";
    }
    public static String getCheckCanSignUrl() {
        return base() + "Encryption/user/checkCanSign";
    }
    public static String getCheckCidHasZzdjUrl() {
        return base() + "Encryption/bespeak/checkCidHasZzdj";
    }
    public static String getCheckConfirmCodeUrl() {
        return base() + "Encryption/user/checkConfirmCode";
    }
    public static String getCheckHasUrl() {
        return base() + "Encryption/app/checkHas";
    }
    public static String getCheckLoginNameUrl() {
        return base() + "Encryption/user/checkLoginName";
    }
    public static String getCheckPersonHasUrl() {
        return base() + "Encryption/person/checkPersonHas";
    }
    public static String getCheckPersonUrl() {
        return base() + "Encryption/person/checkPerson";
    }
    public static String getCollectionListUrl() {
        return base() + "Encryption/content/collectionList";
    }
    public static String getCommonProblemsUrl() {
        return base() + "Encryption/feedback/commonProblems";
    }
    public static String getConfigByCityCodeUrl() {
        return base() + "Encryption/city/configByCityCode";
    }
    public static String getConfirmCodeUrl() {
        return base() + "Encryption/user/confirmCode";
    }
    public static String getContentByPageUrl() {
        return base() + "Encryption/content/contentByPage";
    }
    public static String getAspectDetailUrl() {
        return base() + "Encryption/content/aspectDetail";
    }
    public static String getContentsByIdsUrl() {
        return base() + "Encryption/app/contentsByIds";
    }
    public static String getCsVaccinationCertUrl() {
        return base() + "Encryption/person/csVaccinationCert";
    }
    public static String getErBactYyListUrl() {
        return base() + "Encryption/bespeak/erBactYyList";
    }
    public static String getErBactYyUrl() {
        return base() + "Encryption/bespeak/erBactYy";
    }
    public static String getFeedbackListUrl() {
        return base() + "Encryption/feedback/feedbackList";
    }
    public static String getFeedbackUrl() {
        return base() + "Encryption/feedback/feedback";
    }
    public static String getHealthEvalInfoUrl() {
        return base() + "Encryption/person/healthEvalInfo";
    }
    public static String getHealthEvalListUrl() {
        return base() + "Encryption/person/healthEvalList";
    }
    public static String getHealthEvalPdfUrl() {
        return base() + "Encryption/person/healthEvalPdf";
    }
    public static String getIsCollectUrl() {
        return base() + "Encryption/content/isCollect";
    }
    public static String getJiandangUrl() {
        return base() + "Encryption/person/jiandang";
    }
    public static String getJzjlCountListUrl() {
        return base() + "Encryption/person/jzjlCountList";
    }
    public static String getJzjlDateListUrl() {
        return base() + "Encryption/person/jzjlDateList";
    }
    public static String getJzzInfoUrl() {
        return base() + "Encryption/person/jzzInfo";
    }
    public static String getLogOffUrl() {
        return base() + "Encryption/user/logOff";
    }
    public static String getLoginUrl() {
        return base() + "Encryption/user/login";
    }
    public static String getLogoutUrl() {
        return base() + "Encryption/user/logout";
    }
    /**
     * Unlike its neighbours, this name has no "Url" suffix, but it returns an address built the
     * same way.
     */
    public static String getMessageCounts() {
        return base() + "Encryption/message/messageCounts";
    }
    public static String getMoreInfoByCodeUrl() {
        return base() + "Encryption/app/moreInfoByCode";
    }
    public static String getNoticeListUrl() {
        return base() + "Encryption/message/noticeList";
    }
    public static String getPayDetailUrl() {
        return base() + "Encryption/pay/payDetail";
    }
    public static String getPayInfoUrl() {
        return base() + "Encryption/pay/payInfo";
    }
    public static String getReservationPayDetailUrl() {
        return base() + "Encryption/pay/reservationPayDetail";
    }
    public static String getCancelAndRefundUrl() {
        return base() + "Encryption/pay/cancelAndRefund";
    }
    public static String getVaccinePriceListUrl() {
        return base() + "Encryption/pay/vaccinePriceList";
    }
    public static String getPayOrderUrl() {
        return base() + "Encryption/pay/payOrder";
    }
    public static String getPaymentListUrl() {
        return base() + "Encryption/pay/paymentList";
    }
    /**
     * The childbespeak path group is separate from bespeak. getChildAppointmentInfoUrl() below
     * goes to childbespeak/childInfo, not to the adult childInfo address in ApiUrls.
     */
    public static String getChildAppointmentListUrl() {
        return base() + "Encryption/childbespeak/appointmentList";
    }
    public static String getChildAppointmentDetailUrl() {
        return base() + "Encryption/childbespeak/appointmentDetail";
    }
    public static String getSubmitAppointmentUrl() {
        return base() + "Encryption/childbespeak/submitAppointment";
    }
    public static String getModifyAppointmentUrl() {
        return base() + "Encryption/childbespeak/modifyAppointment";
    }
    public static String getCancelAppointmentUrl() {
        return base() + "Encryption/childbespeak/cancelAppointment";
    }
    public static String getSignInUrl() {
        return base() + "Encryption/childbespeak/signIn";
    }
    public static String getStationRemindUrl() {
        return base() + "Encryption/childbespeak/stationRemind";
    }
    public static String getChildAppointmentInfoUrl() {
        return base() + "Encryption/childbespeak/childInfo";
    }
    public static String getCheckChildInfoUrl() {
        return base() + "Encryption/childbespeak/checkChildInfo";
    }
    public static String getStationVaccinePriceUrl() {
        return base() + "Encryption/childbespeak/stationVaccinePrice";
    }
    public static String getNextVaccineGroupsUrl() {
        return base() + "Encryption/vaccine/nextVaccineGroups";
    }
    public static String getVaccineDescUrl() {
        return base() + "Encryption/vaccine/vaccineDesc";
    }
    public static String getVaccineNoticeInfoUrl() {
        return base() + "Encryption/vaccine/vaccineNoticeInfo";
    }
    public static String getUpdateSignStateUrl() {
        return base() + "Encryption/vaccine/updateSignState";
    }
    /**
     * These getters are the only addresses under "Encryption/elm/".
     */
    public static String getElmVaccineListUrl() {
        return base() + "Encryption/elm/vaccineList";
    }
    public static String getElmVaccineDetailUrl() {
        return base() + "Encryption/elm/vaccineDetail";
    }
    public static String getElmFaqListUrl() {
        return base() + "Encryption/elm/faqList";
    }
    public static String getElmSubmitOrderUrl() {
        return base() + "Encryption/elm/submitOrder";
    }
    public static String getElmOrderListUrl() {
        return base() + "Encryption/elm/orderList";
    }
    public static String getElmOrderDetailUrl() {
        return base() + "Encryption/elm/orderDetail";
    }
    public static String getElmCancelOrderUrl() {
        return base() + "Encryption/elm/cancelOrder";
    }
    public static String getAgeVaccineListUrl() {
        return base() + "Encryption/vaccine/ageVaccineList";
    }
    public static String getAppointDatesUrl() {
        return base() + "Encryption/station/appointDates";
    }
    public static String getPayProtocolUrl() {
        return base() + "Encryption/pay/payProtocol";
    }
    public static String getPersonBindUrl() {
        return base() + "Encryption/person/personBind";
    }
    public static String getPersonDetailUrl() {
        return base() + "Encryption/person/personDetail";
    }
    public static String getPersonInfoUrl() {
        return base() + "Encryption/person/personInfo";
    }
    public static String getPersonListUrl() {
        return base() + "Encryption/person/personList";
    }
    public static String getPersonSearchUrl() {
        return base() + "Encryption/person/personSearch";
    }
    public static String getPreUrl() {
        return base() + "Encryption/app/pre";
    }
    public static String getPriceByBactUrl() {
        return base() + "Encryption/bespeak/priceByBact";
    }
    public static String getPriceListUrl() {
        return base() + "Encryption/pay/priceList";
    }
    public static String getQrCodeUrl() {
        return base() + "Encryption/share/qrCode";
    }
    public static String getRegisterBactInfoUrl() {
        return base() + "Encryption/bespeak/registerBactInfo";
    }
    public static String getRegisterBactListUrl() {
        return base() + "Encryption/bespeak/registerBactList";
    }
    public static String getRegisterUrl() {
        return base() + "Encryption/user/register";
    }
    public static String getRemindAllUrl() {
        return base() + "Encryption/message/remindAll";
    }
    public static String getRemindMsgUrl() {
        return base() + "Encryption/message/remindMsg";
    }
    public static String getRxrtInfoUrl() {
        return base() + "Encryption/app/rxrtInfo";
    }
    public static String getRxrtUrl() {
        return base() + "Encryption/app/rxrt";
    }
    public static String getSaveBactNoticeUrl() {
        return base() + "Encryption/bespeak/saveBactNotice";
    }
    public static String getSaveBespeakUrl() {
        return base() + "Encryption/bespeak/saveBespeak";
    }
    public static String getSaveCollectionUrl() {
        return base() + "Encryption/content/saveCollection";
    }
    public static String getSaveDeviceUrl() {
        return base() + "Encryption/user/saveDevice";
    }
    public static String getSaveErBactYyUrl() {
        return base() + "Encryption/bespeak/saveErBactYy";
    }
    /**
     * This growth address lives here while the other growth addresses are in ApiUrls; both are
     * built by the same prefix rule.
     */
    public static String getSaveGrowthRecordUrl() {
        return base() + "Encryption/growth/saveGrowthRecord";
    }
    public static String getSaveMoreInfoByCodeUrl() {
        return base() + "Encryption/app/saveMoreInfoByCode";
    }
    public static String getSaveRegisterBactUrl() {
        return base() + "Encryption/bespeak/saveRegisterBact";
    }
    public static String getSaveUserPhotoUrl() {
        return base() + "Encryption/user/saveUserPhoto";
    }
    public static String getSearchCommonProblemsUrl() {
        return base() + "Encryption/feedback/searchCommonProblems";
    }
    public static String getSetNewPasswordUrl() {
        return base() + "Encryption/user/setNewPassword";
    }
    public static String getShowCodeUrl() {
        return base() + "Encryption/app/showCode";
    }
    public static String getShowInfoUrl() {
        return base() + "Encryption/app/showInfo";
    }
    public static String getShowMsgUrl() {
        return base() + "Encryption/message/showMsg";
    }
    public static String getShowNoticeUrl() {
        return base() + "Encryption/message/showNotice";
    }
    public static String getSignUrl() {
        return base() + "Encryption/user/sign";
    }
    public static String getSpecialBactDescUrl() {
        return base() + "Encryption/bespeak/specialBactDesc";
    }
    public static String getSpecialBactUrl() {
        return base() + "Encryption/bespeak/specialBact";
    }
    public static String getStationDayUrl() {
        return base() + "Encryption/station/stationDay";
    }
    public static String getStationSearchUrl() {
        return base() + "Encryption/station/stationSearch";
    }
    public static String getSubmitAuthenticateUrl() {
        return base() + "Encryption/user/submitAuthenticate";
    }
    public static String getUnbindOtherIdUrl() {
        return base() + "Encryption/person/unbindOtherId";
    }
    public static String getUnbindUrl() {
        return base() + "Encryption/person/unbind";
    }
    /**
     * The child group uses short names (find, bind, unbind and so on) under "Encryption/child/".
     * These are separate from the person/unbind and person/personBind addresses above.
     */
    public static String getChildFindUrl() {
        return base() + "Encryption/child/find";
    }
    public static String getChildBindUrl() {
        return base() + "Encryption/child/bind";
    }
    public static String getChildUnbindUrl() {
        return base() + "Encryption/child/unbind";
    }
    public static String getChildDetailUrl() {
        return base() + "Encryption/child/detail";
    }
    public static String getChildSaveUrl() {
        return base() + "Encryption/child/save";
    }
    public static String getChildDeleteUrl() {
        return base() + "Encryption/child/delete";
    }
    public static String getChildUpdateUrl() {
        return base() + "Encryption/child/update";
    }
    public static String getChildListUrl() {
        return base() + "Encryption/child/list";
    }
    public static String getUpdateLoginPasswordUrl() {
        return base() + "Encryption/user/updateLoginPassword";
    }
    public static String getUpdateMessageStatusUrl() {
        return base() + "Encryption/message/updateMessageStatus";
    }
    public static String getUpdatePushSettingUrl() {
        return base() + "Encryption/user/updatePushSetting";
    }
    public static String getUpdateQrCodeUrl() {
        return base() + "Encryption/share/updateQrCode";
    }
    public static String getUploadAspectTimeUrl() {
        return base() + "Encryption/content/uploadAspectTime";
    }
    public static String getVaccineCertJzjlDetailUrl() {
        return base() + "Encryption/person/vaccineCertJzjlDetail";
    }
    public static String getVaccineCertMessageListUrl() {
        return base() + "Encryption/message/vaccineCertMessageList";
    }
    public static String getVaccineCountByIdUrl() {
        return base() + "Encryption/vaccine/vaccineCountById";
    }
    public static String getZzdjUrl() {
        return base() + "Encryption/bespeak/zzdj";
    }

    /**
     * The instance holds no state of its own: every instance method reads preferences or the
     * current user at call time, so one shared object is enough.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than stored, so this class never keeps a preferences object
     * between calls.
     */
    private SharedPrefsDbUtil prefs() {
        return SharedPrefsDbUtil.getInstance();
    }

    /**
     * Passes straight through to the preference store. The fixed-key getters below do the same,
     * using "" as the default.
     */
    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** 当前所选城市的编码 */
    public String getCityCode() {
        // Reads the same stored code that refreshUrls() uses to choose BASE_URL. This getter sees
        // a change at once, but the static addresses follow it only after refreshUrls() runs.
        return prefs().getSelectedCityCode();
    }

    private UserInfo currentUser() {
        // Any exception while getting the user becomes null, which the callers below turn into an
        // empty string.
        try {
            return AppDroid.getInstance().getUserInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** 当前登录用户的 id，未登录时为空串 */
    public String getUserId() {
        UserInfo info = currentUser();
        // Two cases give "": no user, or a user whose id is null. Callers therefore cannot tell a
        // logged-out state from a missing id.
        return info == null || info.getUserId() == null ? "" : info.getUserId();
    }

    /**
     * Alias of getUserId(), with the same result, including the empty string.
     */
    public String getCurrentUserId() {
        return getUserId();
    }

    /** 登录会话的 sessionId，未登录时为空串 */
    public String getToken() {
        UserInfo info = currentUser();
        // The token is the user's sessionId, with the same null handling as getUserId(); an empty
        // result means there is no session to send.
        return info == null || info.getSessionId() == null ? "" : info.getSessionId();
    }

    /**
     * Read from preferences under the fixed keys "auth_status", "auth_type" and "source_id", with
     * "" as the default, independently of the logged-in user.
     */
    public String getAuthStatus() {
        return prefs().getString("auth_status", "");
    }

    public String getAuthType() {
        return prefs().getString("auth_type", "");
    }

    public String getSourceId() {
        return prefs().getString("source_id", "");
    }

    /**
     * The ring position is the preference's ring key as an int; this getter and setter pair only
     * rename it.
     */
    public int getRingPosition() {
        return prefs().getRingKey();
    }

    public void setRingPosition(int position) {
        prefs().setRingKey(position);
    }

    /**
     * The ring and vibrate flags are separate preference values, so turning one off leaves the
     * other unchanged.
     */
    public boolean isRingEnabled() {
        return prefs().isRingdown();
    }

    public void setRingEnabled(boolean enabled) {
        prefs().setRingdown(enabled);
    }

    public boolean isVibrateEnabled() {
        return prefs().isVibrate();
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs().setVibrate(enabled);
    }
}

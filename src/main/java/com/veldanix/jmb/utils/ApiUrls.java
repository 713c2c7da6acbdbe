/*
 * Holds the adult-vaccination, station and content addresses as public static strings, plus
 * getters for the growth-record addresses. Each address is one prefix followed by an
 * "Encryption/..." path. The prefix is AppConfig.BASE_URL, or AppConfig.SERVER_URL when BASE_URL
 * is null or empty, and it always ends in "/". refresh() writes the static fields once when the
 * class loads and again whenever AppConfig.refreshUrls() passes its own prefix, so the fields keep
 * the prefix from the last refresh. The get...Url() methods read the prefix fresh on every call
 * instead.
 */
package com.veldanix.jmb.utils;

/**
 * 成人接种、成长记录等页面用到的接口和网页地址，都在所选城市的访问地址下（见 AppConfig）。
 * 静态字段随 AppConfig.refreshUrls() 更新；get...Url() 在调用时计算。
 */
public class ApiUrls {

    /**
     * refresh() overwrites every field below in one pass. Read a field at the moment a request is
     * built rather than keeping a copy, because a copy taken before a city change keeps the old
     * prefix.
     */
    public static String KNOWLEDGE_URL;
    public static String MORE_SERVICE_URL;
    public static String PAYMENT_TERMS_URL;
    public static String SETTLEMENT_TERMS;
    public static String URL_ADDRESS_PAGE;
    public static String URL_ADULT_OVERVIEW;
    public static String URL_BACT_CHILDREN;
    public static String URL_BACT_DETAIL;
    public static String URL_CANCEL_RESERVATION;
    public static String URL_CHILD_BACT;
    public static String URL_CHILD_BY_BIRTH;
    public static String URL_CHILD_BY_CODE;
    public static String URL_CHILD_CERTIFICATE;
    public static String URL_CHILD_CODES;
    public static String URL_CHILD_INFO;
    public static String URL_CHILD_ITEMS;
    public static String URL_CHILD_ITEMS_ALL;
    public static String URL_CHILD_PAGE;
    public static String URL_CHILD_RECORDS_ALL;
    public static String URL_CHILD_RECORDS_BY_TYPE;
    public static String URL_CHILD_RESERVATION;
    public static String URL_CHILD_RESERVATION_LIST;
    public static String URL_CHILD_STATUS;
    public static String URL_CHILD_SUMMARY;
    public static String URL_CID;
    public static String URL_COMMON_CONFIG;
    public static String URL_COMMON_INFO;
    public static String URL_COMMON_LIST;
    public static String URL_CREATE_RESERVATION;
    public static String URL_FLAG_PAGE;
    public static String URL_PAGED_RECORDS;
    public static String URL_PRICE_RECORD;
    public static String URL_QUERY_BY_TYPE;
    public static String URL_QUERY_REGISTER_ID;
    public static String URL_RESERVATION_BY_CODE;
    public static String URL_RESERVATION_DETAIL;
    public static String URL_RESERVATION_TIME;
    public static String URL_SCAN_INFO;
    public static String URL_STATION_ADDRESS_PAGE;
    public static String URL_STATION_BACT;
    public static String URL_STATION_BACT_RECORDS;
    public static String URL_STATION_CHILDREN;
    public static String URL_SUBMIT_CHILD;
    public static String URL_SUBMIT_PRICE;
    public static String URL_SUBMIT_REGISTER_ID;
    public static String URL_TYPE_ITEMS;
    public static String URL_TYPE_RECORDS;
    public static String URL_USER_LOCATION;
    public static String URL_VACCINE_DATE;
    public static String URL_VACCINE_FACTORY;
    public static String URL_VACCINE_PRODUCT;
    public static String VACCINE_KNOWLEDGE_URL;
    public static String childFilingInstructionUrl;
    public static String helpBaseUrl;
    public static String privacyPolicyUrl;
    public static String shareImageUrl;
    public static String shareUrl;

    static {
        // Fills the fields as soon as the class loads, so none of them is null on first use.
        // base() reads AppConfig.BASE_URL, which initialises AppConfig if needed, and AppConfig's
        // own initialiser calls refresh(b). Both classes compute the prefix by the same rule, so
        // the values do not depend on which class loads first.
        refresh(null);
    }

    /**
     * Returns the current prefix: BASE_URL when it is non-empty, otherwise SERVER_URL. With
     * BASE_URL empty, every address falls under the city-service root.
     */
    private static String base() {
        String b = AppConfig.BASE_URL;
        if (b == null || b.length() == 0) {
            b = AppConfig.SERVER_URL;
        }
        // Adding the slash here lets every path below be written without a leading "/". For
        // example, an access address ending in "jmbcity" becomes "jmbcity/", which then joins to
        // "jmbcity/Encryption/adult/cid".
        return b.endsWith("/") ? b : b + "/";
    }

    /**
     * 按给定前缀（为 null 时按当前 BASE_URL）重新生成静态地址。
     */
    static void refresh(String prefix) {
        // A non-null prefix is used exactly as given, with no slash added. AppConfig.refreshUrls()
        // passes the value of its own base(), which already ends in "/", so both classes share one
        // prefix.
        String b = prefix == null ? base() : prefix;
        // Content, app, protocol, pay, help and share addresses sit beside the adult ones under
        // the same prefix; only the segment after "Encryption/" differs.
        KNOWLEDGE_URL = b + "Encryption/content/knowledge";
        MORE_SERVICE_URL = b + "Encryption/app/moreService";
        PAYMENT_TERMS_URL = b + "Encryption/protocol/paymentTerms";
        SETTLEMENT_TERMS = b + "Encryption/pay/settlementTerms";
        URL_ADDRESS_PAGE = b + "Encryption/adult/addressPage";
        URL_ADULT_OVERVIEW = b + "Encryption/adult/adultOverview";
        URL_BACT_CHILDREN = b + "Encryption/adult/bactChildren";
        URL_BACT_DETAIL = b + "Encryption/adult/bactDetail";
        URL_CANCEL_RESERVATION = b + "Encryption/adult/cancelReservation";
        URL_CHILD_BACT = b + "Encryption/adult/childBact";
        URL_CHILD_BY_BIRTH = b + "Encryption/adult/childByBirth";
        URL_CHILD_BY_CODE = b + "Encryption/adult/childByCode";
        URL_CHILD_CERTIFICATE = b + "Encryption/adult/childCertificate";
        URL_CHILD_CODES = b + "Encryption/adult/childCodes";
        URL_CHILD_INFO = b + "Encryption/adult/childInfo";
        URL_CHILD_ITEMS = b + "Encryption/adult/childItems";
        URL_CHILD_ITEMS_ALL = b + "Encryption/adult/childItemsAll";
        URL_CHILD_PAGE = b + "Encryption/adult/childPage";
        URL_CHILD_RECORDS_ALL = b + "Encryption/adult/childRecordsAll";
        URL_CHILD_RECORDS_BY_TYPE = b + "Encryption/adult/childRecordsByType";
        URL_CHILD_RESERVATION = b + "Encryption/adult/childReservation";
        URL_CHILD_RESERVATION_LIST = b + "Encryption/adult/childReservationList";
        URL_CHILD_STATUS = b + "Encryption/adult/childStatus";
        URL_CHILD_SUMMARY = b + "Encryption/adult/childSummary";
        URL_CID = b + "Encryption/adult/cid";
        URL_COMMON_CONFIG = b + "Encryption/adult/commonConfig";
        URL_COMMON_INFO = b + "Encryption/adult/commonInfo";
        URL_COMMON_LIST = b + "Encryption/adult/commonList";
        URL_CREATE_RESERVATION = b + "Encryption/adult/createReservation";
        URL_FLAG_PAGE = b + "Encryption/adult/flagPage";
        URL_PAGED_RECORDS = b + "Encryption/adult/pagedRecords";
        URL_PRICE_RECORD = b + "Encryption/adult/priceRecord";
        URL_QUERY_BY_TYPE = b + "Encryption/adult/queryByType";
        URL_QUERY_REGISTER_ID = b + "Encryption/adult/queryRegisterId";
        URL_RESERVATION_BY_CODE = b + "Encryption/adult/reservationByCode";
        URL_RESERVATION_DETAIL = b + "Encryption/adult/reservationDetail";
        URL_RESERVATION_TIME = b + "Encryption/adult/reservationTime";
        URL_SCAN_INFO = b + "Encryption/adult/scanInfo";
        URL_STATION_ADDRESS_PAGE = b + "Encryption/adult/stationAddressPage";
        URL_STATION_BACT = b + "Encryption/adult/stationBact";
        URL_STATION_BACT_RECORDS = b + "Encryption/adult/stationBactRecords";
        URL_STATION_CHILDREN = b + "Encryption/adult/stationChildren";
        URL_SUBMIT_CHILD = b + "Encryption/adult/submitChild";
        URL_SUBMIT_PRICE = b + "Encryption/adult/submitPrice";
        URL_SUBMIT_REGISTER_ID = b + "Encryption/adult/submitRegisterId";
        URL_TYPE_ITEMS = b + "Encryption/adult/typeItems";
        URL_TYPE_RECORDS = b + "Encryption/adult/typeRecords";
        URL_USER_LOCATION = b + "Encryption/adult/userLocation";
        URL_VACCINE_DATE = b + "Encryption/adult/vaccineDate";
        URL_VACCINE_FACTORY = b + "Encryption/adult/vaccineFactory";
        URL_VACCINE_PRODUCT = b + "Encryption/adult/vaccineProduct";
        VACCINE_KNOWLEDGE_URL = b + "Encryption/content/vaccineKnowledge";
        childFilingInstructionUrl = b + "Encryption/protocol/childFilingInstruction";
        // Unlike every other field, this value ends with "/", so text appended to it needs no
        // separator.
        helpBaseUrl = b + "Encryption/help/";
        privacyPolicyUrl = b + "Encryption/protocol/privacyPolicy";
        shareImageUrl = b + "Encryption/share/appQrCode";
        shareUrl = b + "Encryption/share/app";
    }

    /**
     * The growth getters build a new string from base() on every call, so they follow a BASE_URL
     * change immediately, even before refresh() runs. For example, after a city change the result
     * is the new access address, a "/", and then "Encryption/growth/addHeightWeight".
     */
    public static String getAddHeightWeightUrl() {
        return base() + "Encryption/growth/addHeightWeight";
    }
    public static String getGrowthLevelsUrl() {
        return base() + "Encryption/growth/growthLevels";
    }
    public static String getGrowthListUrl() {
        return base() + "Encryption/growth/growthList";
    }
    public static String getGrowthOverviewUrl() {
        return base() + "Encryption/growth/growthOverview";
    }
    public static String getGrowthRecordUrl() {
        return base() + "Encryption/growth/growthRecord";
    }
    public static String getHeightWeightListUrl() {
        return base() + "Encryption/growth/heightWeightList";
    }
    public static String getHeightWeightUrl() {
        return base() + "Encryption/growth/heightWeight";
    }
    public static String getTagListUrl() {
        return base() + "Encryption/growth/tagList";
    }
}

/*
 * Wraps the adult vaccination server calls. Each request method packs its arguments into a
 * ContentValues, turns them into a GET url with StringUtils.buildUrl and an ApiUrls endpoint, and
 * hands that url to a new AdultRequest along with an integer request id and this object as the
 * callback. submitChildCertificate posts a body instead, and buildChildUrl only returns the url.
 * When a request finishes, onResponse switches on the same id and reports the LogicResult through
 * BaseLogic.sendMessage as one of a pair of codes: the lower code for success and the next code up
 * for failure. Many methods read the user name from AppDroid's current user info without a null
 * check. A successful 1123 reply also writes the child list into the AdultCache singleton.
 */
package com.veldanix.jmb.logic.adult.logic;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.utils.ApiUrls;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.asyncquery.ResponseCallback;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.cache.AdultCache;
import com.veldanix.jmb.logic.adult.model.AdultJdInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 成人逻辑层
 */
public class AdultLogic extends BaseLogic implements ResponseCallback {

    /**
     * Runs when a request sent with this object as its callback completes; method is the id that
     * was given to send or sendPost. A network-unavailable response first raises message -100 and
     * then still goes through the switch. Its code is not Succeed, so the matching case sends its
     * failure code with no payload as well, and a listener gets two messages for that request. Ids
     * with no case get only the -100 check.
     */
    @Override
    public void onResponse(int method, Response response) {
        // Id 2019100910 is answered at once with a message of the same number. This happens before
        // the network check, so neither the response code nor the result is read, and no -100 is
        // raised for it.
        if (method == 2019100910) {
            sendMessage(2019100910);
            return;
        }

        // Declared once and reassigned in each case. A separate declaration in every case would
        // clash, because all the cases of one switch share a single block scope in Java.
        LogicResult logicResult;

        // This check does not return. After -100 the switch below still runs, and since the code
        // is not Succeed, the matching case falls through to its last else branch.
        if (response.getCode() == Response.ResponseCode.NetworkUnavailable) {
            sendMessage(-100);
        }

        // Every case uses the same three-way rule. Succeed with a successful LogicResult gives the
        // even success code. Succeed with an unsuccessful LogicResult gives the odd failure code
        // with the server's message or result. Anything else, such as a network error, another
        // response code or a null result, gives the failure code with no payload. For example, id
        // 1130 maps to 2260 for success and 2261 for failure.
        switch (method) {
            // Reply to queryStationBactRecords. On success only the data object is passed on, not
            // the LogicResult wrapper around it.
            case 1130:

                // The cast assumes AdultRequest stores a LogicResult or null as the response
                // result; any other type would throw ClassCastException at this point.
                logicResult = (LogicResult) response.getResult();
                // logicResult is null-checked before isSuccess is called. A Succeed response with
                // no parsed result therefore drops to the last else instead of throwing.
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2260, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    // A server-side refusal passes the message text, so the listener can show the
                    // server's own wording.
                    sendMessage(2261, logicResult.getMessage());
                } else {
                    // This branch sends no argument. It covers a null result and every non-Succeed
                    // code, so in these cases the listener has no server message to read.
                    sendMessage(2261);
                }
                break;

            // Reply to queryChildByBirth. Unlike 1130, success passes the whole LogicResult, so
            // the receiver unwraps the data and message itself.
            case 1131:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2266, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2267, logicResult.getMessage());
                } else {
                    sendMessage(2267);
                }
                break;

            // Reply to queryChildStatus. That request also carried the child code as request_type,
            // but this handler passes the LogicResult on without looking at it.
            case 1147:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2296, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2297, logicResult.getMessage());
                } else {
                    sendMessage(2297);
                }
                break;

            // Reply to queryAdultOverview, the request sent with an empty parameter set. On
            // success the data object is passed on; on a server-side failure the message text is
            // passed.
            case 1109:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2218, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2219, logicResult.getMessage());
                } else {
                    sendMessage(2219);
                }
                break;

            // Reply to queryByBactId. The payload is the data object on success and the message
            // text on a server-side failure.
            case 1110:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2220, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2221, logicResult.getMessage());
                } else {
                    sendMessage(2221);
                }
                break;

            // Reply to queryChildInfo. Only the data object goes out on success, so the message
            // text of a successful reply is dropped.
            case 1111:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2222, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2223, logicResult.getMessage());
                } else {
                    sendMessage(2223);
                }
                break;

            // Reply to submitChildRecord.
            case 1112:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    // Success here passes the message text rather than the data, so the listener
                    // receives the server's text for both outcomes and no data at all.
                    sendMessage(2224, logicResult.getMessage());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2225, logicResult.getMessage());
                } else {
                    sendMessage(2225);
                }
                break;

            // Reply to queryByType, which also sent its type as request_type. Success passes the
            // whole LogicResult; failure passes only its message.
            case 1113:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2226, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2227, logicResult.getMessage());
                } else {
                    sendMessage(2227);
                }
                break;

            // Shared reply for queryChildDetail, queryChildBactRecord and queryChildBactRequest.
            // All three send id 1114 to URL_CHILD_BACT, and nothing in this case tells them apart.
            case 1114:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2228, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2229, logicResult.getMessage());
                } else {
                    sendMessage(2229);
                }
                break;

            // Reply to queryAddressPage.
            case 1115:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2230, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    // On a server-side failure the whole LogicResult is passed rather than just
                    // its message, so the receiver can still read the data and message of a failed
                    // reply.
                    sendMessage(2231, logicResult);
                } else {
                    sendMessage(2231);
                }
                break;

            // Reply to queryStationAddressPage. The data object goes out on success and the
            // message text on failure.
            case 1116:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2232, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2233, logicResult.getMessage());
                } else {
                    sendMessage(2233);
                }
                break;

            // Reply to submitUserLocation. Both success and server-side failure pass the full
            // LogicResult, as with 1115.
            case 1117:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2234, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2235, logicResult);
                } else {
                    sendMessage(2235);
                }
                break;

            // Reply to submitPriceRequest, and therefore also to submitPriceSimple, which
            // delegates to it with a null type.
            case 1118:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2236, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2237, logicResult.getMessage());
                } else {
                    sendMessage(2237);
                }
                break;

            // Reply to queryPagedRecords. The full LogicResult goes out on both outcomes, as with
            // 1115 and 1117.
            case 1119:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2238, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2239, logicResult);
                } else {
                    sendMessage(2239);
                }
                break;

            // Reply to cancelReservation. The data object goes out on success and the message text
            // on a server-side failure.
            case 1120:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2240, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2241, logicResult.getMessage());
                } else {
                    sendMessage(2241);
                }
                break;

            // Reply to createReservation. The data object goes out on success and the message text
            // on a server-side failure.
            case 1121:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2242, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2243, logicResult.getMessage());
                } else {
                    sendMessage(2243);
                }
                break;

            // Shared reply for queryReservationDetail and queryReservationByType. Both send 1122
            // to URL_RESERVATION_DETAIL and differ only in the request_type entry they pass.
            case 1122:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2244, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2245, logicResult.getMessage());
                } else {
                    sendMessage(2245);
                }
                break;

            // Reply to queryBactChildren and queryChildWithoutDate. This is the only case that
            // changes state outside the message it sends.
            case 1123:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    // The two casts assume the data is an AdultModelBaseInfo whose own getData
                    // holds the child list. The raw List is stored as it is, without copying or
                    // filtering.
                    AdultModelBaseInfo adultModelBaseInfo = (AdultModelBaseInfo) logicResult.getData();
                    List childList = adultModelBaseInfo.getData();
                    // The cache is written before 2246 is sent. Any handler of 2246 that reads
                    // AdultCache therefore finds the new list already stored.
                    AdultCache.getInstance().setData(childList);
                    sendMessage(2246, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    // A failed reply leaves AdultCache untouched, so the list from an earlier
                    // successful 1123 stays in place.
                    sendMessage(2247, logicResult.getMessage());
                } else {
                    sendMessage(2247);
                }
                break;

            // Reply to submitChildCertificate, the only request here sent with sendPost. The full
            // LogicResult goes out on both outcomes.
            case 1124:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2248, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2249, logicResult);
                } else {
                    sendMessage(2249);
                }
                break;

            // Reply to queryChildRecordsByType. Success passes the whole LogicResult; failure
            // passes only its message.
            case 1125:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2250, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2251, logicResult.getMessage());
                } else {
                    sendMessage(2251);
                }
                break;

            // Reply to queryChildRecordsAll.
            case 1126:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    // Like 1112, success forwards only the message text, so any data in the reply
                    // does not reach the listener.
                    sendMessage(2252, logicResult.getMessage());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2253, logicResult.getMessage());
                } else {
                    sendMessage(2253);
                }
                break;

            // Reply to queryChildByCode. queryChildDefault never produces this case, because it
            // sends nothing.
            case 1127:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2254, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2255, logicResult.getMessage());
                } else {
                    sendMessage(2255);
                }
                break;

            // Shared reply for queryStationChildren and queryStationChildrenAll, which both use id
            // 1128. The full LogicResult goes out on both outcomes.
            case 1128:

                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2256, logicResult);
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2257, logicResult);
                } else {
                    sendMessage(2257);
                }
                break;

            // Reply to queryTypeRecords. From here on the cases no longer follow numeric order
            // (1173 comes before 1169). This has no effect, because Java matches switch labels by
            // value.
            case 1166:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2334, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2335, logicResult.getMessage());
                } else {
                    sendMessage(2335);
                }
                break;

            // Reply to submitRegisterId. The data object goes out on success and the message text
            // on a server-side failure.
            case 1173:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2512, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2513, logicResult.getMessage());
                } else {
                    sendMessage(2513);
                }
                break;

            // Reply to queryRegisterId. It sends the same two parameters as submitRegisterId but
            // to a different endpoint.
            case 1174:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2514, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2515, logicResult.getMessage());
                } else {
                    sendMessage(2515);
                }
                break;

            // Reply to queryVaccineDate, and so also to queryVaccineDateSimple.
            case 1175:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2516, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2517, logicResult.getMessage());
                } else {
                    sendMessage(2517);
                }
                break;

            // Reply to queryChildItems.
            case 1169:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2504, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2505, logicResult.getMessage());
                } else {
                    sendMessage(2505);
                }
                break;

            // Reply to queryStationBact.
            case 1170:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2506, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2507, logicResult.getMessage());
                } else {
                    sendMessage(2507);
                }
                break;

            // Reply to queryChildCodes.
            case 1171:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2508, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2509, logicResult.getMessage());
                } else {
                    sendMessage(2509);
                }
                break;

            // Reply to queryFlagPage, the paged request that sends pageNum.
            case 1172:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2510, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2511, logicResult.getMessage());
                } else {
                    sendMessage(2511);
                }
                break;

            // Reply to submitScanInfo.
            case 1177:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2520, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2521, logicResult.getMessage());
                } else {
                    sendMessage(2521);
                }
                break;

            // Reply to queryByCid.
            case 1178:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2522, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2523, logicResult.getMessage());
                } else {
                    sendMessage(2523);
                }
                break;

            // Reply to queryCommonInfo, which sends no parameters.
            case 1179:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2524, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2525, logicResult.getMessage());
                } else {
                    sendMessage(2525);
                }
                break;

            // Reply to queryChildSummary.
            case 1180:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2526, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2527, logicResult.getMessage());
                } else {
                    sendMessage(2527);
                }
                break;

            // Reply to queryVaccineFactory.
            case 1181:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2528, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2529, logicResult.getMessage());
                } else {
                    sendMessage(2529);
                }
                break;

            // Reply to queryPriceRecord.
            case 1182:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2530, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2531, logicResult.getMessage());
                } else {
                    sendMessage(2531);
                }
                break;

            // Reply to submitReservationTime.
            case 1183:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2532, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2533, logicResult.getMessage());
                } else {
                    sendMessage(2533);
                }
                break;

            // Reply to queryReservationByCode.
            case 1184:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2534, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2535, logicResult.getMessage());
                } else {
                    sendMessage(2535);
                }
                break;

            // Reply to queryChildReservation. Success forwards the message text, not the data.
            case 1185:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2536, logicResult.getMessage());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2537, logicResult.getMessage());
                } else {
                    sendMessage(2537);
                }
                break;

            // Reply to queryChildReservationList. As with 1185, message text goes out on both
            // outcomes.
            case 1186:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2538, logicResult.getMessage());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2539, logicResult.getMessage());
                } else {
                    sendMessage(2539);
                }
                break;

            // Reply to queryVaccineProduct.
            case 1187:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2540, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2541, logicResult.getMessage());
                } else {
                    sendMessage(2541);
                }
                break;

            // Reply to queryCommonList, which sends no parameters.
            case 1188:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2542, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2543, logicResult.getMessage());
                } else {
                    sendMessage(2543);
                }
                break;

            // Reply to queryCommonConfig, which sends no parameters.
            case 1189:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2544, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2545, logicResult.getMessage());
                } else {
                    sendMessage(2545);
                }
                break;

            // Reply to queryTypeItems.
            case 1191:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2548, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2549, logicResult.getMessage());
                } else {
                    sendMessage(2549);
                }
                break;

            // Reply to queryChildItemsAll, which uses the same parameter as queryChildItems but
            // answers under 2550 and 2551.
            case 1192:
                logicResult = (LogicResult) response.getResult();
                if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && logicResult.isSuccess()) {
                    sendMessage(2550, logicResult.getData());
                } else if (response.getCode() == Response.ResponseCode.Succeed
                        && logicResult != null && !logicResult.isSuccess()) {
                    sendMessage(2551, logicResult.getMessage());
                } else {
                    sendMessage(2551);
                }
                break;

            // Any id without a case is dropped without a message, apart from the -100 that may
            // already have been sent above.
            default:
                break;
        }

    }

    /**
     * 请求：概述查询（无参数）
     */
    public void queryAdultOverview() {

        // No values are added here. The url is whatever buildUrl makes of the endpoint with an
        // empty set.
        ContentValues value = new ContentValues();
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_ADULT_OVERVIEW, value));
        // The second argument of send is null in every call in this class. The id 1109 routes the
        // reply to the 1109 case of onResponse.
        new AdultRequest().send(this, null, 1109, params);
    }

    /**
     * 请求：根据疫苗id查询
     *
     * @param bactId 疫苗id
     */
    public void queryByBactId(String bactId) {

        ContentValues value = new ContentValues();
        // The vaccine id is sent under the key bact_id, the same key the other vaccine queries
        // use.
        value.put("bact_id", bactId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_BACT_DETAIL, value));
        // Id 1110 routes the reply to the 1110 case, which forwards the data object on success.
        new AdultRequest().send(this, null, 1110, params);
    }

    /**
     * 请求：根据用户名查询指定接种者的基本信息
     *
     * @param childCode 接种者编号
     */
    public void queryChildInfo(String childCode) {

        ContentValues value = new ContentValues();
        // The current user's name is read without a null check. If AppDroid holds no user info
        // yet, this line throws NullPointerException and no request is sent.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_INFO, value));
        new AdultRequest().send(this, null, 1111, params);
    }

    /**
     * 提交接种者信息，身份证号转为大写
     *
     * @param adultInfo 接种者对象
     */
    public void submitChildRecord(AdultJdInfo adultInfo) {

        // 请求接口
        ContentValues value = new ContentValues();
        // A null user info throws NullPointerException here, before any field of adultInfo is
        // read.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", adultInfo.getChild_code());
        value.put("station_code", adultInfo.getStation_code());
        value.put("child_name", adultInfo.getChild_name());
        value.put("child_birth_date", adultInfo.getChild_birth_date());
        value.put("child_sex", adultInfo.getChild_sex());
        value.put("child_sex_name", adultInfo.getChild_sex_name());
        value.put("child_birth_weight", adultInfo.getChild_birth_weight());
        value.put("child_blood_type", adultInfo.getChild_blood_type());
        value.put("child_blood_type_name", adultInfo.getChild_blood_type_name());
        String childIdCard = adultInfo.getChild_id_card();
        // The id card is upper-cased only when it has text, so a null or empty value passes
        // through unchanged instead of failing in toUpperCase. For example, "12345x" is sent as
        // "12345X". The default locale's upper-casing rules apply.
        value.put("child_id_card", !TextUtils.isEmpty(childIdCard) ? childIdCard.toUpperCase() : childIdCard);
        value.put("child_mobile_number", adultInfo.getChild_mobile_number());
        value.put("child_phone_number", adultInfo.getChild_phone_number());
        value.put("child_residence_address", adultInfo.getChild_residence_address());
        value.put("child_address", adultInfo.getChild_address());
        value.put("child_post_address", adultInfo.getChild_post_address());
        value.put("child_remark", adultInfo.getChild_remark());
        value.put("child_zy", adultInfo.getChild_zy());
        // The server key is child_zy_id, but the value comes from getChild_zy_code. Keep this
        // pairing if either name changes.
        value.put("child_zy_id", adultInfo.getChild_zy_code());
        value.put("child_xl", adultInfo.getChild_xl());
        value.put("child_hy", adultInfo.getChild_hy());
        value.put("child_mxb_id", adultInfo.getChild_mxb_id());
        value.put("child_mxb_name", adultInfo.getChild_mxb_name());

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        // Every field collected above is encoded into this GET url. submitChildCertificate, by
        // contrast, puts its values in a POST body.
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_SUBMIT_CHILD, value));
        new AdultRequest().send(this, null, 1112, params);
    }

    /**
     * 根据类型查询
     *
     * @param type 类型编码，同时作为请求类型
     */
    public void queryByType(String type) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The same type string is put here as a url parameter and again below as request_type.
        value.put("type", type);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_QUERY_BY_TYPE, value));
        // Only the url entry goes through buildUrl; request_type is a separate entry in the params
        // map handed to AdultRequest.
        params.put("request_type", type);

        new AdultRequest().send(this, null, 1113, params);
    }

    /**
     * 根据用户名和接种者编号查询
     *
     * @param childCode 接种者编号
     */
    public void queryChildDetail(String childCode) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The user name is read without a null check, so user info must be set before this is
        // called.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        // This uses URL_CHILD_BACT, the same endpoint as queryChildBactRecord and
        // queryChildBactRequest, but this variant sends no bact_id.
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_BACT, value));

        // All three URL_CHILD_BACT methods send id 1114, so their replies arrive in the same
        // onResponse case.
        new AdultRequest().send(this, null, 1114, params);
    }

    /**
     * 根据用户名、接种者编号和疫苗编码查询
     *
     * @param childCode 接种者编号
     * @param bactId    疫苗编码
     */
    public void queryChildBactRecord(String childCode, String bactId) {

        // 请求接口
        ContentValues value = new ContentValues();
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);
        // This adds bact_id to queryChildDetail's parameters but, unlike queryChildBactRequest,
        // sets no request_type.
        value.put("bact_id", bactId);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_BACT, value));

        new AdultRequest().send(this, null, 1114, params);
    }

    /**
     * 根据用户名、接种者编号和疫苗编码查询
     *
     * @param childCode   接种者编号
     * @param bactId      疫苗编码
     * @param requestType 请求类型
     */
    public void queryChildBactRequest(String childCode, String bactId, String requestType) {

        // 请求接口
        ContentValues value = new ContentValues();
        // This reads the user name without a null check, like the other URL_CHILD_BACT methods.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);
        value.put("bact_id", bactId);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_BACT, value));
        // request_type is the only difference from queryChildBactRecord. It goes into params, not
        // into the url.
        params.put("request_type", requestType);

        new AdultRequest().send(this, null, 1114, params);
    }

    /**
     * 分页查询指定疫苗的地址记录
     */
    public void queryAddressPage(String bactId, int pageIndex, String requestType, String childCode, String productNo, String ptOrderCode, String addressInfo) {

        // 请求接口
        ContentValues value = new ContentValues();
        value.put("bact_id", bactId);
        value.put("child_code", childCode);
        value.put("address_info", addressInfo);
        value.put("productNo", productNo);
        // The ptOrderCode argument is sent under the key factoryNo, and productNo keeps its own
        // name. queryStationAddressPage and submitUserLocation use the same mapping.
        value.put("factoryNo", ptOrderCode);
        // The page index goes out as its decimal string; for example, page 2 becomes "2".
        value.put("page_index", String.valueOf(pageIndex));

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_ADDRESS_PAGE, value));
        // The caller's request type travels beside the url and does not change it.
        params.put("request_type", requestType);

        // The reply comes back on 1115, whose failure branch passes the whole LogicResult.
        new AdultRequest().send(this, null, 1115, params);
    }

    /**
     * 按机构地区分页查询地址记录
     */
    public void queryStationAddressPage(String stationAreaCode, String bactId, String productNo, String ptOrderCode, int pageIndex,
                                        String childCode, String addressInfo) {

        // 请求接口
        ContentValues value = new ContentValues();
        // These are the same keys as queryAddressPage plus station_area_code. There is no
        // request_type, and the reply uses id 1116.
        value.put("station_area_code", stationAreaCode);
        value.put("bact_id", bactId);
        value.put("productNo", productNo);
        // As in queryAddressPage, ptOrderCode is sent under factoryNo.
        value.put("factoryNo", ptOrderCode);
        value.put("page_index", String.valueOf(pageIndex));
        value.put("child_code", childCode);
        value.put("address_info", addressInfo);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_STATION_ADDRESS_PAGE, value));

        // The 1116 case passes the data object on success and the message text on failure.
        new AdultRequest().send(this, null, 1116, params);
    }

    /**
     * 根据用户经纬度查询记录
     *
     * @param type        请求类型
     * @param bactId      疫苗编码
     * @param longitude   经度
     * @param latitude    纬度
     * @param childCode   用户编码
     * @param addressInfo 列表地址
     */
    public void submitUserLocation(String type, String bactId, double longitude,
                                   double latitude, String childCode, String addressInfo,
                                   String productNo, String ptOrderCode) {

        // 请求接口
        ContentValues value = new ContentValues();
        value.put("bact_id", bactId);
        value.put("type", type);
        // The coordinates are made into strings with String.valueOf(double). So 120.5 is sent as
        // "120.5", while a magnitude below 0.001 appears in exponent form such as "1.0E-4".
        value.put("user_lng", String.valueOf(longitude));
        value.put("user_lat", String.valueOf(latitude));
        value.put("child_code", childCode);
        value.put("address_info", addressInfo);
        value.put("productNo", productNo);
        // ptOrderCode is again sent under factoryNo.
        value.put("factoryNo", ptOrderCode);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_USER_LOCATION, value));
        // The type is sent both as a url parameter and as request_type, as in queryByType.
        params.put("request_type", type);

        new AdultRequest().send(this, null, 1117, params);
    }

    /**
     * 请求提交指定用户的价格编码，不带类型
     *
     * @param childCode   用户编码
     * @param bactId      疫苗编码
     * @param stationCode 机构编码
     * @param priceId     价格编码
     */
    public void submitPriceSimple(String childCode, String bactId, String stationCode, String priceId) {

        // This delegates with a null type, so the type key is still put into the ContentValues,
        // holding a null value.
        submitPriceRequest(childCode, bactId, stationCode, priceId, null);
    }

    /**
     * 请求提交指定用户的价格编码
     *
     * @param childCode   用户编码
     * @param bactId      疫苗编码
     * @param stationCode 机构编码
     * @param priceId     价格编码
     * @param type        类型
     */
    public void submitPriceRequest(String childCode, String bactId, String stationCode, String priceId, String type) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The user name is read without a null check, so submitPriceSimple has the same need for
        // user info.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);
        value.put("bact_id", bactId);
        value.put("station_code", stationCode);
        // The key is spelled priceId here, while createReservation uses price_id for the same kind
        // of value.
        value.put("priceId", priceId);
        value.put("type", type);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_SUBMIT_PRICE, value));

        // Both price methods share id 1118, and the 1118 case forwards the data object on success.
        new AdultRequest().send(this, null, 1118, params);
    }

    /**
     * 分页查询记录
     *
     * @param childCode 用户编码
     * @param type      类型，同时作为请求类型
     * @param pageIndex 页码
     */
    public void queryPagedRecords(String childCode, String type, final int pageIndex) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The user name is read without a null check.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);
        value.put("type", type);
        // The page index is sent as its decimal string, e.g. 1 becomes "1".
        value.put("page_index", String.valueOf(pageIndex));

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_PAGED_RECORDS, value));
        // The type doubles as request_type, as it does in queryByType and submitUserLocation.
        params.put("request_type", type);

        new AdultRequest().send(this, null, 1119, params);
    }

    /**
     * 根据预约编号发送请求
     *
     * @param reservationCode 预约编号
     */
    public void cancelReservation(String reservationCode) {

        // 请求接口
        ContentValues value = new ContentValues();
        // Only the reservation code is sent. No user name is added, so this call does not touch
        // AppDroid's user info.
        value.put("reservation_code", reservationCode);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CANCEL_RESERVATION, value));

        new AdultRequest().send(this, null, 1120, params);
    }

    /**
     * 创建预约
     *
     * @param childCode
     *            接种者编码
     * @param stationAreaCode
     *            机构编码
     * @param bactId
     *            疫苗编码
     * @param date
     *            预约日期
     * @param priceId
     *            价格编码
     * @param startTime
     *            开始预约时间
     * @param endTime
     *            结束预约时间
     * @param addressInfo
     *            列表地址
     * @param verCode
     *            ver_code 参数
     */
    public void createReservation(String childCode, String stationAreaCode, String bactId,
                                  String date, String priceId, String startTime, String endTime,
                                  String addressInfo, String verCode) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The user name is read without a null check before any argument is used.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);
        // The stationAreaCode argument is sent under station_code, and bactId under vaccine_code.
        value.put("station_code", stationAreaCode);
        value.put("vaccine_code", bactId);
        // The date, start time and end time are passed as given; no format or ordering between
        // start and end is checked here.
        value.put("reservation_date", date);
        value.put("price_id", priceId);
        value.put("reservation_begin_time", startTime);
        value.put("reservation_end_time", endTime);
        value.put("address_info", addressInfo);
        // verCode is the last value added and is passed through unchanged.
        value.put("ver_code", verCode);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CREATE_RESERVATION, value));

        // The reply arrives in case 1121, which passes the data object on success and the message
        // text on failure.
        new AdultRequest().send(this, null, 1121, params);
    }

    /**
     * 根据预约编号查询个人预约记录
     *
     * @param reservationCode 预约编号
     */
    public void queryReservationDetail(String reservationCode) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The user name is read without a null check.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("reservation_code", reservationCode);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        // This uses the same endpoint and id as queryReservationByType; the two differ only by
        // request_type.
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_RESERVATION_DETAIL, value));

        new AdultRequest().send(this, null, 1122, params);
    }

    /**
     * 根据预约编号查询个人预约记录
     *
     * @param reservationCode 预约编号
     * @param requestType     请求类型
     */
    public void queryReservationByType(String reservationCode, String requestType) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The user name is read without a null check here too.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("reservation_code", reservationCode);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_RESERVATION_DETAIL, value));
        // request_type is the only addition over queryReservationDetail. Both replies land in case
        // 1122.
        params.put("request_type", requestType);

        new AdultRequest().send(this, null, 1122, params);
    }

    /**
     * 提交接种者证件信息
     *
     * @param cid       身份证号，同时作为请求类型
     * @param childName 姓名
     */
    public void submitChildCertificate(String cid, String childName, String childBirthDate, String childPassword,
                                       String operationType) {

        // The values are gathered in a ContentValues as in the GET methods, but they are never
        // passed through buildUrl.
        ContentValues value = new ContentValues();
        value.put("cid", cid);
        value.put("child_name", childName);
        value.put("child_birth_date", childBirthDate);
        value.put("child_password", childPassword);
        value.put("operation_type", operationType);

        // The values, the password among them, go in the request body, not in the url.
        HashMap<String, Object> params = new HashMap<>();
        // The plain endpoint is used as the url, with nothing appended.
        params.put("url", ApiUrls.URL_CHILD_CERTIFICATE);
        params.put("body_params_content_values", value);
        // The cid argument is reused as request_type, as the parameter note says.
        params.put("request_type", cid);

        // This uses sendPost instead of send. Its reply is handled in case 1124, which passes the
        // full LogicResult on both outcomes.
        new AdultRequest().sendPost(this, null, 1124, params);
    }

    /**
     * 不带疫苗编码查询接种者
     *
     * @param jobId  类型
     * @param method 请求类型
     */
    public void queryChildWithoutDate(String jobId, String method) {

        // Passes null as the vaccine code, so bact_id is put into the ContentValues with a null
        // value.
        queryBactChildren(jobId, null, method);
    }

    /**
     * 根据类型和疫苗编码查询接种者，已登录时附带用户名
     *
     * @param jobId  类型
     * @param code   疫苗编码
     * @param method 请求类型
     */
    public void queryBactChildren(String jobId, String code, String method) {

        ContentValues value = new ContentValues();
        // This is the only user-name lookup in the class that is guarded. Without user info, the
        // user_name key is left out instead of the call throwing.
        if (AppDroid.getInstance().getUserInfo() != null) {
            value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        }

        // bact_id and type are put even when they are null.
        value.put("bact_id", code);
        value.put("type", jobId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_BACT_CHILDREN, value));
        // method is the caller's request type, not the integer id. The id is fixed at 1123 below.
        params.put("request_type", method);

        // Reply case 1123 stores the returned child list in AdultCache before notifying.
        new AdultRequest().send(this, null, 1123, params);
    }

    /**
     * 根据接种者编码查询记录
     *
     * @param code   接种者编码
     * @param method 请求类型
     */
    public void queryChildRecordsByType(String code, String method) {

        ContentValues value = new ContentValues();
        // The user name is read without a null check.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", code);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_RECORDS_BY_TYPE, value));
        // The request type goes beside the url and is not encoded into it.
        params.put("request_type", method);

        // The reply arrives in case 1125, which passes the whole LogicResult on success.
        new AdultRequest().send(this, null, 1125, params);
    }

    /**
     * 根据接种者编码查询全部记录
     *
     * @param code 接种者编码
     */
    public void queryChildRecordsAll(String code) {

        ContentValues value = new ContentValues();
        // The user name is read without a null check.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", code);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_RECORDS_ALL, value));

        // The 1126 case forwards only the message text, even on success.
        new AdultRequest().send(this, null, 1126, params);
    }

    /**
     * 以空编码调用，因此不会发出请求
     */
    public void queryChildDefault() {

        queryChildByCode(null);
    }

    /**
     * 根据接种者编码查询，编码为空时不请求
     *
     * @param code 接种者编码
     */
    public void queryChildByCode(String code) {

        // TextUtils.isEmpty treats both null and "" as empty. In either case no request is sent
        // and onResponse is never reached, so the caller gets no message at all.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        ContentValues value = new ContentValues();
        // Only the child code is sent, and no user info is read.
        value.put("child_code", code);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_BY_CODE, value));

        // The reply arrives in case 1127, which forwards the data object on success.
        new AdultRequest().send(this, null, 1127, params);
    }

    /**
     * 根据接种者编码和机构编码查询
     *
     * @param childCode   接种者编码
     * @param stationCode 机构编码
     * @param requestType 请求类型
     */
    public void queryStationChildren(String childCode, String stationCode, String requestType) {

        ContentValues value = new ContentValues();
        // The user name is read without a null check.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
        value.put("child_code", childCode);
        value.put("station_code", stationCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_STATION_CHILDREN, value));
        // This request type is the only difference from queryStationChildrenAll besides the user
        // name.
        params.put("request_type", requestType);

        // Both station-children methods send 1128, so their replies share one case.
        new AdultRequest().send(this, null, 1128, params);
    }

    /**
     * 根据接种者编码和机构编码查询，不带用户名
     *
     * @param childCode   接种者编码
     * @param stationCode 机构编码
     */
    public void queryStationChildrenAll(String childCode, String stationCode) {

        // Same endpoint and id 1128 as queryStationChildren, but without a user name or
        // request_type, so AppDroid's user info is not read.
        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        value.put("station_code", stationCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_STATION_CHILDREN, value));

        new AdultRequest().send(this, null, 1128, params);
    }

    /**
     * 根据疫苗编码和接种者编码查询地址记录
     *
     * @param bactId      疫苗编码
     * @param childCode   接种者编码
     * @param addressInfo 列表地址
     */
    public void queryStationBactRecords(String bactId, String childCode, String addressInfo) {

        // 请求接口
        ContentValues value = new ContentValues();
        value.put("bact_id", bactId);
        value.put("child_code", childCode);
        // addressInfo is passed as given; no escaping or trimming happens in this method.
        value.put("address_info", addressInfo);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_STATION_BACT_RECORDS, value));

        // Case 1130 forwards the data object on success and the message text on failure.
        new AdultRequest().send(this, null, 1130, params);
    }

    /**
     * 根据生日查询
     *
     * @param birthDay 生日
     */
    public void queryChildByBirth(String birthDay) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The birthday string is sent under the key birth exactly as given; no date format is
        // checked here.
        value.put("birth", birthDay);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_BY_BIRTH, value));

        // Case 1131 passes the full LogicResult on success.
        new AdultRequest().send(this, null, 1131, params);
    }

    /**
     * 生成接种者查询地址
     *
     * @param childCode 接种者编码
     */
    public String buildChildUrl(String childCode) {

        // Builds the same kind of url as the request methods but returns it instead of sending it,
        // so no request id or callback is involved.
        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        // The user name is read without a null check, after child_code is added.
        value.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());

        return StringUtils.buildUrl(ApiUrls.URL_CHILD_PAGE, value);
    }

    /**
     * 根据接种者编码查询
     *
     * @param code 接种者编码，同时作为请求类型
     */
    public void queryChildStatus(String code) {

        // 请求接口
        ContentValues value = new ContentValues();
        // The child code is the only url parameter.
        value.put("child_code", code);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        // The child code is also request_type. It is put before url here, which makes no
        // difference in a HashMap.
        params.put("request_type", code);
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_STATUS, value));

        // Case 1147 passes the full LogicResult on success and the message text on failure.
        new AdultRequest().send(this, null, 1147, params);
    }

    /**
     * 根据类型查询记录
     *
     * @param requestType 类型
     */
    public void queryTypeRecords(String requestType) {

        ContentValues value = new ContentValues();
        // requestType is sent only as the url parameter type. Despite its name, it is not put as
        // request_type.
        value.put("type", requestType);

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_TYPE_RECORDS, value));

        // Case 1166 answers under 2334 and 2335.
        new AdultRequest().send(this, null, 1166, params);
    }

    /**
     * 根据接种者编码查询项目
     *
     * @param childCode 接种者编码
     */
    public void queryChildItems(String childCode) {

        ContentValues value = new ContentValues();
        // Only child_code is sent, and no user info is read.
        value.put("child_code", childCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_ITEMS, value));

        // Case 1169 answers under 2504 and 2505.
        new AdultRequest().send(this, null, 1169, params);
    }

    /**
     * 根据机构编码和疫苗编码查询
     *
     * @param stationCode 机构编码
     * @param bactId      疫苗编码
     */
    public void queryStationBact(String stationCode, String bactId) {

        ContentValues value = new ContentValues();
        // The station code and vaccine id are the only parameters, and no user info is read.
        value.put("station_code", stationCode);
        value.put("bact_id", bactId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_STATION_BACT, value));

        // Case 1170 forwards the data object on success.
        new AdultRequest().send(this, null, 1170, params);
    }

    /**
     * 查询价格信息
     *
     * @param childCode   接种者编码
     * @param stationCode 机构编码
     * @param priceId     价格编码
     * @param vaccineCode 疫苗编码
     */
    public void queryPriceRecord(String childCode, String stationCode, String priceId, String vaccineCode) {

        ContentValues value = new ContentValues();
        // This endpoint takes priceId and vaccineCode in camel case, while station_code and
        // child_code keep their underscores.
        value.put("child_code", childCode);
        value.put("station_code", stationCode);
        value.put("priceId", priceId);
        value.put("vaccineCode", vaccineCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_PRICE_RECORD, value));

        // The reply is handled by case 1182 in onResponse.
        new AdultRequest().send(this, null, 1182, params);
    }

    /**
     * 根据机构、疫苗、接种者编码和价格编码查询
     *
     * @param stationCode 机构编码
     * @param bactId      疫苗编码
     * @param childCode   接种者编码
     * @param priceId     价格编码
     */
    public void queryChildCodes(String stationCode, String bactId, String childCode, String priceId) {

        ContentValues value = new ContentValues();
        value.put("station_code", stationCode);
        value.put("bact_id", bactId);
        // The single childCode argument goes out under the plural key childCodes.
        value.put("childCodes", childCode);
        value.put("priceId", priceId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_CODES, value));

        // Case 1171 forwards the data object on success.
        new AdultRequest().send(this, null, 1171, params);
    }

    /**
     * 按标记分页查询
     *
     * @param flag    标记
     * @param pageNum 页码
     */
    public void queryFlagPage(String flag, int pageNum) {

        ContentValues value = new ContentValues();
        value.put("flag", flag);
        // The page is sent as pageNum in camel case, where the other paged calls use page_index;
        // for example, 3 becomes "3".
        value.put("pageNum", String.valueOf(pageNum));

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_FLAG_PAGE, value));

        // Case 1172 answers under 2510 and 2511.
        new AdultRequest().send(this, null, 1172, params);
    }

    /**
     * 提交接种者编码和注册编号
     *
     * @param childCode  接种者编码
     * @param registerId 注册编号
     */
    public void submitRegisterId(String childCode, String registerId) {

        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        // The registration id is sent under the key registerId next to child_code.
        value.put("registerId", registerId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_SUBMIT_REGISTER_ID, value));

        // Case 1173 forwards the data object on success.
        new AdultRequest().send(this, null, 1173, params);
    }

    /**
     * 根据接种者编码和注册编号查询
     *
     * @param childCode  接种者编码
     * @param registerId 注册编号
     */
    public void queryRegisterId(String childCode, String registerId) {

        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        // These are the same parameters as submitRegisterId, but a different endpoint and id 1174
        // are used.
        value.put("registerId", registerId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_QUERY_REGISTER_ID, value));

        new AdultRequest().send(this, null, 1174, params);
    }

    /**
     * 按日期查询疫苗，不带疫苗代码和类型
     */
    public void queryVaccineDateSimple(String bactId, String childCode, String stationCode, String priceId, String date) {

        // Passes null for vaccineCode and type, so both keys are put with null values.
        queryVaccineDate(bactId, childCode, stationCode, priceId, null, date, null);
    }

    /**
     * 按日期查询疫苗
     *
     * @param bactId      疫苗编码
     * @param childCode   接种者编码
     * @param stationCode 机构编码
     * @param priceId     价格编码
     * @param vaccineCode 疫苗代码
     * @param date        日期
     * @param type        类型
     */
    public void queryVaccineDate(String bactId, String childCode, String stationCode, String priceId,
                                 String vaccineCode, String date, String type) {

        ContentValues value = new ContentValues();
        value.put("bact_id", bactId);
        value.put("child_code", childCode);
        value.put("station_code", stationCode);
        value.put("priceId", priceId);
        value.put("vaccineCode", vaccineCode);
        // The date goes out under the key yydate, as given.
        value.put("yydate", date);
        value.put("type", type);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_VACCINE_DATE, value));

        // Both vaccine-date methods share id 1175.
        new AdultRequest().send(this, null, 1175, params);
    }

    /**
     * 提交扫码信息
     *
     * @param scanInfo  扫码内容
     * @param childCode 接种者编码
     */
    public void submitScanInfo(String scanInfo, String childCode) {

        ContentValues value = new ContentValues();
        // The scanned content is passed as given; no escaping or trimming happens here.
        value.put("scanInfo", scanInfo);
        value.put("child_code", childCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_SCAN_INFO, value));

        // Case 1177 forwards the data object on success.
        new AdultRequest().send(this, null, 1177, params);
    }

    /**
     * 根据身份证号查询
     *
     * @param cid 身份证号
     */
    public void queryByCid(String cid) {

        ContentValues value = new ContentValues();
        // The id card number goes into the GET url as is. It is not upper-cased here, unlike
        // child_id_card in submitChildRecord.
        value.put("cid", cid);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CID, value));

        // Case 1178 answers under 2522 and 2523.
        new AdultRequest().send(this, null, 1178, params);
    }

    /**
     * 无参数查询
     */
    public void queryCommonInfo() {

        // No values are added; the url is buildUrl applied to the endpoint with an empty set.
        ContentValues value = new ContentValues();

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_COMMON_INFO, value));

        // Case 1179 forwards the data object on success.
        new AdultRequest().send(this, null, 1179, params);
    }

    /**
     * 根据接种者编码查询概要
     *
     * @param childCode 接种者编码
     */
    public void queryChildSummary(String childCode) {

        ContentValues value = new ContentValues();
        // Only child_code is sent, and no user info is read.
        value.put("child_code", childCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_SUMMARY, value));

        // Case 1180 forwards the data object on success.
        new AdultRequest().send(this, null, 1180, params);
    }

    /**
     * 根据疫苗代码和厂家编号查询
     *
     * @param childCode   接种者编码
     * @param vaccineCode 疫苗代码
     * @param factoryNo   厂家编号
     */
    public void queryVaccineFactory(String childCode, String vaccineCode, String factoryNo) {

        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        value.put("vaccineCode", vaccineCode);
        // factoryNo here is the caller's own argument, while the paged address queries fill the
        // same key from ptOrderCode.
        value.put("factoryNo", factoryNo);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_VACCINE_FACTORY, value));

        // Case 1181 answers under 2528 and 2529.
        new AdultRequest().send(this, null, 1181, params);
    }

    /**
     * 根据疫苗代码和产品编号查询
     *
     * @param childCode   接种者编码
     * @param vaccineCode 疫苗代码
     * @param productNo   产品编号
     */
    public void queryVaccineProduct(String childCode, String vaccineCode, String productNo) {

        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        value.put("vaccineCode", vaccineCode);
        // productNo is sent under its own name, the key the paged address queries also use.
        value.put("productNo", productNo);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_VACCINE_PRODUCT, value));

        // Case 1187 answers under 2540 and 2541.
        new AdultRequest().send(this, null, 1187, params);
    }

    /**
     * 提交预约日期和时间段
     */
    public void submitReservationTime(String childCode, String stationCode, String priceId, String vaccineCode,
                                      String date, String startTime, String endTime) {

        // This sends createReservation's reservation keys without user_name, address_info or
        // ver_code. It spells the price key priceId rather than price_id.
        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        value.put("station_code", stationCode);
        value.put("priceId", priceId);
        value.put("vaccine_code", vaccineCode);
        value.put("reservation_date", date);
        value.put("reservation_begin_time", startTime);
        value.put("reservation_end_time", endTime);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_RESERVATION_TIME, value));

        // Case 1183 forwards the data object on success.
        new AdultRequest().send(this, null, 1183, params);
    }

    /**
     * 根据预约编号查询
     *
     * @param reservationCode 预约编号
     */
    public void queryReservationByCode(String reservationCode) {

        ContentValues value = new ContentValues();
        // The key is reservationCode in camel case here, whereas cancelReservation and
        // queryReservationDetail use reservation_code.
        value.put("reservationCode", reservationCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_RESERVATION_BY_CODE, value));

        // Case 1184 forwards the data object on success.
        new AdultRequest().send(this, null, 1184, params);
    }

    /**
     * 根据接种者编码和预约编号请求
     *
     * @param childCode       接种者编码
     * @param reservationCode 预约编号
     */
    public void queryChildReservation(String childCode, String reservationCode) {

        ContentValues value = new ContentValues();
        value.put("child_code", childCode);
        // The child code and reservationCode are sent together; no user info is read.
        value.put("reservationCode", reservationCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_RESERVATION, value));

        // Case 1185 forwards only the message text, even on success.
        new AdultRequest().send(this, null, 1185, params);
    }

    /**
     * 根据接种者编码查询预约列表
     *
     * @param childCode 接种者编码
     */
    public void queryChildReservationList(String childCode) {

        ContentValues value = new ContentValues();
        // Only child_code is sent.
        value.put("child_code", childCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_RESERVATION_LIST, value));

        // Case 1186 forwards the message text on both outcomes.
        new AdultRequest().send(this, null, 1186, params);
    }

    /**
     * 无参数查询列表
     */
    public void queryCommonList() {

        // No values are added; buildUrl gets an empty set for this endpoint.
        ContentValues value = new ContentValues();

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_COMMON_LIST, value));

        // Case 1188 forwards the data object on success.
        new AdultRequest().send(this, null, 1188, params);
    }

    /**
     * 无参数查询配置
     */
    public void queryCommonConfig() {

        // No values are added; buildUrl gets an empty set for this endpoint.
        ContentValues value = new ContentValues();

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_COMMON_CONFIG, value));

        // Case 1189 forwards the data object on success.
        new AdultRequest().send(this, null, 1189, params);
    }

    /**
     * 根据类型查询项目
     *
     * @param requestType 类型
     */
    public void queryTypeItems(String requestType) {

        ContentValues value = new ContentValues();
        // requestType is sent only as the url parameter type, not as request_type.
        value.put("type", requestType);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_TYPE_ITEMS, value));

        // Case 1191 forwards the data object on success.
        new AdultRequest().send(this, null, 1191, params);
    }

    /**
     * 根据接种者编码查询所有数据
     *
     * @param childCode 接种者编码
     */
    public void queryChildItemsAll(String childCode) {

        ContentValues value = new ContentValues();
        // This is the same parameter as queryChildItems, sent to a different endpoint
        // (URL_CHILD_ITEMS_ALL).
        value.put("child_code", childCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", StringUtils.buildUrl(ApiUrls.URL_CHILD_ITEMS_ALL, value));

        // Case 1192 forwards the data object on success and the message text on failure.
        new AdultRequest().send(this, null, 1192, params);
    }

}

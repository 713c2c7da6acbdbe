/*
 * Parses the replies to CityLogic's requests. query picks a CityInfoParser method by the request
 * code, fills a new LogicResult with it and returns it; CityLogic.onQueryComplete then reads that
 * result from the Response. For ids 1211, 1094, 1078 and 1053, any request_type param is copied
 * into the result first, so the handler can tell apart calls that share an id.
 */
package com.veldanix.jmb.logic.city.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.city.parser.CityInfoParser;

public class CityQuery extends AsyncQueryTask {

    @Override
    public Object query(String url) {
        // The code is the id CityLogic passed to send, for example 1204 from loadCityAds.
        switch (getRequestCode()) {
            case 1211: {
                LogicResult logicResult = new LogicResult();
                // toString turns the stored value into text; requestBactProduct already puts its
                // type as a string, for example "3".
                if (getParams().get("request_type") != null) {
                    logicResult.setRequestType(getParams().get("request_type").toString());
                }
                new CityInfoParser().parseCanJump(logicResult, url);
                return logicResult;
            }

            case 1204: {
                LogicResult logicResult = new LogicResult();
                new CityInfoParser().parseAdvertJson(logicResult, url);
                return logicResult;
            }

            case 1163: {
                LogicResult logicResult = new LogicResult();
                new CityInfoParser().parseAdvert(logicResult, url);
                return logicResult;

            }

            case 1136: {
                LogicResult logicResult = new LogicResult();
                new CityInfoParser().parseCityConfig(logicResult, url);
                return logicResult;

            }

            // 标签列表
            case 1094: {
                LogicResult logicResult = new LogicResult();
                if (getParams().get("request_type") != null) {
                    logicResult.setRequestType(getParams().get("request_type").toString());
                }
                new CityInfoParser().parseCityButtons(logicResult, url);
                return logicResult;
            }


            case 1078: {
                LogicResult logicResult = new LogicResult();
                if (getParams().get("request_type") != null) {
                    logicResult.setRequestType(getParams().get("request_type").toString());
                }
                new CityInfoParser().parseRxRt(logicResult, url);
                return logicResult;
            }

            case 1056: {
                LogicResult logicResult = new LogicResult();
                new CityInfoParser().parseProvinceList(logicResult, url);
                return logicResult;
            }

            case 1053: {
                LogicResult logicResult = new LogicResult();
                if (getParams().get("request_type") != null) {
                    logicResult.setRequestType(getParams().get("request_type").toString());
                }
                new CityInfoParser().parseCityListCallback(logicResult, url);
                return logicResult;
            }
            default:
                // Ids without a case, 1088 and 1164 among them, return null, and CityLogic has no
                // branch for them either.
                return null;
        }
    }

    @Override
    public String getTag() {
        // No tag is set for these queries.
        return null;
    }
}

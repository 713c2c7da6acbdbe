/*
 * Converts a JSON body into a LogicResult for the class-content requests. parse picks a Gson
 * target type from the request number and decodes the body. fillResult then marks success, copies
 * the code and message, and stores the decoded object.
 */
package com.veldanix.jmb.logic.jzkt.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.jzkt.model.KtClassInfo;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;

import java.lang.reflect.Type;

public class JzktParser {
    private final String tag = "JzktParser";

    /**
     * Success needs a code of exactly "0"; a null object, another type or any other code gives
     * false, and the object is stored as data either way.
     */
    private void fillResult(LogicResult res, Object data) {
        boolean isSuccess = false;
        String dataCode = null;
        String dataMsg = null;

        if (data!=null){
            if (data instanceof AdultModelBaseInfo){
                AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) data;
                dataCode = baseInfo.getCode();
                dataMsg = baseInfo.getMessage();
            }else if (data instanceof AdultModelObjectBaseInfo){
                AdultModelObjectBaseInfo baseInfo = (AdultModelObjectBaseInfo) data;
                dataCode = baseInfo.getCode();
                dataMsg = baseInfo.getMessage();
            }

            if (!TextUtils.isEmpty(dataCode) && "0".equals(dataCode)){
                isSuccess = true;
            }
        }

        res.setSuccess(isSuccess);
        res.setCode(dataCode);
        res.setMessage(dataMsg);
        res.setData(data);
    }

    public void parseEmpty(LogicResult result, String resultContent){
    }

    public void parse(LogicResult result, String resultContent, int requestType) {
        Object data = null;
        Type type = null;
        // 1133 and 1135 decode to the same TypeContentInfo wrapper, while 1134 decodes to a
        // KtClassInfo wrapper.
        switch (requestType){
            case 1133:{
                type = new TypeToken<AdultModelBaseInfo<TypeContentInfo>>() {}.getType();
                break;
            }
            case 1134:{
                type = new TypeToken<AdultModelBaseInfo<KtClassInfo>>() {
                }.getType();
                break;
            }
            case 1135:{
                type = new TypeToken<AdultModelBaseInfo<TypeContentInfo>>() {
                }.getType();
                break;
            }
        }

        // unknown request types leave the data empty
        if (type != null){
            Gson gson  = new Gson();
            // Gson returns null for a null body and throws JsonSyntaxException on malformed JSON,
            // which is not caught here.
            data = gson.fromJson(resultContent, type);
        }

        // fillResult runs even when nothing was decoded, so the result then carries success false
        // with null code, message and data.
        fillResult(result, data);
    }




}

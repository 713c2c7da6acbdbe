/*
 * Turns a JSON response string into a LogicResult. The top-level code and message fields set the
 * success flag and status. The whole body is also parsed with Gson into dataType; for the two
 * wrapper model types, their data field becomes the result's data, and any other type is stored
 * whole. Parse failures are printed rather than thrown, so a result is always returned.
 */
package com.veldanix.jmb.logic.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonResponseParser<T> extends AsyncQueryTask<T> {

    /**
     * Gson target type. When it is null, parseResponse fills it from the generic superclass on
     * first use and keeps it for later calls.
     */
    public Type dataType;

    @Override
    public Object parseResponse(String response) {

        LogicResult result = new LogicResult();
        // The request type is copied from the params only when present.
        if (getParams().get("request_type") != null) {
            result.setRequestType(getParams().get("request_type").toString());
        }
        String code = null;
        String message = null;
        try {
            JSONObject resultJson = new JSONObject(response);
            if (resultJson.has("code")) {
                code = resultJson.optString("code");
            }
            if (resultJson.has("message")) {
                message = resultJson.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the string "0" counts as success. A missing code, or a body that is not JSON,
        // leaves code null and success false.
        result.setSuccess("0".equals(code));
        result.setCode(code);
        result.setMessage(message);
        if (!TextUtils.isEmpty(response)) {
            // getClass() is the runtime class, so a subclass that fixes T, such as an anonymous
            // one, yields T as the first type argument. A dataType set beforehand is kept instead.
            Type superclass = getClass().getGenericSuperclass();

            if (superclass instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superclass;
                Type[] typeList = parameterized.getActualTypeArguments();
                if (dataType == null) {
                    dataType = typeList[0];
                }
                Object bean = null;
                try {
                    // Gson reads the whole body, code and message included, into dataType and
                    // skips JSON fields the model does not declare. A failure here leaves data
                    // unset while code, message and success are already filled.
                    bean = new Gson().fromJson(response, dataType);
                    if (null != bean) {
                        if (bean instanceof AdultModelObjectBaseInfo) {
                            AdultModelObjectBaseInfo objectInfo = (AdultModelObjectBaseInfo) bean;
                            result.setData(objectInfo.getData());
                        } else if (bean instanceof AdultModelBaseInfo) {
                            AdultModelBaseInfo listInfo = (AdultModelBaseInfo) bean;
                            result.setData(listInfo.getData());
                        } else {
                            result.setData(bean);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

}

/*
 * parseResponse builds a fresh LogicResult for each response body, tags it from the request
 * params, and then lets the parser fill it from the body.
 */
package com.veldanix.jmb.logic.adult.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.parser.AdultVaccineParser;

/**
 * Request of the adult interfaces: the response body is parsed through AdultVaccineParser, keyed
 * by the request id given to send. An optional "request_type" param is kept on the result (as
 * request type and content), so a listener can tell apart requests that share an id.
 */
public class AdultRequest extends AsyncQueryTask {

    @Override
    public Object parseResponse(String entity) {

        LogicResult result = new LogicResult();

        // Any value is stored through toString. Without this param, the type and content stay as a
        // new LogicResult leaves them.
        if (this.getParams().get("request_type") != null) {
            String type = this.getParams().get("request_type").toString();
            result.setRequestType(type);
            result.setContent(type);
        }

        AdultVaccineParser parser = new AdultVaccineParser();
        // The parser chooses how to handle the body by this task's request id, not by
        // request_type.
        parser.parse(result, entity, this.getRequestType());

        return result;
    }
}

/*
 * Parses the body of an lnquiry request into a LogicResult, copying any request_type parameter and
 * letting LnquiryParser pick the JSON type from the request id.
 */
package com.veldanix.jmb.logic.lnquiry.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.lnquiry.parser.LnquiryParser;

public class LnquiryQueryTask extends AsyncQueryTask {

	@Override
	public Object parseResponse(String content) {
		LogicResult result = new LogicResult();
		if (getParams().get("request_type") != null) {
			result.setRequestType(getParams().get("request_type").toString());
		}
		new LnquiryParser().parse(result, content, getRequestIdValue());
		return result;
	}

}

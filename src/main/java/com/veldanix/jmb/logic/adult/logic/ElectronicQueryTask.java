/*
 * Parses a raw response body into a LogicResult by copying any request_type param into it, then
 * letting AdultVaccineParser pick a Gson type from getRequestType() and fill success, code,
 * message and data.
 */
package com.veldanix.jmb.logic.adult.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.parser.AdultVaccineParser;

public class ElectronicQueryTask extends AsyncQueryTask {

	@Override
	public Object parseResponse(String entity) {

		LogicResult result = new LogicResult();

		if (this.getParams().get("request_type") != null) {
			String type = this.getParams().get("request_type").toString();
			result.setRequestType(type);
		}

		AdultVaccineParser parser = new AdultVaccineParser();
        parser.parse(result, entity, this.getRequestType());

		return result;
	}

}

/*
 * Turns a raw reply string into a fresh LogicResult by calling the InformParser method that
 * matches the request id. Any id other than 1131 or 1132 yields null, and no request body is
 * supplied.
 */
package com.veldanix.jmb.logic.inform.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.inform.parser.InformParser;

public class InformRequest extends AsyncQueryTask{

	@Override
	public Object parseResponse(String content) {
		int reqId = getRequestId();
		switch (reqId) {
		// bact list request
		case 1131:
			LogicResult logicResult = new LogicResult();
			InformParser parser = new InformParser();
			parser.parseBactList(logicResult, content);
			return logicResult;
		// bact notices request
		case 1132:
			LogicResult logicResult2 = new LogicResult();
			InformParser parser2 = new InformParser();
			parser2.parseBactNotices(logicResult2, content);
			return logicResult2;
		default:
			break;
		}
		return null;
	}

	@Override
	public String getRequestBody() {
		return null;
	}

}

/*
 * Converts each raw station response into a LogicResult chosen by action id, with
 * InoculationPointParser filling it in. parseType only records the request's "type" parameter in a
 * field and returns null. buildResult later copies that field onto the list results (1020 and
 * 1021), so a result's type stays empty unless parseType found a type first.
 */
package com.veldanix.jmb.logic.inoculationpoint.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.inoculationpoint.parser.InoculationPointParser;

/**
 * <p>
 * 接种点相关Task
 * </p>
 * 
 */
public class InoculationPointTask extends AsyncQueryTask {

	/**
	 * Stays empty until parseType finds a non-null "type" parameter. The logic class creates a new
	 * task for every request, so no value carries over between requests.
	 */
	private String type = "";
	
	
	// 只从请求参数中取出type，不返回内容
	@Override
	public String parseType() {

		if (getParams().containsKey("type"))
			if (null != getParams().get("type")) {
				type = getParams().get("type").toString();
			}

		return null;
	}

	@Override
	public Object buildResult(String rawResult) {

		// Each listed action gets a new LogicResult filled by the matching parser method. Any
		// other id returns null, which the logic class's handlers report as the failure id with no
		// payload.
		switch (getActionId()) {
		case 1019:
			LogicResult getAreasListBaseInfo = new LogicResult();
			(new InoculationPointParser()).parseAreas(getAreasListBaseInfo,
					rawResult);
			return getAreasListBaseInfo;
		case 1020:
			LogicResult getInoculationPointResult = new LogicResult();
			getInoculationPointResult.setType(type);
			(new InoculationPointParser()).parseInfosDetail(getInoculationPointResult,
					rawResult);
			return getInoculationPointResult;

		case 1022:
			LogicResult getInoculationDetailResult = new LogicResult();
			(new InoculationPointParser()).parseDetail(
					getInoculationDetailResult, rawResult);
			return getInoculationDetailResult;
		case 1023:
			LogicResult getTagResult = new LogicResult();
			(new InoculationPointParser()).parseNumberDesc(
					getTagResult, rawResult);
			return getTagResult;
			
		case 1091:
			LogicResult getMaddressResult = new LogicResult();
			(new InoculationPointParser()).parseHttpAddress(
					getMaddressResult, rawResult);
			return getMaddressResult;
		case 1092:
			LogicResult getLatLngResult = new LogicResult();
			(new InoculationPointParser()).parseLatLng(
					getLatLngResult, rawResult);
			return getLatLngResult;
		case 1021:
			LogicResult getInoculationListResult = new LogicResult();
			getInoculationListResult.setType(type);
			(new InoculationPointParser())
					.parseInfosDetail(getInoculationListResult, rawResult);
			return getInoculationListResult;
		}

		return null;
	}

}

/*
 * Turns collection-service JSON responses into a LogicResult. Each public method parses the
 * response string, marks success only when the top-level code is exactly "0", copies code and
 * message, and then fills data according to the call. parseCollectStatus yields one CollectionInfo
 * holding isCollect, while the two list methods yield a List of CollectionInfo. Invalid JSON is
 * logged under TAG, and the result is left as the caller passed it.
 */
package com.veldanix.jmb.logic.collection.parser;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.collection.model.CollectionInfo;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 收藏 接口返回数据的解析类
 *
 */
public class CollectionParser {

	public void parseCollectStatus(LogicResult result, String response) {
		try {
			// Only this constructor can throw JSONException here; the opt reads below return empty
			// values for missing keys instead of throwing, so a malformed body leaves the result
			// untouched.
			JSONObject json = new JSONObject(response);
			String code = json.optString("code");
			boolean isSuc ;
			// A missing code reads as "", so it counts as failure; any other value, such as "1" or
			// "00", also fails because only an exact "0" succeeds.
			if(StringUtils.isEmpty(code)){
				isSuc = false;
			}else{
				isSuc = "0".equals(code) ? true : false;
			}
			result.setSuccess(isSuc);
			result.setCode(code);
			result.setMessage(json.optString("message"));
			JSONObject collectJson = json.optJSONObject("data");
			// When data is absent or is not an object, setData is skipped and the result's data
			// keeps whatever it held before.
			if (collectJson != null) {
				CollectionInfo info = new CollectionInfo();
				info.setIsCollect(collectJson.optString("isCollect"));
				result.setData(info);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * Status-only variant that sets success, code and message and never touches the result's data.
	 */
	public void parseResult(LogicResult result, String response) {
		try {
			JSONObject json = new JSONObject(response);
			String code = json.optString("code");
			boolean isSuc ;
			if(StringUtils.isEmpty(code)){
				isSuc = false;
			}else{
				isSuc = "0".equals(code) ? true : false;
			}
			result.setSuccess(isSuc);
			result.setCode(code);
			result.setMessage(json.optString("message"));
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	public void parseCollectionList(LogicResult result, String response) {
		try {
			JSONObject json = new JSONObject(response);
			String code = json.optString("code");
			boolean isSuc ;
			if(StringUtils.isEmpty(code)){
				isSuc = false;
			}else{
				isSuc = "0".equals(code) ? true : false;
			}
			result.setSuccess(isSuc);
			result.setCode(code);
			result.setMessage(json.optString("message"));
			JSONArray array = json.optJSONArray("data");
			// A missing data array leaves the result's data unset, while an empty array still sets
			// an empty list, so callers can tell the two apart.
			if (array != null) {
				List<CollectionInfo> collects = new ArrayList<CollectionInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					CollectionInfo info = new CollectionInfo();
					info.setAspectId(obj.optString("aspectId"));
					info.setContentUrl(obj.optString("contentUrl"));
					info.setCoverUrl(obj.optString("coverUrl"));
					info.setCreateTime(obj.optString("createTime"));
					info.setIsRecommend(obj.optString("isRecommend"));
					info.setReadNum(obj.optString("readNum"));
					info.setTitle(obj.optString("title"));
					info.setTypeName(obj.optString("typeName"));
					collects.add(info);
				}
				result.setData(collects);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}
	
	/**
	 * Reads the same eight keys as parseCollectionList in a different order, so both build equal
	 * lists from the same response.
	 */
	public void parseCollectionListAlt(LogicResult result, String response) {
		try {
			JSONObject json = new JSONObject(response);
			String code = json.optString("code");
			boolean isSuc ;
			if(StringUtils.isEmpty(code)){
				isSuc = false;
			}else{
				isSuc = "0".equals(code) ? true : false;
			}
			result.setSuccess(isSuc);
			result.setCode(code);
			result.setMessage(json.optString("message"));
			JSONArray array = json.optJSONArray("data");
			if (array != null) {
				List<CollectionInfo> collects = new ArrayList<CollectionInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					CollectionInfo info = new CollectionInfo();
					info.setAspectId(obj.optString("aspectId"));
					info.setTitle(obj.optString("title"));
					info.setCoverUrl(obj.optString("coverUrl"));
					info.setIsRecommend(obj.optString("isRecommend"));
					info.setCreateTime(obj.optString("createTime"));
					info.setReadNum(obj.optString("readNum"));
					info.setContentUrl(obj.optString("contentUrl"));
					info.setTypeName(obj.optString("typeName"));
					collects.add(info);
				}
				result.setData(collects);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * Log tag passed to Logger.error by every parse method.
	 */
	private static final String TAG = "CollectionParser";

}

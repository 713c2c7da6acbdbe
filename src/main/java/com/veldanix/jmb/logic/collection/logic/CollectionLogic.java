/*
 * Issues collection-related requests and turns their replies into numbered messages for whoever
 * handles this logic's messages. Each public method packs its arguments into ContentValues, has
 * StringUtils.buildUrl combine them with an AppConfig endpoint into a url, and sends a new
 * CollectionQuery tagged with a task id, passing itself as the listener. CollectionQuery parses
 * the reply according to that id, and onResponse maps the id and the outcome to a success or
 * failure message code. The task ids must agree across the send calls, CollectionQuery.parseResult
 * and the switch in onResponse.
 */
package com.veldanix.jmb.logic.collection.logic;

import android.content.ContentValues;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

/**
 * 收藏业务逻辑类
 *
 */
public class CollectionLogic extends BaseLogic implements AsyncQueryListener {

	/**
	 * Task 2019100910 is handled first and returns at once, so it skips the network check and the
	 * result switch, and its response object is never read.
	 */
	@Override
	public void onResponse(int taskId, Response response) {
		
		switch (taskId) {
		case 2019100910:
			sendMessage(2019100910);
			return;
		}
		
		// This check does not return: on NetworkUnavailable the -100 message goes out and the
		// switch below still runs, where the code is not Succeed, so the failure branch posts as
		// well; for example, task 1193 sends -100 and then 2553.
		if(response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
			// 网络不可用
			sendMessage(-100);
		}

		switch (taskId) {

		case 1193:
			LogicResult queryCollectStatusResult = (LogicResult)response.getResult();
			// Success needs all three of a Succeed code, a non-null parsed result and isSuccess();
			// for 1193 the whole LogicResult travels with 2552, not just its data.
			if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectStatusResult != null && queryCollectStatusResult.isSuccess()) {
				sendMessage(2552, queryCollectStatusResult);
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectStatusResult != null && !queryCollectStatusResult.isSuccess()) {
				sendMessage(2553, queryCollectStatusResult.getMessage());
			} else {
				sendMessage(2553);
			}
			break;
		case 1194:
			LogicResult queryCollectInfoResult = (LogicResult)response.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectInfoResult != null && queryCollectInfoResult.isSuccess()) {
				// Unlike 1193, only the parsed data travels with 2554.
				sendMessage(2554, queryCollectInfoResult.getData());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectInfoResult != null && !queryCollectInfoResult.isSuccess()) {
				sendMessage(2555, queryCollectInfoResult.getMessage());
			} else {
				sendMessage(2555);
			}
			break;
		case 1195:
			LogicResult queryCollectPageResult = (LogicResult)response.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectPageResult != null && queryCollectPageResult.isSuccess()) {
				sendMessage(2556, queryCollectPageResult.getData());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectPageResult != null && !queryCollectPageResult.isSuccess()) {
				sendMessage(2557, queryCollectPageResult.getMessage());
			} else {
				// For 1195 through 1197 the last branch calls sendErrorMessage with the
				// LogicResult, which may be null here, instead of posting a bare code.
				sendErrorMessage(2557, queryCollectPageResult);
			}
			break;
		case 1196:
			LogicResult batchCollectResult = (LogicResult)response.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed && batchCollectResult != null && batchCollectResult.isSuccess()) {
				sendMessage(2558, batchCollectResult.getData());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed && batchCollectResult != null && !batchCollectResult.isSuccess()) {
				sendMessage(2559, batchCollectResult.getMessage());
			} else {
				sendErrorMessage(2559, batchCollectResult);
			}
			break;
		case 1197:
			LogicResult queryCollectByTypeResult = (LogicResult)response.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectByTypeResult != null && queryCollectByTypeResult.isSuccess()) {
				// As with 1193, the whole LogicResult goes out with 2560; both tasks are parsed by
				// CollectionParser.parseResult.
				sendMessage(2560, queryCollectByTypeResult);
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed && queryCollectByTypeResult != null && !queryCollectByTypeResult.isSuccess()) {
				sendMessage(2561, queryCollectByTypeResult.getMessage());
			} else {
				sendErrorMessage(2561, queryCollectByTypeResult);
			}
			break;
		}

	}

	/**
	 * 查询收藏状态
	 * @param cityCode
	 * @param aspectId
	 */
	public void queryCollectStatus(String cityCode, String aspectId) {
		// The city_code and aspectId keys are combined with the endpoint from
		// AppConfig.getSaveCollectionUrl, and the reply comes back as task 1193.
		ContentValues cv = new ContentValues();
		cv.put("city_code", cityCode);
		cv.put("aspectId", aspectId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = StringUtils.buildUrl(AppConfig.getSaveCollectionUrl(), cv);
		params.put("url", url);
		// A new CollectionQuery is created per call, so every request carries its own task id and
		// concurrent requests do not share a task object.
		new CollectionQuery().send(this, null, 1193, params);
	}
	
	/**
	 * 查询收藏信息
	 * @param cityCode
	 * @param aspectId
	 */
	public void queryCollectInfo(String cityCode, String aspectId) {
		ContentValues cv = new ContentValues();
		cv.put("city_code", cityCode);
		cv.put("aspectId", aspectId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = StringUtils.buildUrl(AppConfig.getIsCollectUrl(), cv);
		params.put("url", url);
		new CollectionQuery().send(this, null, 1194, params);
	}
	
	/**
	 * 查询收藏列表
	 * @param cityCode
	 * @param pageIndex
	 * @param title
	 */
	public void getCollectionList(String cityCode, String pageIndex, String title) {
		// pageIndex is passed through as a string; no paging arithmetic happens here, so the
		// caller decides which page to ask for.
		ContentValues cv = new ContentValues();
		cv.put("city_code", cityCode);
		cv.put("pageIndex", pageIndex);
		cv.put("title", title);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = StringUtils.buildUrl(AppConfig.getCollectionListUrl(), cv);
		params.put("url", url);
		new CollectionQuery().send(this, null, 1195, params);
	}
	
	/**
	 * 添加收藏
	 * @param aspectIds
	 * @param title
	 */
	public void batchCollect(String aspectIds, String title) {
		ContentValues cv = new ContentValues();
		// aspectIds is a single string, so joining several ids into it is left to the caller.
		cv.put("aspectIds", aspectIds);
		cv.put("title", title);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = StringUtils.buildUrl(AppConfig.getContentsByIdsUrl(), cv);
		params.put("url", url);
		new CollectionQuery().send(this, null, 1196, params);
	}
	
	/**
	 * 删除收藏
	 * @param cityCode
	 * @param aspectId
	 * @param type
	 */
	public void cancelCollection(String cityCode, String aspectId, String type) {
		ContentValues cv = new ContentValues();
		cv.put("city_code", cityCode);
		cv.put("aspectId", aspectId);
		cv.put("type", type);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Its reply is read by the same parser as task 1193.
		String url = StringUtils.buildUrl(AppConfig.getCancelCollectionUrl(), cv);
		params.put("url", url);
		new CollectionQuery().send(this, null, 1197, params);
	}
	
	/**
	 * 上传浏览时长
	 * @param aspectId
	 * @param readTime
	 */
	public void reportReadTime(String aspectId, String readTime) {
		// Unlike the other requests, this one sends no city_code.
		ContentValues cv = new ContentValues();
		cv.put("aspectId", aspectId);
		cv.put("readTime", readTime);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = StringUtils.buildUrl(AppConfig.getUploadAspectTimeUrl(), cv);
		params.put("url", url);
		// Task 100001 has no case in CollectionQuery.parseResult or in onResponse, so its reply
		// parses to null and posts no message other than a possible -100.
		new CollectionQuery().send(this, null, 100001, params);
	}

}

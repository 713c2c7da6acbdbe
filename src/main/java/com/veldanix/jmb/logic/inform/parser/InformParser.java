/*
 * Fills a caller-supplied LogicResult from a JSON reply that carries code, message and data. Code
 * "0" sets success, and every other value leaves it false. When data is present it becomes a list
 * of BactInfo. parseBactList reads each entry's bact_list into Bact items, and parseBactNotices
 * reads each entry's notices_list into NoticeInfo items. Parse errors are logged and swallowed, so
 * callers get no exception and must inspect the result.
 */
package com.veldanix.jmb.logic.inform.parser;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.inform.model.BactInfo;
import com.veldanix.jmb.logic.inform.model.BactInfo.Bact;
import com.veldanix.jmb.logic.inform.model.BactInfo.NoticeInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformParser {

	private final String tag = "InformParser";
	
	public void parseBactList(LogicResult logicResult,String jsonString){
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(code) 
					&& "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			// Success, code and message are set before data is read, so they survive even when
			// data parsing later throws.
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));
			
			// optJSONArray gives null when data is absent or is not an array, which leaves the
			// result's data unset rather than empty.
			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				List<BactInfo> bactInfos = new ArrayList<BactInfo>();
				for(int i=0;i<array.length();i++){
					JSONObject obj = array.optJSONObject(i);
					BactInfo bactInfo = new BactInfo();
					bactInfo.setType(obj.optString("type"));
					JSONArray bact_list = obj.optJSONArray("bact_list");
					if (bact_list != null) {
						List<Bact> bacts = new ArrayList<BactInfo.Bact>();
						for(int j=0;j<bact_list.length();j++){
							JSONObject bact_obj = bact_list.optJSONObject(j);
							// The inner class needs an enclosing instance; a new throwaway
							// BactInfo supplies it, not the bactInfo being filled.
							Bact bact = new BactInfo().new Bact();
							bact.setBact_id(bact_obj.optString("bact_id"));
							bact.setBact_name(bact_obj.optString("bact_name"));
							bacts.add(bact);
						}
						bactInfo.setBact_list(bacts);
					}
					bactInfos.add(bactInfo);
				}
				logicResult.setData(bactInfos);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}
	
	public void parseBactNotices(LogicResult logicResult,String jsonString){
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(code) 
					&& "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));
			
			// Unlike parseBactList, getJSONArray throws when data is missing, so the catch logs it
			// and the result's data stays unset.
			JSONArray array = jsonObject.getJSONArray("data");
			if (array != null) {
				List<BactInfo> bactInfos = new ArrayList<BactInfo>();
				for(int i=0;i<array.length();i++){
					JSONObject obj = array.getJSONObject(i);
					BactInfo bactInfo = new BactInfo();
					bactInfo.setProduct_name(obj.optString("product_name"));
					// A missing notices_list in any entry also throws, and the whole list is lost
					// because setData runs only after the loop.
					JSONArray bact_list = obj.getJSONArray("notices_list");
					if (bact_list != null) {
						List<NoticeInfo> noticeinfo = new ArrayList<BactInfo.NoticeInfo>();
						for(int j=0;j<bact_list.length();j++){
							NoticeInfo info = new BactInfo().new NoticeInfo();
							JSONObject bact_obj = bact_list.getJSONObject(j);
							info.setContent(bact_obj.optString("content"));
							info.setType_name(bact_obj.optString("type_name"));
							info.setType(bact_obj.optString("type"));
							noticeinfo.add(info);
						}
						bactInfo.setNotices_list(noticeinfo);
					}
					bactInfos.add(bactInfo);
				}
				logicResult.setData(bactInfos);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}
}

/*
 * Sends the class-content requests and turns their answers into numbered messages. Each request
 * method puts a URL, and sometimes a request_type tag or a ContentValues set, into a parameter map
 * and hands it to a new JzktQuery with a numeric request type. The query parses the body, and the
 * framework then calls onQueryResult, which maps that type to success or failure codes for
 * sendMessage. The two static methods skip this path and fetch a URL through Retrofit straight
 * into a caller's callback.
 */
package com.veldanix.jmb.logic.jzkt.logic;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class JzktLogic extends BaseLogic implements AsyncQueryListener {

	public interface JzktService{
        @GET()
        @Streaming
        Call<ResponseBody> getStreamed(@Url String url);

        @GET()
        Call<ResponseBody> get(@Url String url);
    }

	/**
	 * A new Retrofit client is built on each call. A null or empty url skips the request, and then
	 * the callback is never called; download below works the same way but buffers the whole body.
	 */
	public static void downloadStreamed(String url, Callback<ResponseBody> callback){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        JzktService service = retrofit.create(JzktService.class);
        if (!TextUtils.isEmpty(url)){
            Call<ResponseBody> call = service.getStreamed(url);
            call.enqueue(callback);
        }
    }

    public static void download(String url, Callback<ResponseBody> callback){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        JzktService service = retrofit.create(JzktService.class);
        if (!TextUtils.isEmpty(url)){
            Call<ResponseBody> call = service.get(url);
            call.enqueue(callback);
        }
    }

	@Override
	public void onQueryResult(int requestType, Response response) {
        if (requestType==2019100910){
            sendMessage(2019100910);
            return;
        }else if(response.getResponseCode()==Response.ResponseCode.NetworkUnavailable){
        	sendMessage(-100);
        }
		switch (requestType) {
		case 1133: {
			// Server success sends 2268 with the whole LogicResult, and a server-side failure
			// sends 2269 with it; transport errors or a null result go to sendErrorMessage with
			// 2269.
			LogicResult result = (LogicResult) response.getResult();

            if (response.getResponseCode()==Response.ResponseCode.Succeed && result!=null && result.isSuccess()){
                sendMessage(2268, result);
            }else if (response.getResponseCode()==Response.ResponseCode.Succeed && result!=null && !result.isSuccess()){
                sendMessage(2269, result);
            }else {
                sendErrorMessage(2269, result);
            }

			break;
		}
		case 1134:{
			// Unlike the other cases, success forwards only result.getData() and a server failure
			// forwards only the message text; other errors send 2271 with no payload.
			LogicResult result = (LogicResult) response.getResult();

            if (response.getResponseCode()==Response.ResponseCode.Succeed && result!=null && result.isSuccess()){
                sendMessage(2270, result.getData());
            }else if (response.getResponseCode()==Response.ResponseCode.Succeed && result!=null && !result.isSuccess()){
                sendMessage(2271, result.getMessage());
            }else {
                sendMessage(2271);
            }

			break;
		}
		case 1135:{
			// Mirrors case 1133 with codes 2272 and 2273.
			LogicResult result = (LogicResult) response.getResult();

            if (response.getResponseCode()==Response.ResponseCode.Succeed && result!=null && result.isSuccess()){
                sendMessage(2272, result);
            }else if (response.getResponseCode()==Response.ResponseCode.Succeed && result!=null && !result.isSuccess()){
                sendMessage(2273, result);
            }else {
                sendErrorMessage(2273, result);
            }
			break;
		}
		}
	}



	/**
	 * The ContentValues is empty, so the URL is built without query values; params goes into the
	 * map as request_type, which JzktQuery copies onto the result.
	 */
	public void requestBannerList(String params){
		HashMap<String, Object> paramMap = new HashMap<>();
		ContentValues values = new ContentValues();
		String url = AppConfig.BANNER_CONTENT_URL;
		paramMap.put("url", StringUtils.buildUrl(url, values));
		paramMap.put("request_type", params);
		JzktQuery jzktQuery = new JzktQuery();
		jzktQuery.send(this,
                null,
                1133, paramMap);
	}

	/**
	 * Request type 1165 has no case in onQueryResult, so apart from the -100 offline message
	 * nothing is reported for it.
	 */
	public void recordItemClick(String params){
		HashMap<String, Object> paramMap = new HashMap<>();
		ContentValues values = new ContentValues();
		values.put("item_id", params);
		String url = AppConfig.READ_CONTENT_URL;// 文章内容
		paramMap.put("url", StringUtils.buildUrl(url, values));
		JzktQuery jzktQuery = new JzktQuery();
		jzktQuery.send(this,
                null,
                1165, paramMap);
	}

	public void requestTypeContent(String params, int pageIndex){
		requestTypeContent(params, pageIndex, null);
	}

	/**
	 * Unlike the other requests, the ContentValues are not folded into the URL but passed
	 * separately under params_contentvalues; pageIndex is sent as a decimal string and cType may
	 * be null.
	 */
	public void requestTypeContent(String params, int pageIndex,String cType){
		HashMap<String, Object> paramMap = new HashMap<>();
		ContentValues values = new ContentValues();
		values.put("type_id", params);
		values.put("c_type", cType);
        values.put("page_index", pageIndex+"");
		String url = AppConfig.PARENT_CLASS_TYPE_CONTENT_URL;
		paramMap.put("url", url);
		paramMap.put("params_contentvalues", values);
		paramMap.put("request_type", params);
		JzktQuery query = new JzktQuery();
		query.send(this,
                null,
                1135, paramMap);
	}

    public void loadKtClasses(){
        loadKtClassesByType(null);
    }

	public void loadKtClassesByType(String type){
		HashMap<String, Object> paramMap = new HashMap<>();
		ContentValues values = new ContentValues();
		String url = AppConfig.PARENT_CLASS_TYPE_URL;// 课堂列表
        values.put("c_type", type);
		paramMap.put("url", StringUtils.buildUrl(url, values));
		JzktQuery query = new JzktQuery();
		query.send(this,
                null,
                1134, paramMap);
	}

    /**
     * The given URL is used as is, and type 1134 makes the answer parse as a class list reported
     * through 2270 or 2271.
     */
    public void loadUrl(String urlParams) {
        String url = urlParams;
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("url", url);
        JzktQuery query = new JzktQuery();
        query.send(this,
                null,
                1134, paramMap);
    }
}

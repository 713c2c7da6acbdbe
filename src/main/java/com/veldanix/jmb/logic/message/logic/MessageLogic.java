/*
 * Turns message, advert, version and content requests into HTTP queries, and turns their replies
 * into result codes for BaseLogic listeners. Each public loader packs its arguments into
 * ContentValues and sends a fresh MessageQuery with a request code, with this object as the
 * AsyncQueryListener. The values are either encoded into the url by StringUtils.buildUrl or passed
 * whole under "params_contentvalues". MessageQuery parses the reply into a LogicResult picked by
 * that same request code, and onQueryResult maps each request code to a success and a failure
 * code. The "type", "message_code" and "request_type" params are how a caller's context reaches
 * the parsed LogicResult.
 */
package com.veldanix.jmb.logic.message.logic;

import android.content.ContentValues;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.asyncquery.Response.ResponseCode;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

/**
 * 消息的业务逻辑.
 */
public class MessageLogic extends BaseLogic implements AsyncQueryListener {
  /**
   * Routes a finished query to sendResult, with the same three branches for each request code.
   * Succeed with a LogicResult whose isSuccess is true sends the success code. Succeed with a
   * failed LogicResult sends the failure code, usually with the server message. Any other response
   * code, or a null result, sends the bare failure code. Payloads differ by case (getData, the
   * whole LogicResult, getList or getMessage), so a listener must know which shape each code
   * carries.
   */
  @Override
  public void onQueryResult(int requestCode, Response response) {
    // Code 2019100910 is echoed back before the response is looked at, so neither its response
    // code nor its result is read.
    if (requestCode == 2019100910) {
      sendResult(2019100910);
      return;
    }

    // No return follows, so on a network failure the switch below still runs, and because the
    // response code is not Succeed each listed case also sends its bare failure code after -100.
    if (response.getResponseCode() == ResponseCode.NetworkUnavailable) {
      sendResult(-100);
    }

    switch (requestCode) {

      // 消息类型列表
      case 1037:
        LogicResult result = (LogicResult) response.getResult();

        // Example: Succeed with isSuccess false sends 2073 plus the server message, while
        // NetworkUnavailable sends -100 and then a bare 2073.
        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2072, result.getData());

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2073, result.getMessage());

        } else {
          sendResult(2073);
        }
        break;

      // 消息列表
      case 1038:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          // Both branches pass the whole LogicResult, so the listener also gets the type copied
          // from the request's "type" param.
          sendResult(2074, result);

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2075, result);

        } else {
          sendResult(2075);
        }
        break;

      // 消息详情
      case 1039:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2076, result);

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2077, result.getMessage());

        } else {
          sendResult(2077);
        }
        break;

      // 各种新消息的数量
      case 1050:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2220, result);

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2221, result.getMessage());

        } else {
          sendResult(2221);
        }
        break;

      // 消息的个数
      case 1040:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
         // Success hands over only the list that parseAdList filled, not the LogicResult.
         sendResult(2078, result.getList());

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2079, result.getMessage());

        } else {
          sendResult(2079);
        }
        break;

      case 1051:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
        sendResult(2222, result);

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2223, result.getMessage());

        } else {
          sendResult(2223);
        }
        break;

      case 1052:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2224, result.getData());

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2225, result.getMessage());

        } else {
          sendResult(2225);
        }
        break;

      // 设备信息: MessageQuery parses it as a version response.
      case 1059:
        result = (LogicResult) response.getResult();
        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2110, result);

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2111, result.getMessage());

        } else {
          sendResult(2111);
        }
        break;

      // 版本信息
      case 1048:
        result = (LogicResult) response.getResult();
        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2094, result);

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          // As in the message-list case, failure passes the whole LogicResult rather than just its
          // message.
          sendResult(2095, result);

        } else {
          sendResult(2095);
        }
        break;

      // 分页内容
      case 1150:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2306, result);

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2307, result.getMessage());

        } else {
          sendResult(2307);
        }
        break;

      // 看点详情
      case 1149:
        result = (LogicResult) response.getResult();
        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
          sendResult(2304, result.getData());
        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2305, result.getMessage());
        } else {
          sendResult(2305);
        }
        break;

       case 1216:
        result = (LogicResult) response.getResult();

        if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (result.isSuccess())) {
        sendResult(2598, result.getData());

        } else if ((response.getResponseCode() == ResponseCode.Succeed)
                && (result != null) && (!result.isSuccess())) {
          sendResult(2599, result.getMessage());

        } else {
          sendResult(2599);
        }
        break;
    }
  }

  /**
   * 获取消息类型列表.
   */
  public void loadUserMessages(String userName) {
    // Only user_name is sent, and no "type" param is set, so the parsed result carries no caller
    // context.
    ContentValues values = new ContentValues();
    values.put("user_name", userName);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", StringUtils.buildUrl(AppConfig.MESSAGE_TYPE_LIST_URL, values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1037, params);
  }

  /**
   * 获取消息列表.
   */
  public void loadMessageList(String userName,String  messageType, String childCode) {
    // Starts at page 0; loadMessageListPage then fixes readType to "1".
    loadMessageListPage(userName,messageType, childCode, 0);
  }


  /**
   * 获取消息列表分多页.
   */
  public void loadMessageListPage(String userName, String messageType, String childCode, int pageIndex) {
    // Always asks for readType "1"; callers that need another read state must use
    // loadMessageListByType directly.
    loadMessageListByType(userName,messageType, childCode, "1", pageIndex);
  }

  /**
   * 根据isread 获取已读或者未读消息列表.
   */
  public void loadMessageListByType(String userName, String messageType, String childCode, String readType, int pageIndex) {
    ContentValues values = new ContentValues();
    values.put("user_name", userName);
    values.put("message_type_code", messageType);
    values.put("child_code", childCode);
    values.put("readType", readType);
    values.put("page_index", String.valueOf(pageIndex));
    HashMap<String, Object> params = new HashMap<String, Object>();
    // The message type is sent twice: in the url as message_type_code, and as the "type" param,
    // which MessageQuery copies into the LogicResult so listeners can tell which list a 2074
    // belongs to.
    params.put("type", messageType);
    params.put("url", StringUtils.buildUrl(AppConfig.MESSAGE_LIST_URL, values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1038, params);
  }

  /**
   * 获取消息详情.
   */
  public void loadMessageDetail(String userName, String messageCode) {
    // Sets no "type" or "message_code" param, so the detail LogicResult keeps empty strings for
    // both.
    ContentValues values = new ContentValues();
    values.put("user_name", userName);
    values.put("message_code", messageCode);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", StringUtils.buildUrl(AppConfig.READ_MESSAGE_URL, values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1039, params);
  }

  /**
   * Uses the same endpoint and request code as loadMessageDetail, but sends child_code instead of
   * user_name and puts type and message_code into params, so the 2076 result is stamped with both.
   */
  public void loadMessageDetailWithType(String childCode, String messageCode,String messageType) {
    ContentValues values = new ContentValues();
    values.put("message_code", messageCode);
    values.put("child_code", childCode);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("type", messageType);
    params.put("message_code", messageCode);
    params.put("url", StringUtils.buildUrl(AppConfig.READ_MESSAGE_URL, values));


    MessageQuery query = new MessageQuery();
    query.send(this, null, 1039, params);
  }

  /**
   * 查询各种新消息的数量.
   */
  public void loadUnreadCount(String messageType,String childCode) {
    ContentValues values = new ContentValues();
    values.put("message_type_code", messageType);
    values.put("child_code", childCode);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", StringUtils.buildUrl(AppConfig.MESSAGE_COUNT_URL, values));
    // "type" lets the 2220 result say which message type the count belongs to.
    params.put("type", messageType);

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1050, params);
  }

  /**
   * Falls back to a null child code when no binder is selected; the display area is fixed at "0".
   */
  public void loadCurrentUserMessages() {
    if (AppDroid.getInstance().loadSelectedBinder() != null) {
      loadMessageCounts(AppDroid.getInstance().loadSelectedBinder().getPersonCode(),"0");
    }else{
      loadMessageCounts(null, "0");
    }
  }
  ///查询消息的个数
  public void loadMessageCounts(String childCode,String showArea) {
    // Before initialization the call returns without sending anything, so a listener waiting for
    // 2078 or 2079 gets neither.
    if (!AppDroid.getInstance().isInitialized) {
      return;
    }

    ContentValues values = new ContentValues();
    HashMap<String, Object> params = new HashMap<String, Object>();

    values.put("child_code", childCode);
    values.put("showArea", showArea);
    // No "request_type" param is set, so MessageQuery never calls setType for these 1040 requests.
    params.put("url", StringUtils.buildUrl(AppConfig.getMessageCounts(), values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1040, params);
  }

  /**
   * Answered with 2222 or 2223; infoType goes along as "type", so the 2222 LogicResult carries it.
   */
  public void deleteMessages(String userName, String messageCode, String childCode, String infoType) {
    ContentValues values = new ContentValues();
    values.put("user_name", userName);
    values.put("message_code", messageCode);
    values.put("child_code", childCode);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("type", infoType);
    // 设置url
    params.put("url", StringUtils.buildUrl(AppConfig.DELETE_MESSAGE_URL, values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1051, params);
  }
  //没有Type的更新
  public void deleteMessagesNoType(String userName, String messageCode){
    // Same delete endpoint and request code as deleteMessages, but without child_code and without
    // "type", so the result's type stays empty.
    ContentValues values = new ContentValues();
    values.put("user_name", userName);
    values.put("message_code", messageCode);
    HashMap<String, Object> params = new HashMap<String, Object>();

    // 设置url
    params.put("url", StringUtils.buildUrl(AppConfig.DELETE_MESSAGE_URL, values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1051, params);
  }

  /**
   * Success sends only the data that parseStayTime produced, not the LogicResult.
   */
  public void loadStayTime(String childCode) {
    ContentValues values = new ContentValues();
    values.put("child_code", childCode);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", StringUtils.buildUrl(AppConfig.STAY_TIME_URL, values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1052, params);
  }

  /**
   * 检查版本信息.
   */
  public void checkAppVersion(String type) {
    // device_type is a fixed value; the values travel under "params_contentvalues" while "url"
    // holds the bare url.
    ContentValues values = new ContentValues();
    values.put("device_type", "1002");
    values.put("type", type);

    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", AppConfig.getCheckAppVersionUrl());
    params.put("params_contentvalues", values);
    // "type" is copied into the LogicResult, and 1048 passes the whole LogicResult on both success
    // and failure, so the listener can match an answer to the check that asked for it.
    params.put("type", type);
    MessageQuery query = new MessageQuery();
    query.send(this, null, 1048, params);
  }

  /**
   * 查找设备信息.
   */
  public void loadDeviceMessages(){
    // Parsed by the same version parser as checkAppVersion, but answered with 2110 or 2111 and
    // sent with no "type" param.
    ContentValues values = new ContentValues();
    values.put("device_type","1002");

    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url",StringUtils.buildUrl(AppConfig.getAppUpdateDescUrl(),values));

    MessageQuery query = new MessageQuery();
    query.send(this,null,1059,params);
  }

  public void loadMessagePage(int page_index, String request_type){
    // Passes an empty typeId.
    loadMessagePageFiltered(page_index,request_type,"");
  }

  public void loadMessagePageFiltered(int page_index, String request_type,String typeId){
    ContentValues values = new ContentValues();
    values.put("pageIndex", String.valueOf(page_index));
    values.put("is_more", request_type);
    values.put("typeId", typeId);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", AppConfig.getContentByPageUrl());
    params.put("params_contentvalues", values);
    // request_type goes to the server as is_more and is also kept as "request_type", which
    // MessageQuery copies into the 1150 LogicResult so the listener sees which kind of page load
    // produced a 2306.
    params.put("request_type", request_type);

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1150, params);
  }

  /**
   * The reply is parsed with the same parser as a message detail, but no type or message_code
   * param is set, so both stay empty; success sends only getData.
   */
  public void loadMessageByFlag(String childCode,String erBactYyId,String flag){
    ContentValues values = new ContentValues();
    values.put("child_code", childCode);
    values.put("erBactYyId", erBactYyId);
    values.put("flag", flag);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", StringUtils.buildUrl(AppConfig.CHECK_INDEX_CLICK_URL, values));

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1216, params);
  }

  /**
   * 看点详情，结果为 JrkdDetailInfo.
   */
  public void getAspectDetail(String aspectId) {
    // Success code 2304 carries getData rather than the LogicResult.
    ContentValues values = new ContentValues();
    values.put("aspectId", aspectId);
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", AppConfig.getAspectDetailUrl());
    params.put("params_contentvalues", values);

    MessageQuery query = new MessageQuery();
    query.send(this, null, 1149, params);
  }

  /**
   * Delegates entirely to loadMessageCounts, so banner requests are answered with 2078 or 2079 and
   * are dropped without a result before initialization.
   */
  public void loadBannerAds(String personCode, String showArea) {
    loadMessageCounts(personCode, showArea);
  }

  /**
   * Sends exactly the same request as loadBannerAds.
   */
  public void getAdPictures(String personCode, String showArea) {
    loadMessageCounts(personCode, showArea);
  }

  /** Banner ads of a display area for the selected person. */
  public void queryAdList(String showArea) {
    // The selected binder is fetched twice; when there is none, a null person code is still put
    // into the url values.
    String personCode = AppDroid.getInstance().loadSelectedBinder() != null
            ? AppDroid.getInstance().loadSelectedBinder().getPersonCode() : null;
    loadMessageCounts(personCode, showArea);
  }

  /** Banner ads of a display area for the given person. */
  public void queryAdList(String showArea, String personCode) {
    // The argument order is swapped relative to loadMessageCounts.
    loadMessageCounts(personCode, showArea);
  }

  /**
   * Same request as loadMessageDetail, answered with 2076 or 2077.
   */
  public void readMessage(String userName, String messageCode) {
    loadMessageDetail(userName, messageCode);
  }
}

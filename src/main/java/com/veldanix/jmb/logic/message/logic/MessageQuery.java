/*
 * Parses the raw reply of each request MessageLogic sends into a LogicResult chosen by request
 * code. prepareParams copies the "type" and "message_code" params into fields. parseResponse
 * stamps those fields, or the "request_type" param, onto a new LogicResult and hands it with the
 * raw text to one MessageResponseParser method. The returned object is what
 * MessageLogic.onQueryResult casts back to LogicResult.
 */
package com.veldanix.jmb.logic.message.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.message.parser.MessageResponseParser;

import java.util.ArrayList;

/**
 * 消息查询.
 *
 */
public class MessageQuery extends AsyncQueryTask {
  /**
   * Stays empty when the params have no "type" key, as with loadMessageDetail and
   * deleteMessagesNoType.
   */
  private String messageType = "";

  /**
   * Among MessageLogic's senders, only loadMessageDetailWithType sets this; it is read for codes
   * 1039 and 1216.
   */
  private String messageCode = "";

  @Override
  public String prepareParams() {
    if (getParams().containsKey("type")) {
      messageType = getParams().get("type").toString();
    }

    if (getParams().containsKey("message_code")) {
      messageCode = getParams().get("message_code").toString();
    }

    // Only captures the two fields; the value returned is null.
    return null;
  }

  /**
   * A new LogicResult and parser are built on every call, so nothing from an earlier reply carries
   * over.
   */
  @Override
  public Object parseResponse(String resultString) {
    int requestCode = this.getRequestCode();

    LogicResult logicResult = null;
    MessageResponseParser resolver = null;
    Object result = null;

    switch (requestCode) {

      case 1037:
        logicResult = new LogicResult();

        resolver = new MessageResponseParser();
        resolver.parseMessageTypeList(logicResult, resultString);
        result = logicResult;
        break;


      case 1038:
        logicResult = new LogicResult();
        logicResult.setType(messageType);

        resolver = new MessageResponseParser();
        resolver.parseMessageList(logicResult, resultString);
        result = logicResult;
        break;


      case 1039:
        logicResult = new LogicResult();
        logicResult.setType(messageType);
        logicResult.setCode(messageCode);

        resolver = new MessageResponseParser();
        resolver.parseUnreadInfo(logicResult, resultString);
        result = logicResult;
        break;

      case 1050:
        logicResult = new LogicResult();
        logicResult.setType(messageType);

        resolver = new MessageResponseParser();
        resolver.parseUnreadCountInfo(logicResult, resultString);
        result = logicResult;
        break;

      case 1040:
        logicResult = new LogicResult();
        // The list is set before parsing so that parseAdList has a list to fill.
        logicResult.setList(new ArrayList<Object>());
        // MessageLogic's 1040 senders put no "request_type", so this branch is skipped for them.
        if(this.getParams().get("request_type")!=null){
          logicResult.setType(this.getParams().get("request_type").toString());
        }
        resolver = new MessageResponseParser();
        resolver.parseAdList(logicResult, resultString);
        result = logicResult;
        break;

      case 1051:
        logicResult = new LogicResult();
        logicResult.setType(messageType);

        resolver = new MessageResponseParser();
        resolver.parseUnreadSummary(logicResult, resultString);
        result = logicResult;
        break;

      case 1052:
        logicResult = new LogicResult();

        resolver = new MessageResponseParser();
        resolver.parseStayTime(logicResult, resultString);
        result = logicResult;
        break;

      case 1048:
      // Device info shares the version parser with code 1048.
      case 1059:
        logicResult = new LogicResult();
        logicResult.setType(messageType);
        resolver = new MessageResponseParser();
        resolver.parseVersion(logicResult, resultString);
        result = logicResult;
        break;

      case 1150:
        logicResult = new LogicResult();
        if(this.getParams().get("request_type")!=null) {
          logicResult.setType(this.getParams().get("request_type").toString());
        }
        resolver = new MessageResponseParser();
        resolver.parseByType(logicResult, resultString, 1150);
        result = logicResult;
        break;

      case 1149:
        logicResult = new LogicResult();
        resolver = new MessageResponseParser();
        resolver.parseAspectDetail(logicResult, resultString);
        result = logicResult;
        break;

      // Parsed like a message detail, with the same type and code stamping.
      case 1216:
        logicResult = new LogicResult();
        logicResult.setType(messageType);
        logicResult.setCode(messageCode);
        resolver = new MessageResponseParser();
        resolver.parseUnreadInfo(logicResult, resultString);
        result = logicResult;
        break;
    }
    // Null for any request code not listed here.
    return result;
  }
}

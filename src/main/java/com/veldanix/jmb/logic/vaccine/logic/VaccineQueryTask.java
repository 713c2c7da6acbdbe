/*
 * Parses server answers for vaccine requests. parseResponse reads the task's own id and, for each
 * id it knows, fills a fresh LogicResult through the matching VaccineInfoParser method, then
 * returns it for VaccineLogic.onResponse to read.
 */
package com.veldanix.jmb.logic.vaccine.logic;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.vaccine.api.VaccineInfoParser;

/**
 * 疫苗查询任务，按任务编号实现具体的JSON解析。
 */
public class VaccineQueryTask extends AsyncQueryTask {

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public Object parseResponse(String responseText) {
        // The id is the one passed to send(), so it selects the parser that matches the request.
        int taskId = getTaskId();
        switch (taskId) {
        case 1012: {
            LogicResult logicResult = new LogicResult();
            // request_type, when present, is copied onto the result so the listener can match the
            // reply to its vaccine class. Here both the params map and the key are null-checked.
            if (getParams() != null && getParams().get("request_type") != null) {
            	logicResult.setRequestType(getParams().get("request_type").toString());
            }
            new VaccineInfoParser().parseVaccineHistoryList(logicResult, responseText);
            return logicResult;
        }
        case 1022: {
            LogicResult logicResult = new LogicResult();
            new VaccineInfoParser().parseVaccineMessageList(logicResult, responseText);
            return logicResult;
        }
        case 1016: {
            LogicResult logicResult = new LogicResult();
            new VaccineInfoParser().parseVaccineDetail(logicResult, responseText);
            return logicResult;
        }
        case 1042: {
            LogicResult logicResult = new LogicResult();
            new VaccineInfoParser().parseVaccineList(logicResult, responseText);
            return logicResult;
        }
        case 1049: {
            LogicResult logicResult = new LogicResult();
            new VaccineInfoParser().parseCheckOrder(logicResult, responseText);
            return logicResult;
        }
        case 1054: {
            LogicResult logicResult = new LogicResult();
            // 1054 and 1058 both need only the reply's status, so they share one parser.
            new VaccineInfoParser().parseStatusOnly(logicResult, responseText);
            return logicResult;
        }
        case 1058: {
            LogicResult logicResult = new LogicResult();
            new VaccineInfoParser().parseStatusOnly(logicResult, responseText);
            return logicResult;
        }
        case 1212: {

            LogicResult logicResult = new LogicResult();
            // Unlike case 1012, this reads getParams() without a null check, so it expects the
            // params map that loadVaccineTips always sends.
            if (getParams().get("request_type") != null) {
                logicResult.setRequestType(getParams().get("request_type").toString());
            }
            new VaccineInfoParser().parseChildJzJl(logicResult, responseText);
            return logicResult;
        }
            case R.id.getVaccineRemindUrl_action:{
                LogicResult logicResult = new LogicResult();
                new VaccineInfoParser().parseVaccineMessage(logicResult, responseText);
                return logicResult;
            }
        }

        // Any id not listed above yields a null result.
        return null;
    }
}

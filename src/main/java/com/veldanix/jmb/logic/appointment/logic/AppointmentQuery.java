/*
 * Turns the raw response text into a LogicResult according to the task's request code. Each known
 * code gets a fresh LogicResult, and one AppointmentParser method fills it. Codes it does not know
 * yield null.
 */
package com.veldanix.jmb.logic.appointment.logic;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.appointment.parser.AppointmentParser;

public class AppointmentQuery extends AsyncQueryTask {
    @Override
    public Object parseResult(String response) {
        // Codes 1069 and 1077 are both parsed with parseEvaluate. Code 1032 has a case here, but
        // checkHasAppointment sends it with a JsonResponseParser instead.
        switch (getRequestCode()) {
            case 1030://根据预约状态查询疫苗
                LogicResult logicResult;
                logicResult = new LogicResult();
                new AppointmentParser().parseVaccine(logicResult, response);
                return logicResult;
            case 1032://查询孩子是否有预约信息-专家服务信息
                LogicResult logicResult1 = new LogicResult();
                new AppointmentParser().parseChildren(logicResult1, response);
                return logicResult1;
            case 1069://根据预约编号查询对应费用等信息
                LogicResult logicResult2 = new LogicResult();
                new AppointmentParser().parseEvaluate(logicResult2, response);
                return logicResult2;
            case 1070://提交评估信息
                LogicResult logicResult3 = new LogicResult();
                new AppointmentParser().parseStatus(logicResult3, response);
                return logicResult3;
            case 1071://查询机构评估说明信息
                LogicResult logicResult4 = new LogicResult();
                new AppointmentParser().parseVaccineDesc(logicResult4, response);
                return logicResult4;
            case 1077://查询问诊评估
                LogicResult logicResult5 = new LogicResult();
                new AppointmentParser().parseEvaluate(logicResult5, response);
                return logicResult5;
            case 1073://查询接种记录列表
                LogicResult logicResult6 = new LogicResult();
                new AppointmentParser().parseAbnormalList(logicResult6, response);
                return logicResult6;
            case 1074://查询异常接种记录详情
                LogicResult logicResult7 = new LogicResult();
                new AppointmentParser().parseAbnormalDetail(logicResult7, response);
                return logicResult7;
            case 1029://同意签约
            case R.id.getCheckCanSignUrl_action:
                LogicResult logicResult8 = new LogicResult();
                // requestSignUrl and checkCanSign both put the person code under "request_type",
                // so it is copied here before parsing.
                if(getParams().get("request_type") != null) {
                    logicResult8.setRequestType(getParams().get("request_type").toString());
                }
                new AppointmentParser().parseSignReservation(logicResult8, response);
                return logicResult8;
        }
        // Any other request code returns null; AppointMentLogic's hand-written cases treat a null
        // result as a failure.
        return null;
    }
}

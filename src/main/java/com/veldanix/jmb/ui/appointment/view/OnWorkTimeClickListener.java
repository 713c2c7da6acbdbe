/*
 * Receives the work-time entry whose appoint button was tapped in WorkTimeAdapter.
 */
package com.veldanix.jmb.ui.appointment.view;

import com.veldanix.jmb.logic.appointment.model.AppointmentDateInfo;

public interface OnWorkTimeClickListener {
    void onTimeSelected(AppointmentDateInfo.WorkTimeInfo timeInfo);
}

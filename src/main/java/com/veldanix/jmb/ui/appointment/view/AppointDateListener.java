/*
 * One-method callback through which AppointTimeAdapter reports a clicked slot that is selectable.
 */
package com.veldanix.jmb.ui.appointment.view;

import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;

/**
 * Receives the time slot picked in the appointment time list.
 */
public interface AppointDateListener {
    void onDateSelected(AppointMentDateInfo.DateInfo dateInfo);
}

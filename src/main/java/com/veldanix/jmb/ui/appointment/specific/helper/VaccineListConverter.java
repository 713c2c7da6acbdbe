/*
 * Copies a vaccine list into a new ArrayList and drops null entries. It is reached through the
 * single static Companion instance.
 */
package com.veldanix.jmb.ui.appointment.specific.helper;

import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the vaccine list of a reply into the list the vaccine fragment keeps in its arguments:
 * always a serializable ArrayList, empty when the reply had none. Callers reach it through
 * Companion, as they would a Kotlin companion object.
 */
public final class VaccineListConverter {

    /**
     * The only instance, since Companion's constructor is private.
     */
    public static final Companion Companion = new Companion();

    private VaccineListConverter() {
    }

    public static final class Companion {

        private Companion() {
        }

        public ArrayList<AppointmentVaccineInfo> convert(List<AppointmentVaccineInfo> vaccines) {
            ArrayList<AppointmentVaccineInfo> list = new ArrayList<>();
            // A null input yields an empty list, never null.
            if (vaccines != null) {
                for (AppointmentVaccineInfo vaccine : vaccines) {
                    // Null entries are skipped: [a, null, b] becomes [a, b].
                    if (vaccine != null) {
                        list.add(vaccine);
                    }
                }
            }
            return list;
        }
    }
}

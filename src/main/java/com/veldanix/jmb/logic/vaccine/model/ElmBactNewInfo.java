/*
 * Models a two-level serializable structure made of plain mutable beans. At the top are a reminder
 * text and a list of age groups. Each age group has a name and its own list of entries, and each
 * entry carries a code, a name, a message, a click-error message and a shot-ages string. Setters
 * store values unchanged, and getters hand back the stored references, including the lists.
 */
package com.veldanix.jmb.logic.vaccine.model;

import java.io.Serializable;
import java.util.List;

public class ElmBactNewInfo implements Serializable {
    private String remindMsg;
    /**
     * Null until setAgeVaccList is called, since no empty list is created by default.
     */
    private List<AgeVaccInfo> ageVaccList;

    public String getRemindMsg() {
        return remindMsg;
    }

    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
    }

    public List<AgeVaccInfo> getAgeVaccList() {
        return ageVaccList;
    }

    public void setAgeVaccList(List<AgeVaccInfo> ageVaccList) {
        this.ageVaccList = ageVaccList;
    }

    /**
     * Non-static inner class, so creating one needs an ElmBactNewInfo instance, as in outer.new
     * AgeVaccInfo(), and serializing one also writes that enclosing instance.
     */
    public class AgeVaccInfo implements Serializable {
        private String ageName;
        private List<VaccInfo> vaccList;

        public String getAgeName() {
            return ageName;
        }

        public void setAgeName(String ageName) {
            this.ageName = ageName;
        }

        public List<VaccInfo> getVaccList() {
            return vaccList;
        }

        public void setVaccList(List<VaccInfo> vaccList) {
            this.vaccList = vaccList;
        }

        /**
         * This class implements Serializable, as both enclosing classes do, so an
         * AgeVaccInfo whose vaccList holds VaccInfo objects can be serialized.
         */
        public class VaccInfo implements Serializable {
            private String vaccineCode;
            private String vaccineName;
            private String msg;
            private String clickErrorMsg;
            /**
             * Kept as a raw string that nothing here parses or checks.
             */
            private String shotAges;

            public String getVaccineName() {
                return vaccineName;
            }

            public void setVaccineName(String vaccineName) {
                this.vaccineName = vaccineName;
            }

            public String getVaccineCode() {
                return vaccineCode;
            }

            public void setVaccineCode(String vaccineCode) {
                this.vaccineCode = vaccineCode;
            }

            public String getClickErrorMsg() {
                return clickErrorMsg;
            }

            public void setClickErrorMsg(String clickErrorMsg) {
                this.clickErrorMsg = clickErrorMsg;
            }


            public String getShotAges() {
                return shotAges;
            }

            public void setShotAges(String shotAges) {
                this.shotAges = shotAges;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }
    }
}

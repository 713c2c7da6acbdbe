/*
 * Holds two independent groups of text values: an adult group (has_eb_bespeak and eb_bespeak_code)
 * and a vaccination group (has_jz_bespeak, jz_bespeak_type and jz_bespeak_code). Nothing links a
 * has-flag to its code, so each can be set or left null on its own. The class is not Serializable.
 */
package com.veldanix.jmb.logic.appointment.model;

public class CheckHasBespeakInfo {

	//成人预约
	private String has_eb_bespeak;
	private String eb_bespeak_code;
	
	//接种预约
	private String has_jz_bespeak;
	/**
	 * Only the vaccination group carries a type. The adult group has just a flag and a code.
	 */
	private String jz_bespeak_type;
	private String jz_bespeak_code;

	public String getHas_jz_bespeak() {
		return has_jz_bespeak;
	}

	public void setHas_jz_bespeak(String has_jz_bespeak) {
		this.has_jz_bespeak = has_jz_bespeak;
	}

	public String getJz_bespeak_type() {
		return jz_bespeak_type;
	}

	public void setJz_bespeak_type(String jz_bespeak_type) {
		this.jz_bespeak_type = jz_bespeak_type;
	}

	public String getJz_bespeak_code() {
		return jz_bespeak_code;
	}

	public void setJz_bespeak_code(String jz_bespeak_code) {
		this.jz_bespeak_code = jz_bespeak_code;
	}

	public String getHas_eb_bespeak() {
		return has_eb_bespeak;
	}

	public void setHas_eb_bespeak(String has_eb_bespeak) {
		this.has_eb_bespeak = has_eb_bespeak;
	}

	public String getEb_bespeak_code() {
		return eb_bespeak_code;
	}

	public void setEb_bespeak_code(String eb_bespeak_code) {
		this.eb_bespeak_code = eb_bespeak_code;
	}

	
	
	
}

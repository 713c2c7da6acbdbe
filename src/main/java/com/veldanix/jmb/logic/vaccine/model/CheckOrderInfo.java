/*
 * Carries the result of an order check: the next shot time as text, a past flag, a message, and a
 * notice title and text.
 */
package com.veldanix.jmb.logic.vaccine.model;

public class CheckOrderInfo {
	private String nextShotTime;
	private boolean isPast;
	private String msg;

	public String getNextShotTime() {
		return nextShotTime;
	}

	public void setNextShotTime(String nextShotTime) {
		this.nextShotTime = nextShotTime;
	}

	public boolean isPast() {
		return isPast;
	}

	public void setPast(boolean isPast) {
		this.isPast = isPast;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	// Outbreak notice shown before booking: its title, and its HTML text.
	private String yy_show_title;
	private String yy_show_string;

	/**
	 * Both notice fields have getters only, and nothing in this class assigns them, so they read
	 * null unless filled without the accessors.
	 */
	public String getYy_show_title() {
	    return yy_show_title;
	}

	public String getYy_show_string() {
	    return yy_show_string;
	}
}

/*
 * Holds a flat record of text properties, each with one getter and one setter and no other logic.
 * Every value is stored as a String exactly as given, so dates, weight, sex, blood type, phone
 * numbers and the is_allow_* flags are never parsed or checked here. A field that was never set
 * reads back as null. Code that needs numbers, dates or booleans must convert the text itself.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so Java derives one from the class shape.
 * Adding, removing or retyping a field changes that value, and previously serialized copies will
 * then fail to deserialize.
 */
public class AdultJdInfo implements Serializable {
	/**
	 * relationship_id and relationship_name are independent fields: setting one never fills in or
	 * checks the other, so a caller that changes the id must also set the name.
	 */
	private String relationship_id;
	private String relationship_name;

	/**
	 * cid_birthday is kept apart from child_birth_date below; nothing in this class derives one
	 * from the other or keeps them consistent.
	 */
	private String cid_birthday;

	/**
	 * Codes are plain text with no format or emptiness check; an empty string and null are both
	 * accepted and stay distinct.
	 */
	private String child_code;
	private String station_code;

	private String child_name;
	private String child_birth_date;
	/**
	 * child_sex and child_sex_name, like child_blood_type and child_blood_type_name below, are
	 * separate strings; updating one leaves the other at its old value.
	 */
	private String child_sex;
	private String child_sex_name;
	/**
	 * child_birth_weight is text, so any arithmetic or comparison needs an explicit parse and must
	 * handle null or non-numeric input.
	 */
	private String child_birth_weight;
	private String child_blood_type;
	private String child_blood_type_name;
	private String child_id_card;
	/**
	 * Keeping phone numbers as String preserves leading zeros and symbols that a numeric type
	 * would drop.
	 */
	private String child_mobile_number;
	private String child_phone_number;
	/**
	 * The three address fields are stored independently; none defaults to another when left null.
	 */
	private String child_residence_address;
	private String child_address;
	private String child_post_address;
	private String child_remark;

	/**
	 * child_zy and child_zy_code are two separate values, as are child_mxb_id and child_mxb_name;
	 * setters never link them.
	 */
	private String child_zy;
	private String child_zy_code;
	private String child_xl;
	private String child_hy;
	private String child_mxb_id;
	private String child_mxb_name;
	/**
	 * The is_allow_* flags are Strings, not booleans, and no set of allowed values is defined
	 * here. A null-safe comparison is needed because each flag is null until its setter runs.
	 */
	private String is_allow_edit;
	private String is_allow_delete;
	private String is_allow_reservation;

	/**
	 * Getters return the stored reference directly, with no trimming or default substitution.
	 */
	public String getRelationship_id() {
		return relationship_id;
	}

	public void setRelationship_id(String relationship_id) {
		this.relationship_id = relationship_id;
	}

	public String getRelationship_name() {
		return relationship_name;
	}

	public void setRelationship_name(String relationship_name) {
		this.relationship_name = relationship_name;
	}

	public String getCid_birthday() {
		return cid_birthday;
	}

	public void setCid_birthday(String cid_birthday) {
		this.cid_birthday = cid_birthday;
	}

	public String getChild_code() {
		return child_code;
	}

	public void setChild_code(String child_code) {
		this.child_code = child_code;
	}

	public String getStation_code() {
		return station_code;
	}

	public void setStation_code(String station_code) {
		this.station_code = station_code;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_birth_date() {
		return child_birth_date;
	}

	public void setChild_birth_date(String child_birth_date) {
		this.child_birth_date = child_birth_date;
	}

	public String getChild_sex() {
		return child_sex;
	}

	public void setChild_sex(String child_sex) {
		this.child_sex = child_sex;
	}

	public String getChild_sex_name() {
		return child_sex_name;
	}

	public void setChild_sex_name(String child_sex_name) {
		this.child_sex_name = child_sex_name;
	}

	public String getChild_birth_weight() {
		return child_birth_weight;
	}

	public void setChild_birth_weight(String child_birth_weight) {
		this.child_birth_weight = child_birth_weight;
	}

	public String getChild_blood_type() {
		return child_blood_type;
	}

	public void setChild_blood_type(String child_blood_type) {
		this.child_blood_type = child_blood_type;
	}

	public String getChild_blood_type_name() {
		return child_blood_type_name;
	}

	public void setChild_blood_type_name(String child_blood_type_name) {
		this.child_blood_type_name = child_blood_type_name;
	}

	public String getChild_id_card() {
		return child_id_card;
	}

	public void setChild_id_card(String child_id_card) {
		this.child_id_card = child_id_card;
	}

	public String getChild_mobile_number() {
		return child_mobile_number;
	}

	public void setChild_mobile_number(String child_mobile_number) {
		this.child_mobile_number = child_mobile_number;
	}

	public String getChild_phone_number() {
		return child_phone_number;
	}

	public void setChild_phone_number(String child_phone_number) {
		this.child_phone_number = child_phone_number;
	}

	public String getChild_residence_address() {
		return child_residence_address;
	}

	public void setChild_residence_address(String child_residence_address) {
		this.child_residence_address = child_residence_address;
	}

	public String getChild_address() {
		return child_address;
	}

	public void setChild_address(String child_address) {
		this.child_address = child_address;
	}

	public String getChild_post_address() {
		return child_post_address;
	}

	public void setChild_post_address(String child_post_address) {
		this.child_post_address = child_post_address;
	}

	public String getChild_remark() {
		return child_remark;
	}

	public void setChild_remark(String child_remark) {
		this.child_remark = child_remark;
	}

	public String getChild_zy() {
		return child_zy;
	}

	public void setChild_zy(String child_zy) {
		this.child_zy = child_zy;
	}

	public String getChild_zy_code() {
		return child_zy_code;
	}

	public void setChild_zy_code(String child_zy_code) {
		this.child_zy_code = child_zy_code;
	}

	public String getChild_xl() {
		return child_xl;
	}

	public void setChild_xl(String child_xl) {
		this.child_xl = child_xl;
	}

	public String getChild_hy() {
		return child_hy;
	}

	public void setChild_hy(String child_hy) {
		this.child_hy = child_hy;
	}

	public String getChild_mxb_id() {
		return child_mxb_id;
	}

	public void setChild_mxb_id(String child_mxb_id) {
		this.child_mxb_id = child_mxb_id;
	}

	public String getChild_mxb_name() {
		return child_mxb_name;
	}

	public void setChild_mxb_name(String child_mxb_name) {
		this.child_mxb_name = child_mxb_name;
	}

	public String getIs_allow_edit() {
		return is_allow_edit;
	}

	public void setIs_allow_edit(String is_allow_edit) {
		this.is_allow_edit = is_allow_edit;
	}

	public String getIs_allow_delete() {
		return is_allow_delete;
	}

	public void setIs_allow_delete(String is_allow_delete) {
		this.is_allow_delete = is_allow_delete;
	}

	public String getIs_allow_reservation() {
		return is_allow_reservation;
	}

	/**
	 * Setters accept any value, including null, and overwrite the previous one without validation.
	 */
	public void setIs_allow_reservation(String is_allow_reservation) {
		this.is_allow_reservation = is_allow_reservation;
	}

}

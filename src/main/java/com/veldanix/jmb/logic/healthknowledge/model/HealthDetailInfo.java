/*
 * Plain holder for one knowledge entry's detail. It has six String fields with getters and setters
 * that store and return values unchanged, with no validation or conversion, and every field is
 * null until set.
 */
package com.veldanix.jmb.logic.healthknowledge.model;

public class HealthDetailInfo {

	/**
	 * Accessor names follow the underscored field names, such as getKnowledge_code, so renaming a
	 * field means renaming its getter and setter with it.
	 */
	private String knowledge_code;
	private String knowledge_type_code;
	private String knowledge_type_name;
	private String knowledge_name;
	/**
	 * The creation time is kept as a String, so nothing here parses it or checks its format;
	 * callers get back exactly what was set.
	 */
	private String knowledge_create_time;
	private String knowledge_desc;

	public String getKnowledge_code() {
		return knowledge_code;
	}

	public void setKnowledge_code(String knowledge_code) {
		this.knowledge_code = knowledge_code;
	}

	public String getKnowledge_type_code() {
		return knowledge_type_code;
	}

	public void setKnowledge_type_code(String knowledge_type_code) {
		this.knowledge_type_code = knowledge_type_code;
	}

	public String getKnowledge_type_name() {
		return knowledge_type_name;
	}

	public void setKnowledge_type_name(String knowledge_type_name) {
		this.knowledge_type_name = knowledge_type_name;
	}

	public String getKnowledge_name() {
		return knowledge_name;
	}

	public void setKnowledge_name(String knowledge_name) {
		this.knowledge_name = knowledge_name;
	}

	public String getKnowledge_create_time() {
		return knowledge_create_time;
	}

	public void setKnowledge_create_time(String knowledge_create_time) {
		this.knowledge_create_time = knowledge_create_time;
	}

	public String getKnowledge_desc() {
		return knowledge_desc;
	}

	public void setKnowledge_desc(String knowledge_desc) {
		this.knowledge_desc = knowledge_desc;
	}
}

/*
 * Plain holder for one knowledge list entry: five String fields with getters and setters that
 * store and return values unchanged, with no validation or conversion.
 */
package com.veldanix.jmb.logic.healthknowledge.model;

public class HealthInfo {

	/**
	 * Every field starts as null until its setter is called, so readers must handle null.
	 */
	private String knowledge_code;
	private String knowledge_name;
	private String knowledge_type_code;
	private String knowledge_type_name;
	/**
	 * The icon address is held as an unparsed String; nothing here checks that it is well formed.
	 */
	private String knowledge_type_icon_address;

	public String getKnowledge_code() {
		return knowledge_code;
	}

	public void setKnowledge_code(String knowledge_code) {
		this.knowledge_code = knowledge_code;
	}

	public String getKnowledge_name() {
		return knowledge_name;
	}

	public void setKnowledge_name(String knowledge_name) {
		this.knowledge_name = knowledge_name;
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

	public String getKnowledge_type_icon_address() {
		return knowledge_type_icon_address;
	}

	public void setKnowledge_type_icon_address(
			String knowledge_type_icon_address) {
		this.knowledge_type_icon_address = knowledge_type_icon_address;
	}

}

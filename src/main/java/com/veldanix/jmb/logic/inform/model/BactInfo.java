/*
 * Carries one informed-consent response in a single class: the vaccine-list call fills type and
 * bact_list, the notice call fills product_name and notices_list, and the fields of the other call
 * stay null. Bact and NoticeInfo are inner classes that are not static, so each of their instances
 * holds a reference to an enclosing BactInfo, and serializing one also serializes that outer
 * object. Lists are stored and returned by reference, so the caller's list and this object's list
 * are the same list.
 */
package com.veldanix.jmb.logic.inform.model;

import java.io.Serializable;
import java.util.List;

/**
 * 知情告知书数据：疫苗列表接口按类别(type)给出 bact_list，
 * 告知内容接口按产品(product_name)给出 notices_list。
 */
public class BactInfo implements Serializable {

	private String type;
	/**
	 * Null until set; the setter keeps the caller's list itself, so later changes to that list
	 * show here too.
	 */
	private List<Bact> bact_list;
	private String product_name;
	private List<NoticeInfo> notices_list;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Bact> getBact_list() {
		return bact_list;
	}

	public void setBact_list(List<Bact> bact_list) {
		this.bact_list = bact_list;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public List<NoticeInfo> getNotices_list() {
		return notices_list;
	}

	public void setNotices_list(List<NoticeInfo> notices_list) {
		this.notices_list = notices_list;
	}

	/**
	 * 一种疫苗
	 */
	public class Bact implements Serializable {
		/**
		 * A string, so ids are compared as text: "01" and "1" are different vaccines.
		 */
		private String bact_id;
		private String bact_name;

		public String getBact_id() {
			return bact_id;
		}

		public void setBact_id(String bact_id) {
			this.bact_id = bact_id;
		}

		public String getBact_name() {
			return bact_name;
		}

		public void setBact_name(String bact_name) {
			this.bact_name = bact_name;
		}
	}

	/**
	 * 一条告知内容，content 为 html 文本
	 */
	public class NoticeInfo implements Serializable {
		private String type;
		private String type_name;
		/**
		 * Stored exactly as received; nothing here checks or escapes the html.
		 */
		private String content;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}

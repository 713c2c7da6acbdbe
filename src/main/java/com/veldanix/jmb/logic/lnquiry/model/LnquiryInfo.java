/*
 * Holds one child's lnquiry as Gson fills it in LnquiryParser: child details, a data version,
 * several string flags, a message and a list of questions. Questions (Content) hold answers, and
 * answers hold remarks, each level a non-static inner class of the one above. Gson maps JSON keys
 * to field names by default, which is why the fields keep their snake_case names; renaming a field
 * without an annotation leaves it unfilled.
 */
package com.veldanix.jmb.logic.lnquiry.model;

import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;

import java.io.Serializable;
import java.util.List;

public class LnquiryInfo extends AdultModelObjectBaseInfo implements
		Serializable {

	private String child_code;

	private String child_name;

	private String child_birth;

	private String dataversion;

	private String show_index;

	/**
	 * can_update and has_lnquiry stay raw strings; nothing here converts them, so callers compare
	 * the text themselves.
	 */
	private String can_update;
	private String has_lnquiry;

	private String msg;

	private List<Content> contents;

	/**
	 * As a non-static inner class, each Content keeps a hidden reference to its LnquiryInfo, so
	 * Java serialization of a Content also writes that enclosing object, and creating one in code
	 * needs an enclosing instance (info.new Content()).
	 */
	public class Content implements Serializable{
		private String q_id;

		private String contentname;

		private String asktype;

		private String answertype;

		private List<Answer> answers;

		public String getQ_id() {
			return q_id;
		}

		public void setQ_id(String q_id) {
			this.q_id = q_id;
		}

		public String getContentname() {
			return contentname;
		}

		public void setContentname(String contentname) {
			this.contentname = contentname;
		}

		public String getAsktype() {
			return asktype;
		}

		public void setAsktype(String asktype) {
			this.asktype = asktype;
		}

		public String getAnswertype() {
			return answertype;
		}

		public void setAnswertype(String answertype) {
			this.answertype = answertype;
		}

		public List<Answer> getAnswers() {
			return answers;
		}

		public void setAnswers(List<Answer> answers) {
			this.answers = answers;
		}

		/**
		 * Answer is likewise an inner class of Content, so building one needs a Content instance,
		 * and serializing it also writes the Content and LnquiryInfo above it.
		 */
		public class Answer implements Serializable{
			private String a_id;

			private String answername;

			/**
			 * is_unique and is_check are kept as the strings they arrive as; no accepted values
			 * are checked here.
			 */
			private String is_unique;
			private String is_check;

			private List<Remark> remarks;

			public String getA_id() {
				return a_id;
			}

			public void setA_id(String a_id) {
				this.a_id = a_id;
			}

			public String getAnswername() {
				return answername;
			}

			public void setAnswername(String answername) {
				this.answername = answername;
			}

			public String getIs_unique() {
				return is_unique;
			}

			public void setIs_unique(String is_unique) {
				this.is_unique = is_unique;
			}

			public String getIs_check() {
				return is_check;
			}

			public void setIs_check(String is_check) {
				this.is_check = is_check;
			}

			public List<Remark> getRemarks() {
				return remarks;
			}

			public void setRemarks(List<Remark> remarks) {
				this.remarks = remarks;
			}

			/**
			 * Remark is the third level of inner classes; each instance reaches its Answer,
			 * Content and LnquiryInfo through hidden outer references.
			 */
			public class Remark implements Serializable{
				private String r_id;

				private String remarkname;
				private String optionvalue;

				public String getR_id() {
					return r_id;
				}

				public void setR_id(String r_id) {
					this.r_id = r_id;
				}

				public String getRemarkname() {
					return remarkname;
				}

				public void setRemarkname(String remarkname) {
					this.remarkname = remarkname;
				}

				public String getOptionvalue() {
					return optionvalue;
				}

				public void setOptionvalue(String optionvalue) {
					this.optionvalue = optionvalue;
				}

			}

		}
	}

	public String getChild_code() {
		return child_code;
	}

	public void setChild_code(String child_code) {
		this.child_code = child_code;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_birth() {
		return child_birth;
	}

	public void setChild_birth(String child_birth) {
		this.child_birth = child_birth;
	}

	public String getShow_index() {
		return show_index;
	}

	public void setShow_index(String show_index) {
		this.show_index = show_index;
	}

	public String getCan_update() {
		return can_update;
	}

	public void setCan_update(String can_update) {
		this.can_update = can_update;
	}

	public String getHas_lnquiry() {
		return has_lnquiry;
	}

	public void setHas_lnquiry(String has_lnquiry) {
		this.has_lnquiry = has_lnquiry;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDataversion() {
		return dataversion;
	}

	public void setDataversion(String dataversion) {
		this.dataversion = dataversion;
	}

	public List<Content> getContents() {
		return contents;
	}

	public void setContents(List<Content> contents) {
		this.contents = contents;
	}
}

/*
 * Holds one content or advert entry as a plain Serializable bean of strings, covering where it
 * shows, what it opens, what it targets and how often it was read. The fixed serialVersionUID lets
 * older serialized forms still be read after compatible field changes; without it, the default UID
 * would change with the class. Every value, including readNum and the isRecommend flag, is text,
 * so numbers must be parsed and flags compared with equals.
 */
package com.veldanix.jmb.logic.city.model;

import java.io.Serializable;

/**
 * 广告/推荐内容信息（弹窗广告、今日看点推荐等）
 */
public class AdvertInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	/** 图片地址 */
	private String imageUrl;

	/** 内容类型 */
	private String contentType;

	/** 内容地址 */
	private String contentUrl;

	/**
	 * hitChild and child_code are separate strings, and nothing here links one to the other.
	 */
	private String hitChild;

	/**
	 * showId is distinct from id, and nothing here requires it to be set.
	 */
	private String showId;

	/** 功能类型id */
	private String funTypeId;

	/** 产品编号 */
	private String productNo;

	/**
	 * This is the only snake_case field, and its accessors keep the underscore, so renaming it
	 * breaks any mapping done by name.
	 */
	private String child_code;

	private String childType;

	/** 疫苗id */
	private String bactId;

	/** 封面图 */
	private String coverUrl;

	/** 阅读数 */
	private String readNum;

	/**
	 * The creation time is kept as received text; sorting by it needs parsing, since string order
	 * matches time order only if every value uses the same fixed-width format.
	 */
	private String createTime;

	/** 分类名称 */
	private String typeName;

	/** 1 为推荐 */
	private String isRecommend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getHitChild() {
		return hitChild;
	}

	public void setHitChild(String hitChild) {
		this.hitChild = hitChild;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getFunTypeId() {
		return funTypeId;
	}

	public void setFunTypeId(String funTypeId) {
		this.funTypeId = funTypeId;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getChild_code() {
		return child_code;
	}

	public void setChild_code(String child_code) {
		this.child_code = child_code;
	}

	public String getChildType() {
		return childType;
	}

	public void setChildType(String childType) {
		this.childType = childType;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}
}

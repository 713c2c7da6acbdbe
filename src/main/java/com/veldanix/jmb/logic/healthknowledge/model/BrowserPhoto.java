/*
 * Plain holder for one browser photo: two strings with no validation, both null until their
 * setters run, so a reader must handle a null type or a null src.
 */
package com.veldanix.jmb.logic.healthknowledge.model;

import java.io.Serializable;

/**
 * One image of the photo browser; type "1" means src holds Base64 image data, otherwise src is an
 * image address.
 */
public class BrowserPhoto implements Serializable {

	private String src;
	private String type;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

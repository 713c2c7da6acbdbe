/*
 * Serializable holder pairing an int named active with a list of BrowserPhoto items; the accessors
 * store and return exactly what they are given.
 */
package com.veldanix.jmb.logic.healthknowledge.model;

import java.io.Serializable;
import java.util.List;

public class BrowserPhotoInfo implements Serializable {

	private int active;
	private List<BrowserPhoto> imgs;

	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public List<BrowserPhoto> getImgs() {
		return imgs;
	}
	public void setImgs(List<BrowserPhoto> imgs) {
		this.imgs = imgs;
	}

	
}

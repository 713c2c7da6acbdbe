/*
 * Holds a single scan's result text, read by handleScanResult.
 */
package com.veldanix.cid_ocr_library.cid;

public class ScanResult {

	private String result;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	
}

package com.googlecode.tesseract.android;

/**
 * Stand-in for the Tesseract OCR library (tess-two), whose native engine cannot be had here.
 * Only the members the app calls; the engine never initialises, so nothing is recognised.
 */
public class TessBaseAPI {

    /**
     * @return false: the OCR engine is not available
     */
    public boolean init(String datapath, String language) {
        return false;
    }

    /**
     * Ends the engine; the stand-in holds nothing to release.
     */
    public void end() {
    }
}

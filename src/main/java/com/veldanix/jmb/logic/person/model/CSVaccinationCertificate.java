/*
 * Holds the address of a vaccination certificate PDF as one serializable string with plain
 * accessors.
 */
package com.veldanix.jmb.logic.person.model;

import java.io.Serializable;

/**
 * 预防接种证明（PDF 地址）
 */
public class CSVaccinationCertificate implements Serializable {

    private String pdfUrl;

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}

/*
 * Describes one file part of a multipart upload, backed either by a file or by an in-memory byte
 * array, along with the part's file name, form field name and content type. The content type
 * defaults to application/octet-stream when null is passed. For a file, the constructor opens a
 * FileInputStream at once. HttpUploader streams from it when getStream is non-null and otherwise
 * writes getBytes, then closes that stream, so a file part serves one upload.
 */
package com.veldanix.jmb.framework.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FormPart
{

    private byte[] bytes;

    private InputStream stream;

    private File file;

    private String fileName;

    private String formName;

    private String contentType = "application/octet-stream";

    public FormPart(String fileName, File file, String formName, String contentType)
    {
        this.fileName = fileName;
        this.formName = formName;
        this.file = file;
        // On FileNotFoundException the trace is printed and stream stays null.
        try
        {
            this.stream = new FileInputStream(file);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        if (contentType != null)
            this.contentType = contentType;
    }

    public FormPart(String fileName, byte[] bytes, String formName, String contentType)
    {
        this.bytes = bytes;
        this.fileName = fileName;
        this.formName = formName;
        if (contentType != null)
            this.contentType = contentType;

    }

    public File getFile()
    {
        return file;
    }

    public InputStream getStream()
    {
        return stream;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String mimeType)
    {
        this.contentType = mimeType;
    }
}

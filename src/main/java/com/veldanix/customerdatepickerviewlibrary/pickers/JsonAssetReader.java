/*
 * Reads a text asset into one string with the line breaks removed. If an IOException occurs, it is
 * printed and whatever was read before the failure is returned, so a file that cannot be opened
 * gives "".
 */
package com.veldanix.customerdatepickerviewlibrary.pickers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取 assets 目录下的 json 文本，读取失败时返回空字符串
 */
public class JsonAssetReader {

    public String readAsset(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        // try-with-resources closes both the reader and the stream, including when a read fails.
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}

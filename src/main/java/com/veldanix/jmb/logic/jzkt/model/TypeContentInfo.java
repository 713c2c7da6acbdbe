/*
 * Holds one class item exactly as the server sent it, with every field a string, including counts
 * and times. Values such as image_css and content_type are kept raw; choosing a layout or treating
 * an item as a file is left to code that reads these strings, and an unexpected value passes
 * through unchanged.
 */
package com.veldanix.jmb.logic.jzkt.model;

import java.io.Serializable;

/**
 * 家长课堂的一条内容（文章、文件或轮播图）；字段名与接口返回的 JSON 键一致。
 * image_css 为列表样式（"1"、"2"、"3"），content_type 为 "2" 时是文件类型内容。
 */
public class TypeContentInfo implements Serializable {

    private String item_id;
    private String type_id;
    private String title;
    private String image_url;
    /**
     * Compared as a string, so " 1" with a space is not style "1".
     */
    private String image_css;
    private String content_url;
    private String content_type;
    /**
     * Text, not a number, so sorting by it is lexical: "9" sorts after "10".
     */
    private String read_num;
    /**
     * Also text, in whatever format arrives; no date parsing happens here.
     */
    private String create_time;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_css() {
        return image_css;
    }

    public void setImage_css(String image_css) {
        this.image_css = image_css;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getRead_num() {
        return read_num;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}

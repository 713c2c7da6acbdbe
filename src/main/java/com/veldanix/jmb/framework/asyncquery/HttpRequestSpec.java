package com.veldanix.jmb.framework.asyncquery;

import android.content.ContentValues;

/**
 * 此类用于子类实现以提供具体的请求和处理策略<br>
 * 不同的请求需要创建不同的子类<br>
 *
 */
public interface HttpRequestSpec {

    /**
     * 返回请求的URL的地址
     *
     * @return 请求URL的地址
     */
    String getUrl();

    /**
     * 返回请求的方式，比如GET,POST
     */
    Request.RequestMethod getRequestMethod();

    /**
     * 返回请求数据格式 XML or JSON or null
     *
     * @return Request.ContentType 如果返回的数据格式为空，则不指定
     */
    Request.ContentType getContentType();

    /**
     * 返回请求对应的回调对象
     */
    Request.ProgressListener getRequestHandler();

    /**
     * 返回请求的封装参数
     *
     * @return 请求的参数
     */
    ContentValues getContentValues();

    /**
     * 返回是否缓存请求的状态
     *
     * @return false 表示不缓存
     */
    boolean shouldCache();

    /**
     * 返回请求Body
     */
    String getBodyContent();
}

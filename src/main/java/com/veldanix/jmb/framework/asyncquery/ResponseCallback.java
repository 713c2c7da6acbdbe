package com.veldanix.jmb.framework.asyncquery;

/**
 * 请求回调接口，同 {@link AsyncQueryListener}
 */
public interface ResponseCallback extends AsyncQueryListener {
}

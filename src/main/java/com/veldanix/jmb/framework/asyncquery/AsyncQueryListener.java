/*
 * Delivers network results through a chain of default methods. onResult calls onQueryResult, which
 * calls onResponse, then onQueryComplete, onAsyncQueryResult and finally the empty handleResponse.
 * An implementer that overrides onQueryComplete receives the result after the first three steps.
 * Any method later in the chain is reached only if that override calls it.
 */
package com.veldanix.jmb.framework.asyncquery;

/**
 * 网络请求结果的回调接口，AsyncQueryTask 通过 onResult 回调。
 * <p>
 * 各 Logic 类以不同的方法名接收结果（onQueryResult、onResponse、onQueryComplete、
 * onAsyncQueryResult、handleResponse）。每个方法的默认实现把结果交给下一个，
 * 实现类覆写其中任意一个即可收到结果。
 */
public interface AsyncQueryListener {

    /**
     * 请求完成的回调
     *
     * @param requestId 发送请求时的请求id
     * @param response  请求结果
     */
    default void onResult(int requestId, Response response) {
        onQueryResult(requestId, response);
    }

    default void onQueryResult(int requestId, Response response) {
        onResponse(requestId, response);
    }

    default void onResponse(int requestId, Response response) {
        onQueryComplete(requestId, response);
    }

    default void onQueryComplete(int requestId, Response response) {
        onAsyncQueryResult(requestId, response);
    }

    default void onAsyncQueryResult(int requestId, Response response) {
        handleResponse(requestId, response);
    }

    /**
     * End of the chain: a listener that overrides no method drops the result silently.
     */
    default void handleResponse(int requestId, Response response) {
    }
}

/*
 * Page numbers go up by one, and each request passes pageSize as its second argument.
 */
package com.veldanix.jmb.framework.paging;

/**
 * 页码逐次加一的分页加载辅助类
 */
public abstract class OnPageRequestListener extends PageLoader2 {

    @Override
    protected int nextPageIndex(int currentPage, int pageSize) {
        return currentPage + 1;
    }

    @Override
    protected int getEndPage(int pageIndex, int pageSize) {
        return pageSize;
    }

}

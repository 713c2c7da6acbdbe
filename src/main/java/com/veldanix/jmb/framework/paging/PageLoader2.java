/*
 * Keeps two page indexes for a paged list: pageIndex is the page being requested, and
 * committedPageIndex is the last page whose result was accepted. loadPage marks a load as in
 * progress, moves pageIndex to the first page or to nextPageIndex, and calls fetchPage with it and
 * the subclass's end value. finishLoading(true) commits pageIndex, and finishLoading(false)
 * restores the committed one. Example with steps of one: start at -1, a load gives 0 and commits;
 * the next load gives 1, fails, and goes back to 0.
 */
package com.veldanix.jmb.framework.paging;

public abstract class PageLoader2 {
    public static final int FIRST_PAGE = 0;
    public static final int DEFAULT_PAGE_SIZE = 10;
    protected int pageIndex;
    int committedPageIndex;
    protected int pageSize;
    boolean loading;
    Object lock = new Object();

    public PageLoader2() {
        resetPaging();
    }

    /**
     * Runs from the constructor, so overrides of getFirstPage and getDefaultPageSize execute
     * before any subclass field is set.
     */
    private void resetPaging() {
        // Starts one before the first page, so the first nextPageIndex lands on it and isPageValid
        // reads true.
        pageIndex = getFirstPage() - 1;
        committedPageIndex = pageIndex;
        pageSize = getDefaultPageSize();
        loading = false;
    }

    protected int getDefaultPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    protected int getFirstPage() {
        return FIRST_PAGE;
    }

    public PageLoader2 setStartPage(int startPage) {
        // Changes only pageIndex; committedPageIndex keeps its earlier value.
        pageIndex = startPage - 1;
        return this;
    }

    public PageLoader2 setPageSize(int size) {
        pageSize = size;
        return this;
    }

    /**
     * 当前页码是否未超过首页，即处于首次加载或刷新状态
     */
    public boolean isPageValid() {
        return pageIndex <= getFirstPage();
    }

    public void loadPage(boolean reset) {
        // The lock covers only the loading flag; a second loadPage before finishLoading throws
        // instead of requesting a page twice.
        synchronized (lock) {
            if(loading) {
                throw new RuntimeException("ensure is not loading");
            }
            loading = true;
        }
        if (reset) {
            pageIndex = getFirstPage();
        } else {
            pageIndex = nextPageIndex(pageIndex, pageSize);
        }
        fetchPage(pageIndex, getEndPage(pageIndex, pageSize));
    }

    public void finishLoading(boolean reset) {
        synchronized (lock) {
            loading = false;
        }
        if (reset) {
            committedPageIndex = pageIndex;
        } else {
            pageIndex = committedPageIndex;
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /*
     * Subclasses load a page by overriding fetchPage or one of the other names below; the default
     * of each calls the next.
     */

    public void fetchPage(int startPage, int endPage) {
        getNextPage(startPage, endPage);
    }

    public void getNextPage(int startPage, int endPage) {
        onPageRequest(startPage, endPage);
    }

    public void onPageRequest(int startPage, int endPage) {
        onRequest(startPage, endPage);
    }

    public void onRequest(int startPage, int endPage) {
        onRequestPage(startPage, endPage);
    }

    public void onRequestPage(int startPage, int endPage) {
        onLoadPage(startPage, endPage);
    }

    public void onLoadPage(int startPage, int endPage) {
        onPageChanged(startPage, endPage);
    }

    public void onPageChanged(int startPage, int endPage) {
    }

    /**
     * The index loadPage asks for next.
     */
    protected abstract int nextPageIndex(int currentPage, int pageSize);

    protected abstract int getEndPage(int pageIndex, int pageSize);

    public void onItemsRemoved(int removedCount) {
        // do nothing
    }

    public void onItemRemoved() {
        // do nothing
    }

}

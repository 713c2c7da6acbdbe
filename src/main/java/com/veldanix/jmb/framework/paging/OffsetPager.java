package com.veldanix.jmb.framework.paging;

/**
 * 跳转页为偏移量的数字类型所用分页加载辅助类
 * 从偏移量/偏移量+获取条数进行分页
 */
public abstract class OffsetPager extends PageLoader2 {

    public OffsetPager() {
        super();
    }

    /**
     * Offsets go from the "one before first" state, while nothing is loaded yet, to the first
     * offset, then add pageSize each time: 0, 10, 20. An offset that removals moved back to one
     * before first also adds pageSize.
     */
    @Override
    protected int nextPageIndex(int currentPage, int pageSize) {
        if(currentPage == getFirstPage() - 1 && committedPageIndex < getFirstPage()) {
            return getFirstPage();
        } else {
            return currentPage + pageSize;
        }
    }

    @Override
    public void onItemRemoved() {
        // Shifting back by the removed count keeps items that moved up from being skipped.
        pageIndex--;
        clampPageIndex();
    }

    @Override
    public void onItemsRemoved(int removedCount) {
        pageIndex -= removedCount;
        clampPageIndex();
    }

    /**
     * The floor is first minus pageSize, so the next nextPageIndex still gives the first offset.
     */
    private void clampPageIndex() {
        if (pageIndex < getFirstPage()  - pageSize) {
            pageIndex = getFirstPage()  - pageSize;
        }
    }

    @Override
    protected int getEndPage(int pageIndex, int pageSize) {
        return pageIndex + pageSize - 1;
    }

}

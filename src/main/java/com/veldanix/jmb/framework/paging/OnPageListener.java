package com.veldanix.jmb.framework.paging;

/**
 * 按页码分页：每次加载下一页，回调的第二个参数为每页条数
 */
public abstract class OnPageListener extends OnPageRequestListener {
}

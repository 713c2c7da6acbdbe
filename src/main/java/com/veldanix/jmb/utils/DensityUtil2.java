package com.veldanix.jmb.utils;

/**
 * 另一名称下的 {@link DensityUtils}，方法都继承自它。
 */
public class DensityUtil2 extends DensityUtils {
}

package com.veldanix.jmb.framework.ui.base.image;

/**
 * 圆角加载参数
 */
public class RoundCornerOptions {

    /** 圆角半径（dp） */
    public final int radius;
    /** 图片下方的背景色 */
    public final int backgroundColor;
    /** 加载失败时显示的图片，-1 表示不设置 */
    public final int errorImage;

    private RoundCornerOptions(int radius, int backgroundColor, int errorImage) {
        this.radius = radius;
        this.backgroundColor = backgroundColor;
        this.errorImage = errorImage;
    }

    public static RoundCornerOptions create(int radius, int backgroundColor, int errorImage) {
        return new RoundCornerOptions(radius, backgroundColor, errorImage);
    }
}

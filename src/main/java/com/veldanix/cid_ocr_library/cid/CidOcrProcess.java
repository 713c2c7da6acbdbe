package com.veldanix.cid_ocr_library.cid;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 本地Java接口声明
 */
public class CidOcrProcess {

    static {
        // Loads the native library when this class is first used; if the library is missing, class
        // initialization fails.
        System.loadLibrary("veldanixCid");
    }

    /**
     * 初始化识别模块
     *
     * @param context 应用上下文
     * @return int 1位初始化成功  其余位初始化失败
     */
    public static native int initOcr(Context context);

    /**
     * 识别身份证检测头像检测和头像旋转剪切
     *
     * @param Data   YUV图像数据
     * @param width  图像宽度
     * @param height 图像高度
     * @return 返回Bitmap类型数据
     */
    public static native Bitmap getIdBitmapWithYUVData(Context context, byte[] Data, int width, int height, int[] out, Bitmap.Config bitmapConfig);

    /**
     * 检测身份证人头像并裁剪，外部获取BITMAP数据，内部检测人头像位置正反面
     *
     * @param bmpIn        身份证原始图片
     * @param bitmapConfig 图片色彩模式
     * @return 返回Bitmap类型数据
     */
    public static native Bitmap getIdBitmap(Bitmap bmpIn, Bitmap.Config bitmapConfig);
}

/*
 * Loads the native library once when the class is first used and exposes its key, IV, signing-ID
 * and AES functions as static native methods. Each method takes an Object argument and returns a
 * String, or a boolean for the last one.
 */
package com.veldanix.commonsdk;

public class SecretKeyUtil {
	//jni底层入口

	static {

		// If the library fails to load, only a warning is logged. Any later call to a native
		// method below then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("veldanix");
		} catch (UnsatisfiedLinkError e) {
			// libveldanix 不存在时（如在 JVM 上运行）本类的本地方法不可调用
			android.util.Log.w("SecretKeyUtil", "libveldanix not loaded: " + e.getMessage());
		}

	}

	/**
	 * static synchronized locks on the class object, so at most one of these native calls runs at
	 * a time across all threads.
	 */
	public native static synchronized String getSm4IvHexStr(Object object);

	public native static synchronized String getSm4KeyHexStr(Object object);

	public native static synchronized String getUseAppForSm2PrivateKeyHex(Object object);

	public native static synchronized String getUseServerForSm2signIdHex(Object object);

	public native static synchronized String getUseAppForSm2signIdHex(Object object);

	public native static synchronized String getPublicKeyPointXHex(Object object);

	public native static synchronized String getPublicKeyPointYHex(Object object);

	public native static synchronized String makePasswordAESKey(Object object);

	public native static synchronized String makeInterfaceAESKey(Object object);

	public native static synchronized String aesEncrypt(Object object, String plaintext);

	public native static synchronized String aesDecrypt(Object object,String base64String);

	public native static synchronized String checkRealAESKey(Object object);

	public native static synchronized boolean keystoryIsLegal(Object object);
}

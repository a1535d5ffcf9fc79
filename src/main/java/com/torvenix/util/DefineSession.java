/*
 * Static fields carry shared values between screens; the instance accessors read and write the
 * static isAddImage, so every instance sees one value.
 */
package com.torvenix.util;

public class DefineSession {
	public static int position;
	public static String filePath;
	public static boolean isAddImage = true;

	public boolean isAddImage() {
		return isAddImage;
	}

	public void setAddImage(boolean isAddImage) {
		DefineSession.isAddImage = isAddImage;
	}
	
	public static int pageFlag = 0;
}

/*
 * Wraps resource image loading, which turns any failure into null that callers must check, and
 * console output, which stays silent unless the tool's isSysOut flag is on.
 */
package com.calronix.fjiptv.prop;

import javax.microedition.lcdui.Image;

/**
 * Image loading and the optional printout of the prop tools.
 */
public class FJ_C {

	/**
	 * Loads an image resource of the jar, or returns null when there is none.
	 */
	public static Image GetImageSource(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("no image " + path);
			return null;
		}
	}

	/**
	 * Prints only while FJ_IPTV_PORP_TOOL.setSysOut(true) is in force.
	 */
	public static void out(String text) {
		if (FJ_IPTV_PORP_TOOL.isSysOut)
			System.out.println(text);
	}
}

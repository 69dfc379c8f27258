/*
 * Routes image loading to FJ_C and glyph-strip text to FJ_IPTV_PORP_TOOL.fj_drawString, so both
 * dialog sets draw the same way.
 */
package EVNEREL;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.calronix.fjiptv.prop.FJ_C;
import com.calronix.fjiptv.prop.FJ_IPTV_PORP_TOOL;

/**
 * Image helpers of the dialogs, shared with FJ_IPTV_PORP_TOOL.
 */
public class Tool {

	public static Image GetImageSource(String path) {
		return FJ_C.GetImageSource(path);
	}

	/**
	 * Draws str with img as a font: the glyphs of fontStoreroom side by side in one strip, each
	 * cell the strip's width over the glyph count and its full height.
	 */
	public static void drawString(Graphics g, Image img, String str,
			String fontStoreroom, int x, int y, int anchor, int space,
			int numDigit, int last) {
		// For example, a strip 4 pixels wide holding the glyphs 01 gives cells 2 pixels wide, one
		// cell per character of fontStoreroom.
		FJ_IPTV_PORP_TOOL.fj_drawString(g, img, str, fontStoreroom, x, y,
				img.getWidth() / fontStoreroom.length(), img.getHeight(),
				anchor, space, numDigit);
	}
}

// Stand-in for the DoJa runtime's Font: an AWT font, measured as it is drawn.
package com.nttdocomo.ui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
	// pixel sizes for the size field (bits 8-11): default, small, medium, large
	private static final int[] SIZES = {16, 12, 16, 20};

	final java.awt.Font awt;
	private final FontMetrics metrics;

	private Font(int size){
		awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, size);
		metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
				.getFontMetrics(awt);
	}

	public static Font getFont(int type){
		int size = (type >> 8) & 0xf;
		return new Font(SIZES[size < SIZES.length ? size : 0]);
	}

	public int stringWidth(String str){
		return metrics.stringWidth(str);
	}

	public int getHeight(){
		return metrics.getHeight();
	}

	public int getAscent(){
		return metrics.getAscent();
	}
}

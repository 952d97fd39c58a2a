// Stand-in for the DoJa runtime's Display: holds the screen the host shows and sends keys to.
package com.nttdocomo.ui;

public class Display {
	static Canvas current;

	public static void setCurrent(Canvas canvas){
		current = canvas;
		canvas.repaint();
	}
}

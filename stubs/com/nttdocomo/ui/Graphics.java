// Stand-in for the DoJa runtime's Graphics: draws with AWT on the host's screen image.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;

public class Graphics {
	// the sixteen HTML colours in the order of their DoJa names
	private static final int[] COLORS = {0x000000, 0x0000ff, 0x00ff00, 0x00ffff, 0xff0000,
			0xff00ff, 0xffff00, 0xffffff, 0x808080, 0x000080, 0x008000, 0x008080, 0x800000,
			0x800080, 0x808000, 0xc0c0c0};

	private final Graphics2D g;
	private final int background;

	Graphics(Graphics2D g, int background){
		this.g = g;
		this.background = background;
	}

	public static int getColorOfName(int name){
		return COLORS[name];
	}

	// The host always draws off-screen and shows the image once paint returns.
	public void lock(){
	}

	public void unlock(boolean forced){
	}

	public void setColor(int color){
		g.setColor(new Color(color));
	}

	public void setFont(Font font){
		g.setFont(font.awt);
	}

	public void clearRect(int x, int y, int width, int height){
		Color color = g.getColor();
		g.setColor(new Color(background));
		g.fillRect(x, y, width, height);
		g.setColor(color);
	}

	public void fillRect(int x, int y, int width, int height){
		g.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height){
		g.drawRect(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2){
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawString(String str, int x, int y){
		g.drawString(str, x, y);
	}

	public void drawImage(Image image, int x, int y){
		g.drawImage(image.image, x, y, null);
	}
}

// Stand-in for the DoJa runtime's Canvas: a 240 x 240 screen with two soft keys.
package com.nttdocomo.ui;

public abstract class Canvas {
	int background = 0xffffff;
	// labels of soft keys 1 and 2; null hides one
	final String[] softLabels = new String[2];

	public void setBackground(int color){
		background = color;
	}

	public int getWidth(){
		return Host.SIZE;
	}

	public int getHeight(){
		return Host.SIZE;
	}

	public void setSoftLabel(int key, String label){
		softLabels[key] = label;
	}

	public void repaint(){
		Host.paint(this);
	}

	public int getKeypadState(){
		return Host.keypad;
	}

	public abstract void paint(Graphics g);

	public void processEvent(int type, int param){
	}
}

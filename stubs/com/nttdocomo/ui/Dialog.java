// Stand-in for the DoJa runtime's Dialog; only the yes/no type (3) is used.
package com.nttdocomo.ui;

import javax.swing.JOptionPane;

public class Dialog {
	private final String title;
	private String text;

	public Dialog(int type, String title){
		this.title = title;
	}

	public void setText(String text){
		this.text = text;
	}

	// 4 is yes, 8 is no. Without a window the answer is the one a test set on the host.
	public int show(){
		if (Host.frame == null) return Host.dialogAnswer;
		return JOptionPane.showConfirmDialog(Host.frame, text, title, JOptionPane.YES_NO_OPTION)
				== JOptionPane.YES_OPTION ? 4 : 8;
	}
}

package com.soltato.ui;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * 메시지 창
 * Shows a message box over the given window.
 */
public class MessageWindow {

	private Window owner;

	public MessageWindow(Window owner) {
		this.owner = owner;
	}

	//type : JOptionPane 메시지 종류
	public void showInfoMsgDialog(String msg, int type) {
		showInfoMsgDialog(msg, type, "");
	}

	public void showInfoMsgDialog(String msg, int type, String title) {
		JOptionPane.showMessageDialog(owner, msg, title, type);
	}
}

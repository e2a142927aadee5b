package com.soltato.ui;

import java.awt.Window;

import javax.swing.JPanel;

/**
 * 대화상자 패널의 기반 클래스
 * Base panel of the dialogs: keeps the window (JDialog, JFrame or Window) it is shown in.
 * Subclasses build themselves in initialize() and act on their Ok button in okAction().
 */
public class MPanel extends JPanel {

	//패널이 표시되는 창
	private Window currentJDialog = null;

	public void setCurrentJDialog(Window window) {
		currentJDialog = window;
	}

	public Window getCurrentJDialog() {
		return currentJDialog;
	}

	//화면 구성
	public void initialize() throws Exception {
	}

	//확인 처리
	public void okAction() {
	}
}

/*
 * Builds a fixed-size panel that holds a four-tab pane, each tab showing a certificate-related
 * panel built from the same mode, level and owner window. The constructor stores its arguments
 * before initialize() so that the lazy getters can pass them to the child panels. Each getter
 * creates its component on the first call and caches it in its field. Only the first tab's view
 * also receives the keyboard security object and the accessibility listener. refresh() and reset()
 * act on that view and on the pane once it has been built.
 */
package com.soltato.ui;

import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class CertificateTabPanel extends JPanel {

	private javax.swing.JTabbedPane tabbedPane = null;

	private javax.swing.JPanel tabHolder = null;

	private javax.swing.JPanel personalTab = null;

	private javax.swing.JPanel intermediatePanel = null;

	private javax.swing.JPanel rootPanel = null;

	private javax.swing.JPanel privatePanel = null;

	private int level;

	private int mode;

	private CertManagerPanel2 personalView;

	private Window owner = null;

	private KeyboardSecurity keyboard;

	private ComponentAccessibilityListener listener;

	public CertificateTabPanel(int mode, int level, Window owner,
			KeyboardSecurity keyboard, ComponentAccessibilityListener listener) {
		// The fields must be set before initialize(), because getPersonalTab and the other getters
		// read them when the tab pane is first built.
		this.owner = owner;
		this.mode = mode;
		this.level = level;
		this.keyboard = keyboard;
		this.listener = listener;

		initialize();

		// The listeners are attached after initialize() because tabbedPane stays null until
		// getTabbedPane runs inside it; once attached, tab switches and focus changes reach the
		// accessibility listener.
		this.tabbedPane.addChangeListener(this.listener);
		this.tabbedPane.addFocusListener(this.listener);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(388, 440);
		this.setLayout(new BorderLayout());
		this.add(getTabHolder(), BorderLayout.NORTH);
	}

	/**
	 * This method initializes tabHolder
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getTabHolder() {
		if (tabHolder == null) {
			tabHolder = new JPanel();
			tabHolder.setLayout(new BorderLayout());
			tabHolder.add(getTabbedPane(), BorderLayout.NORTH);
		}

		return tabHolder;
	}

	/**
	 * This method initializes tabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private javax.swing.JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new javax.swing.JTabbedPane();
			// The preferred height is one pixel less than the 440 that initialize gives this
			// panel.
			tabbedPane.setPreferredSize(new Dimension(388, 439));
			// The order of these calls fixes the tab indexes: the personal view is at 0, which
			// reset() relies on, followed by the intermediate, root and private certification
			// authority tabs.
			tabbedPane.add("개인", getPersonalTab());
			tabbedPane.add("중개인증기관", getIntermediatePanel());
			tabbedPane.add("최상위인증기관", getRootPanel());
			tabbedPane.add("사설인증기관", getPrivatePanel());
		}
		return tabbedPane;
	}

	/**
	 * This method initializes personalTab
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getPersonalTab() {
		if (personalTab == null) {
			personalTab = new javax.swing.JPanel();
			personalTab.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// personalView is assigned only here, so refresh() needs the tab pane to have been
			// built, which the constructor ensures.
			personalView = new CertManagerPanel2(
					mode, level, owner, keyboard, listener);
			personalTab.add(personalView);
		}
		return personalTab;
	}

	/**
	 * This method initializes intermediatePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getIntermediatePanel() {
		if (intermediatePanel == null) {
			intermediatePanel = new CertExportPanel(mode, level, owner);
		}
		return intermediatePanel;
	}

	/**
	 * This method initializes rootPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getRootPanel() {
		if (rootPanel == null) {
			rootPanel = new CertManagePanel(mode, level, owner);
		}

		return rootPanel;
	}

	/**
	 * This method initializes privatePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getPrivatePanel() {
		if (privatePanel == null) {
			privatePanel = new CertSelectPanel(mode, level, owner);
		}

		return privatePanel;
	}

	/**
	 * Only the personal view is reloaded; the other tabs are left as they are.
	 */
	protected final void refresh() {
		personalView.resetToHardDisk();
	}
	
	protected final void reset() {
		// Index 0 is the personal tab; updateUI then re-applies the current look and feel to the
		// pane.
		tabbedPane.setSelectedIndex(0);
		tabbedPane.updateUI();
	}

}

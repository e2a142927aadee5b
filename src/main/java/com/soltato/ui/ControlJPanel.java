/*
 * Builds a panel holding a tabbed pane with four certificate tabs, of which only the first, index
 * 0, embeds an IndividualJPanel that receives the keyboard security object and the speak listener.
 * Both constructors store their arguments and then call initialize, which assembles everything
 * through lazy getters: getMainJPanel pulls in getMainJTabbedPane, which in turn creates each tab.
 * Only after that is the speak listener attached to the tabbed pane for tab changes and focus.
 * certTableUpdate and certTabUpdate let the owner refresh the first tab later.
 */
package com.soltato.ui;

import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.ui.event.DefaultSpeakListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/*
 * 표시창 Event
 * 이벤트가 실행된 Panel 표시 기능
 * 이벤트가 실행된 Panel에 대한 Resource 처리
 */


public class ControlJPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JTabbedPane mainJTabbedPane = null;
	private JPanel mainJPanel = null;
	private JPanel userJContentPane = null;
	private JPanel caJContentPane = null;
	private JPanel rootCAJContentPane = null;
	private JPanel privateRootCAJContentPane = null;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Assigned only while the first tab is built during construction; certTableUpdate depends on
	 * that having happened.
	 */
	private IndividualJPanel individualJPanel;
	private Window parentWindow = null;

	/**
	 * Stays null when the three-argument constructor is used, and is then passed on as null to
	 * IndividualJPanel.
	 */
	KeyboardSecurity oKeyboardSecurity;
	DefaultSpeakListener o_SpeakListener;
	public ControlJPanel( int width, int heigth, java.awt.Window dialog, KeyboardSecurity keyboardSecurity , DefaultSpeakListener o_SpeakListener) throws Exception {
		super();
		this.parentWindow = dialog;
		this.screenWidth = width;
		this.screenHeight = heigth;
		this.oKeyboardSecurity = keyboardSecurity;
		this.o_SpeakListener = o_SpeakListener;
		initialize();
	}

	/**
	 * Leaves oKeyboardSecurity and o_SpeakListener null, so initialize hands null to both listener
	 * registrations and the first tab is built with both as null.
	 */
	public ControlJPanel( int width, int heigth, java.awt.Window dialog) throws Exception {
		super();
		this.parentWindow = dialog;
		this.screenWidth = width;
		this.screenHeight = heigth;
		initialize();
	}
	
	private void initialize() throws Exception{
        this.setSize(388,440);
        this.setLayout(new BorderLayout());
        // Must come before the listener lines below: building the main panel is what creates
        // mainJTabbedPane, which would otherwise still be null there.
        this.add(getMainJPanel(),BorderLayout.NORTH);
        
        //이벤트 추가
        this.mainJTabbedPane.addChangeListener(o_SpeakListener);
        this.mainJTabbedPane.addFocusListener(o_SpeakListener);
		
	}
	
    private JPanel getMainJPanel() throws Exception{
        if (mainJPanel == null) {
        	mainJPanel = new JPanel();
        	mainJPanel.setLayout(new BorderLayout());
        	mainJPanel.add(getMainJTabbedPane(), BorderLayout.NORTH);
		}
		return mainJPanel;
	}
        /**
         * This method initializes jTabbedPane
         * 
         * @return javax.swing.JTabbedPane
         */
        private JTabbedPane getMainJTabbedPane() throws Exception {
                if (mainJTabbedPane == null) {
                	mainJTabbedPane = new JTabbedPane();
                	mainJTabbedPane.setPreferredSize(new Dimension(388,439));
	                // Tab order fixes the indexes: this tab, added first, is index 0, which
	                // certTabUpdate selects.
	                mainJTabbedPane.add("개인", getUserJContentPane());
	                mainJTabbedPane.add("중개인증기관", getCAJContentPane());
	                mainJTabbedPane.add("최상위인증기관", getRootCAJContentPane());
	                mainJTabbedPane.add("사설인증기관", getPrivateRootCAJContentPane());
                }
                return mainJTabbedPane;
        }

        /**
         * This method initializes userJPanel
         * 
         * @return javax.swing.JPanel
         */
        private JPanel getUserJContentPane() throws Exception {
                if (userJContentPane == null) {
	                userJContentPane = new JPanel();
	                userJContentPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	                individualJPanel = new IndividualJPanel(screenWidth, screenHeight, parentWindow, oKeyboardSecurity, o_SpeakListener);
					userJContentPane.add(individualJPanel);
                }
                return userJContentPane;
        }

        /**
         * This method initializes caJPanel
         * 
         * @return javax.swing.JPanel
         */
        private JPanel getCAJContentPane() throws Exception {
                if (caJContentPane == null) {
	                // Unlike the first tab, the three CA panels are used directly as tab content
	                // rather than wrapped in a holder panel, and they receive neither keyboard
	                // security nor the speak listener.
	                caJContentPane = new CAJPanel(screenWidth, screenHeight, this.parentWindow);	                
                }
                return caJContentPane;
        }

        /**
         * This method initializes rootCAJPanel
         * 
         * @return javax.swing.JPanel
         */
        private JPanel getRootCAJContentPane() throws Exception {
                if (rootCAJContentPane == null) {
                	rootCAJContentPane = new RootCAJPanel(screenWidth, screenHeight, this.parentWindow);
                }
                return rootCAJContentPane;
        }

        /**
         * This method initializes privateRootCAJPanel
         * 
         * @return javax.swing.JPanel
         */
        private JPanel getPrivateRootCAJContentPane() throws Exception {
                if (privateRootCAJContentPane == null) {
	                	privateRootCAJContentPane = new PrivateRootCAJPanel(screenWidth, screenHeight, this.parentWindow);
                }
                return privateRootCAJContentPane;
        }
    
        protected void certTableUpdate() throws Exception{
			this.individualJPanel.certTableUpdate();
        }
        
        protected void certTabUpdate() throws Exception{
		    // Jumps back to the first tab and resets the pane's look-and-feel delegate so it is
		    // redrawn.
		    this.mainJTabbedPane.setSelectedIndex(0);
		    this.mainJTabbedPane.updateUI();
		}
	
}

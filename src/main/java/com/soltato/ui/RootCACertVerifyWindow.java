/*
 * Shows the hash of a given X509 certificate with fixed instruction text and one OK button that
 * disposes the dialog. The hash string comes from IndividualProcess.getCertHash when its label is
 * first built. initialize puts an intro text area and a titled panel holding the hash label at the
 * top, the explanation in the centre and the button at the bottom. No result is recorded, so
 * closing is the only outcome.
 */
package com.soltato.ui;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.process.IndividualProcess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class RootCACertVerifyWindow extends MPanel {
	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	private JPanel hashJPanel = null;
	private JPanel certHashJPanel = null;
	private JPanel buttonJPanel = null;
	private JTextArea certHashJTextArea = null;
	private JTextArea strJTextArea = null;
	private JLabel certHashJLabel = null;
	private JButton okJButton = null;
	private int X;
	private int Y;

	private X509Certificate x509Cert;

	/**
	 * Only stores the certificate and the origin; the hash is not computed until initialize builds
	 * the label.
	 */
	public RootCACertVerifyWindow(X509Certificate cert,int x, int y){
		x509Cert = cert;
		this.X = x;
		this.Y = y;
	}

	/**
	 * Places the panel in a fixed 320 by 234 box at X, Y. The empty border set here is replaced by
	 * the 7-pixel one in getJContentPane.
	 */
	public void initialize() {
		setBounds(new Rectangle(X, Y, 320, 234));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		getJContentPane();
	}

	/**
	 * BorderLayout with a 7-pixel vertical gap spaces the three regions; the hash section adds its
	 * own 5-pixel gap between the intro text and the titled panel.
	 */
	private void getJContentPane() {

		setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		setLayout(new BorderLayout(0, 7));
		add(getCertHashJPanel(), BorderLayout.NORTH);
		add(getStrJTextArea(), BorderLayout.CENTER);
		add(getButtonJPanel(), BorderLayout.SOUTH);
	}

	private JPanel getCertHashJPanel() {
		if (certHashJPanel == null) {
			certHashJPanel = new JPanel();
			certHashJPanel.setLayout(new BorderLayout(0, 5));
			certHashJPanel.add(getCertHashJTextArea(), BorderLayout.NORTH);
			certHashJPanel.add(getHashJPanel(), BorderLayout.CENTER);
		}
		return certHashJPanel;
	}

	/**
	 * Line wrap, the light grey 238,238,238 background and read-only mode are applied on every
	 * call, outside the null check. This lets the text area show as static wrapped text that the
	 * user cannot edit.
	 */
	private JTextArea getStrJTextArea() {
		if (strJTextArea == null) {
			strJTextArea = new JTextArea();
			strJTextArea.setText("인증서 발급 신청시 받은 최상위 인증기관 인증서 해쉬값과 일치하는지 확인하십시오. \n해쉬값이 일치하지 않은 경우에는 해당 등록기관에 문의하시길 바랍니다.");
			strJTextArea.setPreferredSize(new Dimension(320, 70));
		}
		strJTextArea.setLineWrap(true);
		strJTextArea.setBackground(new Color(238, 238, 238));
		strJTextArea.setEditable(false);
		return strJTextArea;
	}

	/**
	 * Uses JPanel's default layout for a single centred button, and attaches its action listener
	 * once, on first build.
	 */
	private JPanel getButtonJPanel() {
		if (buttonJPanel == null) {
			buttonJPanel = new JPanel();
			buttonJPanel.add(getOKJButton(), null);
			okJButton.addActionListener(new okAction());
		}
		return buttonJPanel;
	}

	private JTextArea getCertHashJTextArea() {
		if (certHashJTextArea == null) {
			certHashJTextArea = new JTextArea();
			certHashJTextArea.setText("최상위 인증기관 인증서 해쉬값은 다음과 같습니다.");
			certHashJTextArea.setPreferredSize(new Dimension(320, 20));
		}
		certHashJTextArea.setLineWrap(true);
		certHashJTextArea.setBackground(new Color(238, 238, 238));
		certHashJTextArea.setEditable(false);
		return certHashJTextArea;
	}

	/**
	 * Passing null as the inner border lets createTitledBorder use the look-and-feel default; the
	 * title uses the configured font in black.
	 */
	private JPanel getHashJPanel() {
		if (hashJPanel == null) {
			hashJPanel = new JPanel();
			hashJPanel.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"최상위 인증기관 인증서 해쉬값",
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION,
							new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12),
							Color.black));
			hashJPanel.add(getCertHashJLabel());
		}
		return hashJPanel;
	}

	/**
	 * getCertHash runs once, on first build, so the label keeps the hash of the certificate given
	 * to the constructor.
	 */
	private JLabel getCertHashJLabel() {
		if (certHashJLabel == null) {
			certHashJLabel = new JLabel();
			certHashJLabel.setText(IndividualProcess.getCertHash(x509Cert));
			certHashJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certHashJLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return certHashJLabel;
	}

	private JButton getOKJButton() {
		if (okJButton == null) {
			okJButton = new JButton();
			okJButton.setHorizontalAlignment(SwingConstants.CENTER);
			okJButton.setText("확  인");
			
			okJButton.setPreferredSize(new Dimension(78, 24));
			okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));

		}

		return okJButton;
	}

	/**
	 * Only disposes the dialog; nothing is stored, so a caller cannot tell that the user pressed
	 * OK.
	 */
	class okAction implements ActionListener {

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			getCurrentJDialog().dispose();
		}
	}

}

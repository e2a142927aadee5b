/*
 * Shows a certificate's hash in a small panel. A notice text sits above a titled box holding the
 * hash label, with a descriptive text below and a confirm button that closes the dialog. The
 * constructor stores the certificate and position, and initialize builds the layout. The top panel
 * takes NORTH, the description CENTER and the button panel SOUTH. Both the confirm button and
 * okAction dispose the dialog returned by getCurrentJDialog.
 */
package com.soltato.ui;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.certificate.CertificateManager;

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

public final class RootCaInfoPanel
    extends MPanel {
  private JPanel titlePanel = null;
  private JPanel topPanel = null;
  private JPanel buttonPanel = null;
  private JTextArea noticeTextArea = null;

  private JTextArea descriptionTextArea = null;
  private JLabel hashLabel = null;
  private JButton confirmButton = null;
  private int posX;
  private int posY;
  private X509Certificate certificate;

  /**
   * The constructor only stores its arguments. The hash is computed later, when initialize first
   * creates the label.
   */
  public RootCaInfoPanel(X509Certificate x509Certificate, int posX, int posY) {
    this.certificate = x509Certificate;
    this.posX = posX;
    this.posY = posY;
  }

  public final void initialize() {
    // The panel has a fixed size of 320 by 234 pixels at the constructor's position.
    this.setBounds(new Rectangle(this.posX, this.posY, 320, 234));
    this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    // The vertical gap of 7 pixels separates the top panel, the description and the button row.
    this.setLayout(new BorderLayout(0, 7));
    // The top panel stacks the notice text (NORTH) above the titled box that holds the hash label
    // (CENTER), with a 5-pixel gap between them.
    if (this.topPanel == null) {
      this.topPanel = new JPanel();
      this.topPanel.setLayout(new BorderLayout(0, 5));
      this.topPanel.add(getNoticeTextArea(), BorderLayout.NORTH);

      if (this.titlePanel == null) {
        this.titlePanel = new JPanel();
        this.titlePanel.setBorder(BorderFactory.createTitledBorder(null, "최상위 인증기관 인증서 해쉬값",
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), java.awt.Color.black));
        this.titlePanel.add(getHashLabel());
      }
      this.topPanel.add(this.titlePanel, BorderLayout.CENTER);
    }
    this.add(this.topPanel, BorderLayout.NORTH);
    // The description text and its 320 by 70 preferred size are set only once. The settings below
    // run on every initialize call.
    if (this.descriptionTextArea == null) {
      this.descriptionTextArea = new JTextArea();
      this.descriptionTextArea
          .setText("인증서 발급 신청시 받은 최상위 인증기관 인증서 해쉬값과 일치하는지 확인하십시오. \n해쉬값이 일치하지 않은 경우에는 해당 등록기관에 문의하시길 바랍니다.");
      this.descriptionTextArea.setPreferredSize(new Dimension(320, 70));
    }
    this.descriptionTextArea.setLineWrap(true);
    // Gives the area a read-only, wrapped look on a fixed background of RGB 238, 238, 238.
    this.descriptionTextArea.setBackground(new Color(238, 238, 238));
    this.descriptionTextArea.setEditable(false);
    this.add(this.descriptionTextArea, BorderLayout.CENTER);
    if (this.buttonPanel == null) {
      this.buttonPanel = new JPanel();
      this.buttonPanel.add(getConfirmButton());
      // The close listener is registered only when the button panel is first created, so it is
      // never added twice.
      this.confirmButton.addActionListener(new CloseButtonListener());
    }
    this.add(this.buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Creates the confirm button once, with a 78 by 24 preferred size and the font family from
   * StringValueMng.
   */
  private JButton getConfirmButton() {
    if (this.confirmButton == null) {
      this.confirmButton = new JButton();
      this.confirmButton.setHorizontalAlignment(SwingConstants.CENTER);
      this.confirmButton.setText("확  인");
      this.confirmButton.setPreferredSize(new Dimension(78, 24));
      this.confirmButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
      this.confirmButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    return this.confirmButton;
  }

  /**
   * The notice text is set once, but wrapping, background and read-only mode are reapplied on
   * every call.
   */
  private JTextArea getNoticeTextArea() {
    if (this.noticeTextArea == null) {
      this.noticeTextArea = new JTextArea();
      this.noticeTextArea.setText("최상위 인증기관 인증서 해쉬값은 다음과 같습니다.");
      this.noticeTextArea.setPreferredSize(new Dimension(320, 20));
    }
    this.noticeTextArea.setLineWrap(true);
    this.noticeTextArea.setBackground(new Color(238, 238, 238));
    this.noticeTextArea.setEditable(false);
    return this.noticeTextArea;
  }

  /**
   * The label text is the value CertificateManager.getCertificateSha1 returns for the stored
   * certificate. It is computed once, when the label is created.
   */
  private JLabel getHashLabel() {
    if (this.hashLabel == null) {
      this.hashLabel = new JLabel();
      this.hashLabel.setText(CertificateManager.getCertificateSha1(this.certificate));
      this.hashLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
      this.hashLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    }
    return this.hashLabel;
  }

  /**
   * A click on the confirm button disposes the hosting dialog.
   */
  final class CloseButtonListener
      implements ActionListener {
    private RootCaInfoPanel owner;

    CloseButtonListener() {
      this.owner = RootCaInfoPanel.this;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
      this.owner.getCurrentJDialog().dispose();
    }
  }

  /**
   * This has the same effect as clicking the confirm button.
   */
  public final void okAction() {
    this.getCurrentJDialog().dispose();
  }
}

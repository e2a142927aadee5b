/*
 * Shows one certificate's owner, issuer, validity, policy and location above a delete prompt, and
 * deletes that certificate when the user confirms. The location text selects the source. When it
 * contains the security-token marker, the certificate is read and deleted through PKCS#11 with the
 * PIN from the second constructor; otherwise it goes through the CertStoreList from the first
 * constructor. initialize must run before the panel is used, since it loads the certificate that
 * the label builders read and sets the fields DeleteAction uses. The delete button and okAction
 * share DeleteAction, which sets deleted and disposes the enclosing dialog on success; callers
 * read the outcome through isDeleted.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertStoreList;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.CertificateManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public final class CertDeleteDialog
    extends MPanel
{
    /**
     * Created at the end of initialize against the enclosing dialog; both delete paths report
     * failures through it.
     */
    MessageWindow       messageWindow;

    private JPanel      certInfoPanel = null;

    private JPanel      deletePanel = null;

    private JPanel      buttonPanel = null;

    private JButton     deleteButton = null;

    private JButton     cancelButton = null;

    private JLabel      ownerLabel = null;

    private JLabel      issuerLabel = null;

    private JLabel      typeLabel = null;

    private JLabel      validityLabel = null;

    private JLabel      locationLabel = null;

    private JLabel      messageLabel = null;

    private JLabel      confirmLabel = null;

    private int         posX;

    private int         posY;

    private String      location;

    /**
     * Created in initialize; on the token path the same instance that loaded the certificate is
     * the one asked to delete it.
     */
    private CertificateManager certHelper;

    /**
     * Set to this in initialize and used by DeleteAction as the parent of the store-path
     * confirmation prompts, so it is null until initialize runs.
     */
    CertDeleteDialog    dialog;

    /**
     * Becomes true only after a delete call returns without an exception; cancelling leaves it
     * false.
     */
    private boolean     deleted;

    private X509Certificate certificate;

    private PKCS11Wrapper pkcs11;

    /**
     * Element 0 is an Integer: the certificate index for loadPkcs11Certificate on the token path,
     * or the key for getCertBag on the store path. Element 1 is read only when a bag holds both
     * private keys, and is compared with 1 to choose which confirmation text to show. The whole
     * array also goes to getCertificateFromStore and deleteCertificates.
     */
    private Object []      certArgs;

    /**
     * Set only by the token constructor and passed unchanged to the token delete call.
     */
    private String          pin;

    private CertStoreList   certStore;

    /**
     * Owner of the wrong-PIN message; taken from getCurrentJDialog during initialize.
     */
    private Window          parentWindow;

    /**
     * Store-path constructor: pkcs11 and pin stay null, so it suits only locations without the
     * token marker; nothing is read until initialize.
     */
    public CertDeleteDialog(int posX, int posY, CertStoreList certStore,
            Object []certArgs,
            String location)
    {
        this.posX = posX;
        this.posY = posY;
        this.location = location;
        this.certStore = certStore;
        this.certArgs = certArgs;
    }

    /**
     * Token-path constructor: certStore stays null, so it suits only locations containing the
     * token marker, which send both loading and deleting down the PKCS#11 path.
     */
    public CertDeleteDialog(int posX, int posY, PKCS11Wrapper pkcs11, Object []certArgs,
            String pin, String location)
    {
        this.posX = posX;
        this.posY = posY;
        this.pkcs11 = pkcs11;
        this.pin = pin;
        this.location = location;
        this.certArgs = certArgs;
    }

    /**
     * The certificate is loaded before any panel is built because the four certificate-label
     * builders read it. An exception from loading or from those builders propagates out, and then
     * dialog and messageWindow stay unset.
     */
    public void initialize()
    {
        // security token certificates are read through PKCS#11, others from the cert store
        certHelper = new CertificateManager();
        // indexOf(...) > -1 is a substring test, so any location containing the marker anywhere
        // takes the PKCS#11 branch, with certArgs[0] unboxed as the index.
        if(location.indexOf("보안토큰") > -1) certificate = certHelper.
                loadPkcs11Certificate(pkcs11, ((Integer)certArgs[0]).intValue());
        else certificate = CertificateManager.getCertificateFromStore(certStore, certArgs);

        // Fixed 300 by 215 box placed at the caller-supplied coordinates.
        this.setBounds(new Rectangle(posX, posY, 300, 215));
        this.parentWindow = getCurrentJDialog();

        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        // Vertical gap of 7 between the info panel (north), the two prompt lines (center) and the
        // buttons (south).
        this.setLayout(new BorderLayout(0, 7));
        this.add(getCertInfoPanel(), BorderLayout.NORTH);
        this.add(getDeletePanel(), BorderLayout.CENTER);
        this.add(getButtonPanel(), BorderLayout.SOUTH);

        dialog = this;
        messageWindow = new MessageWindow(getCurrentJDialog());
    }

    /**
     * Built once; the five labels stack in column 0, rows 0 to 4, each filling its cell.
     */
    private JPanel getCertInfoPanel()
    {
        if (certInfoPanel == null)
        {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 2;
            gridBagConstraints2.fill = GridBagConstraints.BOTH;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 3;
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 4;
            gridBagConstraints4.fill = GridBagConstraints.BOTH;
            certInfoPanel = new JPanel();
            certInfoPanel.setBorder(BorderFactory.createTitledBorder(
                    null, "인증서 정보", 0, 0,
                    new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));

            certInfoPanel.setPreferredSize(new Dimension(250, 107));
            certInfoPanel.setLayout(new GridBagLayout());
            // The first four builders read the certificate and rethrow any read failure; the
            // location label uses only the location string and cannot fail that way.
            certInfoPanel.add(createOwnerLabel(), gridBagConstraints);
            certInfoPanel.add(createIssuerLabel(), gridBagConstraints1);
            certInfoPanel.add(createValidityLabel(), gridBagConstraints2);
            certInfoPanel.add(createTypeLabel(), gridBagConstraints3);
            certInfoPanel.add(getLocationLabel(), gridBagConstraints4);
        }
        return certInfoPanel;
    }

    private JPanel getDeletePanel()
    {
        if (deletePanel == null)
        {
            deletePanel = new JPanel();
            deletePanel.setLayout(new BorderLayout());

            deletePanel.add(getMessageLabel(), BorderLayout.NORTH);
            deletePanel.add(getConfirmLabel(), BorderLayout.CENTER);
        }
        return deletePanel;
    }

    /**
     * Listeners are attached here rather than in the button getters; because this block runs only
     * while buttonPanel is null, this code gives each button one listener.
     */
    private JPanel getButtonPanel()
    {
        if (buttonPanel == null)
        {
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();

            gridBagConstraints21.gridx = 0;
            gridBagConstraints21.gridy = 0;
            // ipadx 36 and ipady 7 add internal padding to each button beyond its preferred 78 by
            // 20.
            gridBagConstraints21.ipadx = 36;
            gridBagConstraints21.ipady = 7;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.ipadx = 36;
            gridBagConstraints1.ipady = 7;
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getDeleteButton(), gridBagConstraints21);
            buttonPanel.add(getCancelButton(), gridBagConstraints1);

            // The fields are read directly, which works because getDeleteButton and
            // getCancelButton have just run in the add calls above.
            deleteButton.addActionListener(new DeleteAction());
            cancelButton.addActionListener(new CancelAction());
        }
        return buttonPanel;
    }

    private JButton getDeleteButton()
    {
        if (deleteButton == null)
        {
            deleteButton = new JButton();
            deleteButton.setHorizontalAlignment(SwingConstants.CENTER);
            deleteButton.setText("삭  제");
            deleteButton.setPreferredSize(new Dimension(78, 20));
            deleteButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            deleteButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        }
        return deleteButton;
    }

    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
            cancelButton.setText("취  소");
            cancelButton.setPreferredSize(new Dimension(78, 20));
            cancelButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            cancelButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        }
        return cancelButton;
    }

    /**
     * On any failure reading the common name, the label keeps only its prefix and the exception is
     * rethrown, aborting initialize; the other certificate label builders follow the same pattern.
     */
    private JLabel createOwnerLabel()
    {
        if (ownerLabel == null)
        {
            ownerLabel = new JLabel();
            try
            {
                ownerLabel.setText("소유자명 : " + CertificateDisplay.getSubjectCommonName(certificate));
            }
            catch(Exception e)
            {
                ownerLabel.setText("소유자명 : ");
                throw e;
            }
            ownerLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            ownerLabel.setPreferredSize(new Dimension(258, 15));
        }
        return ownerLabel;
    }

    private JLabel createIssuerLabel()
    {
        if (issuerLabel == null)
        {
            issuerLabel = new JLabel();
            try
            {
                issuerLabel.setText("발급기관 : " + CertificateManager.getIssuerDisplayName(certificate));
            }
            catch(Exception e)
            {
                issuerLabel.setText("발급기관 : ");
                throw e;
            }
            issuerLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            issuerLabel.setPreferredSize(new Dimension(258, 15));
        }
        return issuerLabel;
    }

    private JLabel createValidityLabel()
    {
        if (validityLabel == null)
        {
            validityLabel = new JLabel();
            try
            {
                // Text reads start date, then the word for 'from', then expiration date, with both
                // dates formatted by CertificateManager.
                validityLabel.setText("유효기간 : " + CertificateManager.getStartDate(certificate) +
                        " 부터 " + CertificateManager.getExpirationDate(certificate));
            }
            catch(Exception e)
            {
                validityLabel.setText("유효기간 : ");
                throw e;
            }
            validityLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            validityLabel.setPreferredSize(new Dimension(258, 15));
        }
        return validityLabel;
    }

    private JLabel createTypeLabel()
    {
        if (typeLabel == null)
        {
            typeLabel = new JLabel();
            try
            {
                typeLabel.setText(" 구    분  : " + CertificateManager.getPolicyName(certificate));
            }
            catch(Exception e)
            {
                typeLabel.setText(" 구    분  : ");
                throw e;
            }
            typeLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            typeLabel.setPreferredSize(new Dimension(258, 15));
        }
        return typeLabel;
    }

    private JLabel getLocationLabel()
    {
        if (locationLabel == null)
        {
            locationLabel = new JLabel();
            // location is shown as given, so it is the same string that chose the token or store
            // path.
            locationLabel.setText(" 위    치  : " + location);
            locationLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            locationLabel.setPreferredSize(new Dimension(258, 15));
        }
        return locationLabel;
    }

    private JLabel getMessageLabel()
    {
        if (messageLabel == null)
        {
            messageLabel = new JLabel();
            messageLabel.setText("선택된 인증서를 삭제합니다.");
            messageLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return messageLabel;
    }

    private JLabel getConfirmLabel()
    {
        if (confirmLabel == null)
        {
            confirmLabel = new JLabel();
            confirmLabel.setText("인증서를 삭제하시겠습니까?");
            confirmLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return confirmLabel;
    }

    /**
     * Reports whether a delete call completed; false after cancel or any failure.
     */
    public boolean isDeleted()
    {
        return this.deleted;
    }

    /**
     * Runs the same delete logic as the button with a null event, which actionPerformed never
     * reads.
     */
    public void okAction()
    {
        new DeleteAction().actionPerformed(null);
    }

    /**
     * Picks the token or store path with the same substring test initialize used; location is
     * never reassigned, so loading and deleting use the same source.
     */
    final class DeleteAction
        implements ActionListener
    {
        /**
         * Outer instance captured at construction; the action reads the outer fields through it.
         */
        private CertDeleteDialog dialog;

        DeleteAction()
        {
            this.dialog = CertDeleteDialog.this;
        }

        public final void actionPerformed(ActionEvent e)
        {
            AccessControllerMap accessController = AccessControllerMap.getInstance();
            int nResult;
            if(dialog.location.indexOf("보안토큰") > -1)
            {
                try
                {
                    // Only the PIN is passed; the CertificateManager that loaded the certificate
                    // in initialize carries out the delete.
                    dialog.certHelper.deleteCertificateFromToken(dialog.pin);
                    dialog.deleted = true;

                    // The enclosing dialog is disposed only after deleted is set, so deleted is
                    // already true when the dialog closes on success.
                    this.dialog.getCurrentJDialog().dispose();
                }
                catch(CheckPINException ex)
                {
                    // A wrong PIN is reported and the dialog stays open. Other token errors are
                    // printed and reported.
                    accessController.showMessageDialog(dialog.parentWindow,
                            "보안토큰  비밀번호가 다릅니다.", "", JOptionPane.INFORMATION_MESSAGE);
                }
                catch(Exception ex)
                {
                    // Any other failure keeps the dialog open and shows the combined error text,
                    // so the user can retry or cancel.
                    ex.printStackTrace();
                    dialog.messageWindow.showInfoMsgDialog(
                            StringValueMng.getMessage("ActionErrorMsg") +
                            StringValueMng.getMessage("DeleteCertError"),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                try
                {
                    CertBag certBag = null;
                    // certArgs[0] picks the bag whose private keys decide whether to prompt.
                    certBag = dialog.certStore.getCertBag(
                        (Integer)dialog.certArgs[0]);

                    // When both private keys are present, the prompt speaks of a second
                    // certificate, so the user chooses whether the delete covers both.
                    if(certBag.getByteSignEncPriKey() != null &&
                        certBag.getKMEncPriKey() != null)
                    {
                        String [] arg = {"네", "아니오"};
                        // certArgs[1] equal to 1 marks the selected certificate as the signing one
                        // and asks about the encryption one; any other value asks the reverse.
                        if(((Integer)dialog.certArgs[1]).intValue() == 1)
                        {
                            // Parent is the outer panel held in dialog, set by initialize.
                            nResult = accessController.showConfirmDialog(dialog.dialog,
                                    "서명용인증서 이외에 암호화용 인증서도 있습니다.\n" +
                                            "암호화용인증서도 함께 삭제하시겠습니까?", "삭제 메시지",
                                            JOptionPane.YES_NO_OPTION);
                        }
                        else
                        {
                            nResult = accessController.showConfirmDialog(dialog.dialog,
                                    "암호화용인증서 이외에 서명용 인증서도 있습니다.\n" +
                                    "서명용인증서도 함께 삭제하시겠습니까?", "삭제 메시지",
                                    JOptionPane.YES_NO_OPTION);
                        }

                        // YES_OPTION deletes both certificates. Any other value deletes only the
                        // selected one.
                        if(nResult == JOptionPane.YES_OPTION)
                        {
                            CertificateManager.deleteCertificates(dialog.certStore,
                                    dialog.certArgs, true); // both kind of certificate
                        }
                        else
                        {
                            CertificateManager.deleteCertificates(dialog.certStore,
                                    dialog.certArgs, false);
                        }
                    }
                    else
                    {
                        // A bag without both private keys deletes only the selected certificate,
                        // with no prompt.
                        CertificateManager.deleteCertificates(dialog.certStore,
                                dialog.certArgs, false);
                    }

                    // Reached only when deleteCertificates returned normally on whichever branch
                    // ran.
                    dialog.deleted = true;

                    this.dialog.getCurrentJDialog().dispose();
                }
                catch(Exception ex)
                {
                    // Store-path failures, including a bad cast of a certArgs element, keep the
                    // dialog open and show the same error text as the token path.
                    ex.printStackTrace();
                    dialog.messageWindow.showInfoMsgDialog(
                            StringValueMng.getMessage("ActionErrorMsg") +
                            StringValueMng.getMessage("DeleteCertError"),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Disposes the enclosing dialog without touching deleted, so isDeleted stays false.
     */
    final class CancelAction
        implements ActionListener
    {
        private CertDeleteDialog dialog;

        CancelAction()
        {
            this.dialog = CertDeleteDialog.this;
        }

        public final void actionPerformed(ActionEvent e)
        {
            this.dialog.getCurrentJDialog().dispose();
        }
    }
}

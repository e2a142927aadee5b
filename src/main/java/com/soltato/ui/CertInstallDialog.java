/*
 * Lists trusted root certificates by common name and SHA-1 thumbprint and asks whether to install
 * them, recording only the user's answer. The caller constructs it with the owning JDialog, calls
 * setTrustedRoots with a list of CertEntry objects, and then calls buildLayout, which throws when
 * the list is null and builds the table from it. The OK and cancel buttons set confirmed to true
 * or false and dispose that JDialog. isConfirmed reports the choice afterwards, and getResult
 * returns the empty string once buildLayout has run.
 */
package com.soltato.ui;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.support.CertificateHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class CertInstallDialog
    extends JPanel
{
    private JLabel          headerLabel = null;

    private JTable          certTable = null;

    private JLabel          questionLabel = null;

    private JPanel          buttonPanel = null;

    private JButton         okButton = null;

    private JButton         cancelButton = null;

    private int             x;

    private int             y;

    /**
     * Stays false unless OK is pressed; closing the window any other way leaves it false.
     */
    private boolean         confirmed = false;

    private String          result;

    /**
     * Raw list whose elements are cast to CertEntry when the table is built; any other element
     * type fails with a ClassCastException out of buildLayout.
     */
    private List            trustedRoots;

    /**
     * Disposed by both buttons, so it must be non-null before either is clicked.
     */
    private JDialog         dialog = null;

    public CertInstallDialog(JDialog dialog, int x, int y)
    {
        this.x = x;
        this.y = y;
        this.dialog = dialog;
    }

    /**
     * @param trustedRoots The trustedRoots to set.
     */
    public void setTrustedRoots(List trustedRoots)
    {
        this.trustedRoots = trustedRoots;
    }

    /**
     * Rows from top: header, certificate table, question, buttons. Only the table has weights, so
     * it alone grows with the panel. setBounds runs last, so the panel ends at 360 by 185 placed
     * at x, y.
     */
    public void buildLayout()
    {
        try
        {
            this.result = "";
            // A null list is rejected before any component is created or added.
            if(trustedRoots == null) throw new Exception("TrustedRootCertList is null.");

            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 3;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 4;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.insets = new Insets(2, 8, 4, 8);
            gridBagConstraints5.gridy = 2;
            questionLabel = new JLabel();
            questionLabel.setText("설치하시겠습니까?");
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.weighty = 1.0;
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.insets = new Insets(4, 8, 4, 8);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(4, 8, 4, 8);
            headerLabel = new JLabel();
            headerLabel.setText("다음의 최상위 인증서를 설치합니다.");
            this.setLayout(new GridBagLayout());
            this.setSize(300, 200);
            this.add(headerLabel, gridBagConstraints);
            this.add(createCertTable(), gridBagConstraints1);
            this.add(questionLabel, gridBagConstraints5);
            this.add(getButtonPanel(), gridBagConstraints3);
            this.setBounds(new Rectangle(x, y, 360, 185));
        }
        catch(Exception ex)
        {
            // Any exception, checked or not, reaches the caller unchanged even though buildLayout
            // declares none.
            throw sneakyThrow(ex);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to the type parameter is erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets the caller write throw so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

    /**
     * OK sits in column 0 with a 59-pixel right inset separating it from cancel in column 1; both
     * have a 7-pixel bottom inset.
     */
    private JPanel getButtonPanel()
    {
        if (buttonPanel == null)
        {
            GridBagConstraints gridBagConstraints22 = new GridBagConstraints();

            gridBagConstraints22.gridx = 1;
            gridBagConstraints22.insets = new Insets(0, 0, 7, 0);
            gridBagConstraints22.gridy = 0;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.insets = new Insets(0, 0, 7, 59);
            gridBagConstraints2.gridy = 0;
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getOkButton(), gridBagConstraints2);
            buttonPanel.add(getCancelButton(), gridBagConstraints22);
        }
        return buttonPanel;
    }

    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton();
            okButton.setText("확인");
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    confirmed = true;
                    dialog.dispose();
                }
            });
        }
        return okButton;
    }

    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText("취소");
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    confirmed = false;
                    dialog.dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * One row per list entry: the name cut from the subject DN, then its thumbprint. The table is
     * built once, but every call wraps it in a new JScrollPane.
     */
    private JScrollPane createCertTable()
    {
        if (certTable == null)
        {
            String []columnNames = {"인증서 이름", "최상위 인증기관 인증서 해쉬값"};
            String [][]cell = new String[trustedRoots.size()][2];
            for(int i = 0;i < trustedRoots.size();i++)
            {
                CertEntry certEntry = (CertEntry)trustedRoots.get(i);
                X509Certificate cert = X509Certificate.getInstance(certEntry.certBytes);

                String dnName = cert.getSubjectDN().getName();
                // Uppercase CN= is tried before lowercase. When neither occurs the prefix stays
                // empty, nameStart becomes 0, and the cell gets the DN up to its first comma, e.g.
                // "O=Org,C=KR" gives "O=Org".
                String prefix = "";
                if(dnName.indexOf("CN=") > -1) prefix = "CN=";
                else if(dnName.indexOf("cn=") > -1) prefix = "cn=";

                // The name runs from just after the prefix to the next comma of the DN, e.g.
                // "CN=Root CA,O=Org,C=KR" gives "Root CA". With no comma after the common name,
                // it runs to the end of the DN.
                int nameStart = dnName.indexOf(prefix) + prefix.length();
                int nameEnd = dnName.indexOf(",", nameStart);
                if(nameEnd < 0) nameEnd = dnName.length();
                cell[i][0] = dnName.substring(nameStart, nameEnd);
                cell[i][1] = sha1Thumbprint(cert);
            }

            // Column widths 100 and 320 give most of the width to the hex thumbprint; row
            // selection and grid lines are turned off.
            certTable = new JTable(cell, columnNames);
            certTable.getColumn(columnNames[0]).setPreferredWidth(100);
            certTable.getColumn(columnNames[1]).setPreferredWidth(320);
            certTable.setShowGrid(false);
            certTable.setRowSelectionAllowed(false);
        }
        return new JScrollPane(certTable);
    }

    /**
     * SHA-1 over the certificate's encoded bytes, computed with the provider registered as JCAOS
     * and turned into hex by CertificateHelper. Any failure, such as that provider being absent,
     * is printed and yields null, which leaves the table cell blank.
     */
    private static String sha1Thumbprint(X509Certificate cert)
    {
        String strThumbprint = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA1", "JCAOS");
            byte []thumbprint = md.digest(cert.getEncoded());

            strThumbprint = CertificateHelper.toHexString(thumbprint);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return strThumbprint;
    }

    public boolean isConfirmed()
    {
        return this.confirmed;
    }

    public String getResult()
    {
        return this.result;
    }
}

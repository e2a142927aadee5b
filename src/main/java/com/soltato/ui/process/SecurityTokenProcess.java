/*
 * Reads the PKCS#11 driver configuration file for the current operating system and exposes the
 * listed drivers as a two-column Swing table model. The constructor parses the file into
 * driverNameList and driverInfo, but the table rows stay empty until process() copies each
 * driver's Info and Name into them. The getChoose methods return a driver's Name, comma-split
 * Programs and SignatureToken by row index. getTokenVerifyValue checks those values against a
 * signature token file, using the root certificates listed in a bundled properties resource.
 */
package com.soltato.ui.process;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.certstorage.pkcs11.SignatureValue;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.StringValueMng;
import com.soltato.ui.util.FileAccessControlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SecurityTokenProcess extends AbstractTableModel {

	/**
	 * Display rows, one per name on the Driver= line; column 0 is read-only.
	 */
	private String[][] row;
	Vector driverNameList = new Vector();
	/**
	 * Per driver, indexed like driverNameList: [0] Info, [1] Name, [2] Programs, [3]
	 * SignatureToken.
	 */
	private String[][] driverInfo;
	BufferedReader br = null;
	private String col[] = { StringValueMng.getMessage("securityTokenCol01"),
			StringValueMng.getMessage("securityTokenCol02") };

	public SecurityTokenProcess() throws Exception {
		String lineData = null;
		try {
			String sOSName = System.getProperty("os.name");
			
			AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
			String userAccount = map.getUserHome();
			StringBuffer oDirName = new StringBuffer();
			// Linux and Solaris use a hidden file in the user's home, macOS uses one under
			// Library/Preferences, and any other system uses the system32 folder of the system
			// drive.
			if (sOSName.indexOf("Solaris") > -1 || sOSName.indexOf("Linux") > -1 ) {
				oDirName.append(userAccount).append(File.separator);
				oDirName.append(".npki_pkcs11.cnf");
				br = map.getBufferedReader(oDirName.toString());
			} else if (sOSName.indexOf("Mac") > -1) {

				oDirName.append(userAccount).append(File.separator);
				oDirName.append("Library").append(File.separator);
				oDirName.append("Preferences").append(File.separator);
				oDirName.append(".npki_pkcs11.cnf");
				br = map.getBufferedReader(oDirName.toString());
				
			} else{
				
				userAccount = map.getSystemDrive();
				try {
	                oDirName.append(userAccount).append(File.separator);
	                oDirName.append("WINDOWS").append(File.separator);
	                oDirName.append("system32").append(File.separator);
	                oDirName.append("npki_pkcs11.cnf");
	                
	                br = map.getBufferedReader(oDirName.toString());
				} catch (FileNotFoundException ioe) {
					row = null;
					throw ioe;
				}
				
			}

			// Lines before the first "Driver=" line are ignored; without one no driver is listed.
			while ((lineData = br.readLine()) != null && lineData.indexOf("Driver=") == -1) {

			}
			// The Driver= value is split on spaces, e.g. "Driver=A B" lists A at index 0 and B at
			// index 1.
			if (lineData != null && lineData.indexOf("Driver=") > -1) {
				int pos = lineData.indexOf("Driver=") + "Driver=".length();
				String value = lineData.substring(pos);
				StringTokenizer st = new StringTokenizer(value, " ");
				while (st.hasMoreTokens()) {
					driverNameList.addElement(st.nextElement());
				}
			}
			row = new String[driverNameList.size()][2];
			driverInfo = new String[driverNameList.size()][4];
			int i = 0;
			while ((lineData = br.readLine()) != null) {
				lineData = lineData.trim();
				if (lineData.length() != 0) {
					if (lineData.indexOf("[") > -1) {
						String title = lineData.substring(lineData.indexOf("[") + 1,
								lineData.indexOf("]"));
						// Sections are matched to drivers by name, not by file order, so [B]
						// before [A] still stores B's data in row 1; sections not named on the
						// Driver= line are skipped.
						if (driverNameList.contains(title)) {
							i = driverNameList.indexOf(title);
//							Info=Treasuer Cryptographic provider
//							Name=e:\Security\lib\jiasNTreasuerCSP.dll
//							Programs=
//							SignatureToken=e:\Security\root\lib\tree.js,e:\Security\init.msf,
							String subLineData = br.readLine();
							if (subLineData.indexOf("Info=") > -1) {
								String dataInfo = subLineData.substring(subLineData
										.indexOf("Info=")
										+ "Info=".length());
								driverInfo[i][0] = dataInfo;
							}
							subLineData = br.readLine();
							if (subLineData.indexOf("Name=") > -1) {
								String dataName = subLineData.substring(subLineData
										.indexOf("Name=")
										+ "Name=".length());
								driverInfo[i][1] = dataName;
							}
							subLineData = br.readLine();
							if (subLineData.indexOf("Programs=") > -1) {
								String dataPrograms = subLineData
										.substring(subLineData.indexOf("Programs=")
												+ "Programs=".length());
								driverInfo[i][2] = dataPrograms;
							} else {
								driverInfo[i][2] = "";
							}
							subLineData = br.readLine();
							// The fourth line may be absent or blank, which gives an empty
							// SignatureToken.
							if ((subLineData != null) && (subLineData.trim().length() != 0)
									&& subLineData.indexOf("SignatureToken=") > -1) {
								String dataSignatureToken = subLineData
										.substring(subLineData
												.indexOf("SignatureToken=")
												+ "SignatureToken=".length());
								driverInfo[i][3] = dataSignatureToken;
							} else {
								driverInfo[i][3] = "";
							}
							
						} 
					}
					// i is reset from the section's position on the Driver= line when a listed
					// section starts, so this increment does not decide where its data is stored.
					i++;
				}
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	@Override
	public int getColumnCount() {

		return col.length;
	}

	@Override
	public int getRowCount() {

		return row.length;
	}

	@Override
	public Object getValueAt(int r, int c) {

		return row[r][c];
	}

	/**
	 * Must run after construction for getValueAt to return anything other than null.
	 */
	public void process() {
		for (int i = 0; i < driverNameList.size(); i++) {
			row[i][0] = driverInfo[i][0];
			row[i][1] = driverInfo[i][1];
		}
	}

	public boolean isCellEditable(int r, int c) {

		return !(c == 0);
	}

	public String getColumnName(int c) {
		return col[c];
	}

	public void setValueAt(String obj, int r, int c) {
		row[r][c] = obj;
	}

	/**
	 * Table edits arrive as Object; a non-String value throws ClassCastException in the cast.
	 */
	public void setValueAt(Object obj, int r, int c) {
		setValueAt((String) obj, r, c);
	}

	public String getChoosePath(int i) {
		return driverInfo[i][1];
	}

	public Vector getChoosePrograms(int i) {
		// Comma-separated, e.g. "a.exe,b.exe" gives two entries; an empty Programs value gives an
		// empty Vector.
		StringTokenizer st = new StringTokenizer(driverInfo[i][2], ",");
		Vector chooseprograms = new Vector();
		while (st.hasMoreTokens()) {
			chooseprograms.addElement(st.nextToken());
		}
		return chooseprograms;
	}

	public String getChooseSignatureToken(int i) {
		return driverInfo[i][3];
	}

	/**
	 * Returns true as soon as one trusted root verifies the token file and the token accepts the
	 * driver name and every program; a root that fails verification or throws is skipped, and a
	 * missing trustedRootCNT throws.
	 */
	public boolean getTokenVerifyValue(String name, Vector programs,
			String signatureToken) throws Exception {
		ResourceStorage resource = ResourceStorage.getInstance();
		Properties props = new Properties();
		InputStream in = resource
				.getResourceAsStream("/props/IssuerOidProps");
		try {
			props.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		String sRootCertCnt = props.getProperty("trustedRootCNT");
		if (sRootCertCnt == null)
			throw new Exception("trustedRootCNT value in properties is null.");
		int iRootCertCnt = Integer.parseInt(sRootCertCnt);

		int i;

		boolean bIsSignatureValid = false;

		// With trustedRootCNT=2, roots trustedRoot.0 and trustedRoot.1 are tried in that order,
		// and the token file is read again for each.
		for (int k = 0; k < iRootCertCnt; k++) {
			String rootCertPath = props.getProperty("trustedRoot." + k);
			X509Certificate kisaCert = X509Certificate.getInstance(FileAccessControlUtil
					.getResourceRead(this, rootCertPath));

			SignatureValue signatureValue = SignatureValue.getInstance(FileAccessControlUtil.read(signatureToken));

			try {
				signatureValue.verify(kisaCert);

				boolean verifyValue = signatureValue.checkSignatureToken(name);

				if (verifyValue) {
					for (i = 0; i < programs.size(); i++) {
						verifyValue = signatureValue
								.checkSignatureToken((String) programs.get(i));
						if (!verifyValue) {
							break;
						}
					}
					
					bIsSignatureValid = verifyValue;

					if (bIsSignatureValid) {
						break;
					}
				}
			} catch (Exception e) {
				
			}
		}
		return bIsSignatureValid;
	}
}

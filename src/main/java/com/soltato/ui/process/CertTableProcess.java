/*
 * Turns certificates into the rows of a five-column Swing table model, loading them from one of
 * several sources: disk certificate stores filtered by the launcher Parameters, the objects in a
 * PKCS#11 token session, a single bag handed over from a phone, or the trusted CA and root
 * certificates named in the issuer properties. Each load method replaces the row array and the
 * shared state that later getters index by table row (oCertStoreList, keyIds, certBagList,
 * trustCAAnchors, trustRootAnchors), so a row index only means something against the most recent
 * load of the matching kind. A PKCS#11 load must run before getPKCS11X509Certificate,
 * getPKCS11CertBag, closePKCS11 or logoutPKCS11, because it sets pkcs11 and keyIds. The disk loads
 * move the certificate last used by the launcher, matched by subject DN and serial number, to the
 * first row.
 */
package com.soltato.ui.process;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.applet.launcher.MagicLineLauncher;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertFilter;
import com.soltato.certstorage.CertStore;
import com.soltato.certstorage.CertStoreList;
import com.soltato.certstorage.CertStoreSpec;
import com.soltato.certstorage.GPKICertFilter;
import com.soltato.certstorage.NPKICertFilter;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.certstorage.pkcs11.PKCS11ObjectId;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.magicxsign.logger.ErrLog;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.DetailSecurityTokenWindow;
import com.soltato.ui.StringValueMng;
import com.soltato.ui.util.FileAccessControlUtil;

import java.awt.Point;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

/**
 * Class for Certificate Public Loss and Certificate Chain processing.
 *
 * 인증서유출 및 인증서체인 처리를 담당하는 클래스
 **/
public class CertTableProcess extends AbstractTableModel {
	/**
	 * Starts as a 4 by 5 array of nulls. Every load method replaces it with an array sized to its
	 * results, and each row always has five cells to match col.
	 */
	Object row[][] = new Object[4][5];
	/**
	 * The header texts are looked up once, when the instance is created, and are not refreshed
	 * later.
	 */
	String col[] = { StringValueMng.getMessage("col1"), StringValueMng.getMessage("col2"), StringValueMng.getMessage("col3"), StringValueMng.getMessage("col4"), StringValueMng.getMessage("col5")
	};
	/**
	 * The first disk overload stores the path trimmed, while the certType overload stores it
	 * exactly as passed.
	 */
	private String certPath;
	/**
	 * Set only by the two disk overloads of process. getCertBag and getCertStoreList read it, so
	 * it stays null until one of those has run.
	 */
	private CertStoreList oCertStoreList;
	/**
	 * Filled by the constructor or initProperties. It supplies the issuer and policy lookups for
	 * every load, and the file names and texts that caProcess and rootCAProcess read.
	 */
	private Properties props;
	private PKCS11Wrapper pkcs11;
	/**
	 * PKCS#11 object ids of the open session. In the plain token overloads, index i is also the
	 * table row. In the certType overloads it is element 0 of a certBagList entry.
	 */
	private ArrayList keyIds;
	private ArrayList trustCAAnchors;
	private ArrayList trustRootAnchors;
	/**
	 * Holds one Object[2] per table row, in row order: element 0 is a store or key index, and
	 * element 1 is 1 for the signing certificate or 2 for the key-management certificate.
	 */
	private Vector certBagList;
	/**
	 * Set only by the four-argument PKCS#11 overload. The two-argument overload reads the slot
	 * chosen in it. The five-argument overload uses a local of the same name and leaves this field
	 * unchanged.
	 */
	private DetailSecurityTokenWindow detailSTW;
	/**
	 * Slot id of the last session opened by the five-argument overload, or the slot chosen in the
	 * four-argument overload. The three-argument overload opens it again and falls back to slot 0
	 * while it is still null.
	 */
	private Long chooseSlotList = null;

    /**
     * Initalize the Certification issuer information file.
     *
     * 인증서발급자정보파일을 초기화시킨다.
     *
     */
    public CertTableProcess() throws Exception {
        // The stream is closed in the finally block whether or not load succeeds. The null check
        // only keeps close from being called on a missing stream.
        ResourceStorage resource = ResourceStorage.getInstance();
        props = new Properties();
        InputStream in = resource.getResourceAsStream("/props/IssuerOidProps");
        try {
            props.load(in);
        } finally {
            if (in != null) { in.close(); }
        }
    }

    /**
     * Initialize the Certification issuer information file.
     *
     * 인증서발급자정보파일을 초기화시킨다.
     *
     */
    public void initProperties() throws Exception {
        // Replaces props with a fresh Properties and loads it again the same way the constructor
        // does, so entries from an earlier load are dropped.
        ResourceStorage resource = ResourceStorage.getInstance();
        props = new Properties();
        InputStream in = resource.getResourceAsStream("/props/IssuerOidProps");
        try {
            props.load(in);
        } finally {
            if (in != null) { in.close(); }
        }
    }

    /**
     * Number of columns in a table.
     *
     * 테이블에 들어가는 컬럼의 수
     *
     * @return column 길이 * column length
     */
	public int getColumnCount() {
		// Stays at the header count even after clearTable, which empties only the rows.
		return col.length;
	}

    /**
     * Number of rows in a table.
     *
     * 테이블에 들어가는 로우의 수
     *
     * @return row 길이 * row length
     */
	public int getRowCount() {
		// Reflects the array built by the last load, and is 0 after clearTable.
		return row.length;
	}

    /**
     * Value of the specified  row and column in the table.
     *
     * 테이블의 지정된 위치의 값
     *
     * @return 지정된 데이터 * specified value
     */
	public Object getValueAt(int r, int c) {
		// Reads the array directly, so an index outside the last load's size throws
		// ArrayIndexOutOfBoundsException.
		return row[r][c];
	}

	public void setTableFfromCert(CertStore oCertStore) {
	}

    /**
     * Scan for the certificate in the object.
     *
     * 지정된 디렉토리를 통해 인증서를 검색한다.
     *
     * @param state 파라미터에 의한 검색 여부(GPKI가 디폴트)(NPKI인 경우) - Searching by Parameter (if GPKI is default and NPKI)
     * @param path 검색할 디렉토리 이름 - Name of the directory to be searched for
     **/
	public void process(boolean state, String path) throws Exception {
		// Calling trim on a null path throws NullPointerException before any filter is built.
		certPath = path.trim();
		NPKICertFilter npkiFilter = new NPKICertFilter();
		GPKICertFilter gpkiFilter = new GPKICertFilter();
		Parameters oParameters = Parameters.getInstance();
		// Validity checking is set on both filters only when the parameter is on. Otherwise both
		// filters keep whatever default they were created with.
		if (Parameters.isCert_Valicate()) {
			npkiFilter.setValidTime(((Parameters.isCert_Valicate())));
			gpkiFilter.setValidTime(((Parameters.isCert_Valicate())));
		}

		List oDomainList = oParameters.getDomainList();
		boolean bDomainNPKI = false;
		boolean bDomainGPKI = false;
		// A null or empty domain list, or one containing "all" or "ALL", enables both domains.
		// Otherwise each entry is lowercased and compared, so ["GPKI"] enables GPKI alone, and
		// ["foo"] enables neither, in which case no store is added below.
		if (oDomainList == null || oDomainList.size() == 0 || oDomainList.contains("all") || oDomainList.contains("ALL")) {
			bDomainNPKI = true;
			bDomainGPKI = true;
		} else {
			for (int i = 0 ; i < oDomainList.size() ; i++) {
				String sDomainElement = (String)oDomainList.get(i);
				if (sDomainElement.toLowerCase().equals("npki")) {
					bDomainNPKI = true;
				} else if (sDomainElement.toLowerCase().equals("gpki")) {
					bDomainGPKI = true;
				}
			}
		}

		// Unlike the policy and key-usage lists, this list is used without a null check. Any list
		// containing lowercase "all" skips CA filtering entirely.
		List oCertCAList = oParameters.getCANameList();
		if (!oCertCAList.contains("all")) {
			for (int i = 0 ; i < oCertCAList.size() ; i++) {
				String sCertCAElement = (String)oCertCAList.get(i);
				if (bDomainNPKI) {
					// CA names are matched without regard to case but added in a fixed spelling. A
					// name is added only to the filter of an enabled domain that recognises it,
					// and any other name is ignored.
					if (sCertCAElement.equalsIgnoreCase("CrossCert")) {
						npkiFilter.addCA("CrossCert");
					} else if (sCertCAElement.equalsIgnoreCase("KICA")) {
						npkiFilter.addCA("KICA");
					} else if (sCertCAElement.equalsIgnoreCase("NCASign")) {
						npkiFilter.addCA("NCASign");
					} else if (sCertCAElement.equalsIgnoreCase("SignKorea")) {
						npkiFilter.addCA("SignKorea");
					} else if (sCertCAElement.equalsIgnoreCase("TradeSign")) {
						npkiFilter.addCA("TradeSign");
					} else if (sCertCAElement.equalsIgnoreCase("yessign")) {
						npkiFilter.addCA("yessign");
					}
				}
				if (bDomainGPKI) {
					if (sCertCAElement.equalsIgnoreCase("MOPAS")) {
						gpkiFilter.addCA("MOPAS");
					}
				}
			}
		}

		List oCertPolicyList = oParameters.getCertPolicyList();
		// Policy strings are passed through unchanged to the filter of every enabled domain, and
		// nothing here checks them.
		if (oCertPolicyList != null && oCertPolicyList.size() != 0 && !oCertPolicyList.contains("all")) {
			for (int i = 0 ; i < oCertPolicyList.size() ; i++) {
				String sCertPolicyElement = (String)oCertPolicyList.get(i);
				if (bDomainNPKI) {
					npkiFilter.addCertPolicy(sCertPolicyElement);
				}
				if (bDomainGPKI) {
					gpkiFilter.addCertPolicy(sCertPolicyElement);
			    }
		 }
	}

		List oCertKeyUsageList = oParameters.getKeyUsageList();
		if ((oCertKeyUsageList != null) && (oCertKeyUsageList.size() != 0) && (!oCertKeyUsageList.contains("all"))) {
			for (int i = 0 ; i < oCertKeyUsageList.size() ; i++) {
				String sCertKeyUsageElement = (String)oCertKeyUsageList.get(i);
				// Key-usage values are compared case-sensitively, unlike CA names. "sign" adds two
				// usage values and "km" adds one, to each enabled domain's filter. Any other value
				// is ignored.
				if (sCertKeyUsageElement.equals("sign")) {
					// digitalSignature, nonRepudiation
					if (bDomainNPKI) {
						npkiFilter.addKeyUsage(Integer.MIN_VALUE);
						npkiFilter.addKeyUsage(1073741824);
					}
					if (bDomainGPKI) {
						gpkiFilter.addKeyUsage(Integer.MIN_VALUE);
						gpkiFilter.addKeyUsage(1073741824);
					}
				} else if (sCertKeyUsageElement.equals("km")) {
					// keyEncipherment
					if (bDomainNPKI) {
						npkiFilter.addKeyUsage(536870912);
					}
					if (bDomainGPKI) {
						gpkiFilter.addKeyUsage(536870912);
					}
				}
		 }
	}
	
		// A new list is built on every call. With state false, each enabled domain gets its own
		// store, built with its own filter over the same path. With state true, only the NPKI
		// store is built, with a different third argument, and GPKI is left out even when it is
		// enabled.
		oCertStoreList = new CertStoreList();
		CertStore oCertStore = null;
		if (state == false) {
			Log.println(this, "bDomainNPKI : " + bDomainNPKI);
			Log.println(this, "bDomainGPKI : " + bDomainGPKI);
			if (bDomainNPKI) {
				oCertStore = new CertStore(npkiFilter, 0, 0, 0, certPath);
				oCertStoreList.addCertStore(oCertStore);
			}
			if (bDomainGPKI) {
				oCertStore = new CertStore(gpkiFilter, 1, 0, 0, certPath);
				oCertStoreList.addCertStore(oCertStore);
			}
		} else {
			if (bDomainNPKI) {
				oCertStore = new CertStore(npkiFilter, 0, 1, 0, certPath);
				oCertStoreList.addCertStore(oCertStore);
			}
		}
		
		// One row per bag. A bag shows its signing certificate when it has one, otherwise its
		// key-management certificate. A bag with neither aborts the whole load with an exception
		// and leaves the earlier rows filled.
		row = new Object[oCertStoreList.size()][5];
		Log.println(CertTableProcess.class, "oCertStoreList.size() :" + oCertStoreList.size());
		for (int i = 0 ; i < oCertStoreList.size() ; i++) {
			CertBag oCertBag = oCertStoreList.getCertBag(i);
			X509Certificate oCert = null;
			if (oCertBag.getSignCert() != null) {
				oCert = oCertBag.getSignCert();
				Log.println(CertTableProcess.class, "SignCertFilePath():" + oCertBag.getSignCertFilePath());
			} else if (oCertBag.getKMCert() != null) {
				oCert = oCertBag.getKMCert();
				Log.println(CertTableProcess.class, "KMCertFilePath():" + oCertBag.getKMCertFilePath());
			} else {
				throw new Exception("Certificate searched is empty.");
			}
			row[i][0] = CertInfoProcess.getCertImage(this, oCert);
			row[i][1] = CertInfoProcess.getSubjectName(oCert);
			row[i][2] = CertInfoProcess.getIssureName(props, oCert);
			row[i][3] = CertInfoProcess.getCertPolicy(props, oCert);
			row[i][4] = CertInfoProcess.getNotAfterDateString(oCert);
			// 최신에 사용한 인증서 선택하는 부분
			String recentUsingCertDN="";
			String recentUsingCertSerial="";
			// recentSelectCertInfo is read as "DN&serial", and element [1] needs an '&' to be
			// present. For example, "cn=A,o=B&1234" yields DN "cn=A,o=B" and serial "1234". An
			// empty string leaves both as "", which matches no certificate.
			if(!MagicLineLauncher.recentSelectCertInfo.equals(""))
			{
				recentUsingCertDN = MagicLineLauncher.recentSelectCertInfo.split("&")[0];
				recentUsingCertSerial = MagicLineLauncher.recentSelectCertInfo.split("&")[1];
			}
			Log.println(this,"recentUsingCertDN02 = "+MagicLineLauncher.recentSelectCertInfo);
			String certDN = oCert.getSubjectDN().getName();
			String certSerialNum = oCert.getSerialNumber().toString();
			Log.println(this,certDN);
			// When the bag's certificate matches the recent one and is not already first, the
			// store list is given the index first, and then rows 0 and i are swapped. For example,
			// with three bags and a match at i=2, the rows change from [a,b,c] to [c,b,a].
			if(recentUsingCertDN.equals(certDN) && recentUsingCertSerial.equals(certSerialNum))
			{
				if( oCertStoreList.size()>1 && i > 0 ) {
					Log.println(this,"CertStore Size="+String.valueOf(oCertStoreList.size()));
					oCertStoreList.updateCertIndex(i);
					Object[] tmp = new Object[5];
					Log.println(this, row[0][1] + " " + row[i][1]);
				    tmp[0] = row[0][0]; tmp[1] = row[0][1]; tmp[2] = row[0][2]; tmp[3] = row[0][3]; tmp[4] = row[0][4];
				    row[0][0] = row[i][0]; row[0][1] = row[i][1]; row[0][2] = row[i][2]; row[0][3] = row[i][3]; row[0][4] = row[i][4];
				    row[i][0] = tmp[0]; row[i][1] = tmp[1]; row[i][2] = tmp[2]; row[i][3] = tmp[3]; row[i][4] = tmp[4];
				    Log.println(this, row[0][1] + " " + row[i][1]);
				}
			}
			// 최신에 사용한 인증서 선택하는 부분
		}
	}

    /**
     * Scan for certificates that fit more specific targets and filter conditions.
     *
     * 보다 구체적인 대상과 필터링 조건에 맞는 인증서를 검색한다.
     *
     * @param state 파라미터에 의한 검색 여부(GPKI가 디폴트)(NPKI인 경우) - Searching by Parameter(if GPKI is default and NPKI)
     * @param path 검색할 디렉토리 이름 - Name of the directory to be searched for
     * @param certType 검색할 인증서의 정보 - Information of the certificate to find
     **/
	public void process(boolean state, String path, int certType) throws Exception {
		// certType 0 lists both signing and key-management certificates, 1 lists signing only, and
		// 2 lists key-management only. Any other value lists nothing, because the loop continues
		// on every bag.
		certPath = path;
		NPKICertFilter npkiFilter = new NPKICertFilter();
		GPKICertFilter gpkiFilter = new GPKICertFilter();
		Parameters oParameters = Parameters.getInstance();
		if (Parameters.isCert_Valicate()) {
			npkiFilter.setValidTime(((Parameters.isCert_Valicate())));
			gpkiFilter.setValidTime(((Parameters.isCert_Valicate())));
		}

		List oDomainList = oParameters.getDomainList();
		boolean bDomainNPKI = false;
		boolean bDomainGPKI = false;
		// As in the other overload, "all" or "ALL" enables both domains.
		if (oDomainList == null || oDomainList.size() == 0 || oDomainList.contains("all") || oDomainList.contains("ALL")) {
			bDomainNPKI = true;
			bDomainGPKI = true;
		} else {
			for (int i = 0 ; i < oDomainList.size() ; i++) {
				String sDomainElement = (String)oDomainList.get(i);
				if (sDomainElement.toLowerCase().equals("npki")) {
					bDomainNPKI = true;
				} else if (sDomainElement.toLowerCase().equals("gpki")) {
					bDomainGPKI = true;
				}
			}
		}

		List oCertCAList = oParameters.getCANameList();
		if (!oCertCAList.contains("all")) {
			for (int i = 0 ; i < oCertCAList.size() ; i++) {
				String sCertCAElement = (String)oCertCAList.get(i);
				if (bDomainNPKI) {
					if (sCertCAElement.equalsIgnoreCase("CrossCert")) {
						npkiFilter.addCA("CrossCert");
					} else if (sCertCAElement.equalsIgnoreCase("KICA")) {
						npkiFilter.addCA("KICA");
					} else if (sCertCAElement.equalsIgnoreCase("NCASign")) {
						npkiFilter.addCA("NCASign");
					} else if (sCertCAElement.equalsIgnoreCase("SignKorea")) {
						npkiFilter.addCA("SignKorea");
					} else if (sCertCAElement.equalsIgnoreCase("TradeSign")) {
						npkiFilter.addCA("TradeSign");
					} else if (sCertCAElement.equalsIgnoreCase("yessign")) {
						npkiFilter.addCA("yessign");
					}
				}
				if (bDomainGPKI) {
					if (sCertCAElement.equalsIgnoreCase("MOPAS")) {
						gpkiFilter.addCA("MOPAS");
					}
				}
			}
		}

		List oCertPolicyList = oParameters.getCertPolicyList();
		if (oCertPolicyList != null && oCertPolicyList.size() != 0 && !oCertPolicyList.contains("all")) {
			for (int i = 0 ; i < oCertPolicyList.size() ; i++) {
				String sCertPolicyElement = (String)oCertPolicyList.get(i);
				if (bDomainNPKI) {
					npkiFilter.addCertPolicy(sCertPolicyElement);
				}
				if (bDomainGPKI) {
					gpkiFilter.addCertPolicy(sCertPolicyElement);
			    }
		 }
	}

		List oCertKeyUsageList = oParameters.getKeyUsageList();
		if ((oCertKeyUsageList != null) && (oCertKeyUsageList.size() != 0) && (!oCertKeyUsageList.contains("all"))) {
			for (int i = 0 ; i < oCertKeyUsageList.size() ; i++) {
				String sCertKeyUsageElement = (String)oCertKeyUsageList.get(i);
				if (sCertKeyUsageElement.equals("sign")) {
					// digitalSignature, nonRepudiation
					if (bDomainNPKI) {
						npkiFilter.addKeyUsage(Integer.MIN_VALUE);
						npkiFilter.addKeyUsage(1073741824);
					}
					if (bDomainGPKI) {
						gpkiFilter.addKeyUsage(Integer.MIN_VALUE);
						gpkiFilter.addKeyUsage(1073741824);
					}
				} else if (sCertKeyUsageElement.equals("km")) {
					// keyEncipherment
					if (bDomainNPKI) {
						npkiFilter.addKeyUsage(536870912);
					}
					if (bDomainGPKI) {
						gpkiFilter.addKeyUsage(536870912);
					}
				}
		 }
	}
	
		oCertStoreList = new CertStoreList();
		CertStore oCertStore = null;
		if (state == false) {
			if (bDomainNPKI) {
				oCertStore = new CertStore(npkiFilter, 0, 0, 0, certPath);
				oCertStoreList.addCertStore(oCertStore);
			}
			if (bDomainGPKI) {
				oCertStore = new CertStore(gpkiFilter, 1, 0, 0, certPath);
				oCertStoreList.addCertStore(oCertStore);
			}
		} else {
			if (bDomainNPKI) {
				oCertStore = new CertStore(npkiFilter, 0, 1, 0, certPath);
				oCertStoreList.addCertStore(oCertStore);
			}
		}
		
		// The row count comes from certCount over the same store list with the same presence
		// checks, so rowCount stays within the array as long as both passes see the same bags. A
		// bag whose getter throws in certCount is simply not counted.
		row = new Object[certCount(false, certType)][5];
		// Rebuilt in step with row: each added row appends one entry describing where it came
		// from.
		certBagList = new Vector();
		
		int rowCount = 0;
		String recentUsingCertDN="";
		String recentUsingCertSerial="";
		// Parsed once, before the loop, in the same "DN&serial" form as in the other disk
		// overload.
		if(!MagicLineLauncher.recentSelectCertInfo.equals(""))
		{
			recentUsingCertDN = MagicLineLauncher.recentSelectCertInfo.split("&")[0];
			recentUsingCertSerial = MagicLineLauncher.recentSelectCertInfo.split("&")[1];
		}
		Log.println(this,"recentUsingCertDN02 = "+MagicLineLauncher.recentSelectCertInfo);
		
		for (int i = 0 ; i < oCertStoreList.size() ; i++) {
			CertBag oCertBag = oCertStoreList.getCertBag(i);
			X509Certificate oCert = null;
			// The signing row of a bag is added before its key-management row. With certType 0,
			// bags [sign+km, sign] give three rows, and certBagList [{0,1},{0,2},{1,1}].
			if ((certType==1)||(certType==0)) {
				try {
					if (oCertBag.getSignCert() != null) {
						Object[] certBagInfo = new Object[2];
						certBagInfo[0] = new Integer(i);
						certBagInfo[1] = new Integer(1);
						certBagList.add(certBagInfo);
						
							oCert = oCertBag.getSignCert();
						row[rowCount][0] = CertInfoProcess.getCertImage(this, oCert);
						row[rowCount][1] = CertInfoProcess.getSubjectName(oCert);
						row[rowCount][2] = CertInfoProcess.getIssureName(props, oCert);
						row[rowCount][3] = CertInfoProcess.getCertPolicy(props, oCert);
						row[rowCount][4] = CertInfoProcess.getNotAfterDateString(oCert);
						rowCount++;
					}
				} catch (Exception ex) {
					// rowCount was not advanced, so if the entry was already appended it sits at
					// index rowCount and is removed, keeping certBagList aligned with the rows. If
					// the getter threw before the append, the size equals rowCount and nothing is
					// removed.
					ErrLog.println(CertTableProcess.class, "인증서 정보 오류", ex);
					if (certBagList.size() > rowCount) { certBagList.remove(rowCount); }
				}
			} else if (certType != 2) {
				continue;
			}
			if ((certType==2)||(certType==0)) {
				try {
					if (oCertBag.getKMCert() != null) {
						Object[] certBagInfo = new Object[2];
						certBagInfo[0] = new Integer(i);
						certBagInfo[1] = new Integer(2);
						certBagList.add(certBagInfo);
						
							oCert = oCertBag.getKMCert();
						row[rowCount][0] = CertInfoProcess.getCertImage(this, oCert);
						row[rowCount][1] = CertInfoProcess.getSubjectName(oCert);
						row[rowCount][2] = CertInfoProcess.getIssureName(props, oCert);
						row[rowCount][3] = CertInfoProcess.getCertPolicy(props, oCert);
						row[rowCount][4] = CertInfoProcess.getNotAfterDateString(oCert);
						rowCount++;
					} else {
						// With certType 0, a bag that has a signing certificate but no
						// key-management certificate continues here, so the recent-certificate
						// check below is not reached for that bag.
						continue;
					}
				} catch (Exception ex) {
					ErrLog.println(CertTableProcess.class, "인증서 정보 오류", ex);
					if (certBagList.size() > rowCount) { certBagList.remove(rowCount); }
				}
			}
			// oCert holds the last certificate added for this bag, which is the key-management one
			// when both were added. The DN and serial comparison uses that certificate.
			if (oCert == null) {
				continue;
			}
			String certDN = oCert.getSubjectDN().getName();
			String certSerialNum = oCert.getSerialNumber().toString();
			Log.println(this,certDN);
			if(recentUsingCertDN.equals(certDN) && recentUsingCertSerial.equals(certSerialNum))
			{
				// With onlyCertOpt set, the table shrinks to the matched row and certBagList to
				// its single entry. The immediate return means later bags are neither listed nor
				// checked.
				if(MagicLineLauncher.oMagicLineLauncher.onlyCertOpt)
				{
					// rowCount was already advanced past the matched row, so stepping back points
					// at it.
					rowCount--;
					Object[] tmp = new Object[5];
					Log.println(this, row[0][1] + " " + row[rowCount][1]);
				    tmp[0] = row[rowCount][0]; tmp[1] = row[rowCount][1]; tmp[2] = row[rowCount][2]; tmp[3] = row[rowCount][3]; tmp[4] = row[rowCount][4];
				    row = new Object[1][5];
				    row[0][0] = tmp[0]; row[0][1] = tmp[1]; row[0][2] = tmp[2]; row[0][3] = tmp[3]; row[0][4] = tmp[4];
				    Object onlyRow = certBagList.get(rowCount);
					certBagList = new Vector();
					certBagList.add(onlyRow);
				    return;
				}
				else if( oCertStoreList.size()>1 && i > 0 ) {
					Log.println(this,"CertStore Size="+String.valueOf(oCertStoreList.size()));
					oCertStoreList.updateCertIndex(i);
					rowCount--;
					updateCertBagList(rowCount);
					Log.println(this,"CertBag Size="+String.valueOf(certBagList.size()));
					Object[] tmp = new Object[5];
					Log.println(this, row[0][1] + " " + row[rowCount][1]);
				    tmp[0] = row[0][0]; tmp[1] = row[0][1]; tmp[2] = row[0][2]; tmp[3] = row[0][3]; tmp[4] = row[0][4];
				    row[0][0] = row[rowCount][0]; row[0][1] = row[rowCount][1]; row[0][2] = row[rowCount][2]; row[0][3] = row[rowCount][3]; row[0][4] = row[rowCount][4];
				    row[rowCount][0] = tmp[0]; row[rowCount][1] = tmp[1]; row[rowCount][2] = tmp[2]; row[rowCount][3] = tmp[3]; row[rowCount][4] = tmp[4];
				    Log.println(this, row[0][1] + " " + row[rowCount][1]);
				    rowCount++; //새로 추가된 인증서 제외하고 원래 목록에 인증서 정렬

				}
			}
		}
	}

	/**
	 * Swaps certBagList entries 0 and rowCount, and overwrites element 0 of each with its new
	 * position. Trace with [A,B,C] and rowCount 2: remove C, then remove A, leaving [B]. C becomes
	 * {0,..} and is inserted at 0, giving [C,B]. A becomes {2,..} and is inserted at 2, giving
	 * [C,B,A]. This needs 1 <= rowCount < size.
	 */
	private void updateCertBagList(int rowCount) {
		Object selectedRow = certBagList.remove(rowCount);
		Object firstRow = certBagList.remove(0);
		((Object [])selectedRow)[0]=new Integer(0);
		certBagList.add(0,selectedRow);
		((Object [])firstRow)[0]=new Integer(rowCount);
		certBagList.add(rowCount,firstRow);
	}

	/**
	 * With pkcs11State true, it reads every certificate in keyIds from the token, so keyIds and
	 * pkcs11 must already be set. Key-usage bits 0 or 1 count as a signing row and bit 2 as a
	 * key-management row, so a certificate with both counts twice under type 0. With pkcs11State
	 * false, it counts bag getters that return non-null and ignores any that throw.
	 */
	private int certCount(boolean pkcs11State, int certType) throws Exception {
		int certCountNumber = 0;
		if (pkcs11State == true) {
			for (int i = 0 ; i < keyIds.size() ; i++) {
				X509Certificate oCert = getPKCS11X509Certificate(i);

				boolean[] keyUsage = oCert.getKeyUsage();
				if ((certType==1)||(certType==0)) {
					if ((keyUsage[0] == true) || (keyUsage[1] == true)) {
						certCountNumber += 1;
					}
				}
				if ((certType==2)||(certType==0)) {
					if (keyUsage[2] == true) {
						certCountNumber += 1;
					}
				}
			}
		} else {
			for (int i = 0 ; i < oCertStoreList.size() ; i++) {
				CertBag oCertBag = oCertStoreList.getCertBag(i);
				X509Certificate oCert = null;
				if ((certType==1)||(certType==0)) {
				    try {
						if (oCertBag.getSignCert() != null) {
							certCountNumber += 1;
						} 
                    } catch (Exception e1) {}
				}
				try {
					if ((certType==2)||(certType==0)) {
						if (oCertBag.getKMCert() != null) {
							certCountNumber += 1;
						} 
					}
				} catch (Exception e2) {}
			}
		}
		return certCountNumber;
	}

    /**
     * Find by PKCS11 security token.
     *
     * PKCS11 보안토큰으로 검색처리를 한다.
     *
     * @param pkcs11LibraryName PKCS11 특정 보안토큰 서비스 이름 - PKCS11 Security token service name
     * @param aPkcs11LibraryFileName PKCS11 프로바이더 이름 - PKCS11 provider name
     * @param parentJDialog 다이얼로그 이름 - Name of the dialog
     * @param XY 원점좌표 - Origin coordinates
     **/
	public void process(String pkcs11LibraryName, String aPkcs11LibraryFileName, Window parentJDialog, Point XY) throws Exception {
		// PKCS11 call
		AccessControllerMap map = AccessControllerMap.getInstance();
		// Uses the shared wrapper from AccessControllerMap. setParams must be called before
		// getSlotList, so that the slot list comes from the named library.
		pkcs11 = (PKCS11Wrapper)map.getPKCS11Wrapper();
		pkcs11.setParams(pkcs11LibraryName, aPkcs11LibraryFileName);
		Object[][] oaSlotList = pkcs11.getSlotList();

		// Element [0][1] of the single slot entry is taken as the slot id. With more than one
		// slot, the user picks one in a dialog. This overload neither stores the single-slot id
		// nor applies any type filter.
		if (oaSlotList.length == 1) {
			pkcs11.openSession((Long)oaSlotList[0][1]);
		} else {
	        detailSTW = new DetailSecurityTokenWindow(false, XY.x - 51, XY.y, oaSlotList);

			AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
			JDialog oRealDialog = oAccessControllerMap.getJDialog(parentJDialog, StringValueMng.getMessage("detailSecurityTokenWindowString"), true);
			detailSTW.setCurrentJDialog(oRealDialog);

	        // A failure while showing the dialog is only logged, and the chosen slot is still read
	        // and opened afterwards.
	        try  {
	            detailSTW.initialize();
	
                oRealDialog.setContentPane(detailSTW);
                oRealDialog.setBounds(detailSTW.getBounds());
				
	            oRealDialog.setResizable(false);
                oRealDialog.setVisible(true);
	        } catch (Exception e1)  {
	        	ErrLog.println(CertTableProcess.class, "PKCS11 윈도우 오류", e1);
	        }

	        // Read only after setVisible returns. It is kept in the field, and the field detailSTW
	        // stays set for the two-argument overload.
	        chooseSlotList = detailSTW.getChooseSlotList();

			pkcs11.openSession(chooseSlotList);
		}

		keyIds = pkcs11.getObjectIds();

		// One row per object id. Each certificate is read from the token here, and read again
		// whenever getPKCS11X509Certificate is called for that row.
		row = new Object[keyIds.size()][5];

		for (int i = 0 ; i < keyIds.size() ; i++) {
			X509Certificate oCert = getPKCS11X509Certificate(i);
			row[i][0] = CertInfoProcess.getCertImage(this, oCert);
			row[i][1] = CertInfoProcess.getSubjectName(oCert);
			row[i][2] = CertInfoProcess.getIssureName(props, oCert);
			row[i][3] = CertInfoProcess.getCertPolicy(props,oCert);
			row[i][4] = CertInfoProcess.getNotAfterDateString(oCert);
		}
	}

    /**
     * Lists the certificates on the PKCS11 security token.
     *
     * PKCS11 보안토큰의 인증서 목록을 읽는다.
     *
     * @param pkcs11LibraryName PKCS11 특정 보안토큰 서비스 이름 - PKCS11 Security token service name
     * @param aPkcs11LibraryFileName PKCS11 라이브러리 파일 이름 - PKCS11 Name of the library file
     **/
	public void process(String pkcs11LibraryName, String aPkcs11LibraryFileName) throws Exception {
		// No dialog is shown. With more than one slot it reuses the slot chosen in the
		// four-argument overload's dialog, so that overload must have run on this instance first.
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		pkcs11 = (PKCS11Wrapper)map.getPKCS11Wrapper();
		pkcs11.setParams(pkcs11LibraryName, aPkcs11LibraryFileName);
		Object[][] oaSlotList = pkcs11.getSlotList();
		if (oaSlotList.length == 1) {
			pkcs11.openSession((Long)oaSlotList[0][1]);
		} else {
			pkcs11.openSession(detailSTW.getChooseSlotList());
		}

		keyIds = pkcs11.getObjectIds();

		row = new Object[keyIds.size()][5];

		for (int i = 0 ; i < keyIds.size() ; i++) {
			X509Certificate oCert = getPKCS11X509Certificate(i);
			row[i][0] = CertInfoProcess.getCertImage(this, oCert);
			row[i][1] = CertInfoProcess.getSubjectName(oCert);
			row[i][2] = CertInfoProcess.getIssureName(props, oCert);
			row[i][3] = CertInfoProcess.getCertPolicy(props,oCert);
			row[i][4] = CertInfoProcess.getNotAfterDateString(oCert);
		}
	}

    /**
     * Lists the certificates of the given type on the PKCS11 security token.
     *
     * PKCS11 보안토큰에서 지정된 종류의 인증서 목록을 읽는다.
     *
     * @param pkcs11LibraryName PKCS11 특정 보안토큰 서비스 이름 - PKCS11 Security token service name
     * @param aPkcs11LibraryFileName PKCS11 라이브러리 파일 이름 - PKCS11 Name of the library file
     * @param certType 검색할 인증서 파라미터들의 정보 - information of the parameters of the certificate to be searched for
     * @param parentJDialog 다이얼로그 이름 - Name of the dialog
     * @param XY 원점좌표 - Origin coordinates
     **/
	public void process(String pkcs11LibraryName, String aPkcs11LibraryFileName, int certType, Window parentJDialog, Point XY) throws Exception {
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		pkcs11 = (PKCS11Wrapper)map.getPKCS11Wrapper();
		pkcs11.setParams(pkcs11LibraryName, aPkcs11LibraryFileName);
		Object[][] oaSlotList = pkcs11.getSlotList();

		// The single-slot id is stored in chooseSlotList, so a later three-argument call reopens
		// the same slot.
		if (oaSlotList.length == 1) {
			chooseSlotList = (Long)oaSlotList[0][1];
		} else {
			// This local dialog shadows the field, so the two-argument overload cannot read the
			// choice made here.
			DetailSecurityTokenWindow detailSTW = new DetailSecurityTokenWindow(false, XY.x - 51, XY.y, oaSlotList);

	    	AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
	    	JDialog oRealDialog = oAccessControllerMap.getJDialog(parentJDialog, StringValueMng.getMessage("detailSecurityTokenWindowString"), true);
			detailSTW.setCurrentJDialog(oRealDialog);

	        try  {
	            detailSTW.initialize();
	
                oRealDialog.setContentPane(detailSTW);
                oRealDialog.setBounds(detailSTW.getBounds());
				
	            oRealDialog.setResizable(false);
                oRealDialog.setVisible(true);
	        } catch (Exception e1)  {
	        	ErrLog.println(CertTableProcess.class, "PKCS11 윈도우 오류", e1);
	        }

	        chooseSlotList = detailSTW.getChooseSlotList();
		}

		// The session opens once, after either branch, and chooseSlotList keeps the slot for later
		// calls.
		pkcs11.openSession(chooseSlotList);
		keyIds = pkcs11.getObjectIds();

		// certCount reads each certificate once to size the rows, and the loop reads it again to
		// fill them. For example, with keys [sign only, km only, both] under type 0, there are 4
		// rows and certBagList becomes {0,1},{1,2},{2,1},{2,2}.
		row = new Object[certCount(true, certType)][5];
		certBagList = new Vector();

		int rowCount = 0;
		for (int i = 0 ; i < keyIds.size() ; i++) {
			X509Certificate oCert = getPKCS11X509Certificate(i);
			boolean[] keyUsage = oCert.getKeyUsage();
			// The same bit tests as certCount, so the rows filled here never exceed the size it
			// returned for an unchanged session.
			if ((certType==1)||(certType==0)) {
				if ((keyUsage[0] == true) || (keyUsage[1] == true)) {
					Object[] certBagInfo = new Object[2];
					certBagInfo[0] = new Integer(i);
					certBagInfo[1] = new Integer(1);
					certBagList.add(certBagInfo);
					
					row[rowCount][0] = CertInfoProcess.getCertImage(this, oCert);
					row[rowCount][1] = CertInfoProcess.getSubjectName(oCert);
					row[rowCount][2] = CertInfoProcess.getIssureName(props, oCert);
					row[rowCount][3] = CertInfoProcess.getCertPolicy(props,oCert);
					row[rowCount][4] = CertInfoProcess.getNotAfterDateString(oCert);
					rowCount++;
				}
			}
			if ((certType==2)||(certType==0)) {
				if (keyUsage[2] == true) {
					Object[] certBagInfo = new Object[2];
					certBagInfo[0] = new Integer(i);
					certBagInfo[1] = new Integer(2);
					certBagList.add(certBagInfo);

					row[rowCount][0] = CertInfoProcess.getCertImage(this, oCert);
					row[rowCount][1] = CertInfoProcess.getSubjectName(oCert);
					row[rowCount][2] = CertInfoProcess.getIssureName(props, oCert);
					row[rowCount][3] = CertInfoProcess.getCertPolicy(props,oCert);
					row[rowCount][4] = CertInfoProcess.getNotAfterDateString(oCert);
					rowCount++;
				}
			}
		}
	}

    /**
     * PKCS11 보안토큰의 이전에 선택된 슬롯에서 지정된 종류의 인증서 목록을 읽는다.
     *
     * Lists the certificates of the given type in the previously chosen slot of the PKCS11 token
     *
     * @param pkcs11LibraryName PKCS11 서비스 이름 - PKCS11 service name
     * @param aPkcs11LibraryFileName PKCS11 라이브러리 파일 이름 - Name of the PKCS11 library file
     * @param certType 검색할 인증서 파라미터들의 정보 - Information of the parameters of the certificate to be searched for
     **/
	public void process(String pkcs11LibraryName, String aPkcs11LibraryFileName, int certType) throws Exception {
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		pkcs11 = (PKCS11Wrapper)map.getPKCS11Wrapper();
		// The slot list result is discarded here. The session opens on the slot kept by an earlier
		// call on this instance.
		pkcs11.setParams(pkcs11LibraryName, aPkcs11LibraryFileName);
		pkcs11.getSlotList();
		// Falls back to slot 0 when no earlier call chose a slot.
		if (chooseSlotList == null) { chooseSlotList = new Long(0); }
		pkcs11.openSession(chooseSlotList);

		keyIds = pkcs11.getObjectIds();

		// Rows and certBagList entries are built the same way as in the five-argument overload.
		row = new Object[certCount(true, certType)][5];
		certBagList = new Vector();

		int rowCount = 0;
		for (int i = 0 ; i < keyIds.size() ; i++) {
			X509Certificate oCert = getPKCS11X509Certificate(i);

			boolean[] keyUsage = oCert.getKeyUsage();
			if ((certType==1)||(certType==0)) {
				if ((keyUsage[0] == true) || (keyUsage[1] == true)) {
					Object[] certBagInfo = new Object[2];
					certBagInfo[0] = new Integer(i);
					certBagInfo[1] = new Integer(1);
					certBagList.add(certBagInfo);

					row[rowCount][0] = CertInfoProcess.getCertImage(this, oCert);
					row[rowCount][1] = CertInfoProcess.getSubjectName(oCert);
					row[rowCount][2] = CertInfoProcess.getIssureName(props, oCert);
					row[rowCount][3] = CertInfoProcess.getCertPolicy(props,oCert);
					row[rowCount][4] = CertInfoProcess.getNotAfterDateString(oCert);
					rowCount++;
				}
			}
			if ((certType==2)||(certType==0)) {
				if (keyUsage[2] == true) {
					Object[] certBagInfo = new Object[2];
					certBagInfo[0] = new Integer(i);
					certBagInfo[1] = new Integer(2);
					certBagList.add(certBagInfo);

					row[rowCount][0] = CertInfoProcess.getCertImage(this, oCert);
					row[rowCount][1] = CertInfoProcess.getSubjectName(oCert);
					row[rowCount][2] = CertInfoProcess.getIssureName(props, oCert);
					row[rowCount][3] = CertInfoProcess.getCertPolicy(props,oCert);
					row[rowCount][4] = CertInfoProcess.getNotAfterDateString(oCert);
					rowCount++;
				}
			}
		}
	}

    /**
     * Return whether NPKI and GPKI certificates are allowed.
     *
     * NPKI, GPKI 인증서의 허용 여부를 반환한다.
     *
     * @return Boolean[] [0] NPKI 허용 여부, [1] GPKI 허용 여부 * [0] NPKI allowed, [1] GPKI allowed
     **/
	private Boolean[] getAllowCertOption() {
		// Applies the same domain rule as the disk overloads and returns it boxed as [NPKI, GPKI].
		// getCertFilter and phoneProcess depend on that order.
		Parameters oParameters = Parameters.getInstance();
		List oDomainList = oParameters.getDomainList();

		boolean bDomainNPKI = false;
		boolean bDomainGPKI = false;
		// Same rule as the certType overload of process: "all" or "ALL" counts as all.
		if (oDomainList == null || oDomainList.size() == 0 || oDomainList.contains("all") || oDomainList.contains("ALL")) {
			bDomainNPKI = true;
			bDomainGPKI = true;
		} else {
			for (int i = 0 ; i < oDomainList.size() ; i++) {
				String sDomainElement = (String)oDomainList.get(i);
				if (sDomainElement.toLowerCase().equals("npki")) {
					bDomainNPKI = true;
				} else if (sDomainElement.toLowerCase().equals("gpki")) {
					bDomainGPKI = true;
				}
			}
		}
		Boolean[] retobj = new Boolean[2];
		retobj[0] = bDomainNPKI;
		retobj[1] = bDomainGPKI;
		
		return retobj;
	}

    /**
     * Return the filter Condition for the certificate.
     *
     * 인증서에 대한 필터링 조건을 반환한다.
     *
     * @return CertFilter 인증서 필터링 조건 * CertFilter - Condition of the certificate filter
     **/
	private CertFilter[] getCertFilter() throws Exception {
		// Both filters are always built and returned in the order [NPKI, GPKI], which phoneProcess
		// relies on when it casts. A filter for a disabled domain gets the validity setting but no
		// CA, policy or key-usage entries.
		CertFilter [] retObj = new CertFilter[2];
		
		NPKICertFilter npkiFilter = new NPKICertFilter();
		GPKICertFilter gpkiFilter = new GPKICertFilter();
		Parameters oParameters = Parameters.getInstance();
		if (Parameters.isCert_Valicate()) {
			npkiFilter.setValidTime(((Parameters.isCert_Valicate())));
			gpkiFilter.setValidTime(((Parameters.isCert_Valicate())));
		}
		Boolean[] ret = getAllowCertOption();
		boolean bDomainNPKI =ret[0].booleanValue();
		boolean bDomainGPKI=ret[1].booleanValue();

		List oCertCAList = oParameters.getCANameList();
		// The CA list is used without a null check here too, and lowercase "all" skips CA
		// filtering.
		if (!oCertCAList.contains("all")) {
			for (int i = 0 ; i < oCertCAList.size() ; i++) {
				String sCertCAElement = (String)oCertCAList.get(i);
				if (bDomainNPKI) {
					if (sCertCAElement.equalsIgnoreCase("CrossCert")) {
						npkiFilter.addCA("CrossCert");
					} else if (sCertCAElement.equalsIgnoreCase("KICA")) {
						npkiFilter.addCA("KICA");
					} else if (sCertCAElement.equalsIgnoreCase("NCASign")) {
						npkiFilter.addCA("NCASign");
					} else if (sCertCAElement.equalsIgnoreCase("SignKorea")) {
						npkiFilter.addCA("SignKorea");
					} else if (sCertCAElement.equalsIgnoreCase("TradeSign")) {
						npkiFilter.addCA("TradeSign");
					} else if (sCertCAElement.equalsIgnoreCase("yessign")) {
						npkiFilter.addCA("yessign");
					}
				}
				if (bDomainGPKI) {
					if (sCertCAElement.equalsIgnoreCase("MOPAS")) {
						gpkiFilter.addCA("MOPAS");
					}
				}
			}
		}

		List oCertPolicyList = oParameters.getCertPolicyList();
		if (oCertPolicyList != null && oCertPolicyList.size() != 0 && !oCertPolicyList.contains("all")) {
			for (int i = 0 ; i < oCertPolicyList.size() ; i++) {
				String sCertPolicyElement = (String)oCertPolicyList.get(i);
				if (bDomainNPKI) {
					npkiFilter.addCertPolicy(sCertPolicyElement);
				}
				if (bDomainGPKI) {
					gpkiFilter.addCertPolicy(sCertPolicyElement);
				}
			}
		}

		List oCertKeyUsageList = oParameters.getKeyUsageList();
		if ((oCertKeyUsageList != null) && (oCertKeyUsageList.size() != 0) && (!oCertKeyUsageList.contains("all"))) {
			for (int i = 0 ; i < oCertKeyUsageList.size() ; i++) {
				String sCertKeyUsageElement = (String)oCertKeyUsageList.get(i);
				if (sCertKeyUsageElement.equals("sign")) {
					// digitalSignature, nonRepudiation
					if (bDomainNPKI) {
						npkiFilter.addKeyUsage(Integer.MIN_VALUE);
						npkiFilter.addKeyUsage(1073741824);
					}
					if (bDomainGPKI) {
						gpkiFilter.addKeyUsage(Integer.MIN_VALUE);
						gpkiFilter.addKeyUsage(1073741824);
					}
				} else if (sCertKeyUsageElement.equals("km")) {
					// keyEncipherment
					if (bDomainNPKI) {
						npkiFilter.addKeyUsage(536870912);
					}
					if (bDomainGPKI) {
						gpkiFilter.addKeyUsage(536870912);
					}
				}
			}
		}
		
    	retObj[0]=npkiFilter;
    	retObj[1]=gpkiFilter;
		return retObj;
	}

    /**
     * Return the information about effective certification.
     *
     * 유효한 인증에 대한 정보를 반환한다.
     *
     * @param oCertBag 인증서 관련 정보 확인 * Certificate CertBag information to check
     * @return X509Certificate 정상 인증서 체크 정보 * X509Certificate Correct certificate certBag information
     **/
	private X509Certificate getValidCert(CertBag oCertBag) throws IOException, Exception {
		// As a side effect it replaces row with one row of nulls, which phoneProcess fills only
		// after the certificate is accepted. As elsewhere, the signing certificate is preferred,
		// and an empty bag throws.
		X509Certificate oCert = null;
		row = new Object[1][5];
		if (oCertBag.getSignCert() != null) {
				oCert = oCertBag.getSignCert();
			} else if (oCertBag.getKMCert() != null) {
				oCert = oCertBag.getKMCert();
			} else {
				throw new Exception("Certificate searched is empty.");
			}
		return oCert;
	}

    /**
     * Checks the certificate received from the mobile phone against the site's filter and shows it in the table.
     *
     * 기존 process로 부터 휴대폰 인증서를 전달받은 내용대로 후처리를 한다.
     *
     * @param oCertBag 인증서 관련 정보 확인 * Certificate CertBag information to check
     **/
	public void phoneProcess(CertBag oCertBag) throws Exception {
		// The filters and domain flags are rebuilt from the current Parameters on every call, so
		// changes to the parameters take effect immediately.
		CertFilter[] certFilter = getCertFilter();
		NPKICertFilter npkiFilter = (NPKICertFilter) certFilter[0];
		GPKICertFilter gpkiFilter = (GPKICertFilter) certFilter[1];
		CertBag filterCert = null;
		X509Certificate oCert = getValidCert(oCertBag);
		String subjectDN = oCert.getSubjectDN().getName();
		Boolean[] certType = getAllowCertOption();
		
		// A subject DN that contains the government organisation text is checked with the GPKI
		// filter, but only when GPKI is allowed. Any other certificate is checked with the NPKI
		// filter when NPKI is allowed. Otherwise it is rejected.
		if (subjectDN.indexOf("o=Government of Korea") > -1 && certType[1]) {
			filterCert = CertStoreSpec.filteringCertBag(gpkiFilter, oCertBag);
		} else if (certType[0]) {
			filterCert = CertStoreSpec.filteringCertBag(npkiFilter, oCertBag);
		} else {
			throw new Exception("5000:Transfered Cert is not allowed on this Site");
		}
		
		// A null result from filteringCertBag means the bag failed the filter. The same "5000:"
		// message is thrown as for a disallowed domain, and the table is left as one empty row.
		if (filterCert == null) {
			throw new Exception("5000:Transfered Cert is not allowed on this Site");
		}
		
		// Fills the single row that getValidCert created. oCertStoreList and certBagList are not
		// touched.
		row[0][0] = CertInfoProcess.getCertImage(this, oCert);
		row[0][1] = CertInfoProcess.getSubjectName(oCert);
		row[0][2] = CertInfoProcess.getIssureName(props, oCert);
		row[0][3] = CertInfoProcess.getCertPolicy(props,oCert);
		row[0][4] = CertInfoProcess.getNotAfterDateString(oCert);
	}

    /**
     * 설정 파일에 지정된 신뢰 CA 인증서를 읽어 테이블을 채운다.
     * Reads the trusted CA certificates listed in the properties into the table
     *
     **/
	public void caProcess(String certSorting) throws Exception {
		// trustedCACNT must parse as an integer. A missing key makes parseInt throw
		// NumberFormatException before any row is built.
		row = new Object[Integer.parseInt(props.getProperty("trustedCACNT"))][5];
		trustCAAnchors = new ArrayList();

		Log.println(this, "trustedCACNT : " + props.getProperty("trustedCACNT"));
		for (int i = 0 ; i < Integer.parseInt(props.getProperty("trustedCACNT")) ; i++) {
			Log.println(this, "trustedCA." + i  + " : " +  props.getProperty("trustedCA." + i));
			// For each i, "trustedCA.i" names the certificate file to read, and "trustedCA.i.0"
			// holds the text shown in column 3.
			trustCAAnchors.add(FileAccessControlUtil.certRead(this, props.getProperty("trustedCA." + i)));
			Log.println(this, "trustCAAnchors.add");
			// Properties.load reads bytes as ISO-8859-1, so re-encoding with that charset recovers
			// the raw bytes, and decoding them as EUC-KR yields the intended Korean text.
			row[i][3] =  new String(props.getProperty("trustedCA." + i + ".0").getBytes("ISO-8859-1"), "EUC-KR");
			Log.println(this, "trustedCA." + i  + ".0" + " : " +  row[i][3]);
		}

		// trustCAAnchors was filled in the same order as column 3, so index i refers to the same
		// certificate in both passes and in getCACertificate.
		for (int i = 0 ; i < trustCAAnchors.size() ; i++) {
			X509Certificate oCert = (X509Certificate)trustCAAnchors.get(i);
			row[i][0] = CertInfoProcess.getCertImage(this, oCert);
			row[i][1] = CertInfoProcess.getSubjectName(oCert);
			row[i][2] = CertInfoProcess.getIssureName(props, oCert);
			row[i][4] = CertInfoProcess.getNotAfterDateString(oCert);
		}
	}

    /**
     * 설정 파일에 지정된 루트 인증서를 읽어 테이블을 채운다.
     * Reads the root certificates listed in the properties into the table
     *
     **/
	public void rootCAProcess(String certSorting) throws Exception {
		String[] rootCertName = null;

		// "NPKI" combines the trustedRoot and GPKIRoot groups, and "PrivateRoot" uses privateRoot
		// alone. Any other value leaves rootCertName null, and the length check in the next loop
		// throws NullPointerException.
		if (certSorting.equals("NPKI")) {
			rootCertName = new String[2];
			rootCertName[0] = "trustedRoot";
			rootCertName[1] = "GPKIRoot";
		} else if (certSorting.equals("PrivateRoot")) {
			rootCertName = new String[1];
			rootCertName[0] = "privateRoot";
		}

		// Sums the counts of all groups. For example, trustedRootCNT=2 and GPKIRootCNT=1 give 3
		// rows.
		int iTotalRootCACnt = 0;
		for (int k = 0 ; k <  rootCertName.length ; k++) {
			iTotalRootCACnt += Integer.parseInt(props.getProperty(rootCertName[k] + "CNT"));
		}

		row = new Object[iTotalRootCACnt][5];
		trustRootAnchors = new ArrayList();

		// iPos runs across all groups, so the rows of the second group follow those of the first.
		// trustRootAnchors is appended in the same order, which keeps its index aligned with the
		// rows.
		int iPos = 0;
		for (int k = 0 ; k <  rootCertName.length ; k++) {
			for (int i = 0 ; i < Integer.parseInt(props.getProperty(rootCertName[k] + "CNT")) ; i++) {
				trustRootAnchors.add(FileAccessControlUtil.certRead(this, props.getProperty(rootCertName[k] + "." + i)));
				// The same charset round trip as caProcess, applied to the group's ".0" text.
				row[iPos++][3] = new String(props.getProperty(rootCertName[k] + "." + i + ".0").getBytes("ISO-8859-1"), "EUC-KR");
			}
		}

		for (int i = 0 ; i < trustRootAnchors.size() ; i++) {
			X509Certificate oCert = (X509Certificate)trustRootAnchors.get(i);
			row[i][0] = CertInfoProcess.getCertImage(this, oCert);
			row[i][1] = CertInfoProcess.getSubjectName(oCert);
			row[i][2] = CertInfoProcess.getIssureName(props, oCert);
			row[i][4] = CertInfoProcess.getNotAfterDateString(oCert);
		}
	}

    /**
     * Return the X509Certificate information of the certificate window.
     *
     * 인증서 모음창 X509Certificate 정보를 반환한다.
     *
     * @param i rowIndex
     * @return X509Certificate
     */
	public X509Certificate getPKCS11X509Certificate(int i) throws Exception {
		// i indexes keyIds. After a certType overload, a table row is mapped to this index through
		// getCertBagList(row)[0]. The certificate is read from the token on every call.
		PKCS11ObjectId keyId = (PKCS11ObjectId)keyIds.get(i);
		return pkcs11.readCertificate(keyId);
	}

    /**
     * Return information of the trusted Anchor certificate.
     *
     * 신뢰 앵커인증서의 정보를 반환한다.
     *
     * @param i rowIndex
     * @return X509Certificate
     */
	public X509Certificate getCACertificate(int i) throws Exception {
		// i is a row of the last caProcess load.
		return (X509Certificate)trustCAAnchors.get(i);
	}

    /**
     * Return the information of the trusted Root certificate Anchors
     *
     * 신뢰 루트 인증서의 앵커 정보를 반환한다.
     *
     * @param i rowIndex
     * @return X509Certificate
     */
	public X509Certificate getRootCertificate(int i) throws Exception {
		// i is a row of the last rootCAProcess load, counted across all of its groups.
		return (X509Certificate)trustRootAnchors.get(i);
	}

    /**
     * Close PKCS11.
     *
     * PKCS11을 닫는다.
     *
     */
	public void closePKCS11() throws Exception {
		try {
			// Every failure, including Errors caught as Throwable, is logged and swallowed, so
			// callers never receive an exception from here despite the throws clause.
			pkcs11.closeSession();
		} catch (Exception e1) {
			ErrLog.println(CertTableProcess.class, "ClosePKCS11 Exception", e1);
		} catch (Throwable e) {
			ErrLog.println(CertTableProcess.class, "ClosePKCS11 Throwable", e);
		}
	}

    /**
     * Log out of the PKCS11.
     *
     * PKCS11을 로그아웃한다.
     *
     */
	public void logoutPKCS11() throws Exception {
		try {
			// Failures are logged and swallowed in the same way as closePKCS11.
			pkcs11.logout();
		} catch (Exception e) {
			ErrLog.println(CertTableProcess.class, "LogoutPKCS11 Exception", e);
		} catch (Throwable e) {
			ErrLog.println(CertTableProcess.class, "LogoutPKCS11 Throwable", e);
		}
	}

	/** Cells are never editable. */
		@Override
		public boolean isCellEditable(int r, int c)
		{
		return false;
		}

		

		/** Returns the header text of the column. */
		@Override
		public String getColumnName(int c){
			return col[c];
		}

		/** Returns the class of the value in the first row of the column. */
		@Override
		public Class getColumnClass(int col){
			// Takes the class of row 0's value, so it needs at least one row and a non-null value
			// in that column.
			return getValueAt(0,col).getClass();
		}

		/** Stores the value in the given cell. */
		@Override
		public void setValueAt(Object obj, int r, int c){
			// The cell is written directly, without firing a table-changed event. Because
			// isCellEditable returns false, a table editor never calls this; only code does.
			row[r][c] = obj;
		}
		
		public void clearTable() {
			// Leaves zero rows, while getColumnCount still reports the full header count.
			row = new Object[0][0];
		}
		
		public CertBag getCertBag(int i) throws Exception {
			// i indexes the store list built by the last disk overload. After a certType disk
			// load, the row is mapped through getCertBagList(row)[0].
			return oCertStoreList.getCertBag(i);
		}
		
		public Object[] getCertBagList(int i) throws Exception {
			// Returns the {index, 1 or 2} entry of a table row. It is filled only by the certType
			// overloads.
			return (Object []) certBagList.elementAt(i);
		}
		
		public PrivateKey getPriKey(CertBag oCertBag, String passwd, int certType) throws Exception {
			// A certType of 1 selects the signing key, and every other value selects the
			// key-management key.
			if (certType == 1) {
				return oCertBag.getSignKey(passwd);
			} else {
				return oCertBag.getKMKey(passwd);
			}
		}
		
		public PrivateKey getPriKey(CertBag oCertBag, String passwd) throws Exception {
			// The key-management key is tried only when getSignKey returns null. An exception from
			// getSignKey propagates without the key-management key being tried, and two nulls end
			// in InvalidKeyException.
			PrivateKey oPrivateKey = oCertBag.getSignKey(passwd);
			if (oPrivateKey == null) {
				oPrivateKey = oCertBag.getKMKey(passwd);
				if (oPrivateKey == null) {
					throw new InvalidKeyException();
				}
			}
			return oPrivateKey;
		}
		
		/**
		 * Logs in to the token with the PIN and reads the certificate and
		 * private key of the given row.
		 */
		public PKCS11CertBag getPKCS11CertBag(int i, String pinCode) throws Exception {
			PKCS11CertBag certBag = new PKCS11CertBag();
			// i indexes keyIds, so after a certType load it is mapped from the row through
			// getCertBagList(row)[0].
			PKCS11ObjectId keyId = (PKCS11ObjectId)keyIds.get(i);
			try {
				// Login comes before both reads. Any failure from login or the reads is logged and
				// then rethrown unchanged.
				pkcs11.login(pinCode);

				certBag.setX509Certificate(pkcs11.readCertificate(keyId));
				certBag.setPKCS8PrivateKeyInfo(pkcs11.readPrivateKey(keyId));
				return certBag;
			} catch (Exception e1) {
				ErrLog.println(CertTableProcess.class, "getPKCS11CertBag Exception", e1);
				throw e1;
			}
		}
		
		public PKCS11Wrapper getPKCS11Wrapper() {
			// Returns the wrapper set by the last PKCS#11 overload, or null if none has run on
			// this instance.
			return pkcs11;
		}
	
		/** Returns the list of searched certificate stores. */
		public CertStoreList getCertStoreList() {
			// Null until a disk overload has run, and replaced by each one.
			return oCertStoreList;
		}
}

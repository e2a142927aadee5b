/*
 * Supplies the rows of a five-column, read-only certificate table. The rows come from one of
 * several sources: filtered certificate stores, objects on a PKCS#11 token, a single transferred
 * certificate bag, or the trusted CA and root certificates named in the IssuerOidProps resource.
 * Each load method replaces tableData together with the lists that map rows back to certificates
 * (oCertStoreList with certIndexList, objectIds, trustedCerts or trustAnchors), so the accessors
 * only fit the source loaded last. The store loads build their filters and domain flags from the
 * Parameters singleton and move the certificate recorded in MagicLineLauncher.recentSelectCertInfo
 * to the top row. The token methods share pkcs11Wrapper, slotId and objectIds, so a login or load
 * method must run before readTokenCert or getTokenCertBag.
 */
package com.soltato.ui.certificate;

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
import com.soltato.certstorage.PrivateCertFilter;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.certstorage.pkcs11.PKCS11ObjectId;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.logging.ErrorLog;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.SelectionTablePanel;
import com.soltato.ui.StringValueMng;

import java.awt.Point;
import java.awt.Window;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

/**
 * 인증서를 테이블에 표시하기 위한 테이블 모델
 */
public class CertTableModel extends AbstractTableModel {
	/**
	 * Starts as four rows of null cells, so before any load the table reports four empty rows.
	 * Every load method replaces the array, and each row holds the icon, subject common name,
	 * issuer display name, policy name and expiration date in columns 0 to 4.
	 */
	private Object[][] tableData = new Object[4][5];
	/**
	 * Header texts come from the message keys col1 to col5. The five names fix getColumnCount at
	 * five, matching the second dimension of every tableData array built below.
	 */
	private String[] columnNames = new String[] {
			StringValueMng.getMessage("col1"),
			StringValueMng.getMessage("col2"), 
			StringValueMng.getMessage("col3"),
			StringValueMng.getMessage("col4"),
			StringValueMng.getMessage("col5")
			};
	/* 인증서 경로 */
	private String storeName;
	/* 인증서 목록 */
	private CertStoreList oCertStoreList;
	/* 속성 정보 */
	// IssuerOidProps 설정파일의 내용을 읽어 들이기 위한 변수
	private Properties oidProps;
	//TOKEN 정보를 읽어 들이기 위한 변수  
	private PKCS11Wrapper pkcs11Wrapper;
	/**
	 * Holds the PKCS11ObjectId entries read from the token by the login and load methods.
	 * readTokenCert and getTokenCertBag index into this list, so one of those methods must run
	 * first.
	 */
	private ArrayList objectIds;
	/**
	 * Holds the CA certificates loaded by loadTrustedCAs in row order, so getTrustedCert(row)
	 * returns the certificate shown on that row.
	 */
	private ArrayList trustedCerts;
	/**
	 * Holds the root certificates from loadRootCerts in the same order as the table rows;
	 * getCaCert reads from it.
	 */
	private ArrayList trustAnchors;

	/**
	 * Holds one Object[2] per table row, in row order. Element 0 is the bag index in
	 * oCertStoreList or the position in objectIds, and element 1 is 1 for a signing entry or 2 for
	 * a KM entry. It is rebuilt by loadCertTable, loginTokenFiltered and loadTokenCerts.
	 */
	private Vector certIndexList;

	/* 토큰 슬롯선택 */
	private SelectionTablePanel slotDialog;
	/**
	 * Slot chosen in the slot dialog or taken from a single-slot list. loadTokenCerts reuses it
	 * and falls back to slot 0 while it is still null.
	 */
	private Long slotId = null;

	public CertTableModel() {
		// Reads the issuer OID properties at construction so that the display helpers used by
		// every load method can resolve issuer and policy names; loadOidProps repeats the same
		// read.
		try {
			ResourceStorage oResourceStorage = ResourceStorage.getInstance();
			
            oidProps = new Properties();
			java.io.InputStream propInputStream = oResourceStorage.getResourceAsStream("/props/IssuerOidProps");
			try {
				oidProps.load(propInputStream);
			} finally {
				// Closed in finally, so the resource stream is released whether or not load
				// succeeds.
				if (propInputStream != null) propInputStream.close();
			}
		} catch (Throwable localThrowable) {
			// Any failure, checked or not, is rethrown unchanged through sneakyThrow, so the
			// constructor itself declares no exceptions.
			throw sneakyThrow(localThrowable);
		}

	}

	/**
	 * <p>Description :'IssuerOidProps' 파일 불러오기 </p>
	 */
	public final void loadOidProps() {
		// Replaces oidProps with a fresh Properties object instead of merging into the old one, so
		// only keys present in the resource now remain.
		try {
			ResourceStorage oResourceStorage = ResourceStorage.getInstance();
			//IssuerOidProps 설정파일의 내용을 읽어 들이기 위한 변수 정의
			oidProps = new Properties();
			java.io.InputStream propInputStream = oResourceStorage
					.getResourceAsStream("/props/IssuerOidProps");
			try {
				oidProps.load(propInputStream);
			} finally {
				if (propInputStream != null) propInputStream.close();
			}
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}

	 public int getColumnCount() {
		return this.columnNames.length;
	}

	 public int getRowCount() {
		 // Follows whatever the last load method stored, including zero rows after clearTable or
		 // after a null library path in loginTokenWithDialog.
		 return this.tableData.length;
	}

	 public Object getValueAt(int row, int col) {
		 // Indexes straight into tableData. Cells that a load left unset return null, and a row
		 // beyond the current length throws ArrayIndexOutOfBoundsException.
		 return this.tableData[row][col];
	}

	 /**
	  * <p>Description : 범주별 CertStore 읽기</p>
	  */
	 public final void loadCertStores(boolean multiCertStore, String storepath) {
		 // Builds the three domain filters from Parameters, creates one CertStore per enabled
		 // domain, then fills one row per bag. Any failure, including a bag with no certificate,
		 // is rethrown through sneakyThrow and ends the load.
		 try {
			 // storepath must be non-null; it is trimmed here, unlike in loadCertTable.
			 storeName = storepath.trim();	         
	         /** 도메인별 필터 */
			 NPKICertFilter oNPKICertFilter = new NPKICertFilter();
			 GPKICertFilter oGPKICertFilter = new GPKICertFilter();
			 PrivateCertFilter oPrivateCertFilter = new PrivateCertFilter();
			 Parameters oParam = Parameters.getInstance();
			 // Validity checking is switched on in the filters only when the parameter is true;
			 // otherwise each filter keeps its own default.
			 if (Parameters.isCert_Valicate() == true) {
				 oNPKICertFilter.setValidTime(Parameters.isCert_Valicate());
				 oGPKICertFilter.setValidTime(Parameters.isCert_Valicate());
				 oPrivateCertFilter.setValidTime(Parameters.isCert_Valicate());
			 }
			 /** 사용가능한 범주에 대한 필터 */
			 List DomainList = oParam.getDomainList();
			 boolean bDomainNPKI, bDomainGPKI, bDomainPrivate;
			 bDomainNPKI = bDomainGPKI = bDomainPrivate = false;
			 // A missing or empty list, or an exact "all" or "ALL" entry, enables every domain,
			 // but "All" does not. Individual names are lowercased before comparing, so "NPKI" and
			 // "npki" both match. Example: ["GPKI", "Private"] enables GPKI and Private and leaves
			 // NPKI off.
			 if (DomainList == null || DomainList.size() == 0 || (DomainList.contains("all")) || (DomainList.contains("ALL"))) {
				 bDomainNPKI = true;
				 bDomainGPKI = true;
				 bDomainPrivate = true;
			 } else {
				 for (int j = 0; j < DomainList.size(); j++) {
					 String sCertDomain = (String) DomainList.get(j);
					 if (sCertDomain.toLowerCase().equals("npki")) {
						 bDomainNPKI = true;
					 } else if (sCertDomain.toLowerCase().equals("gpki")) {
						 bDomainGPKI = true;
					 } else if (sCertDomain.toLowerCase().equals("private")) {
						 bDomainPrivate = true;
					 }
				 }
			 }
	         
			 /** 사용가능한 CA에 대한 필터 */
			 List CANameList = oParam.getCANameList();
			 // Only a lowercase "all" skips CA filtering, and the list is read without a null
			 // check, so getCANameList must return a list here. Names outside the known set are
			 // ignored. Example: ["kica", "MOPAS"] adds KICA to the NPKI filter and MOPAS to the
			 // GPKI filter when those domains are on.
			 if (CANameList.contains("all")) {}
			 else {
				 for (int j = 0; j < CANameList.size(); j++) {
					 String sCAName = (String) CANameList.get(j);
					 if (bDomainNPKI == true) {
						 if (sCAName.equalsIgnoreCase("CrossCert")) {
							 oNPKICertFilter.addCA("CrossCert");
						 } else if (sCAName.equalsIgnoreCase("KICA")) {
							 oNPKICertFilter.addCA("KICA");
						 } else if (sCAName.equalsIgnoreCase("NCASign")) {
							 oNPKICertFilter.addCA("NCASign");
						 } else if (sCAName.equalsIgnoreCase("SignKorea")) {
							 oNPKICertFilter.addCA("SignKorea");
						 } else if (sCAName.equalsIgnoreCase("TradeSign")) {
							 oNPKICertFilter.addCA("TradeSign");
						 } else if (sCAName.equalsIgnoreCase("yessign")) {
							 oNPKICertFilter.addCA("yessign");
						 }
					 }
					 if ((bDomainGPKI == true) && (sCAName.equalsIgnoreCase("MOPAS"))) {
						 oGPKICertFilter.addCA("MOPAS");
					 }
					 if (bDomainPrivate == true) {
						 // The private CA name comes from the parameters and is added only when a
						 // listed name equals it, ignoring case.
						 String sPrivateCAName = oParam.getPrivateCA();
						 if (sCAName.equalsIgnoreCase(sPrivateCAName)) {
							 oPrivateCertFilter.addCA(sPrivateCAName);
						 }
					 }
				 }
			 }
	         
			 /** 사용가능한 Subject DN에 대한 필터 */
			 String sSubjectDN = oParam.getSubjectDN();
			 // A non-empty subject DN parameter goes into all three filters whatever the domain
			 // flags say. A disabled domain never gets a store, so its filter has no effect on the
			 // result.
			 if ((sSubjectDN != null) && (sSubjectDN.length() != 0)) {
				 oNPKICertFilter.addSubjectDN(sSubjectDN);
				 oGPKICertFilter.addSubjectDN(sSubjectDN);
				 oPrivateCertFilter.addSubjectDN(sSubjectDN);
			 }
	         
			 /** 사용가능한 인증정책에 대한 필터 */
			 List CertPolicyList = oParam.getCertPolicyList();
			 // Policy names are passed through as given, with no mapping, to the filter of each
			 // enabled domain.
			 if ((CertPolicyList == null) || (CertPolicyList.size() == 0) || CertPolicyList.contains("all")) {}
			 else {
				 for (int j = 0; j < CertPolicyList.size(); j++) {
					 String sCertPolicy = (String) CertPolicyList.get(j);
					 if (bDomainNPKI == true) {
						 oNPKICertFilter.addCertPolicy(sCertPolicy);
					 }
					 if (bDomainGPKI == true) {
						 oGPKICertFilter.addCertPolicy(sCertPolicy);
					 }
					 if (bDomainPrivate == true) {
						 oPrivateCertFilter.addCertPolicy(sCertPolicy);
					 }
				 }
			 }
	         
			 /** 사용가능한 인증서 용도에 대한 필터 */
			 List KeyUsageList = oParam.getKeyUsageList();
			 if ((KeyUsageList == null) || (KeyUsageList.size() == 0) || (KeyUsageList.contains("all"))) {}
			 else {
				 for (int j = 0; j < KeyUsageList.size(); j++) {
					 String sKeyUsage = (String) KeyUsageList.get(j);
					 // Only the exact lowercase values "sign" and "km" are recognised: "sign" adds
					 // two key usage values to each enabled filter and "km" adds one. The literal
					 // -2147483648 equals the Integer.MIN_VALUE that buildFilters uses, so both
					 // methods build the same key usage filters.
					 if (sKeyUsage.equals("sign")) {
						 if (bDomainNPKI == true) {
							 oNPKICertFilter.addKeyUsage(-2147483648);
							 oNPKICertFilter.addKeyUsage(1073741824);
						 }
						 if (bDomainGPKI == true) {
							 oGPKICertFilter.addKeyUsage(-2147483648);
							 oGPKICertFilter.addKeyUsage(1073741824);
						 }
						 if (bDomainPrivate == true) {
							 oPrivateCertFilter.addKeyUsage(-2147483648);
							 oPrivateCertFilter.addKeyUsage(1073741824);
						 }
					 }else if (sKeyUsage.equals("km")) {
						 if (bDomainNPKI == true) {
							 oNPKICertFilter.addKeyUsage(536870912);
						 }
						 if (bDomainGPKI == true) {
							 oGPKICertFilter.addKeyUsage(536870912);
						 }
						 if (bDomainPrivate == true) {
							 oPrivateCertFilter.addKeyUsage(536870912);
						 }
					 }
				 }
			 }
	         
	         
	         // Single-store mode adds up to three stores in the fixed order NPKI, GPKI, Private,
	         // with second arguments 0, 1 and 2. Multi-store mode adds only an NPKI store, with
	         // third argument 1, so GPKI and Private certificates are not listed in that mode.
	         oCertStoreList = new CertStoreList();
	         if (multiCertStore == false) {
	        	 Log.println(this, "bDomainNPKI : " + bDomainNPKI);
	        	 Log.println(this, "bDomainGPKI : " + bDomainGPKI);
	        	 Log.println(this, "bDomainPrivate : " + bDomainPrivate);
	        	 
	             if (bDomainNPKI == true) {
	            	 CertStore cs = new CertStore(oNPKICertFilter, 0, 0, 0, this.storeName);
	            	 this.oCertStoreList.addCertStore(cs);
	             }
	             if (bDomainGPKI == true) {
	            	 CertStore cs = new CertStore(oGPKICertFilter, 1, 0, 0, this.storeName);
	            	 this.oCertStoreList.addCertStore(cs);
	             }
	             if (bDomainPrivate == true) {
	            	 CertStore cs = new CertStore(oPrivateCertFilter, 2, 0, 0, this.storeName);
	            	 this.oCertStoreList.addCertStore(cs);
	             }
	         } else {
	             if (bDomainNPKI == true) {
	            	 CertStore cs = new CertStore(oNPKICertFilter, 0, 1, 0, this.storeName);
	            	 this.oCertStoreList.addCertStore(cs);
	             }
	         }
	         
	         // Sizes the table at one row per bag; the signing certificate is shown when present,
	         // otherwise the KM certificate.
	         this.tableData = new Object[this.oCertStoreList.size()][5];
	         Log.println(CertTableModel.class, "oCertStoreList.size() :" + this.oCertStoreList.size());
	         for (int i = 0; i < this.oCertStoreList.size(); i++) {
	        	 CertBag oCertBag = this.oCertStoreList.getCertBag(i);
	        	 X509Certificate oX509Certificate = null;
	        	 if( oCertBag.getSignCert() != null ){
	        		 oX509Certificate = oCertBag.getSignCert();
	        		 Log.println(CertTableModel.class, "SignCertFilePath():" + oCertBag.getSignCertFilePath());
	        	 }else if( oCertBag.getKMCert() != null ){
	        		 oX509Certificate = oCertBag.getKMCert();
	        		 Log.println(CertTableModel.class, "KMCertFilePath():" + oCertBag.getKMCertFilePath());
	        	 }else{
	        		 throw new Exception("Certificate searched is empty.");
	        	 }
	        	 this.tableData[i][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate);  // 인증서의 아이콘 
	        	 this.tableData[i][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
	        	 this.tableData[i][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate);  // CA의 Display Name
	        	 this.tableData[i][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate);  // 인증서 Policy Name
	        	 this.tableData[i][4] = CertificateDisplay.getExpirationDate(oX509Certificate); // 만료일자
		        		 
		         // 최근 사용 인증서 넣기
		         String recentUsingCertDN01 = "";
		         String recentUsingCertSN01 = "";
		         // recentSelectCertInfo is read as a subject DN and a serial number joined by '&'.
		         // A non-empty value without '&' makes the [1] index throw, which ends the load
		         // through the catch below.
		         if (MagicLineLauncher.recentSelectCertInfo.equals("")){
		         }else{
		        	 recentUsingCertDN01 = MagicLineLauncher.recentSelectCertInfo.split("&")[0];	        	 
		        	 recentUsingCertSN01 = MagicLineLauncher.recentSelectCertInfo.split("&")[1];
		         }
		         Log.println(this, "recentUsingCertDN02 = " + MagicLineLauncher.recentSelectCertInfo);
		         
		         String strSubjectDN = oX509Certificate.getSubjectDN().getName();
		         String strSerialNo = oX509Certificate.getSerialNumber().toString();
		         
		         Log.println(this, strSubjectDN);
		         // Moves the last used certificate to the top row: its row and row 0 swap all five
		         // cells, and updateCertIndex(i) is called on the store list. Example: with three
		         // bags and a match at i = 2, bag 2's cells land on row 0 and bag 0's on row 2.
		         // The i > 0 test leaves a match that is already on row 0 in place.
		         if(recentUsingCertDN01.equals(strSubjectDN) && recentUsingCertSN01.equals(strSerialNo) && this.oCertStoreList.size() > 1 && i > 0){
					Log.println(this, "CertStore Size=" + String.valueOf(this.oCertStoreList.size()));
					this.oCertStoreList.updateCertIndex(i);
					Object[] tempObj = new Object[5];
					Log.println(this, tableData[0][1] + " " + tableData[i][1]);
					tempObj[0] = tableData[0][0];
					tempObj[1] = tableData[0][1];
					tempObj[2] = tableData[0][2];
					tempObj[3] = tableData[0][3];
					tempObj[4] = tableData[0][4];
					
					tableData[0][0] = tableData[i][0];
					tableData[0][1] = tableData[i][1];
					tableData[0][2] = tableData[i][2];
					tableData[0][3] = tableData[i][3];
					tableData[0][4] = tableData[i][4];
					
					tableData[i][0] = tempObj[0];
					tableData[i][1] = tempObj[1];
					tableData[i][2] = tempObj[2];
					tableData[i][3] = tempObj[3];
					tableData[i][4] = tempObj[4];
					
					Log.println(this, tableData[0][1] + " " + tableData[i][1]);
	         }
		 } 
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}
	    
	 /**
	  * Applies the same domain-list rule as loadCertStores and returns the flags in the order
	  * NPKI, GPKI, Private. buildFilters, loadCertTable and loadTransferredCert read the array by
	  * those positions 0, 1 and 2.
	  */
	 private static java.lang.Boolean[] domainFlags() {
		Parameters oParam = Parameters.getInstance();
		List DomainList = oParam.getDomainList();
		boolean bDomainNPKI = false; boolean bDomainGPKI = false; boolean bDomainPrivate = false;   
		// As in loadCertStores, a list holding "all" or "ALL" selects every domain here.
		if(DomainList == null || DomainList.size() == 0 || (DomainList.contains("all")) || (DomainList.contains("ALL"))){
			  // all일경우 장소 무관하게 전부 가져옴
			  bDomainNPKI = true; bDomainGPKI = true; bDomainPrivate = true; 
		}   else {
			  // 장소가 지정된 경우
			  for (int j = 0; j < DomainList.size(); j++) {
			    String sCertDomain = (String) DomainList.get(j);
			    if (sCertDomain.toLowerCase().equals("npki"))
			    	bDomainNPKI = true;
			    else if (sCertDomain.toLowerCase().equals("gpki"))
			    	bDomainGPKI = true;
			    else if (sCertDomain.toLowerCase().equals("private"))
			    	bDomainPrivate = true;
			  }
		}   
		return new java.lang.Boolean[]{Boolean.valueOf(bDomainNPKI),Boolean.valueOf(bDomainGPKI),Boolean.valueOf(bDomainPrivate)};
	}   
	    
	    /**
	     * 필터 구축 (NPKI, GPKI, PRIVATE 필터를 모두 생성)
	     */
	    private CertFilter[] buildFilters() {
	          // Builds the same three filters as loadCertStores and returns them in the order
	          // NPKI, GPKI, Private, which callers cast back by position. Validity, CA, policy and
	          // key usage settings are applied, but no subject DN entry is added here.
	          NPKICertFilter npki = new NPKICertFilter();
	          GPKICertFilter gpki = new GPKICertFilter();
	          PrivateCertFilter privatefilter = new PrivateCertFilter();
	            Parameters oParam = Parameters.getInstance();
	          if (Parameters.isCert_Valicate() == true) {
	              npki.setValidTime(Parameters.isCert_Valicate());
	              gpki.setValidTime(Parameters.isCert_Valicate());
	              privatefilter.setValidTime(Parameters.isCert_Valicate());
	            }  
	          
	          java.lang.Boolean[] domainFlags = domainFlags(); 
	          boolean bDomainNPKI = domainFlags[0]; 
	          boolean bDomainGPKI = domainFlags[1]; 
	          boolean bDomainPrivate = domainFlags[2]; 
	         
	          /** 사용가능한 CA에 대한 필터 */
	          List CANameList = oParam.getCANameList();
	          if (CANameList.contains("all")) {}
	          else {
	              for (int j = 0; j < CANameList.size(); j++) {
	                  String sCAName = (String) CANameList.get(j);
	                  if (bDomainNPKI == true) {
	                      if (sCAName.equalsIgnoreCase("CrossCert")) {
	                          npki.addCA("CrossCert");
	                      } else if (sCAName.equalsIgnoreCase("KICA")) {
	                      	npki.addCA("KICA");
	                      } else if (sCAName.equalsIgnoreCase("NCASign")) {
	                      	npki.addCA("NCASign");
	                      } else if (sCAName.equalsIgnoreCase("SignKorea")) {
	                      	npki.addCA("SignKorea");
	                      } else if (sCAName.equalsIgnoreCase("TradeSign")) {
	                      	npki.addCA("TradeSign");
	                      } else if (sCAName.equalsIgnoreCase("yessign")) {
	                      	npki.addCA("yessign");
	                      }   
	                  } 
	                  if (bDomainGPKI == true) {
	                      if (sCAName.equalsIgnoreCase("MOPAS")) {
	                      	gpki.addCA("MOPAS");
	                      }   
	                  }   
	                  // For the Private domain, the configured private CA name is added once for
	                  // each entry of the CA list without comparing it to that entry, so a list of
	                  // two names adds it twice.
	                  if (bDomainPrivate == true) {
	                       String sPrivateCAName = oParam.getPrivateCA();
	                       Log.println(this,"Private CA NAME="+sPrivateCAName);
	                       privatefilter.addCA(sPrivateCAName);
	                  }    
	              }  
	          }   
	          /** 사용가능한 인증정책에 대한 필터 */
	          List CertPolicyList = oParam.getCertPolicyList();
	          if (CertPolicyList == null || CertPolicyList.size() == 0 || CertPolicyList.contains("all")) {} else {
	              for (int j = 0; j < CertPolicyList.size(); j++) {
	                  String sCertPolicy = (String) CertPolicyList.get(j);
	                  if (bDomainNPKI == true) {
	                      npki.addCertPolicy(sCertPolicy);
	                  }   
	                  if (bDomainGPKI == true) {
	                      gpki.addCertPolicy(sCertPolicy);
	                  }   
	                  if (bDomainPrivate == true) {
	                      privatefilter.addCertPolicy(sCertPolicy);
	                  }  
	              }  
	          }   
	          /** 사용가능한 인증서 용도에 대한 필터 */
	          List KeyUsageList = oParam.getKeyUsageList();
	          if ((KeyUsageList == null) || (KeyUsageList.size() == 0) || (KeyUsageList.contains("all"))) {}
	          else {
	              for (int j = 0; j < KeyUsageList.size(); j++) {
	                  String sKeyUsage = (String) KeyUsageList.get(j);
	                  
	                  if (sKeyUsage.equals("sign")) {
	                      if (bDomainNPKI == true) {
	                          //서명용 인증서를 검색하기 위해							
	                    	  npki.addKeyUsage(Integer.MIN_VALUE);
	                    	  // These are the same two values that loadCertStores adds for "sign",
	                    	  // with Integer.MIN_VALUE written there as -2147483648.
	                    	  npki.addKeyUsage(1073741824);
	                      }   
	                      if (bDomainGPKI == true) {
	                    	  gpki.addKeyUsage(Integer.MIN_VALUE);
	                    	  gpki.addKeyUsage(1073741824);
	                      }   
	                      if (bDomainPrivate == true) {
	                    	  privatefilter.addKeyUsage(Integer.MIN_VALUE);
	                    	  privatefilter.addKeyUsage(1073741824);
	                      } 
	                  } else if (sKeyUsage.equals("km")) {
	                      if (bDomainNPKI == true) {
	                    	  // 암호용 인증서를 검색하기 위해
	                    	  npki.addKeyUsage(536870912);
	                      }   
	                      if (bDomainGPKI == true) {
	                    	  gpki.addKeyUsage(536870912);
	                      }   
	                      if (bDomainPrivate == true) {
	                          privatefilter.addKeyUsage(536870912);
	                      }   
	                  }   
	              }   
	          }  
	          
	          return new CertFilter[]{npki,gpki,privatefilter};
	    }   
	  
	    
	 /**
	  * <p>Description : 범주와 지정된용도(sign, km, all) 별 CertStore 읽기</p>
	  */
	 public final void loadCertTable(boolean multiCertStore, String storepath, int res_certType) {
		 // Loads the stores as loadCertStores does, but lists signing and KM certificates as
		 // separate rows chosen by res_certType: 0 lists both, 1 signing only, 2 KM only. It also
		 // builds certIndexList so that each row maps back to its bag and type. storepath is used
		 // here without trimming.
		 storeName = storepath;
	     CertFilter[] certFilters = buildFilters();
	     NPKICertFilter oNPKICertFilter = (NPKICertFilter) certFilters[0];
	     GPKICertFilter oGPKICertFilter = (GPKICertFilter) certFilters[1];
	     PrivateCertFilter oPrivateCertFilter =(PrivateCertFilter) certFilters[2]; 
	    
	     // Both this call and buildFilters read the same Parameters, so the flags that choose the
	     // stores agree with the ones the filters were built from.
	     java.lang.Boolean[] domainFlags = domainFlags(); 
	     boolean bDomainNPKI = domainFlags[0]; 
	     boolean bDomainGPKI = domainFlags[1]; 
	     boolean bDomainPrivate = domainFlags[2]; 
	     
	     // The store layout is the same as in loadCertStores: up to three single stores, or one
	     // NPKI store in multi-store mode.
	     this.oCertStoreList = new CertStoreList();
	     if (multiCertStore == false) {
	         if (bDomainNPKI == true) {
	        	 CertStore cs = new CertStore(oNPKICertFilter, 0, 0, 0, this.storeName);
	        	 oCertStoreList.addCertStore(cs);
	         }
	         if (bDomainGPKI == true) {
	        	 CertStore cs = new CertStore(oGPKICertFilter, 1, 0, 0, this.storeName);
	        	 oCertStoreList.addCertStore(cs);
	         }
	         if (bDomainPrivate == true) {
	        	 Log.println(this, "privateFilter="+oPrivateCertFilter.toString());
	        	 CertStore cs = new CertStore(oPrivateCertFilter, 2, 0, 0, this.storeName);
	        	 oCertStoreList.addCertStore(cs);
	         }
	     } else {
	         if (bDomainNPKI == true) {
	        	 CertStore cs = new CertStore(oNPKICertFilter, 0, 1, 0, this.storeName);
	        	 oCertStoreList.addCertStore(cs);
	         }
	     }
		    
	     // getNumOfCert sizes the table before it is filled. A certificate whose display values
	     // fail leaves its row partly filled, and the next certificate reuses that row, so
	     // trailing rows can stay null.
	     tableData = new Object[getNumOfCert(false, res_certType)][5];
		 certIndexList = new Vector();
		 int row = 0;
		 // The last used DN and serial number are split once before the loop. An empty value
		 // leaves both strings empty, so no certificate matches.
		 String recentUsingCertDN01 = "";
		 String recentUsingCertSN01 = "";
		 if(MagicLineLauncher.recentSelectCertInfo.equals("")){
		 }
		 else{
		 	recentUsingCertDN01 = MagicLineLauncher.recentSelectCertInfo.split("&")[0];	        	 
	    	recentUsingCertSN01 = MagicLineLauncher.recentSelectCertInfo.split("&")[1];
		 }
		 Log.println(this, "recentUsingCertDN02 = " + MagicLineLauncher.recentSelectCertInfo);
		    
	     for (int i = 0; i < this.oCertStoreList.size(); i++) 
	     {
	    	 CertBag oCertBag = this.oCertStoreList.getCertBag(i);
	    	 X509Certificate oX509Certificate = null;
	    	 // Cases 0 and 1 handle the signing certificate. The test at the end of that block
	    	 // breaks for 1 and falls through into case 2 for 0, so type 0 adds a signing row and
	    	 // then a KM row for the same bag. Example: two bags each holding both certificates
	    	 // give four rows with entries {0,1}, {0,2}, {1,1}, {1,2}.
	    	 switch (res_certType) {
	            case 0:
	           	case 1:
	            	try {
	            		if( oCertBag.getSignCert() != null ){
		            		Object obj[] = new Object[2];
		            		obj[0] = new Integer(i);
		            		obj[1]= new Integer(1);
		            		certIndexList.add(obj);
		            		oX509Certificate = oCertBag.getSignCert();
		            		this.tableData[row][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate); // 인증서의 아이콘
		            		this.tableData[row][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
		            		this.tableData[row][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate); // CA의 Display Name
		            		this.tableData[row][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate); // 인증서 Policy Name
		        	        this.tableData[row][4] = CertificateDisplay.getExpirationDate(oX509Certificate); // 만료일자
			            		row++;
		            	}
	            	} 
	            	catch (Exception e) {
	        		  ErrorLog.logException(CertTableModel.class, "인증서 정보 오류", e);
	        		  // The entry added for the failed certificate sits at index row, because row
	        		  // was not incremented. Removing that index drops it and keeps certIndexList
	        		  // in step with the rows actually filled.
	        		  if (certIndexList.size() > row) { certIndexList.remove(row); }
					}
	            if(res_certType != 0 && res_certType != 2)
	            	break;
	        	case 2:
		           try{
	               // 암호용 인증서가 없으면 다음 인증서로 넘어감
	               if( oCertBag.getKMCert() == null ){
	            	    // continue moves straight to the next bag, so under type 0 a bag holding
	            	    // only a signing certificate never reaches the recent-certificate check
	            	    // below.
	            	    continue;
	               }
	            	    Object obj[] = new Object[2];
	            	    obj[0] = new Integer(i);
	            	    obj[1] = new Integer(2);
	            	    certIndexList.add(obj);
	            	    oX509Certificate = oCertBag.getKMCert();
	            	    this.tableData[row][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate);  // 인증서의 아이콘
	            	    this.tableData[row][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
	            	    this.tableData[row][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate); // CA의 Display Name
	            	    this.tableData[row][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate); // 인증서 Policy Name
	            	    this.tableData[row][4] = CertificateDisplay.getExpirationDate(oX509Certificate); // 만료일자
			            	row++;
	               }catch(Exception e){
	            	 ErrorLog.logException(CertTableModel.class, "인증서 정보 오류", e);
	            	 if (certIndexList.size() > row) { certIndexList.remove(row); }
		           }
	               break;
	            // Any res_certType other than 0, 1 or 2 skips every bag. getNumOfCert also counts
	            // nothing for such a value, so the table has zero rows.
	            default:
	               continue;
	    	 }
	    	 // oX509Certificate holds the last certificate added for this bag. Under type 0 that
	    	 // is the KM certificate when both exist, so the recent check compares against that
	    	 // one.
	    	 if (oX509Certificate == null) {
	    		 continue;
	    	 }
	               // 최근 사용 인증서 넣기
		            String recentUsingCertDN02 = oX509Certificate.getSubjectDN().getName();
		            String recentUsingCertSN02 = oX509Certificate.getSerialNumber().toString();
		            Log.println(this, recentUsingCertDN02);
		            if(recentUsingCertDN01.equals(recentUsingCertDN02) && recentUsingCertSN01.equals(recentUsingCertSN02)){
		            	// With onlyCertOpt set, the table and certIndexList shrink to the matching
		            	// certificate alone, and the method returns at once without reading later
		            	// bags.
		            	if ( MagicLineLauncher.oMagicLineLauncher.onlyCertOpt)
		            	{
		            		row--; // row는 위에서 이미 증가되었으므로 -1을 해줘야함.
		            		Object[] tempObj = new Object[5];
		            		Log.println(this, tableData[0][1] + " " + tableData[row][1]);
		            		tempObj[0] = tableData[row][0];
		            		tempObj[1] = tableData[row][1];
		            		tempObj[2] = tableData[row][2];
		            		tempObj[3] = tableData[row][3];
		            		tempObj[4] = tableData[row][4];
		            		tableData = new Object[1][5];
		            		tableData[0][0] = tempObj[0];
		            		tableData[0][1] = tempObj[1];
		            		tableData[0][2] = tempObj[2];
		            		tableData[0][3] = tempObj[3];
		            		tableData[0][4] = tempObj[4];

		            		//certIndexList를 갱신한다.
		            		Object entry0 = certIndexList.get(row);
		            		certIndexList = new Vector();
		            		certIndexList.add(entry0);
		            		return;
		            		
		            	}else if(this.oCertStoreList.size() > 1 && i > 0){
		            		Log.println(this, "CertStore Size=" + String.valueOf(this.oCertStoreList.size()));
		            		this.oCertStoreList.updateCertIndex(i);
		            		Object tempObj;
		            		
		            		// 인증서 Bag & Index List를 쌍으로 맞게 이동 시키기 위해.
		            		row--; // row는 위에서 이미 증가되었으므로 -1을 해줘야함.
		            		// Worked case with type 1, bag 1 holding no signing certificate and a
		            		// match at i = 2, position 1. The entries [{0,1}, {2,1}] are first
		            		// renamed to [{2,1}, {0,1}], then swapped to [{0,1}, {2,1}], while
		            		// table rows 0 and 1 exchange all five cells.
		            		int position = row;
		            		// Bags 0 and i traded places, so every entry follows its bag; then the
		            		// entries of rows 0 and position trade places, as the table rows below.
		            		for (Object entry : certIndexList) {
		            			Object[] index = (Object[]) entry;
		            			if (((Integer) index[0]).intValue() == 0 || ((Integer) index[0]).intValue() == i)
		            				index[0] = new Integer(((Integer) index[0]).intValue() == 0 ? i : 0);
		            		}
		            		tempObj = certIndexList.set(0, certIndexList.get(position));
		            		certIndexList.set(position, tempObj);
		            		
		            		Log.println(this, "CertBag Size=" + String.valueOf(certIndexList.size()));
		            		Object[] tempObj1 = new Object[5];
							Log.println(this, tableData[0][1] + " " + tableData[row][1]);
							tempObj1[0] = tableData[0][0];
							tempObj1[1] = tableData[0][1];
							tempObj1[2] = tableData[0][2];
							tempObj1[3] = tableData[0][3];
							tempObj1[4] = tableData[0][4];
							
							tableData[0][0] = tableData[row][0];
							tableData[0][1] = tableData[row][1];
							tableData[0][2] = tableData[row][2];
							tableData[0][3] = tableData[row][3];
							tableData[0][4] = tableData[row][4];
							
							tableData[row][0] = tempObj1[0];
							tableData[row][1] = tempObj1[1];
							tableData[row][2] = tempObj1[2];
							tableData[row][3] = tempObj1[3];
							tableData[row][4] = tempObj1[4];
							
							Log.println(this, tableData[0][1] + " " + tableData[row][1]);
		            		
		            		row++; // 최근 사용 인증서를 넣고 위에서 줄인 row를 복원해줌.
		            	}
		            }

	    }   
	    
	 }
	
	 /**
	  * Counts the rows a load will need: cDiv 0 counts signing and KM entries, 1 signing only, 2
	  * KM only. On the token path, key usage flag 0 or 1 counts a signing row and flag 2 a KM row,
	  * so one object can count twice under cDiv 0. On the store path, each non-null certificate of
	  * a bag counts, and a getter that throws counts as zero.
	  */
	 private int getNumOfCert(boolean isCardCert, int cDiv)
	  {
	  	X509Certificate oCert;
	  	int cnt = 0;
	  	 if (isCardCert) {
	  		 // The token path needs objectIds to be loaded already; it reads every certificate
	  		 // here, and the fill loops read each one again.
	  		 for ( int index = 0 ; index< objectIds.size() ; index++ ) {
	    			oCert = this.readTokenCert(index);
	    			boolean[] bKeyUsage = oCert.getKeyUsage();
				 // 서명용 인증서
				 if ((cDiv == 0 || cDiv == 1) && (bKeyUsage[0] == true || bKeyUsage[1] == true)) {
					cnt++;
				 }
				 // 암호용 인증서
				 if ((cDiv == 0 || cDiv == 2) && bKeyUsage[2] == true) {
					cnt++;
				 }
			 }
			 return cnt;
		 }
		 for (int i = 0; i < oCertStoreList.size(); i++)
		 {
			 CertBag oCertBag = oCertStoreList.getCertBag(i);
			 if (cDiv == 0 || cDiv == 1) {
				 try {
					 if (oCertBag.getSignCert() != null) {
						 cnt++;
					 }
				 } catch (Exception e) {
				 }
			 }
			 try {
				 if ((cDiv == 0 || cDiv == 2) && oCertBag.getKMCert() != null) {
					 cnt++;
				 }
			 } catch (Exception e) {
			 }
		 }
		return cnt;
	  }


	 /**
	  * <p>Description : 필요한 클래스를 생성하여 Token 정보를 읽어들이고 "tableData"변수에 저장함 </p>
	  * */
	  public final void loginTokenWithDialog(String p11lib_path, String pin, java.awt.Window win, java.awt.Point p) {
		 // A null library path empties the table and returns without touching the token.
		 if (p11lib_path == null) {
			 this.tableData = new String[0][0];
			 return;
		 }
		 
	     this.pkcs11Wrapper = (PKCS11Wrapper) AccessControllerMap.getInstance().getPKCS11Wrapper();
	     // The library path and PIN are set on the wrapper before any slot or session call.
	     this.pkcs11Wrapper.setParams(p11lib_path, pin);
	
	     // Each slot row keeps its id as a Long in column 1. With exactly one slot, its session
	     // opens directly and this.slotId is left unchanged, unlike loginTokenFiltered; with
	     // several slots, the user picks one in a dialog.
	     Object[][] slots = this.pkcs11Wrapper.getSlotList();
	     if (slots.length == 1)
	     {
	    	this.pkcs11Wrapper.openSession((Long)slots[0][1]);
	     }
	     else {
	    	 this.slotDialog = new SelectionTablePanel(false, p.x-51, p.y, slots);
	    	 JDialog dialog = AccessControllerMap.getInstance().getJDialog(win, StringValueMng.getMessage("detailSecurityTokenWindowString"), true);
	    	 this.slotDialog.setCurrentJDialog(dialog);
	    	 try {
	    		 this.slotDialog.initialize();
	    		 dialog.setContentPane(this.slotDialog);
	    		 dialog.setBounds(this.slotDialog.getBounds());
	               
	    		 dialog.setResizable(false);
	    		 dialog.setVisible(true);
	    	 } catch (Exception e) {
	    		 // A dialog failure is only logged; the selection is still read afterwards and
	    		 // that slot's session is opened.
	    		 ErrorLog.logException(CertTableModel.class, "PKCS11 윈도우 오류", e);
	    	 }
	    	 this.slotId = this.slotDialog.getSelectedValue();
	    	 this.pkcs11Wrapper.openSession(this.slotId);
	    }
	    
	    // Every token object gets a row, with no key usage filter and no certIndexList, so here
	    // row i maps directly to objectIds index i for readTokenCert and getTokenCertBag.
	    this.objectIds = this.pkcs11Wrapper.getObjectIds();
	    this.tableData = new Object[this.objectIds.size()][5];
	    
	    for (int i = 0; i < this.objectIds.size(); i++) {
	        X509Certificate oX509Certificate;
	        oX509Certificate = this.readTokenCert(i);
	        
	        this.tableData[i][0] = CertificateDisplay.createCertificateIcon(this, oX509Certificate); // 인증서의 아이콘
	        this.tableData[i][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate);  // 발급자 공통이름
	        this.tableData[i][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate); // CA의 Display Name
	        this.tableData[i][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate); // 인증서 Policy Name
	        this.tableData[i][4] = CertificateDisplay.getExpirationDate(oX509Certificate); // 만료일자
	    }
	}  
	
	public final void loginTokenFiltered(String p11lib_path, String pin, int cDiv,java.awt.Window win, java.awt.Point p) {
	
	    // Uses the same slot choice as loginTokenWithDialog, but the chosen slot is always stored
	    // in slotId before the session opens. Rows are then filtered by key usage as in
	    // loadTokenCerts.
	    this.pkcs11Wrapper = (PKCS11Wrapper) AccessControllerMapHandler.getInstance().getAccessControllerMap().getPKCS11Wrapper(); 
	    
	    this.pkcs11Wrapper.setParams(p11lib_path, pin);
	
	    Object[][] slots = this.pkcs11Wrapper.getSlotList();
	    if (slots.length == 1) {
	    	this.slotId = (Long) slots[0][1];
	    } else {
	    	// This local variable shadows the slotDialog field, so the field keeps whatever value
	    	// it had before.
	    	SelectionTablePanel slotDialog = new SelectionTablePanel(false, p.x-51, p.y, slots);
	    	javax.swing.JDialog dialog = AccessControllerMap.getInstance().getJDialog(win,StringValueMng.getMessage("detailSecurityTokenWindowString"),true);
	    	slotDialog.setCurrentJDialog(dialog);
	    	try {
	    		slotDialog.initialize();
	    		dialog.setContentPane(slotDialog);
	    		dialog.setBounds(slotDialog.getBounds());
	    		dialog.setResizable(false);
	    		dialog.setVisible(true);
	    	} catch (Exception e) {
	    		ErrorLog.logException(CertTableModel.class, "PKCS11 윈도우 오류", e);
	    	}  
	    	this.slotId = slotDialog.getSelectedValue();
	    }  
	    this.pkcs11Wrapper.openSession(this.slotId);     
	    this.objectIds = this.pkcs11Wrapper.getObjectIds();
	    // The count uses the same key usage tests as the loop below, so the rows filled match the
	    // array length.
	    this.tableData = new Object[getNumOfCert(true, cDiv)][5];
	    this.certIndexList = new Vector();
	    int row = 0;
	    for (int i = 0; i < this.objectIds.size(); i++) {
	       X509Certificate oX509Certificate;
	       oX509Certificate = this.readTokenCert(i);
	       boolean[] bKeyUsage =oX509Certificate.getKeyUsage();
	       // Uses the same fall-through as loadCertTable: 0 lists signing and KM rows, 1 signing
	       // only, 2 KM only, and any other value lists nothing. An object with key usage flags 1
	       // and 2 both set yields two rows with the same object index.
	       switch(cDiv){
	    	   case 0:
	    	   case 1:
	    		   // 서명용 인증서
	               if (bKeyUsage[0] == true || bKeyUsage[1] == true) {
	            	   Object obj[] = new Object[2];
	            	   obj[0] = new Integer(i);
	            	   obj[1] = new Integer(1);
	            	   this.certIndexList.add(obj);
	            	   
	            	   this.tableData[row][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate); // 인증서의 아이콘
	            	   this.tableData[row][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
	            	   this.tableData[row][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate);   // CA의 Display Name
	            	   this.tableData[row][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate); // 인증서 Policy Name
	            	   this.tableData[row][4] = CertificateDisplay.getExpirationDate(oX509Certificate);  // 만료일자
	            	   row++;
	            }
	               if(cDiv !=0 && cDiv != 2) break;
	     
	    	   case 2:
	    		   if(bKeyUsage[2] == true){
				       Object obj[] = new Object[2];
		               obj[0] = new Integer(i);
		               obj[1] = new Integer(2);
		               this.certIndexList.add(obj);
		               
		               this.tableData[row][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate); // 인증서의 아이콘
		               this.tableData[row][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
		               this.tableData[row][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate); // CA의 Display Name
		               this.tableData[row][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate);  // 인증서 Policy Name
		               this.tableData[row][4] = CertificateDisplay.getExpirationDate(oX509Certificate);   // 만료일자
		               row++;   
		            }   
	               break;   
	       	}   
	    }    
	} 
	  
	  public final void loadTokenCerts(String p11lib_path, String pin, int cDiv) {
	      
	      // Loads the token without any dialog. The slot list is fetched and its result discarded,
	      // then the session opens on slotId, which defaults to 0 when no earlier login chose a
	      // slot. The table and certIndexList are filled exactly as in loginTokenFiltered.
	      this.pkcs11Wrapper = (PKCS11Wrapper) AccessControllerMapHandler.getInstance().getAccessControllerMap().getPKCS11Wrapper();
	      
	      this.pkcs11Wrapper.setParams(p11lib_path, pin);
	      this.pkcs11Wrapper.getSlotList();
	      if(this.slotId == null) {
	    	  this.slotId = new Long(0);
		  }
	      this.pkcs11Wrapper.openSession(this.slotId);
	      this.objectIds = this.pkcs11Wrapper.getObjectIds();
	      this.tableData = new Object[this.getNumOfCert(true, cDiv)][5];
	      this.certIndexList = new Vector();
	      int row = 0;
	      
	      for (int i = 0; i < objectIds.size(); i++) {
	          X509Certificate oX509Certificate;
	          oX509Certificate = this.readTokenCert(i);
	          boolean[] bKeyUsage =oX509Certificate.getKeyUsage();
	          switch(cDiv)
	          {
	        	case 0:
	            case 1:
	            	
             // 서명용 인증서
	            if (bKeyUsage[0] == true || bKeyUsage[1] == true) {
	            	Object obj[] = new Object[2];
	            	obj[0] = new Integer(i);
	            	obj[1] = new Integer(1);
	            	this.certIndexList.add(obj);
	            
	            	this.tableData[row][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate);  // 인증서의 아이콘
	            	this.tableData[row][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
	            	this.tableData[row][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate);  // CA의 Display Name
	            	this.tableData[row][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate); // 인증서 Policy Name
	            	this.tableData[row][4] = CertificateDisplay.getExpirationDate(oX509Certificate); // 만료일자
	            	row++;
	            }
	            if(cDiv !=0 && cDiv != 2) break;
	        	
	            case 2:
	            if(bKeyUsage[2] == true){
	    	       
	               Object obj[] = new Object[2];
	               obj[0] = new Integer(i);
	               obj[1] = new Integer(2);
	               this.certIndexList.add(obj);
	              
	               this.tableData[row][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate); // 인증서의 아이콘
	               this.tableData[row][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
	               this.tableData[row][2] = CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate); // CA의 Display Name
	               this.tableData[row][3] = CertificateDisplay.getPolicyName(oidProps, oX509Certificate); // 인증서 Policy Name
	               this.tableData[row][4] = CertificateDisplay.getExpirationDate(oX509Certificate); // 만료일자
	               row++;   
	            } 
	            break; 
	          }
	      }  
	  }  

	  
	  /**
	   * 전송된 인증서를 도메인 조건으로 확인한 후 테이블에 표시
	   */
	  public final void loadTransferredCert(CertBag oCertBag) {
			// Shows a single transferred certificate if the domain rules admit it. Only the NPKI
			// and GPKI filters are used, so a domain list holding only Private never admits a
			// transferred certificate.
			try {
				CertFilter[] certFilters = buildFilters();
				NPKICertFilter oNPKICertFilter = (NPKICertFilter) certFilters[0];
				GPKICertFilter oGPKICertFilter = (GPKICertFilter) certFilters[1];
				X509Certificate transferCert;
				
				// The table becomes one empty row before any check, so a rejected certificate
				// leaves that row blank while the exception propagates.
				tableData = new Object[1][5];
	      if( oCertBag.getSignCert() != null ){
	    	   transferCert = oCertBag.getSignCert();
	      }else if( oCertBag.getKMCert() != null ){
	    	   transferCert = oCertBag.getKMCert();
	      }else{
	    	   throw new Exception("Certificate searched is empty.");
	      }
	      
	      String strSubjectDN = transferCert.getSubjectDN().getName();

	      // 도메인 조건 추가 체크.
				Boolean[] domainFlags = domainFlags();
				CertBag transferCertBag= null;
				// A subject DN containing the exact, case-sensitive text "o=Government of Korea"
				// goes through the GPKI filter when GPKI is enabled. Any other certificate, or a
				// government one while GPKI is off, goes through the NPKI filter if NPKI is
				// enabled. Example: domain list ["GPKI"] with a non-government DN matches neither
				// branch, so the bag is rejected.
				if (strSubjectDN.indexOf("o=Government of Korea") >-1 && domainFlags[1]) {
				  // GPKI의 인증서는 GPKI 필터로 처리(도메인 조건이 GPKI or ALL일때)
				  transferCertBag = CertStoreSpec.filteringCertBag(oGPKICertFilter,oCertBag); 
				} else if(domainFlags[0]){
				  // NPKI의 인증서이거나 다른 도메인의 전송 인증서는 NPKI필터로 처리(도메인 조건이 NPKI or ALL일때)
				  transferCertBag=CertStoreSpec.filteringCertBag(oNPKICertFilter, oCertBag);
				}
				// 그외 경우엔 전송 인증서 사용할수없음.
				if (transferCertBag == null){ throw new Exception("5000:Transfered Cert is not allowed on this Site");}
					
	        	 // The filtered bag is only tested for null; the row itself is built from the
	        	 // original certificate in transferCert.
	        	 this.tableData[0][0] = CertificateDisplay.createCertificateIcon(this,transferCert);
	        	 this.tableData[0][1] = CertificateDisplay.getSubjectCommonName(transferCert); // 발급자 공통이름
	        	 this.tableData[0][2] = CertificateDisplay.getIssuerDisplayName(oidProps, transferCert);  // CA의 Display Name
	        	 this.tableData[0][3] = CertificateDisplay.getPolicyName(oidProps, transferCert); // 인증서 Policy Name
	        	 this.tableData[0][4] = CertificateDisplay.getExpirationDate(transferCert); // 만료일자
			} catch (Throwable localThrowable) {
				throw sneakyThrow(localThrowable);
			}
	  }
	  
	  /**
	   * <p>Description : 신뢰할 수있는 CA를 불러옴</p> 
	  */
	  public final void loadTrustedCAs() {
	      try {
	          
	          // 신뢰할 수 있는 CA정보에 있는  CA의 수가 루프 수에 대한 변수 정의
	          this.tableData = new Object[Integer.parseInt(oidProps.getProperty("trustedCACNT"))][5];
	          // 신뢰할 수 있는 CA에 대한 Object를 ArrayList 형태로 선언
	          trustedCerts = new ArrayList();
	        
	          Log.println(this, "trustedCACNT : " + oidProps.getProperty("trustedCACNT"));
	          for(int i = 0; i < Integer.parseInt(oidProps.getProperty("trustedCACNT")); i++){
	        	  Log.println(this, "trustedCA."+i+" : " + oidProps.getProperty("trustedCA."+i));
	        	  trustedCerts.add(PfxImporter.loadCertificate(this,oidProps.getProperty("trustedCA."+i)));
	        	  Log.println(this,"trustCAAnchors.add");
	        	  // Properties.load reads the stream as ISO-8859-1, so encoding the value back
	        	  // with that charset recovers the stored bytes, which are then decoded as EUC-KR
	        	  // to get readable Korean text.
	        	  this.tableData[i][3] = new String(oidProps.getProperty("trustedCA."+i+".0").getBytes("ISO-8859-1"),"EUC-KR");
	        	  Log.println(this, "trustedCA."+i+".0"+" : " +this.tableData[i][3]);
	          }
	          // The second pass fills columns 0, 1, 2 and 4 and leaves column 3 as set above, so
	          // the policy column shows the configured name rather than getPolicyName.
	          for(int j = 0; j < trustedCerts.size(); j++){
		            X509Certificate oX509Certificate = (X509Certificate) trustedCerts.get(j);
		            this.tableData[j][0] =  CertificateDisplay.createCertificateIcon(this,oX509Certificate); // 인증서의 아이콘
		            this.tableData[j][1] =  CertificateDisplay.getSubjectCommonName(oX509Certificate);  // 발급자 공통이름
		            this.tableData[j][2] =  CertificateDisplay.getIssuerDisplayName(oidProps, oX509Certificate); // CA의 Display Name
		            this.tableData[j][4] =  CertificateDisplay.getExpirationDate(oX509Certificate);//  만료일자             
	          }
	
	      } catch (Throwable localThrowable6) {
	          throw sneakyThrow(localThrowable6);
	      }   
	  }   
	    
	    
	  /**
	   * <p>Description : 루트 CA를 불러옴</p> 
	   * @param RootType "NPKI" 또는 "PrivateRoot"
	  */
	  public final void loadRootCerts(String RootType) {
	      try {
	          String[] ListRootName = null;
	            // RootType must be one of these two exact strings: "NPKI" combines the trustedRoot
	            // and GPKIRoot groups, and "PrivateRoot" uses the privateRoot group.
	            if(RootType.equals("NPKI")){
	                ListRootName = new String[2];
	                ListRootName[0] = "trustedRoot";
	                ListRootName[1] = "GPKIRoot";
	            } else if(RootType.equals("PrivateRoot")){
	                ListRootName = new String[1];
	                ListRootName[0] = "privateRoot";
	            }  
	      
	            int CNT = 0;
	            // The first pass sums the group counts to size the table. Example: trustedRootCNT
	            // 3 and GPKIRootCNT 2 give five rows, with the GPKI roots on rows 3 and 4.
	            for (int k = 0; k < ListRootName.length; k++) {
	            	// 루프 수가 다른 RootCA에 대한 차이를 표현하기 위한 로직
	            	CNT = CNT + Integer.parseInt(oidProps.getProperty(ListRootName[k] + "CNT"));
	            } 
	
	            // 루트 수가 차이가 나는 변수에 대하여 테이블 변수로 객체화
	            this.tableData = new Object[CNT][5];
	            // 루트CA의 내용을 읽어 들이기 위한 변수들 정의
	            trustAnchors = new ArrayList();
	
	            // CNT is reset and reused as the running row index across the groups, so column 3
	            // follows the same order as trustAnchors.
	            CNT = 0;
	            for (int k = 0; k < ListRootName.length; k++) {
	                for(int i = 0; i < Integer.parseInt(oidProps.getProperty(ListRootName[k] + "CNT")); i++){
	                	trustAnchors.add(PfxImporter.loadCertificate(this,oidProps.getProperty(ListRootName[k]+"."+i)));
	                    this.tableData[CNT][3] = new String(oidProps.getProperty(ListRootName[k]+"."+i+".0").getBytes("ISO-8859-1"),"EUC-KR");
	                    CNT++;
	                }
	            }  
	          
	            for(int j=0; j < trustAnchors.size(); j++){
	                X509Certificate oX509Certificate = (X509Certificate) trustAnchors.get(j);
	                this.tableData[j][0] = CertificateDisplay.createCertificateIcon(this,oX509Certificate);   // 인증서의 아이콘 
	                this.tableData[j][1] = CertificateDisplay.getSubjectCommonName(oX509Certificate); // 발급자 공통이름
	                this.tableData[j][2] = CertificateDisplay.getIssuerDisplayName(oidProps,oX509Certificate);    // CA의 Display Name
	                this.tableData[j][4] = CertificateDisplay.getExpirationDate(oX509Certificate);   //만료일자
	            } 
	
	      } catch (Throwable localThrowable8) {
	          throw sneakyThrow(localThrowable8);
	      }   
	  }   
	    
	    
	  /**
	   * <p>Description : 토큰 인증서를 반환함</p> 
	  */
	  public final X509Certificate readTokenCert(int selectedIndex)   {
	      // The index is a position in objectIds. Under the filtered token loads that is element 0
	      // of getCertIndexEntry(row), not the row itself.
	      PKCS11ObjectId objectId = (PKCS11ObjectId) objectIds.get(selectedIndex);
	      
	      return this.pkcs11Wrapper.readCertificate(objectId);
	  }  
	    
	    
	  /**
	   * <p>Description : 신뢰할 수 있는 인증서를 반환함</p> 
	  */
	  public final X509Certificate getTrustedCert(int selectedIndex) {
	      // trustedCerts is set only by loadTrustedCAs, where the list index equals the table row.
	      return (X509Certificate) trustedCerts.get(selectedIndex);
	  }  
	    
	    
	  /**
	   * <p>Description : CA 인증서를 반환함</p> 
	  */
	  public final X509Certificate getCaCert(int selectedIndex)    {
	       // trustAnchors is set only by loadRootCerts, where the list index equals the table row.
	       return (X509Certificate) trustAnchors.get(selectedIndex);
	  }   
	    
	    
	  /**
	   * <p>Description : TOKEN접근을 초기화하기 위해 logout메소드를 호출함</p> 
	   * */
	  public final void logoutToken() {
	      try {
	      	// Exceptions are logged through ErrorLog, and any other Throwable is printed to
	      	// standard output with its stack trace, so logout never throws to the caller.
	      	this.pkcs11Wrapper.logout();
	      } catch (Exception e) {
	        	ErrorLog.logException(CertTableModel.class, "LogoutPKCS11 Exception", e);
	      } catch (Throwable e) {
	      	System.out.println("[errLog - "+CertTableModel.class.getName()+"]"+"LogoutPKCS11 Throwable");            	
	           e.printStackTrace();
	      }   
	  }    

	  @Override
	  public boolean isCellEditable(int row, int col) {
		  // Every cell is read-only to the table view, so setValueAt is reached only through
		  // direct calls.
		  return false;
	}
	  
	@Override
	public String getColumnName(int col) {
		return this.columnNames[col];
	}

	@Override
	public Class getColumnClass(int col) {
		// The column class is taken from row 0, so the table needs at least one row with a
		// non-null cell in that column; neither the initial four empty rows nor a cleared table
		// provide one.
		return getValueAt(0, col).getClass();
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
	 this.tableData[row][col] = value;
	}
	    
	public final void clearTable() {
		// Leaves zero rows and zero columns of data, while getColumnCount still reports five
		// because it reads columnNames.
		this.tableData = new Object[0][0];
	}
	    
	public final CertBag getCertBag(int selectedIndex) {
		// The index is a bag index. After loadCertStores it equals the row, but after
		// loadCertTable it is element 0 of getCertIndexEntry, since one bag can fill two rows.
		return oCertStoreList.getCertBag(selectedIndex);
	}
	    
	/** 인증서에 대한 Index 엔트리(certIndex, certType) 리턴*/    
	public final Object[] getCertIndexEntry(int selectedIndex) {
		// Valid only after loadCertTable, loginTokenFiltered or loadTokenCerts. loadCertStores and
		// loginTokenWithDialog do not rebuild certIndexList, so a list from an earlier load may
		// remain.
		return (Object[]) certIndexList.elementAt(selectedIndex);
	}
	
	/**
	 * 인증서정보와 비밀번호를 사용해서 개인키를 반환
	 * 
	 * @param certbag : 인증서 , passwd : 개인키 비밀번호 , res_certType : 1 서명용, 그 외 암호화용
	 **/
	public static PrivateKey getPrivateKey(CertBag certbag, String passwd,int res_certType) throws java.security.InvalidKeyException {
		// Only 1 selects the signing key; 2, and also 0, select the KM key. Callers of a type-0
		// table should pass element 1 of the row's index entry, not the 0 used to build the table.
		if (res_certType == 1) {
			return certbag.getSignKey(passwd);
		} else {
			return certbag.getKMKey(passwd);
		}
	}
	    
	public final PKCS11CertBag getTokenCertBag(int selectedIndex, String pin) {
		// Logs in with the PIN, then reads the certificate and the private key for the same object
		// id into a new bag. Failures are logged and rethrown unchanged.
		PKCS11CertBag oCertBag = new PKCS11CertBag();
		PKCS11ObjectId objectId = (PKCS11ObjectId) this.objectIds.get(selectedIndex);
		try {
			this.pkcs11Wrapper.login(pin);
			oCertBag.setX509Certificate(this.pkcs11Wrapper.readCertificate(objectId));
			oCertBag.setPKCS8PrivateKeyInfo(this.pkcs11Wrapper.readPrivateKey(objectId));
		} catch (Exception e) {
			ErrorLog.logException(CertTableModel.class, "getPKCS11CertBag Exception", e);
			throw e;
		}   
		
		return oCertBag;    
	}
	    
	public final PKCS11Wrapper getPkcs11Wrapper() {
		return this.pkcs11Wrapper;
	}
	    
	public final CertStoreList getCertStoreList() {
		return this.oCertStoreList;
	} 

	/* 검사 예외를 감싸지 않고 그대로 다시 던짐 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and never checked, so the original Throwable is thrown as is
		// while the compiler treats it as unchecked. The method never returns; callers write throw
		// sneakyThrow(...) only to satisfy the compiler's reachability checks.
		throw (T) thrown;
	}
}

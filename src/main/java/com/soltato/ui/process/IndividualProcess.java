package com.soltato.ui.process;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertStore;
import com.soltato.certstorage.CertStoreList;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.certstorage.pkcs11.PKCS11ObjectId;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.util.FileAccessControlUtil;
import com.soltato.ui.util.Util;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Properties;

/* 
 * <PRE>
 * 인증서 복사 화면에 대한 Business Process
 * 
 * </PRE>
 */
public class IndividualProcess {
    
    /** 인증서 발급기관의 SubjectDirName 찾기 위한 IssuerOID Property Object*/
    private static Properties props;

    /**
     * pkcs11, keyIds and objectId are set only by getX509Certificate(PKCS11Wrapper, int).
     * deleteCertNKey(String) acts on the object chosen there, so that call must come first.
     */
    private PKCS11Wrapper pkcs11;
    
    private ArrayList keyIds;
    
    private PKCS11ObjectId objectId;
    
    /** 생성자 : IssuerOid Property 를 읽어들인다.*/
    public IndividualProcess() throws Exception {
    	ResourceStorage resource = ResourceStorage.getInstance();
    	props = new Properties();
    	InputStream in = resource.getResourceAsStream("/props/IssuerOidProps");
		try{
			props.load(in);
		}finally{
			in.close();
		}
    }
    
    /** 받은 인증서 Bag에서 패스워드를 이용해서 개인키를 받지 못하면 Exception을 날려준다.
     * @param oCertBag 인증서 Bag(CertBag) - 인증서,개인키,공개키 및 경로를 담고있다.
     * @param passwd 개인키 추출을 위한 Password
     * @return 개인키
     * @exception InvalidKeyException 받은 인증서 Bag에서 개인키를 받지 못하면 날려준다.
     */
    public PrivateKey getPriKey(CertBag oCertBag, String passwd) throws Exception{
        // The key is fetched twice with the same password. A null result becomes an
        // InvalidKeyException without a message.
        if(oCertBag.getSignKey(passwd) == null){
            throw new InvalidKeyException();
        }
    	return oCertBag.getSignKey(passwd);
    }
    
    /** 인증서의 VID와 사용자에게 입력받은 주민등록번호를 비교한다.
     * @param chooseCertBag 선택한 인증서 Bag
     * @param identityNumber 사용자에게 입력받은 주민등록번호
     * @param passwd 개인키의 Random 값을 얻기 위한 비밀번호
     * @throws Exception 비교 결과가 다르면 Exception을 날려준다.
     */
    public void comparison(CertBag chooseCertBag, String identityNumber , String passwd) throws Exception{
    	// With no signing certificate, nothing is compared and the method returns normally.
    	if(chooseCertBag.getSignCert() != null){
			X509Certificate oCert = chooseCertBag.getSignCert();
			try{
				// verifyVID throws when the number does not match; the exception reaches the
				// caller unchanged.
				oCert.verifyVID(identityNumber, chooseCertBag.getRandom(passwd));
			}catch(Exception ex){
				throw ex;
			}
		}
    }
    
    /**
     * Token variant: the random value comes from the token bag, so no password is needed.
     */
    public void comparison(PKCS11CertBag choosePKCS11CertBag, String identityNumber) throws Exception{
			X509Certificate oCert = choosePKCS11CertBag.getX509Certificate();
			try{
				oCert.verifyVID(identityNumber, choosePKCS11CertBag.getRandom());
			}catch(Exception ex){
				throw ex;
			}
    }
    
    /** 인증서의 SubjectName를 가져온다.
     * @param x509Cert 선택한 인증서(X509Certificate)
     * @return SubjectName(DN)
     * @exception Exception SubjectName을 가져오는 중 에러가 발생하면 날려준다.
     */
    public String getSubjectName(X509Certificate x509Cert) throws Exception{
    	
        return CertInfoProcess.getSubjectName(x509Cert);
	}    

    private String getSubjectDirName(X509Certificate x509Cert) throws Exception{
    	
        return CertInfoProcess.getSubjectDirName(props, x509Cert);
	}
    /** IssuerOID Properties 설정값을 이용하여 IssuerName을 가져온다.
     * @param x509Cert 선택한 인증서(X509Certificate)
     * @return IssuerName
     * @exception Exception IssuerName을 가져오는 중 에러가 발생하면 날려준다.
     */    
    public String getIssureName(X509Certificate x509Cert) throws Exception{
    	
        return CertInfoProcess.getIssureName(props, x509Cert);
	}    

    private String getIssureDirName(X509Certificate x509Cert) throws Exception{
    	
        return CertInfoProcess.getIssureDirName(props, x509Cert);
	}

    /** 인증서의 not before date 추출
     * @param x509Cert 선택한 인증서(X509Certificate)
     * @return not before date
     * @exception Exception 인증서의 not before date를 가져오는 중 에러가 발생하면 날려준다.
     */
    public static String getNotBeforeDateString(X509Certificate x509Cert) throws Exception{
    	
        return CertInfoProcess.getNotBeforeDateString(x509Cert);
    }


    /** 인증서의 Not After Date 추출  
     * @param x509Cert 선택한 인증서(X509Certificate)
     * @return Not After Date
     * @exception Exception 인증서의 not after date를 가져오는 중 에러가 발생하면 날려준다.
     */    
    public static String getNotAfterDateString(X509Certificate x509Cert) throws Exception{
    	
        return CertInfoProcess.getNotAfterDateString(x509Cert);
	}         

    /** IssuerOID Properties 설정값을 이용하여 인증서 용도를 가져온다.
     * @param x509Cert 선택한 인증서(X509Certificate)
     * @return 인증서 용도
     * @exception Exception 인증서 용도를 가져오는 중 에러가 발생하면 날려준다.
     */
    public String getCertPolicyString(X509Certificate x509Cert) throws Exception{
    	
        return CertInfoProcess.getCertPolicy(props, x509Cert);
	}
    
    /** 개인키의 비밀번호를 변경한다. 비밀번호 변경에 실패하면 Exception을 날려준다.
     * @param storageTokenState 사용하지 않음
     * @param path 사용하지 않음
     * @param certBag 선택한 인증서 bag(전자서명, 키관리)
     * @param oldPasswd 변경전 비밀번호
     * @param newPasswd 변경후 비밀번호
     * @exception Exception 비밀번호 변경에 실패하면 날려준다.
     */
    public void getPriKeyChange(boolean storageTokenState, String path, CertBag certBag, String oldPasswd, String newPasswd) throws Exception{
        try{
            X509Certificate cert  = null;
            
            // Each key file is rewritten only if that encrypted key exists. Both keys use the same
            // old and new password.
            if (certBag.getByteSignEncPriKey() != null)
            {
                AccessControllerMap map = AccessControllerMap.getInstance();

                PKCS8PrivateKeyInfo oPriKey = certBag.getSignKeyInfo(oldPasswd);
                PKCS8 oPkcs8 = new PKCS8(newPasswd);
                // Each block takes the policy OID and key size from the certificate of its own key.
                String certPolicyOID = certBag.getSignCert().getCertificatePolicies().getPolicyIdentifier(0);
                int keySize = certBag.getSignCert().getSubjectPublicKeyInfo().getKeySize();
                
                // 2048비트 키는 인증서 정책 OID에 따라 개인키 암호화 알고리즘을 정한다.
                if (keySize == 2048){
                    // The longer prefix must be tested first, because indexOf on "1.2.410.100001"
                    // also matches it. The match may occur anywhere in the OID string.
                    if (certPolicyOID.indexOf("1.2.410.100001.5") > -1){
                        oPkcs8.setPBES2Algorithm("SEED/CBC");
                    } else if (certPolicyOID.indexOf("1.2.410.100001") > -1){
                        oPkcs8.setPBES2Algorithm("ARIA/CBC");
                    } else {
                        oPkcs8.setPBES2Algorithm("SEED/CBC");
                    }
                }
                byte[] baEncPriKey = oPkcs8.encrypt(oPriKey);
                // The signing key is written first, so a failure in the KM block leaves the
                // signing key already under the new password.
                map.writeToFile(certBag.getSignPriKeyFilePath(), baEncPriKey);
            }
            if (certBag.getKMEncPriKey() !=null)
            {
                AccessControllerMap map = AccessControllerMap.getInstance();
                
                PKCS8PrivateKeyInfo oPriKey = certBag.getKMKeyInfo(oldPasswd);
                PKCS8 oPkcs8 = new PKCS8(newPasswd);
                String certPolicyOID = certBag.getKMCert().getCertificatePolicies().getPolicyIdentifier(0);
                int keySize = certBag.getKMCert().getSubjectPublicKeyInfo().getKeySize();
                
                if (keySize == 2048){
                    if (certPolicyOID.indexOf("1.2.410.100001.5") > -1){
                        oPkcs8.setPBES2Algorithm("SEED/CBC");
                    } else if (certPolicyOID.indexOf("1.2.410.100001") > -1){
                        oPkcs8.setPBES2Algorithm("ARIA/CBC");
                    } else {
                        oPkcs8.setPBES2Algorithm("SEED/CBC");
                    }
                }
                byte[] baEncPriKey = oPkcs8.encrypt(oPriKey);
               map.writeToFile(certBag.getKMPriKeyFilePath(), baEncPriKey);
            }
        }catch(Exception ex){
            // Every failure is printed and replaced by one fixed message; the cause is not
            // attached.
            ex.printStackTrace();
        	throw new Exception("\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
        }
    }


    /** CertStoreList에서 특정 인증서를 가져온다. 지원하지 않는 종류이면 Exception을 날려준다.
     * @param oCertStoreList 인증서 저장 목록
     * @param certBagInfoList 저장 정보 CertBag 정보(ID, 1:전자서명, 2:키관리)
     * @return X509Certificate
     * @exception Exception 지원하지 않는 인증서 종류이면 날려준다.
     */    
    public X509Certificate getX509Certificate(CertStoreList oCertStoreList, Object[] certBagInfoList) throws Exception{

        X509Certificate x509Cert = null;
        
        // Element 0 is the bag ID as an Integer. Element 1 is 1 for signing or 2 for KM; any other
        // value throws.
        CertBag oCertBag = oCertStoreList.getCertBag((Integer)certBagInfoList[0]);
        if (((Integer)certBagInfoList[1]).intValue() == 1){      
            x509Cert = oCertBag.getSignCert();
        } else if (((Integer)certBagInfoList[1]).intValue() == 2){      
            x509Cert = oCertBag.getKMCert();
        } else {
            throw new Exception("\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc778\uc99d\uc11c \uc785\ub2c8\ub2e4.");
        }
        return x509Cert;
    }
    
    /** 외부토큰에서 i번째 객체의 인증서를 읽어온다. 선택한 토큰과 객체는 이후 삭제에 사용된다.
     * @param pkcs11Wrapper 외부토큰 PKCS11Wrapper
     * @param i 읽어올 객체의 순번
     * @return X509Certificate
     * @exception Exception 인증서를 읽어오는데 실패하면 날려준다.
     */    
    public X509Certificate getX509Certificate(PKCS11Wrapper pkcs11Wrapper, int i) throws Exception{
    	pkcs11 = pkcs11Wrapper;
    	keyIds = pkcs11.getObjectIds();
    	
    	objectId = (PKCS11ObjectId) keyIds.get(i);
    	
    	return pkcs11.readCertificate(objectId);
    }    
    
    /** 외부토큰에 대한 인증서와 키를 지운다. 
     * @param pinNumber 외부토큰 매체에 대한 PIN
     * @exception CheckPINException PIN 검사에서 에러가 발생하면 날려준다.
     */    
    public void deleteCertNKey(String pinNumber) throws CheckPINException, Exception{

		// Logs in, then deletes the object chosen by the last getX509Certificate(PKCS11Wrapper,
		// int) call.
		pkcs11.login(pinNumber);
	        pkcs11.deleteCertAndPriKey(objectId);
    }
    
    /** 하드디스크에 대한 해당하는 인증서와 키를 지운다. 
     * @param oCertStoreList 인증서 저장 목록
     * @param certBagInfo 저장 정보 CertBag 정보(ID, 종류)
     * @param buttonState true이면 전자서명, 키관리 인증서를 모두 지운다.
     */    
    public void deleteCertNKey(CertStoreList oCertStoreList, Object[] certBagInfo, boolean buttonState) throws CheckPINException, Exception{

        // Kind 3 removes both certificates; otherwise element 1 gives the kind.
        if (buttonState)
        {
            oCertStoreList.deleteCert((Integer)certBagInfo[0], 3);
        } else 
        {
            oCertStoreList.deleteCert((Integer)certBagInfo[0], (Integer)certBagInfo[1]);
        }
    }    
    
    
    /** 외부토큰에 대한 인증서와 키 추가. 현재는 아무 동작도 하지 않는다.
     * @param PinNumber 외부토큰의 PIN
     */
    public void writeCertNKey(String PinNumber) throws CheckPINException, Exception{
    }
    
    /** CA 인증서를 지정한 경로에 저장하고 저장된 경로를 반환한다.*/
    public String[] writeCACert(String derPath, X509Certificate x509Cert) throws Exception{
        int iCertDomain = Util.getCertDomain(x509Cert);
        // Stored under the certificate's domain and its subject directory name.
        CertStore oCACertStore = new CertStore(iCertDomain, 0, 0, derPath, getSubjectDirName(x509Cert), x509Cert);
            
        oCACertStore.writeCACert();
        return oCACertStore.getWrittenPath();
    }
    
    
    /** 선택한 인증서와 개인키를 지정한 경로에 복사한다.
     * @param storageTokenState true이면 이동식 저장 매체, false이면 하드디스크
     * @param path 복사할 경로
     * @param oCertStoreList 인증서 저장 목록
     * @param certBagInfo 저장 정보 CertBag 정보
     * @param passwd 개인키의 비밀번호
     * @return 저장된 경로
     * @exception Exception 복사에 실패하면 날려준다.
     */    
    public String[] copyCertNKey(boolean storageTokenState, String path, CertStoreList oCertStoreList, Object[] certBagInfo, String passwd) throws Exception{

        try{
            X509Certificate cert   = null;	        	
        	CertBag oCertBag = oCertStoreList.getCertBag((Integer)certBagInfo[0]);
            ArrayList certList = new ArrayList();
            ArrayList priKeyList = new ArrayList();
            X509Certificate oSignCert = null;
            X509Certificate oKMCert = null;
            
            // Signing is handled before KM, so when both exist cert ends as the KM certificate.
            // That certificate decides the domain and issuer directory.
            if(oCertBag.getSignCertFilePath() != null){
                oSignCert = oCertBag.getSignCert();
                if(oSignCert != null){
                    cert = oSignCert;
                }
                
                if (oSignCert != null)
                {
                    certList.add(cert);
                    // A key that fails to decrypt to null is skipped, so priKeyList can be shorter
                    // than certList.
                    PKCS8PrivateKeyInfo oPriKey = oCertBag.getSignKeyInfo(passwd);
                    if(oPriKey != null){
                        priKeyList.add(oPriKey);
                    }
                }
            }
            
            if(oCertBag.getKMCertFilePath() != null){
                oKMCert = oCertBag.getKMCert();
                if(oKMCert != null){
                    cert = oKMCert;
                }

                if(oKMCert != null){
                    certList.add(cert);
                    PKCS8PrivateKeyInfo oPriKey = oCertBag.getKMKeyInfo(passwd);
                    if(oPriKey != null){
                        priKeyList.add(oPriKey);
                    }
                }
            }
            
            // This message never reaches the caller: the catch below replaces it with the generic
            // copy failure.
            if(oSignCert == null && oKMCert == null){
                throw new Exception("\uc778\uc99d\uc11c \ubcf5\uc0ac\ud558\uae30 \uc2e4\ud328 - \ubcf5\uc0ac\ud560 \uc778\uc99d\uc11c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
            }
            int iCertDomain = Util.getCertDomain(cert);
            CertStore oCertStore = null;
            // Removable media get domain 0 and no directory name. The hard disk uses the
            // certificate domain and the issuer directory name.
            if(storageTokenState){
                oCertStore = new CertStore(0, 1, 0, path, null, passwd, certList, priKeyList);
            }
            else{
                oCertStore = new CertStore(iCertDomain, 0, 0, path, getIssureDirName(cert), passwd, certList, priKeyList);
            }
            oCertStore.write();
            priKeyList = null;
            
            return oCertStore.getWrittenPath();
            
        }catch(Exception ex){
            ex.printStackTrace();
            // Only a message containing "Not Support Certificate" gets the unsupported-certificate
            // text; everything else gets the generic one.
            if(ex.getMessage() != null && ex.getMessage().indexOf("Not Support Certificate") > -1){
                throw new Exception(" \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc740 \uc778\uc99d\uc11c \uc785\ub2c8\ub2e4.");
            }

            throw new Exception("\uc778\uc99d\uc11c \ubcf5\uc0ac\ub97c \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
        }

    }
    
    /**
     * Uses the shared wrapper from AccessControllerMap. It opens the session and logs in before
     * any write, then logs out after the signing pair and the KM pair.
     */
    public static void copyCertNKeytoPKCS11(String pkcs11TokenName, String pkcs11DllPath, String pinNum, CertStoreList oCertStoreList, Object[] certBagInfo, String passwd, Long slotList) throws Exception{
        AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
        
        PKCS11Wrapper pkcs11 = (PKCS11Wrapper)map.getPKCS11Wrapper();   
        
    	pkcs11.setParams(pkcs11TokenName, pkcs11DllPath);
    	
    	pkcs11.openSession(slotList);
    	pkcs11.login(pinNum);
    	try{

    	CertBag oCertBag = oCertStoreList.getCertBag((Integer)certBagInfo[0]);
        X509Certificate cert   = oCertBag.getSignCert();        	
        if(cert != null){
			PKCS8PrivateKeyInfo priKey = oCertBag.getSignKeyInfo(passwd);
			// A certificate whose key comes back null is not written to the token.
			if(priKey != null){
			    pkcs11.writeCertAndPriKey(cert, priKey);										
			}
			priKey = null;
        }
        
        cert   = oCertBag.getKMCert();        	
        if(cert != null){
			PKCS8PrivateKeyInfo priKey = oCertBag.getKMKeyInfo(passwd);
			if(priKey != null){
			    pkcs11.writeCertAndPriKey(cert, priKey);										
			}
			priKey = null;
        }        
    	
    	}finally{
            pkcs11.logout();
    	}
    }     
    
    /**
     * passwd both decrypts the bag keys and protects the PFX. A pair is added only when the
     * certificate and its key are both present, and each key is decrypted twice.
     */
    public static void writePKCS12(String pfxPath, CertBag certBag, String passwd) throws Exception{
        PKCS12 pkcs12 = new PKCS12(passwd);
        if ((certBag.getSignCert() != null) && (certBag.getSignKeyInfo(passwd) != null))
        {
            pkcs12.add(certBag.getSignCert(),certBag.getSignKeyInfo(passwd));
        }        
        if ((certBag.getKMCert() != null) && (certBag.getKMKeyInfo(passwd) != null))
        {
            pkcs12.add(certBag.getKMCert(),certBag.getKMKeyInfo(passwd));            
        }
		byte[] pfxByte = pkcs12.exportPFX();
        FileAccessControlUtil.write(pfxPath, pfxByte);
    }

    /**
     * Nothing is returned or kept; the only observable effect is an exception from importPFX.
     */
    public static void readPKCS12(byte[] pfxByte, String passwd) throws Exception{
        PKCS12 pkcs12 = new PKCS12(passwd);
        pkcs12.importPFX(pfxByte);
    }    
    
    public void writePKCS12toCertNKey(boolean storageTokenState, String path, byte[] pfxByte, String passwd) throws Exception{
        
    	PKCS12 pkcs12 = new PKCS12(passwd);
        // importPFX runs outside the try, so its exceptions reach the caller unwrapped.
        pkcs12.importPFX(pfxByte);
        ArrayList certList = pkcs12.getCerts();
        ArrayList priKeyList = pkcs12.getPriKeys();
        
        try{
            // The first certificate decides domain and directory. An empty PFX throws here and
            // ends in the "no certificate in pfx" message.
            X509Certificate cert = (X509Certificate)certList.get(0);
            
            CertStore oCertStore = null;
            if(storageTokenState){
                oCertStore = new CertStore(0, 1, 0, path, null, passwd, certList, priKeyList);
            }
            else{
                int iCertDomain = Util.getCertDomain(cert);
                oCertStore = new CertStore(iCertDomain, 0, 0, path, getIssureDirName(cert), passwd, certList, priKeyList);
            }
            oCertStore.write();
            priKeyList = null;
        }catch(Exception ex){
            priKeyList = null;
            ex.printStackTrace();
            if(ex.getMessage() != null && ex.getMessage().indexOf("Not Support Certificate") > -1){
                throw new Exception("\uac00\uc838\uc624\uae30\ub97c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc740 \uc778\uc99d\uc11c \uc785\ub2c8\ub2e4.");
            }
            throw new Exception("pfx \ud30c\uc77c\uc548\uc5d0 \uc778\uc99d\uc11c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
        }
    }

    public void writePKCS12toPKCS11(String pkcs11TokenName, String pkcs11DllPath, String pinNum, byte[] pfxByte, String passwd, Long slotList) throws Exception{
        AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
        
        PKCS11Wrapper pkcs11 = (PKCS11Wrapper)map.getPKCS11Wrapper();   
        
    	pkcs11.setParams(pkcs11TokenName, pkcs11DllPath);
    	
    	pkcs11.openSession(slotList);
    	pkcs11.login(pinNum);
        
    	try{
        PKCS12 pkcs12 = new PKCS12(passwd);
        pkcs12.importPFX(pfxByte);
        
        ArrayList certList = pkcs12.getCerts();
        ArrayList priKeyList = pkcs12.getPriKeys();        
        
        // Certificate i is paired with key i, so both lists must share order. A shorter key list
        // throws IndexOutOfBoundsException before logout.
        for(int i = 0;i < certList.size();i++){
            X509Certificate cert = (X509Certificate)certList.get(i);
            PKCS8PrivateKeyInfo priKey = (PKCS8PrivateKeyInfo)priKeyList.get(i);
            pkcs11.writeCertAndPriKey(cert, priKey);								
        }
        priKeyList = null;
    	}finally{
            pkcs11.logout();
    	}
    }    
    
	/** 인증서의 인증서 해쉬값을 가져온다.
	 * @param oCert 선택한 인증서(X509Certificate)
	 * @return 해쉬 값
	 */    
	public static String getCertHash(X509Certificate oCert){
    	
        // Same "SHA1" algorithm as the detail table.
        return CertInfoProcess.getCertHash("SHA1", oCert);
	}     
    
}

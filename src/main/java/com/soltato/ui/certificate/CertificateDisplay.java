/*
 * Static helpers that turn an X509Certificate into display strings and icon paths for a
 * certificate view. Icon choice starts in getCertificateImagePath. It checks validity and the
 * verified-subjects map shared through CertPathVerifier, then takes either a status image (ending
 * _01 with more than 30 days left, _03 otherwise) or a greyed _02 default image. In every image
 * method later key-usage bits overwrite earlier ones, so the highest set bit decides. Name and
 * policy lookups map certificate fields to keys in a caller-supplied Properties object and
 * re-decode the values as EUC-KR. The extension text methods return null when their outer try
 * fails, dates render as yyyy-MM-dd and byte values become concatenated hex through toHexString.
 */
package com.soltato.ui.certificate;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.util.HexDump;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509CertificatePolicies;
import com.soltato.jcaos.x509.X509GeneralName;
import com.soltato.logger.Log;
import com.soltato.logging.ErrorLog;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.StringValueMng;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.ImageIcon;

public class CertificateDisplay {
	protected static ImageIcon createCertificateIcon(Object base, X509Certificate cert) {
		ResourceStorage resource = ResourceStorage.getInstance();
		// The path is chosen first and then loaded as a resource through the ResourceStorage
		// singleton, so the icon always matches what getCertificateImagePath would return for the
		// same certificate.
		String imgPath = getCertificateImagePath(cert);

		return new ImageIcon(resource.getResource(imgPath));
	}
	
	public static String getCertificateImagePath(X509Certificate cert) {
		String path = "";

		// Any exception in this block, from checkValidity or from the verification check, sends
		// control to the catch. An out-of-date certificate, or one recorded as failing
		// verification, therefore gets the greyed _02 image from getDefaultImagePath instead of a
		// status image.
		try {
			cert.checkValidity();
		    
			// CertPathVerifier.verifiedSubjects is static state shared with other code, keyed by
			// the subject DN string and holding a Boolean. A null map or a subject not yet in it
			// skips the check and counts as passing. Only an entry of false forces the default
			// image.
			if(CertPathVerifier.verifiedSubjects != null && CertPathVerifier.verifiedSubjects.containsKey(cert.getSubjectDN().getName())){
				if(!(Boolean) CertPathVerifier.verifiedSubjects.get(cert.getSubjectDN().getName()))
					throw new Exception("this certificate is verifyed");
			}
				
			path = getStatusImagePath(cert);
			
		} catch(Exception e) {
			path = getDefaultImagePath(cert);
		}
		
		return path;
	}
	
	/**
     * 인증서의 subjectName 의 cn 값을 파싱해서 리턴 한다.
     *
     * @param subjectName
     * @return subjectNmae
     */
	public static String parseSubjectName(String subjectName) {
    	String subDName = subjectName;
    	String name = "";

    	// Pieces are matched with indexOf, so a prefix may sit anywhere in a piece, and matching
    	// is case-sensitive: a piece written "CN=" matches none of the three checks.
    	String[] subjects = subDName.split(",");
    	for(int i=0;i<subjects.length;i++){
    		// A serialNumber piece always wins. When the DN contains serialNumber=, cn and ou
    		// pieces only overwrite name, and the loop runs on until the serialNumber piece
    		// returns. For example "ou=RA,cn=Hong,serialNumber=123" gives "123", while
    		// "ou=RA,cn=Hong" returns "RA" at the first piece.
    		if(subjects[i].indexOf("serialNumber=") > -1) {
    			name = subjects[i].substring("serialNumber=".length());

    			Log.println(CertificateDisplay.class, "subjectName : " + name);

    			return name;
    		}
    		else if(subjects[i].indexOf("cn=") > -1) {
    			name = subjects[i].substring("cn=".length());
    			
    			Log.println(CertificateDisplay.class, "subjectName : " + name);
    			
    			if(subDName.indexOf("serialNumber=")<0)
    				return name;
    		} else if(subjects[i].indexOf("ou=") > -1){
    			name = subjects[i].substring("ou=".length());
    			
    			Log.println(CertificateDisplay.class, "Origanation Unit : " + name);
    			if(subDName.indexOf("serialNumber=")<0)
    				return name;
    		}
    	}

    	// Reached only when no piece holds any of the three prefixes, so the result here is the
    	// empty string.
    	return name;
    }
	
	/**
     * 인증서를 SN 을 리턴 한다.
     * @param cert
     * @return SN
     */
    public static String getSubjectCommonName(X509Certificate cert) {
    	String subjectDN = cert.getSubjectDN().getName();
    	Log.println(CertificateDisplay.class, "subjectDN : " + subjectDN);
    	
    	// The returned value is whatever parseSubjectName picks, which is the serialNumber value
    	// when the DN has one rather than the cn.
    	return parseSubjectName(subjectDN);
    }
    
    /**
     * 인증서의 기관 정보를 이용 해서 각 기관 dirname 값을 리턴 한다.
     *
     * @param props
     * @param cert
     * @return dirname
     */
	protected static String getDirectoryName(Properties props, X509Certificate cert) {
		String subjectName = getSubjectCommonName(cert);
		String dirname = "";

		try {
			// The key is the parsed subject name with every space removed, plus ".dirname".
			// Properties.getProperty returns null for a missing key without throwing, so callers
			// get null rather than "" in that case.
			dirname = props.getProperty(removeSpaces(subjectName) + ".dirname");
		} catch(Exception e) {
			Log.println(CertificateDisplay.class, "subjectName : " + dirname);
		}

		return dirname;
	}
	
	/**
     * 인증서의 발급자 이름을 파싱해서 리턴 한다.
     *
     * @param props
     * @param cert
     * @return issuerDisplayName
     */
	protected static String getIssuerDisplayName(Properties props, X509Certificate cert) {
		String issureDName = cert.getIssuerDN().getName();
		// The name runs from just after cn= to the next comma, or to the end of the DN. For
		// example, "cn=Root CA,o=X" gives "Root CA" and the key "RootCA.displayname".
		int nameStart = issureDName.indexOf("cn=") + "cn=".length();
		int nameEnd = issureDName.indexOf(",", nameStart);
		if(nameEnd < 0) nameEnd = issureDName.length();
		String issuerName = issureDName.substring(nameStart, nameEnd);
        try {
            // Taking the ISO-8859-1 bytes back and decoding them as EUC-KR turns each char back
            // into one raw byte, which recovers Korean text whose bytes were read one char per
            // byte. A missing key makes getProperty return null, getBytes then throws, and the cn
            // text found above is kept.
            issuerName = new String(props.getProperty(removeSpaces(issuerName) + ".displayname").getBytes("ISO-8859-1"), "EUC-KR");

        } catch(Exception e) {
        	Log.println(CertificateDisplay.class, "issureName : " + issuerName);
        }

        return issuerName;
	}
	
	/**
     * 인증서의 OID를 읽어서 정채 정보를 리턴 한다.
     *
     * @param props
     * @param cert
     * @return policyName
     */
	protected static String getPolicyName(Properties props, X509Certificate cert) {
		if(props == null) {
			ErrorLog.logError(CertificateDisplay.class, "null props");
		}
		
		if(cert == null) {
			ErrorLog.logError(CertificateDisplay.class, "null cert");
		}

		// Only the first policy identifier is looked up, and later policies are ignored.
		X509CertificatePolicies policies = cert.getCertificatePolicies();
		
		if(policies == null) {
			// A certificate with no policies extension yields an empty name without touching the
			// properties.
			return "";
		}
		
		String oid = policies.getPolicyIdentifier(0);
		String policyName = "";
	
		if(oid == null) {
			Log.println(CertificateDisplay.class
					, "SN : " + cert.getSerialNumber().toString(16) + "\t SubjectDN : " + cert.getSubjectDN().getName());
		
			return policyName;
		}

		try {
			// Same EUC-KR re-decoding as getIssuerDisplayName. When the OID has no entry, the
			// catch returns the OID itself, so the caller still gets some text.
			policyName = new String(props.getProperty(oid).getBytes("ISO-8859-1"), "EUC-KR");
		} catch(Exception e) {
			ErrorLog.logError(CertificateDisplay.class, "not exist certPolicy in properties : "+ oid);
			policyName = oid;
			ErrorLog.logError(CertificateDisplay.class,
					"SN : " + cert.getSerialNumber().toString(16) + "\t SubjectDN : " + cert.getSubjectDN().getName());
		}

		return policyName;
	}
	
	protected static String getExpirationDate(X509Certificate cert) {
		return formatDate(cert.getNotAfter());
	}

	protected static String getStartDate(X509Certificate cert) {
		return formatDate(cert.getNotBefore());
	}

	private static String removeSpaces(String str) {
		String newStr = "";
		// Tokenizing on the space character drops every space, including runs and leading or
		// trailing ones. For example, "Root CA" and " Root  CA " both give "RootCA". Tabs are not
		// removed.
		StringTokenizer st = new StringTokenizer(str, " ");

		while(st.hasMoreTokens()) {
			newStr += st.nextToken();
		}

		return newStr;
	}

	// true when notAfter lies more than 30 days ahead (Asia/Seoul time)
	private static boolean hasMoreThan30DaysLeft(X509Certificate cert) {
		boolean moreThan30DaysLeft = false;

		try {
			Date notAfter = cert.getNotAfter();

			// The current time plus 30 days is compared with before(notAfter), which is strict. A
			// notAfter exactly 30 days away gives false, and one 31 days away gives true. Any
			// exception leaves false, which selects the _03 images.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
			cal.add(Calendar.DAY_OF_MONTH, 30);
			Date expDate = cal.getTime();

			moreThan30DaysLeft = expDate.before(notAfter);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return moreThan30DaysLeft;
	}

	
	private static String getStatusImagePath(X509Certificate cert) {
		String imgPath = "";
		// Computed before the try so that both the key-usage path and the NullPointerException
		// fallback use the same answer.
		boolean moreThan30DaysLeft = hasMoreThan30DaysLeft(cert);
		
		try {
			//image icon seletion
			 boolean[] keyUsg = cert.getKeyUsage();
		    if(keyUsg[0]) { //Digital Signature
		    	Log.println(CertificateDisplay.class, "keyUsg[0]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s3_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s3_03.gif";
		    	}
		    }
		 
		    if(keyUsg[1]) { //Non Repudiation
		    	Log.println(CertificateDisplay.class, "keyUsg[1]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s3_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s3_03.gif";
		    	}
		    }
		 
		    if(keyUsg[2]) { //Key Encipherment
		    	Log.println(CertificateDisplay.class, "keyUsg[2]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s1_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s1_03.gif";
		    	}
		    }
		 
		    if(keyUsg[3]) { //Data Encipherment
		    	Log.println(CertificateDisplay.class, "keyUsg[3]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s1_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s1_03.gif";
		    	}
		    }
		 
		    if(keyUsg[4]) { //Key Agreement
		    	Log.println(CertificateDisplay.class, "keyUsg[4]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s3_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s3_03.gif";
		    	}
		    }
		 
		    if(keyUsg[5]) { //Key Certificate Sign
		    	Log.println(CertificateDisplay.class, "keyUsg[5]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s3_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s3_03.gif";
		    	}
		    }
		 
		    if(keyUsg[6]) { //CRL Signature
		    	Log.println(CertificateDisplay.class, "keyUsg[6]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s3_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s3_03.gif";
		    	}
		    }
		 
		    if(keyUsg[7]) { //Encipher Only
		    	Log.println(CertificateDisplay.class, "keyUsg[7]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s3_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s3_03.gif";
		    	}
		    }
		 
		    if(keyUsg[8]) { //Decipher Only
		    	Log.println(CertificateDisplay.class, "keyUsg[8]");
		    	if(moreThan30DaysLeft) {
		    		imgPath = "/img/certificate_s3_01.gif";
		    	} else {
		    		imgPath = "/img/certificate_s3_03.gif";
		    	}
		    }
		} catch(NullPointerException e) { //default image seletion
			try {
			    String str1 = getSubjectCommonName(cert);
			    String str2 = getSubjectCommonName(cert);
			    if(str1.equals(str2)) {
			    	if(moreThan30DaysLeft) {
			    		imgPath = "/img/certificate_s3_01.gif";
			    	} else {
			    		imgPath = "/img/certificate_s3_03.gif";
			    	}
			    } else {
			    	imgPath = "/img/certificate_s3_02.gif";
			    }
		    } catch(Exception e1) {
		    	imgPath = "/img/certificate_s3_02.gif";
		    }
		} catch(Exception e) {
			imgPath = "/img/certificate_s3_02.gif";
			e.printStackTrace();
		}

		return imgPath;
	}

	public static String getDefaultImagePath(X509Certificate cert) {
		String imgPath = "";

		try {
			//image icon seletion
			boolean[] keyUsg = cert.getKeyUsage();
			if (keyUsg[0]) { //Digital Signature
				imgPath = "/img/certificate_s3_02.gif";
			}

			if (keyUsg[1]) { //Non Repudiation
				imgPath = "/img/certificate_s3_02.gif";
			}

			if (keyUsg[2]) { //Key Encipherment
				imgPath = "/img/certificate_s1_02.gif";
			}

			if (keyUsg[3]) { //Data Encipherment
				imgPath = "/img/certificate_s1_02.gif";
			}

			if (keyUsg[4]) { //Key Agreement
				imgPath = "/img/certificate_s3_02.gif";
			}

			if (keyUsg[5]) { //Key Certificate Sign
				imgPath = "/img/certificate_s3_02.gif";
			}

			if (keyUsg[6]) { //CRL Signature
				imgPath = "/img/certificate_s3_02.gif";
			}

			if (keyUsg[7]) { //Encipher Only
				imgPath = "/img/certificate_s3_02.gif";
			}

			if (keyUsg[8]) { //Decipher Only
				imgPath = "/img/certificate_s3_02.gif";
			}
		} catch(NullPointerException e) {
			imgPath = "/img/certificate_s3_02.gif";
		} catch(Exception e) {
			imgPath = "/img/certificate_s3_02.gif";

			e.printStackTrace();
		}

		return imgPath;
	}
		public static String getCertificate2ImagePath(X509Certificate cert) {
			String imgPath = "";
			boolean moreThan30DaysLeft = hasMoreThan30DaysLeft(cert);

			try {
				//image icon seletion
				boolean[] keyUsg = cert.getKeyUsage();
				// The family depends on the highest set bit: certificate2 for bits 0-1,
				// certificate1 for bits 2-3 and certificate3 for bits 4-8. The suffix is _01 when
				// moreThan30DaysLeft is true and _03 when it is false.
				if(keyUsg[0]) { //Digital Signature
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate2_01.gif";
					} else {
						imgPath = "/img/certificate2_03.gif";
					}
				}

				if(keyUsg[1]) { //Non Repudiation
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate2_01.gif";
					} else {
						imgPath = "/img/certificate2_03.gif";
					}
				}

				if(keyUsg[2]) { //Key Encipherment
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate1_01.gif";
					} else {
						imgPath = "/img/certificate1_03.gif";
					}
				}

				if(keyUsg[3]) { //Data Encipherment
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate1_01.gif";
					} else {
						imgPath = "/img/certificate1_03.gif";
					}
				}

				if(keyUsg[4]) { //Key Agreement
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate3_01.gif";
					} else {
						imgPath = "/img/certificate3_03.gif";
					}
				}

				if(keyUsg[5]) { //Key Certificate Sign
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate3_01.gif";
					} else {
						imgPath = "/img/certificate3_03.gif";
					}
				}

				if(keyUsg[6]) { //CRL Signature
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate3_01.gif";
					} else {
						imgPath = "/img/certificate3_03.gif";
					}
				}

				if(keyUsg[7]) { //Encipher Only
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate3_01.gif";
					} else {
						imgPath = "/img/certificate3_03.gif";
					}
				}

				if(keyUsg[8]) { //Decipher Only
					if(moreThan30DaysLeft) {
						imgPath = "/img/certificate3_01.gif";
					} else {
						imgPath = "/img/certificate3_03.gif";
					}
				}
			} catch(NullPointerException e) { //default image seletion
				try {
					String str1 = getSubjectCommonName(cert);
					String str2 = getSubjectCommonName(cert);
					if(str1.equals(str2)) {
						if(moreThan30DaysLeft) {
							imgPath = "/img/certificate3_01.gif";
						} else {
							imgPath = "/img/certificate3_03.gif";
						}
					} else {
						imgPath = "/img/certificate3_02.gif";
					}
				} catch(Exception e1) {
					imgPath = "/img/certificate3_02.gif";
				}
			} catch(Exception e) {
				imgPath = "/img/certificate3_02.gif";
				e.printStackTrace();
			}

			return imgPath;
		}
	public static String getInvalidImagePath(X509Certificate cert) {
		String imgPath = "";

		try {
			//image icon seletion
			boolean[] keyUsg = cert.getKeyUsage();
			if (keyUsg[0]) { //Digital Signature
				imgPath = "/img/certificate2_02.gif";
			}

			if (keyUsg[1]) { //Non Repudiation
				imgPath = "/img/certificate2_02.gif";
			}

			if (keyUsg[2]) { //Key Encipherment
				imgPath = "/img/certificate1_02.gif";
			}

			if (keyUsg[3]) { //Data Encipherment
				imgPath = "/img/certificate1_02.gif";
			}

			if (keyUsg[4]) { //Key Agreement
				imgPath = "/img/certificate3_02.gif";
			}

			if (keyUsg[5]) { //Key Certificate Sign
				imgPath = "/img/certificate3_02.gif";
			}

			if (keyUsg[6]) { //CRL Signature
				imgPath = "/img/certificate3_02.gif";
			}

			if (keyUsg[7]) { //Encipher Only
				imgPath = "/img/certificate3_02.gif";
			}

			if (keyUsg[8]) { //Decipher Only
				imgPath = "/img/certificate3_02.gif";
			}
		} catch(NullPointerException e) {
			imgPath = "/img/certificate3_02.gif";
		} catch(Exception e) {
			imgPath = "/img/certificate3_02.gif";

			e.printStackTrace();
		}

		return imgPath;
	}

	
	protected static String getKeyUsageText(X509Certificate cert) {
		String keyUsage = "";

		try {
			// Names follow bit order 0 to 8, and ", " is added only after the first. For example,
			// bits 0, 1 and 5 give "digitalSignature, nonRepudiation, keyCertSign". No set bit
			// gives "", while a null or short array returns null.
			boolean[] keyUsg = cert.getKeyUsage();
			if(keyUsg[0]) {
				keyUsage += "digitalSignature";
			}

			if(keyUsg[1]) {
				if(keyUsage.equals("")) {
					keyUsage += "nonRepudiation";
				} else {
					keyUsage += ", nonRepudiation";
				}
			}

			if(keyUsg[2]) {
				if(keyUsage.equals("")) {
					keyUsage += "keyEncipherment";
				} else {
					keyUsage += ", keyEncipherment";
				}
			}

			if(keyUsg[3]) {
				if(keyUsage.equals("")) {
					keyUsage += "dataEncipherment";
				} else {
					keyUsage += ", dataEncipherment";
				}
			}

			if(keyUsg[4]) {
				if(keyUsage.equals("")) {
					keyUsage += "keyAgreement";
				} else {
					keyUsage += ", keyAgreement";
				}
			}

			if(keyUsg[5]) {
				if(keyUsage.equals("")) {
					keyUsage += "keyCertSign";
				} else {
					keyUsage += ", keyCertSign";
				}
			}

			if(keyUsg[6]) {
				if(keyUsage.equals("")) {
					keyUsage += "cRLSign";
				} else {
					keyUsage += ", cRLSign";
				}
			}

			if(keyUsg[7]) {
				if(keyUsage.equals("")) {
					keyUsage += "encipherOnly";
				} else {
					keyUsage += ", encipherOnly";
				}
			}

			if(keyUsg[8]) {
				if(keyUsage.equals("")) {
					keyUsage += "decipherOnly";
				} else {
					keyUsage += ", decipherOnly";
				}
			}
		} catch(NullPointerException e) {
			keyUsage = null;
		} catch(Exception e) {
			keyUsage = null;

			e.printStackTrace();
		}

		return keyUsage;
	}
	
	protected static String getCertificatePoliciesText(X509Certificate cert) {
		String cerPolList = "";

		try {
			// Each policy i becomes one numbered block using i+1 in its labels, so the first
			// policy prints [1], [1,1] and [1,2]. A null anywhere along these calls throws
			// NullPointerException, and the whole text becomes null rather than a partial list.
			for(int i = 0; i < cert.getCertificatePolicies().size(); i++) {
				cerPolList += "[" + (i+1) + "]Certificate Policy:" + "\n";
				cerPolList += "   Policy Identifier=" + cert.getCertificatePolicies().getPolicyIdentifier(i)+ "\n";
				cerPolList += "   [" + (i+1) + ",1]Policy Qualifier Info:" + "\n";
				// The first qualifier's id label comes from the StringValueMng message
				// "certificatePolicies", not from the certificate.
				cerPolList += "        Policy Qualifier Id=" + StringValueMng.getMessage("certificatePolicies") + "\n";
				cerPolList += "        Qualifier:" + "\n";
				cerPolList += "           Notice Text=" + cert.getCertificatePolicies().getPolicyQualifiers(i).getUserNotice_ExplicitText() + "\n";
				cerPolList += "   [" + (i+1) + ",2]Policy Qualifier Info:" + "\n";
				cerPolList += "        Policy Qualifier Id=CPS\n";
				cerPolList += "        Qualifier:" + "\n";
				cerPolList += "           " + cert.getCertificatePolicies().getPolicyQualifiers(i).getCPSuri() + "\n";
			}
		} catch(NullPointerException e) {
			cerPolList = null;
		} catch(Exception e) {
			cerPolList = null;
			e.printStackTrace();
		}

		return cerPolList;
	}
	
	protected static String getAuthorityKeyIdText(X509Certificate cert) {
		String akiList = "";

		try {
			// A missing authority key identifier throws NullPointerException here, and the result
			// is null. When there is no issuer list, only this KeyID line is returned.
			akiList += "KeyID=" + toHexString(cert.getAuthorityKeyIdentifier().getKeyIdentifier()) + "\n";
			ArrayList dirName = cert.getAuthorityKeyIdentifier().getAuthorityCertIssuer();

			X509GeneralName node;
			if(dirName != null) {
				akiList += "Certificate Issuer: \n";
				akiList += "   " + StringValueMng.getMessage("authorityKeyId") + "\n";
				// Only the first general name in the issuer list is shown.
				node = (X509GeneralName) dirName.toArray()[0];
				akiList += "      " + node.getStringName() + "\n";
				akiList += "Certificate SerialNumber=" + toHexString(cert.getAuthorityKeyIdentifier().getAuthorityCertSerialNumber().toByteArray()) + "\n";
			}
		} catch(NullPointerException e) {
			akiList = null;
		} catch(Exception e) {
			akiList = null;
			e.printStackTrace();
		}

		return akiList;
	}
	
	protected static String getPublicKeyHex(X509Certificate cert) {
		String pubkeyHex;

		try {
			byte[] tmp = cert.getPublicKey().getEncoded();
			// Re-parsing the encoded key as a DER SubjectPublicKeyInfo and taking its
			// subjectPublicKey bit string leaves out the algorithm identifier, so the hex covers
			// only the key bits.
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance((new ASN1InputStream(tmp)).readObject());
			pubkeyHex = toHexString(spki.getSubjectPublicKey().getBytes());
		} catch(Exception e) {
			pubkeyHex = null;
			e.printStackTrace();
		}

		return pubkeyHex;
	}
	
	protected static int getKeySize2(X509Certificate cert) {
		int keySize;

		try {
			cert.getSubjectPublicKeyInfo();
			// Any failure reading the key info or its size yields 0, so callers see 0 rather than
			// an exception.
			keySize = cert.getSubjectPublicKeyInfo().getKeySize();
		} catch(Exception e) {
			keySize = 0;
			e.printStackTrace();
		}

		return keySize;
	}
	
	protected static String getSubjectAltNameText(X509Certificate cert) {
		String altNameList = "";

		try {
			altNameList += "Other Name:\n";
			// Each alternative name is written as "typeId=hex value" under the single "Other
			// Name:" header. A null name list makes the whole result null and logs through
			// ErrorLog.
			Object[] altNameObj = cert.getSubjectAlternativeName().toArray();
			for(int i = 0; i <altNameObj.length; i++) {
				X509GeneralName node = (X509GeneralName) altNameObj[i];
				Log.println(CertificateDisplay.class, "getStringName() : " + node.getStringName());

				try {
					altNameList += "   " + node.getOtherName().getTypeId() + "=";
					altNameList += toHexString(node.getOtherName().getValue()) + "\n";
				} catch(IllegalArgumentException e1) {
					altNameList = "Directory Address:\n   " + node.getStringName();
				}
			}
		} catch(NullPointerException e) {
			ErrorLog.logError(CertificateDisplay.class, "getStringName() : null");
			altNameList = null;
		} catch(Exception e) {
			altNameList = null;
			ErrorLog.logException(CertificateDisplay.class, "getStringName() : null", e);
		}

		return altNameList;
	}
	
	protected static String getCrlDistributionPointsText(X509Certificate cert) {
		String crlList = "";

		try {
			// Only the names of the first distribution point are listed. Each gets its own
			// numbered header followed by a URL= line.
			Object[] crlObj = cert.getCRLDistributionPoints().getDistributionPoint(0).toArray();
			for(int i = 0; i < crlObj.length; i++) {
				crlList += "[" + (i + 1) + "]CRL Distribution Point" + "\n";
				crlList += "   Distribution Point Name:" + "\n";
				crlList += "      Full Name:" + "\n";

				X509GeneralName node = (X509GeneralName) crlObj[i];
				crlList += "URL=" + node.getStringName() + "\n";
			}
		} catch(NullPointerException e) {
			crlList = null;
		} catch(Exception e) {
			crlList = null;
			e.printStackTrace();
		}

		return crlList;
	}
	
	protected static String getCertificateDigest(String algorithmName, X509Certificate cert) {
		String digest;

		try {
			// The digest is taken from the provider registered as "JCAOS" over the certificate's
			// full encoding. An unknown algorithm name or an absent provider throws, and the
			// result is null.
			MessageDigest md = MessageDigest.getInstance(algorithmName, "JCAOS");
			byte[] digestValue = md.digest(cert.getEncoded());

			digest = toHexString(digestValue);
		} catch(Exception e) {
			digest = null;
			e.printStackTrace();
		}

		return digest;
	}
	
	protected static String getAuthorityInfoAccessText(X509Certificate cert) {
		String acsList = "";

		try {
			acsList += "Authority Info Access\n";
			acsList += "   Alternative Name:\n";

			// Only the OCSP location from the authority information access is shown. A missing
			// extension throws NullPointerException and gives null.
			acsList += "      URL=" + cert.getAuthorityInformationAccess().getOcsp() + "\n";
		} catch(NullPointerException e) {
			acsList = null;
		} catch(Exception e) {
			acsList = null;
			e.printStackTrace();
		}

		return acsList;
	}

	protected static String toHexString(byte[] du) {
		String hexString = "";

		// The first byte is read before the loop, so an empty array throws
		// ArrayIndexOutOfBoundsException, and callers that catch Exception turn that into null.
		// Each byte's text comes from HexDump.getHexString with no separator.
		hexString += HexDump.getHexString(du[0]);

		for(int index = 1; index < du.length; index++) {
			hexString += HexDump.getHexString(du[index]);
		}

		return hexString;
	}

	private static String formatDate(Date d) {
		String fmDate = "";

		try {
			// SimpleDateFormat formats in the JVM default time zone here, unlike the Asia/Seoul
			// calendar in hasMoreThan30DaysLeft. A null date or any other failure leaves the empty
			// string.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			fmDate = fmt.format(d);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return fmDate;
	}
}

/*
 * Turns an X509Certificate into display strings: the issuer common name, dates and policy name
 * through CertificateDisplay, and a key usage text. The policy lookup loads the IssuerOidProps
 * resource on every call. Checked exceptions from that load leave through sneakyThrow without
 * being declared.
 */
package com.soltato.ui.certificate;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.StringValueMng;

import java.io.InputStream;
import java.util.Properties;

public final class IssuerInfoUtil {
   /**
    * Takes the text between the first "cn=" and the first ",". Example: "cn=CA1,o=X" gives "CA1".
    * The match is case-sensitive, so a DN using only "CN=" gives "".
    */
   public static String getIssuerCommonName(X509Certificate cert) {
      String issureDN = cert.getIssuerDN().getName();
      Log.println(CertificateDisplay.class, "issureDN : " + issureDN);
      String cn = "";
      if (issureDN.indexOf("cn=") > -1) {
         cn = issureDN.substring(issureDN.indexOf("cn=") + "cn=".length(), issureDN.indexOf(","));
      }

      return cn;
   }

   public static String getStartDate(X509Certificate cert) {
      return CertificateDisplay.getStartDate(cert);
   }

   public static String getExpirationDate(X509Certificate cert) {
      return CertificateDisplay.getExpirationDate(cert);
   }

   public static String getPolicyName(X509Certificate cert) {
      try {
         ResourceStorage rs = ResourceStorage.getInstance();
         Properties props = new Properties();
         // try-with-resources closes the stream even when load throws.
         try (InputStream in = rs.getResourceAsStream("/props/IssuerOidProps")) {
            props.load(in);
         }
         return CertificateDisplay.getPolicyName(props, cert);
      } catch (Throwable e) {
         // sneakyThrow never returns; the throw keyword only satisfies the compiler's return
         // check.
         throw sneakyThrow(e);
      }
   }

   /**
    * Bits 0 to 8 are checked in order, and each set bit n appends message "keyUsage" + (n + 1),
    * with "\n" before every entry but the first. Example: bits 0 and 2 give message 1, "\n",
    * message 3; no set bits give "". The array needs at least nine entries.
    */
   public static String getKeyUsageDescription(X509Certificate cert) {
      String keyUsage = "";
      boolean[] keyUsageBits = cert.getKeyUsage();
      if (keyUsageBits[0]) {
         keyUsage = keyUsage + StringValueMng.getMessage("keyUsage1");
      }

      if (keyUsageBits[1]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage2");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage2");
         }
      }

      if (keyUsageBits[2]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage3");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage3");
         }
      }

      if (keyUsageBits[3]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage4");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage4");
         }
      }

      if (keyUsageBits[4]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage5");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage5");
         }
      }

      if (keyUsageBits[5]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage6");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage6");
         }
      }

      if (keyUsageBits[6]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage7");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage7");
         }
      }

      if (keyUsageBits[7]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage8");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage8");
         }
      }

      if (keyUsageBits[8]) {
         if (keyUsage.equals("")) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage9");
         } else {
            keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage9");
         }
      }

      Log.println(CertificateDisplay.class, "GeneralTabProcess/keyUsage : " + keyUsage);
      return keyUsage;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // At call sites T is inferred as an unchecked type, so no throws clause is needed, yet the
      // original exception object propagates unchanged.
      throw (T) thrown;
   }
}

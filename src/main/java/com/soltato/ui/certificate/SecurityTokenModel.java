/*
 * Builds a two-column table model of PKCS#11 drivers from an npki_pkcs11.cnf file found at an
 * OS-dependent path. The constructor reads the "Driver=" line of space-separated driver ids, then
 * reads the four lines after each [section] naming a listed driver into driverInfos. tableRows
 * gets one row per driver, but its cells stay null until refreshRows copies Info and Name into
 * them. verifySignatureTokens checks a signature file against the trusted root certificates listed
 * in IssuerOidProps.
 */
package com.soltato.ui.certificate;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.certstorage.pkcs11.SignatureValue;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.StringValueMng;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class SecurityTokenModel extends AbstractTableModel {
   /**
    * Driver ids from the "Driver=" line, in order; their count fixes the row count, and membership
    * decides which sections are read.
    */
   private Vector drivers = new Vector();
   /**
    * Open only during the constructor; the finally block closes it.
    */
   private BufferedReader configReader = null;
   private String[] columnNames;
   private String[][] tableRows;
   /**
    * Per row: [0] Info, [1] Name, [2] comma-separated Programs, [3] SignatureToken. Rows follow
    * the order of sections in the file, not the order on the "Driver=" line.
    */
   private String[][] driverInfos;

   public SecurityTokenModel() {
      this.columnNames = new String[]{StringValueMng.getMessage("securityTokenCol01"), StringValueMng.getMessage("securityTokenCol02")};

      try {
         String osname = System.getProperty("os.name");
         AccessControllerMap accessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
         String userHome = accessControllerMap.getUserHome();
         StringBuffer buffer = new StringBuffer();
         String systemDrive;
         // Solaris and Linux read the file from the user home, Mac reads it from
         // Library/Preferences under the home, and any other OS is treated as Windows.
         if (osname.indexOf("Solaris") > -1 || osname.indexOf("Linux") > -1) {
            buffer.append(userHome).append(File.separator);
            buffer.append(".npki_pkcs11.cnf");
            this.configReader = accessControllerMap.getBufferedReader(buffer.toString());
         } else if (osname.indexOf("Mac") > -1) {
            buffer.append(userHome).append(File.separator);
            buffer.append("Library").append(File.separator);
            buffer.append("Preferences").append(File.separator);
            buffer.append(".npki_pkcs11.cnf");
            this.configReader = accessControllerMap.getBufferedReader(buffer.toString());
         } else {
            systemDrive = accessControllerMap.getSystemDrive();

            try {
               buffer.append(systemDrive).append(File.separator);
               buffer.append("WINDOWS").append(File.separator);
               buffer.append("system32").append(File.separator);
               buffer.append("npki_pkcs11.cnf");
               this.configReader = accessControllerMap.getBufferedReader(buffer.toString());
               // If the system32 copy is absent or has nothing ready, the path switches to
               // SysWOW64. The reader is then reopened on that path.
               if (this.configReader == null || !this.configReader.ready()) {
                  if (this.configReader != null) {
                     this.configReader.close();
                  }
                  buffer.setLength(0);
                  buffer.append(systemDrive).append(File.separator);
                  buffer.append("WINDOWS").append(File.separator);
                  buffer.append("SysWOW64").append(File.separator);
                  buffer.append("npki_pkcs11.cnf");
                  this.configReader = accessControllerMap.getBufferedReader(buffer.toString());
               }
            } catch (IOException e) {
               // An IOException while probing the Windows paths leaves an empty model with zero
               // rows instead of failing.
               this.tableRows = new String[0][0];
               this.driverInfos = new String[0][0];
               return;
            }
         }

         // With no readable file the model has zero rows.
         if (this.configReader == null) {
            this.tableRows = new String[0][0];
            this.driverInfos = new String[0][0];
            return;
         }

         // systemDrive is reused from here on as the current line.
         systemDrive = this.configReader.readLine();
         System.out.println("==========111111111111=" + systemDrive + " " + buffer.toString());

         // Lines are skipped until one contains "Driver="; if none does, drivers stays empty and
         // no section is read.
         while(systemDrive != null && systemDrive.indexOf("Driver=") == -1) {
            systemDrive = this.configReader.readLine();
         }

         if (systemDrive != null && systemDrive.indexOf("Driver=") > -1) {
            // Example: "Driver=A B" gives drivers [A, B].
            systemDrive = systemDrive.substring(systemDrive.indexOf("Driver=") + "Driver=".length());
            StringTokenizer token = new StringTokenizer(systemDrive, " ");

            while(token.hasMoreTokens()) {
               this.drivers.addElement(token.nextElement());
            }
         }

         this.tableRows = new String[this.drivers.size()][2];
         this.driverInfos = new String[this.drivers.size()][4];

         // only sections of listed drivers advance the row index
         int rowCount = 0;
         while((systemDrive = this.configReader.readLine()) != null) {
            System.out.println("==========222222222222=" + systemDrive);
            systemDrive = systemDrive.trim();
            if (systemDrive.length() != 0) {
               if (systemDrive.indexOf("[") > -1) {
                  // The section name is the text between "[" and "]"; for example "[A]" gives "A".
                  String component = systemDrive.substring(systemDrive.indexOf("[") + 1, systemDrive.indexOf("]"));
                  if (this.drivers.contains(component)) {
                     // Info, Name, Programs and SignatureToken must sit on the four lines right
                     // after the header, in that order. An unmatched Info or Name stays null,
                     // while an unmatched Programs or SignatureToken becomes "".
                     systemDrive = this.configReader.readLine();
                     String value;
                     if (systemDrive.indexOf("Info=") > -1) {
                        value = systemDrive.substring(systemDrive.indexOf("Info=") + "Info=".length());
                        this.driverInfos[rowCount][0] = value;
                     }

                     systemDrive = this.configReader.readLine();
                     if (systemDrive.indexOf("Name=") > -1) {
                        value = systemDrive.substring(systemDrive.indexOf("Name=") + "Name=".length());
                        this.driverInfos[rowCount][1] = value;
                     }

                     systemDrive = this.configReader.readLine();
                     if (systemDrive.indexOf("Programs=") > -1) {
                        value = systemDrive.substring(systemDrive.indexOf("Programs=") + "Programs=".length());
                        this.driverInfos[rowCount][2] = value;
                     } else {
                        this.driverInfos[rowCount][2] = "";
                     }

                     systemDrive = this.configReader.readLine();
                     if (systemDrive.indexOf("SignatureToken=") > -1) {
                        value = systemDrive.substring(systemDrive.indexOf("SignatureToken=") + "SignatureToken=".length());
                        this.driverInfos[rowCount][3] = value;
                     } else {
                        this.driverInfos[rowCount][3] = "";
                     }

                     ++rowCount;
                  }
               }
            }
         }

      } catch (IOException e) {
         // IOExceptions leave the constructor unchecked, and the reader is still closed in
         // finally, with errors on close ignored.
         throw sneakyThrow(e);
      } finally {
         if (this.configReader != null) {
            try {
               this.configReader.close();
            } catch (IOException e) {
            }
         }
      }
   }

   public final int getColumnCount() {
      return this.columnNames.length;
   }

   public final int getRowCount() {
      return this.tableRows.length;
   }

   public final Object getValueAt(int rowIndex, int columnIndex) {
      // Returns null until refreshRows has filled the rows.
      return this.tableRows[rowIndex][columnIndex];
   }

   /**
    * Copies Info into column 0 and Name into column 1 for each driver row.
    */
   public final void refreshRows() {
      for(int i = 0; i < this.drivers.size(); ++i) {
         this.tableRows[i][0] = this.driverInfos[i][0];
         this.tableRows[i][1] = this.driverInfos[i][1];
      }

   }

   @Override
   public final boolean isCellEditable(int row, int col) {
      // Column 0 is read-only and every other column is editable.
      return col != 0;
   }

   @Override
   public final String getColumnName(int column) {
      return this.columnNames[column];
   }

   public final String getDriverName(int index) {
      return this.driverInfos[index][1];
   }

   public final Vector getPrograms(int index) {
      // Splits Programs on commas. Example: "a.exe,b.exe" gives [a.exe, b.exe], and "" gives an
      // empty Vector.
      StringTokenizer token = new StringTokenizer(this.driverInfos[index][2], ",");
      Vector programList = new Vector();

      while(token.hasMoreTokens()) {
         programList.addElement(token.nextToken());
      }

      return programList;
   }

   public final String getSignatureToken(int index) {
      return this.driverInfos[index][3];
   }

   /**
    * For each trustedRoot.i, the signature file must verify against that root and cover issuerOid
    * and every entry of tokenList. The first root that passes all checks returns true, and if none
    * does the result is false. A missing trustedRootCNT or a failing resource load is rethrown
    * unchecked.
    */
   public final boolean verifySignatureTokens(String issuerOid, Vector tokenList, String filePath) {
      try {
         ResourceStorage rs = ResourceStorage.getInstance();
         Properties props = new Properties();
         InputStream propsStream = rs.getResourceAsStream("/props/IssuerOidProps");
         try {
            props.load(propsStream);
         } finally {
            if (propsStream != null) {
               propsStream.close();
            }
         }
         String size = props.getProperty("trustedRootCNT");
         if (size == null) {
            throw new Exception("trustedRootCNT value in properties is null.");
         } else {
            // A non-numeric count throws NumberFormatException, which the outer catch rethrows.
            int length = Integer.parseInt(size);
            boolean success = false;

            for(int i = 0; i < length; ++i) {
               String certPath = props.getProperty("trustedRoot." + i);
               byte[] cert = PfxImporter.loadResourceBytes(certPath);
               X509Certificate issuerCert = X509Certificate.getInstance(cert);
               // The signature file is read again for each root; a read or parse failure here is
               // outside the inner try and ends the whole call.
               byte[] sigData = PfxImporter.readAccessFileBytes(filePath);
               SignatureValue signature = SignatureValue.getInstance(sigData);

               try {
                  signature.verify(issuerCert);
                  success = signature.checkSignatureToken(issuerOid);
                  if (!success) {
                     // A root whose signature does not cover issuerOid is skipped.
                     continue;
                  }

                  boolean allTokensCovered = true;
                  for(int j = 0; j < tokenList.size(); ++j) {
                     String token = (String)tokenList.get(j);
                     if (!signature.checkSignatureToken(token)) {
                        allTokensCovered = false;
                        break;
                     }
                  }

                  if (allTokensCovered) {
                     return true;
                  }

                  // Resets the flag set by the issuerOid check. Example: root 0 covers issuerOid
                  // but misses one token, so success is false again, and the call returns false
                  // unless a later root passes.
                  success = false;
               } catch (Exception e) {
                  // A failed verify or token check counts only as a mismatch for this root, and
                  // the loop moves on.
                  success = false;
               }
            }

            return success;
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

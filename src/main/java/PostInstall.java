/*
 * Finishes the installation once files are in place, reading installer variables through
 * substitute and writing settings to system preference nodes. install first stores the serial
 * number, install directory and version, then branches. When CC2KNewInstall is FALSE it upgrades
 * the existing setup: it patches the server's ldif configuration, clears the web work directory,
 * signs jars and starts the service. Otherwise it records the install time and ports, fills the
 * ldif template, clears the work directory, creates a keystore, signs jars, copies a runtime
 * library on Windows and registers the service.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import jcc.ccinst.cert.PKIUtil;
import jcc.ccinst.comService;
import jcc.ccinst.comUtil;

public class PostInstall extends CustomCodeAction {
  
	public static void main(String[] args)
	{
		
	
		// Runs only the jar-signing step, against a fixed Windows path, outside the installer.
		comUtil.signJar("C:\\CC2000");
		

		
	}
	
  public void install(InstallerProxy ip) throws InstallException {

    long new_inst_time;

              String CC2kServerSn = ip.substitute("$SerialNumber$");
              String CC2kInstDir  = ip.substitute("$USER_INSTALL_DIR$");

              String oldVer = comUtil.getInstalledVersion();
              String rootPath = "/apc/kvmaccess";
              Preferences prefs = Preferences.systemRoot().node(rootPath);

              // The serial is stored as the byte array returned by comUtil.A_B_C_D, not as the
              // typed text.
              byte[] BAryInc = comUtil.A_B_C_D(CC2kServerSn);
              prefs.putByteArray("SerialNumber",BAryInc);
              prefs.put("InstallDir",CC2kInstDir);
              prefs.put("Version","1.1.102");
              prefs.put("Updates","");
		// A failed flush is only printed and the install continues, so later steps can't count on
		// the values having reached the backing store.
		try {
                  prefs.flush();
	} catch (BackingStoreException ex) {
		ex.printStackTrace();
	  }


      // Only the value FALSE, in any letter case, selects the upgrade path, which returns early;
      // every other value falls through to the full new-install setup.
      if(ip.substitute("$CC2KNewInstall$").equalsIgnoreCase("FALSE"))
      {
        // This runs first, so the viewer port exists in both the preferences and the existing ldif
        // file before the service is started below.
        upgd_addViewerPort(CC2kInstDir);

        String workPath = CC2kInstDir + File.separator+ "Web" + File.separator+"work" + File.separator+"Catalina";

        File dir = new File(workPath);
        // The Catalina work directory under Web is removed through comUtil.deleteDir; the
        // new-install path does the same.
        comUtil.deleteDir(dir);

        prefs = Preferences.systemRoot().node(rootPath);
        // Stores, under oldVersion, the version read at the start of install, before Version was
        // overwritten.
        prefs.put("oldVersion", oldVer);
		try {
                  prefs.flush();
      	} catch (BackingStoreException ex) {
      		ex.printStackTrace();
      	}

         comUtil.signJar(CC2kInstDir);

        String OS_string = System.getProperty("os.name").toUpperCase();
        int i_pos = OS_string.indexOf("WINDOWS");

        // The wrapper configuration is rewritten only when os.name lacks WINDOWS; the service is
        // started on every system.
        if(i_pos<0){
          comService.modifywrapperconf(CC2kInstDir,comService.OS_Lnx,comService.WinSrv_Mode_Auto);
            }
        comService.startCCservice(CC2kInstDir);

          return;
      }

     Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
     // getTimeInMillis gives epoch milliseconds whatever the zone; this one value feeds
     // InstallTime, the ldif timestamp and servid.
     new_inst_time = cal.getTimeInMillis();
     String s_new_inst_time = Long.toString(new_inst_time);

     prefs.put("InstallTime",s_new_inst_time);
		try {
                  prefs.flush();
		} catch (BackingStoreException ex) {
			ex.printStackTrace();
		}


              rootPath = "/apc/kvmaccess/ServerConfig";
              prefs = Preferences.systemRoot().node(rootPath);


              String HttpMPort =ip.substitute("$CC2KManagePort$");
              String HttpDPort = ip.substitute("$CC2KDevicePort$");
              String HttpVPort = ip.substitute("$CC2KViewerPort$");

	      prefs.put("Port for Admin",HttpMPort);
              prefs.put("Port for Device",HttpDPort);
              prefs.put("Port for Viewer",HttpVPort);
              // The proxy port is fixed at "0" rather than taken from an installer variable.
              prefs.put("Port for Proxy", "0");
		try {
                  prefs.flush();
		} catch (BackingStoreException ex) {
                  ex.printStackTrace();
		}



              rootPath = "/apc/kvmaccess/SystemConfig/Tomcat";
              prefs = Preferences.systemRoot().node(rootPath);

              String HttpPort =ip.substitute("$CC2KHttpPort$");
              String HttpsPort = ip.substitute("$CC2KHttpsPort$");
              prefs.put("HTTP Port",HttpPort);
              prefs.put("HTTPS Port",HttpsPort);
		 try {
                  prefs.flush();
		} catch (BackingStoreException ex) {
                  ex.printStackTrace();
		}

              String ServName =ip.substitute("$CC2KServName$");
               // install time in seconds, base 36, padded to 8 characters
               String servid = (Long.toString(new_inst_time/1000,36)).toUpperCase();
               // Example: a seconds value of 1295 is "ZZ" in base 36, length 2, so "012345" is
               // appended, giving "ZZ012345"; each length from 1 to 7 gets the digit run that
               // brings it to eight characters.
               int real_length = servid.length();
               if (real_length > 8){
                  servid = servid.substring(0,7);
               }else if (real_length < 8){
                   switch (real_length){
                       case 1:
                           servid += "0123456";
                           break;
                       case 2:
                           servid += "012345";
                           break;
                        case 3:
                           servid += "01234";
                           break;
                        case 4:
                           servid += "0123";
                           break;
                       case 5:
                           servid += "012";
                           break;
                       case 6:
                           servid += "01";
                           break;
                       case 7:
                           servid += "0";
                           break;
                   }
               }
             // Without the filled configuration the server can't start, so the install fails here.
             if (modifyinitLdif(CC2kInstDir, servid, ServName, s_new_inst_time,
                            HttpPort, HttpsPort, HttpMPort, HttpDPort, HttpVPort) != 0)
                 throw new InstallException();

              // This is the same work directory the upgrade path clears, here removed after the
              // ldif is written.
              String workPath = CC2kInstDir + File.separator+ "Web" + File.separator+"work" + File.separator+"Catalina";

              File dir = new File(workPath);
              comUtil.deleteDir(dir);

              // generateCert throws InstallException on any failure, so jar signing and service
              // creation are skipped when the keystore can't be made.
              generateCert(CC2kInstDir, ip.substitute("$CC2KServName$"));

              comUtil.signJar(CC2kInstDir);

              // This has an effect only on Windows, and only when the runtime's bin folder holds
              // the library.
              copydllfileTomcat(CC2kInstDir);

              // The service mode variable must parse as an integer; otherwise Integer.valueOf
              // throws NumberFormatException rather than InstallException.
              comService.makeCCService(CC2kInstDir, Integer.valueOf(ip.substitute("$CC2KSrvMode$")));
 }

  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  public String getUninstallStatusMessage() {
    // The status message that appears during uninstallation
    return "";
  }

  public String getInstallStatusMessage() {
    // The status message that appears during installation
    return "Refreshing Environment...";
  }

  /**
   * Fills the template Runable/source/adsinit.ldif.src and writes it to Runable/conf/adsinit.ldif,
   * replacing each REPL_ placeholder with its value; returns 0 on success and -1 after printing
   * any exception.
   */
  private int modifyinitLdif(String CC2kInstDir, String servid, String servName, String curTimestamp,
                            String HttpPort, String HttpsPort, String HttpMPort, String HttpDPort, String HttpVPort) {
    File sysFile;
    File newFile;

    sysFile = new File(CC2kInstDir+ File.separator + "Runable"+File.separator+"source" + File.separator+"adsinit.ldif.src");
    newFile = new File(CC2kInstDir+ File.separator + "Runable"+File.separator+"conf" + File.separator+"adsinit.ldif");
    try{

            // The template is read by one call into a 20 KB buffer, with the file length as the
            // count, so a larger template makes read throw and the method returns -1.
            byte[] buf = new byte[20*1024];
            int numread;
            try (FileInputStream fis = new FileInputStream(sysFile)) {
                numread = fis.read(buf, 0, (int)sysFile.length());
            }
            // replaceAll treats each value as a replacement pattern; the server name, the one
            // value typed as free text, is copied as it stands.
            String s = (new String(buf, 0, numread)).replaceAll("REPL_SERVID", servid);
            s = s.replace("REPL_SERVNAME", servName);
            s = s.replaceAll("REPL_CURTIMESTAMP", curTimestamp);
            s = s.replaceAll("REPL_HTTPPORT", HttpPort);
            s = s.replaceAll("REPL_HTTPSPORT", HttpsPort);
            s = s.replaceAll("REPL_MANAGEPORT", HttpMPort);
            s = s.replaceAll("REPL_DEVICEPORT", HttpDPort);
            s = s.replaceAll("REPL_VIEWERPORT", HttpVPort);

            // The output file is created or overwritten, and getBytes encodes with the platform's
            // default charset.
            FileOutputStream fos = new FileOutputStream(newFile);
            byte[] bytes = s.getBytes();
            fos.write(bytes,0,bytes.length);
            fos.close();
         }catch (Exception e) {
            e.printStackTrace();
            return -1;
         }

      return 0;

  }

    // Execution of copying (msvcr71.dll) dll file under Windows
    private void copydllfileTomcat(String CC2kInstDir) {
          // os.name is upper-cased so that the WINDOWS test ignores case.
          String OS_string = System.getProperty("os.name").toUpperCase();
          int i_pos = OS_string.indexOf("WINDOWS");
          if (i_pos > -1) {
                String java_home_dir = System.getProperty("java.home");
                String dllPath = java_home_dir + File.separator + "bin" + File.separator + "msvcr71.dll";

                File dllFile = new File(dllPath);
                if (dllFile.exists()) {
                    copyfile(dllPath, CC2kInstDir + File.separator + "Web"+File.separator+"bin"+File.separator+"msvcr71.dll");
                }
          }
    }


    /**
     * Copies in 1 KB chunks and overwrites the destination; errors are printed rather than thrown,
     * so a failed copy never stops the install.
     */
    private void copyfile(String srFile, String dtFile){
        try{
          File f1 = new File(srFile);
          File f2 = new File(dtFile);
          InputStream in = new FileInputStream(f1);

          //For Overwrite the file.
          OutputStream out = new FileOutputStream(f2);

          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) > 0){
          out.write(buf, 0, len);
          }
          in.close();
          out.close();
          System.out.println("File copied.");
          }
        catch(FileNotFoundException ex){
          System.out.println(ex.getMessage() + " in the specified directory.");
          }
        catch(IOException e){
          System.out.println(e.getMessage());
          }
    }

    // Creates a self-signed RSA certificate and stores it in the Tomcat keystore
    private void generateCert(String CC2kInstDir, String servName) throws InstallException {
       // The same password is used for the key entry and for the keystore file.
       final char[] CHANGE_IT         = "changeit".toCharArray();

      X509Certificate[] chain = new X509Certificate[1];

        try{

                 // The subject name carries only a common name: the server name from the
                 // installer.
                 String dn = "CN="+ servName;

                 KeyPairGenerator rsaKPG = KeyPairGenerator.getInstance("RSA");
                 // Writes a 2048-bit RSA key and a single-certificate chain under alias "tomcat"
                 // to security/.keystore.
                 rsaKPG.initialize(2048, new SecureRandom());
                 KeyPair rsaKP = rsaKPG.generateKeyPair();
                 PrivateKey prikey = rsaKP.getPrivate();
                 //Create Certificate
                 chain[0] = PKIUtil.generateCertificate(dn,rsaKP);

                 KeyStore store = KeyStore.getInstance("JKS");

                 // Loading with a null stream creates an empty keystore instead of reading a file.
                 store.load(null,CHANGE_IT);

                 store.setKeyEntry("tomcat",prikey,CHANGE_IT,chain);

        	 String fileName = CC2kInstDir + File.separator+ "security" + File.separator+".keystore";
                 // Any existing security/.keystore file is overwritten.
                 FileOutputStream fos = new FileOutputStream(fileName);
                 store.store(fos,CHANGE_IT);
                 fos.close();
                 return;
        }
        catch(Exception ex){
            // Without the keystore the server can't start HTTPS, so the install fails here.
            ex.printStackTrace();
            throw new InstallException();
        }
    }


    /**
     * For upgrades, makes sure the Viewer port preference exists, using 8003 when none is stored,
     * then inserts a viewer-port line into the existing conf/adsinit.ldif just before its
     * proxy-port line; errors are printed and ignored.
     */
    private void upgd_addViewerPort(String CC2kInstDir) {
        String rootPath = "/apc/kvmaccess/ServerConfig";
        String tmpString = null;
        Preferences prefs = Preferences.systemRoot().node(rootPath);

        String HttpVPort = "8003";          // initial Viewer port

        tmpString = prefs.get("Port for Viewer",null);
        if (tmpString == null){
            prefs.put("Port for Viewer",HttpVPort);
	    try {
                  prefs.flush();
            } catch (BackingStoreException ex) {
                  ex.printStackTrace();
            }
        }
        else{
            HttpVPort = tmpString;
        }

        File sysFile = new File(CC2kInstDir+ File.separator + "Runable"+File.separator+"conf" + File.separator+"adsinit.ldif");
        try{

            byte[] buf = new byte[20*1024];
            int numread;
            try (FileInputStream fis = new FileInputStream(sysFile)) {
                numread = fis.read(buf, 0, (int)sysFile.length());
            }
            tmpString = (new String(buf, 0, numread));
            // Returns without writing when the viewer-port attribute is already there, so repeated
            // upgrades don't add it twice.
            if (tmpString.indexOf("atenCCServerviewerport:") > 0)
                return;
            // handle the new insert Viewer port
            int proxyPortPos = tmpString.indexOf("atenCCServerproxyport:");
            String s = tmpString.substring(0,proxyPortPos);
            // Example: with port 8003, one CRLF-terminated line holding the viewer-port attribute,
            // a space and 8003 goes in ahead of the unchanged proxy-port line.
            s += "atenCCServerviewerport: " + HttpVPort + "\r\n";
            s += tmpString.substring(proxyPortPos);

            FileOutputStream fos = new FileOutputStream(sysFile);
            byte[] bytes = s.getBytes();
            fos.write(bytes,0,bytes.length);
            fos.close();
         }catch (Exception e) {
            e.printStackTrace();
         }
     return;
    }

}

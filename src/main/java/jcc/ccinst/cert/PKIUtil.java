/*
 * Builds X.509 v3 certificates and reads values back out of them. Every generateCertificate and
 * generateSignedCertificate overload funnels into the four-argument generateSignedCertificate,
 * which signs with SHA256withRSA and returns null on failure. Extension values written there are
 * wrapped as DER octet strings, and getCertificateExtensionValue strips one such wrapper when
 * reading. A single shared SecureRandom and a key-pair cache size read from the "keyPair.cache"
 * system property are kept for other code in the package.
 */
package jcc.ccinst.cert;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateIssuerName;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.Extension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class PKIUtil
{
    private static SecureRandom m_secureRandom = new SecureRandom();
    /**
     * Reads the "keyPair.cache" system property as an integer, falling back to 2 when it is absent
     * or not a number.
     */
    private static final int keyPairCacheSize =  Integer.getInteger("keyPair.cache", 2);

    private PKIUtil()
    {
    	
    }

    /**
	 * Create Self-Signed Certificate with the provided details
	 */
    public static X509Certificate generateCertificate(String owner, KeyPair keyPair)
    {
    	return generateSignedCertificate(owner, keyPair, keyPair.getPrivate(), null);    	
    }

    public static X509Certificate generateCertificate(String owner, KeyPair keyPair, Map extKeys)
    {
    	return generateSignedCertificate(owner, keyPair, keyPair.getPrivate(), extKeys);    	
    }    
       
    public static X509Certificate generateSignedCertificate(String owner, KeyPair ownerKP, PrivateKey signOnKey)
    {
    	return generateSignedCertificate(owner, ownerKP, signOnKey, null);
    }
    
    public static int flag = 0;
	/**
	 * Create Certificate for the provided owner name, signed with signOnKey (self-signed when signOnKey is the owner's private key)
	 * Pass in extensions as needed
	 */
	public static X509Certificate generateSignedCertificate(String owner, KeyPair ownerKP, PrivateKey signOnKey, Map extKeys)
	{
		X509CertImpl cert = null;
	      try
	      {
	        //Generate name
	        X500Name x500Name = new X500Name(owner);
	        String algo = "SHA256withRSA";
	        //Create signing instance
	        Signature signer = Signature.getInstance(algo);
	        // initSign throws for a key unsuitable for the algorithm, and that exception is caught
	        // below, which makes the method return null before any certificate is built.
	        signer.initSign(signOnKey); 

	        //Ten Year Validity
	        Date validFrom = new Date();
	        // The 1000L literal forces long arithmetic: 3650 days is 315,360,000,000 ms, which
	        // would overflow an int. Leap days are not counted.
	        Date validTo = new Date(System.currentTimeMillis()+
	                (1000L * 60 * 60 * 24 * 365*10));        
	        CertificateValidity interval = new CertificateValidity(validFrom, validTo);

	    	X509CertInfo certInfo = new X509CertInfo();
			certInfo.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
			// The serial is the current time in seconds truncated to int, so certificates created
			// in the same second share a serial.
			certInfo.set(X509CertInfo.SERIAL_NUMBER, 
					new CertificateSerialNumber((int)(System.currentTimeMillis()/1000)));

	        AlgorithmId sigAlgId = AlgorithmId.get(algo);
	        certInfo.set(X509CertInfo.ALGORITHM_ID,  new CertificateAlgorithmId(sigAlgId));
	        certInfo.set(X509CertInfo.SUBJECT, x500Name);
	        certInfo.set(X509CertInfo.KEY,  new CertificateX509Key(ownerKP.getPublic()));
	        certInfo.set(X509CertInfo.VALIDITY, interval);
	        // The issuer is always the owner's own name, even when signOnKey belongs to someone
	        // else.
	        certInfo.set(X509CertInfo.ISSUER, x500Name);

	        
	        if(extKeys!=null && extKeys.size()>0)
	        { // Extensions
		        CertificateExtensions outerExts = new CertificateExtensions();
		        // Each key must be a dotted OID string, used both as the extension name and its
		        // identifier. Every extension is marked non-critical.
		        for(Iterator i=extKeys.entrySet().iterator(); i.hasNext();)
		        {
		        	Map.Entry entry = (Map.Entry)i.next();
		        	DerOutputStream out1 = new DerOutputStream();
		        	Object obj = entry.getValue();
		        	
		        	if(obj instanceof byte[])
		        	{
			        	out1.putOctetString((byte[])obj);
		        	}
		        	else
		        	{
			        	// A value that is not a byte array is cast to String and stored as its
			        	// UTF-8 bytes, which getCertificateExtensionUTFValue decodes back.
			        	byte[] temp = ((String)obj).getBytes("UTF-8");
			        	out1.putOctetString(temp);
		        	}

		        	outerExts.set((String)entry.getKey(), new Extension(ObjectIdentifier.of((String)entry.getKey()), false, out1.toByteArray()));

		        }

				certInfo.set(X509CertInfo.EXTENSIONS, outerExts);
	        }
	        
	        cert =  new X509CertImpl(certInfo);
	        //Sign the cert to identify the algorithm that's used.
	        cert.sign(signOnKey, algo);
	      }
	      catch (IOException e)
	      {
	    	  System.out.println("PKIHelper:generateCertificate ----- IOException" + e);
	    	  e.printStackTrace();
	    	  // Both failure paths return null rather than throwing, so callers must check for
	    	  // null.
	    	  return null;
	      }
	      catch (GeneralSecurityException  ge)
	      {
	    	  System.out.println("PKIHelper:generateCertificate ------ Security exception" + ge);
	    	  return null;
	      }
	       
	      return cert;
	}	
	
	public static byte[] getCertificateExtensionValue(X509Certificate cert, String oid) throws IOException
	{
		byte[] buf = cert.getExtensionValue(oid);
		if(buf==null){
			return null;
		}

	    // Unwrap the DER octet string holding the extension value
	    DerInputStream is = new DerInputStream(buf);
	    // getExtensionValue returns the value wrapped in a DER octet string, and this call removes
	    // that one layer.
	    return is.getOctetString();
	}
	public static String getCertificateExtensionUTFValue(X509Certificate cert, String oid) throws IOException
	{
		byte[] der = getCertificateExtensionValue(cert, oid);			
		if(der==null){
			return null;
		}
		return new String(der, "UTF-8");
		
	}	
	public static String getCertificateSubjectCommonName(X509Certificate cert)
	{
		String s = cert.getSubjectDN().getName();
		
		// Tricky Not optimal way to extract CN part but without need 3rd part APIs
		Matcher m = Pattern.compile(".*,\\s*[Cc][Nn]\\s*=\\s*((\"([^\"]*)\")|([^,]*)).*")
			.matcher("," + s);
		if(m.matches()) {
			return (m.group(3) != null) ? m.group(3) : m.group(4);
		} else{
			return null;
		}
	}    

    static Class cachedClass;
    /*
     * Loads a class by name. Throws NoClassDefFoundError if the class
     * can't be found.
     */
    static Class loadClass(String poolClassname) 
    {
        try{
        	 return Class.forName(poolClassname);
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an error, so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static SecureRandom getSecureRandom()
    {
    	// Returns the one instance shared by all callers.
    	return m_secureRandom;
    }

	static int getKeyPairCacheSize() 
	{
		return keyPairCacheSize;
	}
}

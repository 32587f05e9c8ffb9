/*
 * Declares the contract for producing signed data from signer parameters, optionally embedding
 * certificates or detaching the content.
 */
package jcc.ccinst.cert;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public abstract class ContentSigner
{
    
    public abstract byte[] generateSignedData(ContentSignerParameters params, boolean includeCerts, boolean detached) throws NoSuchAlgorithmException, CertificateException, IOException;
    

}

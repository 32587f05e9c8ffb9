/*
 * Checks that PKIUtil.generateCertificate makes a certificate whose signature verifies with the
 * pair's own public key, whose issuer equals its subject, and whose subject common name and custom
 * extension value read back as given.
 */
import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;

import jcc.ccinst.cert.PKIUtil;

import org.junit.Test;

public class PKIUtilTest
{
	@Test
	public void certificateCarriesItsExtensionAndSubject() throws Exception
	{
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X509Certificate cert = PKIUtil.generateCertificate("CN=server-1, O=Test", kp,
				Collections.singletonMap("1.3.6.1.4.1.99999.1", "node-16"));

		cert.verify(kp.getPublic());
		assertEquals("node-16", PKIUtil.getCertificateExtensionUTFValue(cert, "1.3.6.1.4.1.99999.1"));
		assertEquals("server-1", PKIUtil.getCertificateSubjectCommonName(cert));
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
	}
}

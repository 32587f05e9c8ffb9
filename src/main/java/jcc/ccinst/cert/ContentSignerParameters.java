package jcc.ccinst.cert;

/**
 * What ContentSigner.generateSignedData signs with; nothing calls any member of it.
 */
public interface ContentSignerParameters
{
}

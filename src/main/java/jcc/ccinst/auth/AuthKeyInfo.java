package jcc.ccinst.auth;

/**
 * The running server's licence figures, as upgd_Util.getAuthKey reads them.
 */
public class AuthKeyInfo
{
	private final int m_slavenum;
	private final int m_licenseNodes;

	public AuthKeyInfo(int slavenum, int licenseNodes)
	{
		m_slavenum = slavenum;
		m_licenseNodes = licenseNodes;
	}

	public int getSlavenum()
	{
		return m_slavenum;
	}

	public int getLicenseNodes()
	{
		return m_licenseNodes;
	}
}

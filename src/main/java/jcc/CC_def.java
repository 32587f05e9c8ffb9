package jcc;

public class CC_def
{
	/**
	 * The installed versions that this release (1.1.102, as PostInstall records it) may upgrade.
	 */
	public static final String[] VerSrv_CanUpgrad_Set = { "1.1.100", "1.1.101" };
}

package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's custom action API (the host program is not rebuilt here): the
 * host runs install() of each action in turn and shows its status message meanwhile.
 */
public abstract class CustomCodeAction
{
	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}

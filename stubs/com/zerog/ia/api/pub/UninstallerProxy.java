package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's API: handed to uninstall(); the actions call nothing of it.
 */
public class UninstallerProxy
{
}

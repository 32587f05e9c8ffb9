package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's API: the checked exception an action may throw.
 */
public class InstallException extends Exception
{
}

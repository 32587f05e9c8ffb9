package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the installer host's API: holds the installer variables and records an abort.
 */
public class InstallerProxy
{
	private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)\\$");

	private final Map<String, Object> variables = new TreeMap<String, Object>();
	private int abortCode = 0;

	/**
	 * Replaces every $NAME$ by the value of that variable; an unset variable gives "".
	 */
	public String substitute(String text)
	{
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			Object value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public void setVariable(String name, Object value)
	{
		variables.put(name, value);
	}

	/**
	 * Records the code and returns; the host stops once the running action has returned.
	 */
	public void abortInstallation(int code)
	{
		abortCode = code;
	}

	/** The code of the last abort, 0 while none was asked for. */
	public int getAbortCode()
	{
		return abortCode;
	}

	public Map<String, Object> getVariables()
	{
		return variables;
	}
}

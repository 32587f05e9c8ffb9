package jcc.ccinst.auth;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Asks the running server of an install for its licence.
 */
public class upgd_Util
{
	static final String MANAGE_PORT_KEY = "atenCCServermanageport:";

	String m_instDir;

	public upgd_Util(String instDir)
	{
		m_instDir = instDir;
	}

	/**
	 * Reads the management port from Runable/conf/adsinit.ldif, sends "AUTHKEY" to the server on
	 * localhost at that port and reads back "<slavenum> <licensenodes>". Returns null when the
	 * file, the connection or the answer fails, that is when the server is not running.
	 */
	public AuthKeyInfo getAuthKey()
	{
		File ldif = new File(m_instDir + File.separator + "Runable" + File.separator + "conf" + File.separator + "adsinit.ldif");
		try
		{
			int port = -1;
			for (String line : Files.readAllLines(ldif.toPath(), StandardCharsets.ISO_8859_1))
			{
				if (line.startsWith(MANAGE_PORT_KEY))
					port = Integer.parseInt(line.substring(MANAGE_PORT_KEY.length()).trim());
			}

			try (Socket s = new Socket("localhost", port))
			{
				s.setSoTimeout(5000);
				OutputStream out = s.getOutputStream();
				out.write("AUTHKEY\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
				String[] answer = in.readLine().trim().split("\\s+");
				return new AuthKeyInfo(Integer.parseInt(answer[0]), Integer.parseInt(answer[1]));
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

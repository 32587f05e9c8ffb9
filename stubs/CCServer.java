import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the running server (a server that drives other machines is not rebuilt here): it
 * answers the upgrade's licence question on localhost:PORT. It stands where a licence server
 * would, so it always refuses: every AUTHKEY line is answered "0 16".
 *
 *   CCServer PORT
 */
public class CCServer
{
	public static void main(String[] args) throws IOException
	{
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()))
		{
			System.out.println("CCServer: listening on localhost:" + server.getLocalPort());
			while (true)
			{
				try (Socket s = server.accept())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					OutputStream out = s.getOutputStream();
					for (String line = in.readLine(); line != null; line = in.readLine())
					{
						if (line.trim().equals("AUTHKEY"))
						{
							out.write("0 16\n".getBytes("US-ASCII"));
							out.flush();
						}
					}
				}
				catch (IOException e)
				{
					System.out.println("CCServer: " + e);
				}
			}
		}
	}
}

// Stand-in for the HDMI/HDCP/CEC compliance analyzer (the test equipment, a device these machines
// don't have): a small TCP server on this machine that keeps the compliance settings by name.
package tme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers one command a line: "CPTX:<name>?", "CPTX:<name> <value>" or "CPTX:CPTU", with "OK",
 * "OK <value>" or "ERR <code>".
 */
public class StandInAnalyzer
{
    private static final int DEFAULT_PORT = 5025;

    private Map<String, Integer> m_settings = new LinkedHashMap<String, Integer>();

    public StandInAnalyzer()
    {
        for (String name : "RPFT SOOR ROOR SRFT RPAS SNAS RHPD DUTT SKSV RKSV SRAC".split(" "))
            m_settings.put(name, 0);
    }

    /**
     * Listens on 127.0.0.1, port 5025 or the one given.
     */
    public static void main(String[] args) throws IOException
    {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Stand-in analyzer listening on " + server.getLocalSocketAddress());
        new StandInAnalyzer().serve(server);
    }

    // Serves each connection on a thread of its own.
    public void serve(ServerSocket server) throws IOException
    {
        while (true) {
            Socket socket = server.accept();
            Thread thread = new Thread(() -> talk(socket));
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void talk(Socket socket)
    {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
        catch (IOException e) {
            System.out.println("Connection ended: " + e.getMessage());
        }
    }

    /**
     * Carries out one command line and returns its reply line.
     */
    public synchronized String answer(String line)
    {
        System.out.println(line);
        String cmd = line.startsWith("CPTX:") ? line.substring(5) : "";
        if (cmd.equals("CPTU")) {
            System.out.println("Compliance report:");
            m_settings.forEach((name, value) -> System.out.println(name + "=" + value));
            return "OK";
        }
        if (cmd.endsWith("?")) {
            Integer value = m_settings.get(cmd.substring(0, cmd.length() - 1));
            return (value == null) ? "ERR 1" : "OK " + value;
        }
        String[] words = cmd.trim().split("\\s+");
        if (!m_settings.containsKey(words[0]))
            return "ERR 1";
        if (words.length != 2)
            return "ERR 4";
        try {
            m_settings.put(words[0], Integer.parseInt(words[1]));
        }
        catch (NumberFormatException e) {
            return "ERR 20005";
        }
        return "OK";
    }
}

// Stand-in for the instrument maker's remote-control library com.ixvodex.std, which no
// registry serves; written from its callers in com.ixvodex.hdcp, with only what they call.
package com.ixvodex.std;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * An analyzer reached over a SocketConnection: one command a line, one reply line each.
 */
public class RemoteInstrument
{
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    private SocketConnection m_conn;
    private IQDConsole       m_console;
    private Socket           m_socket;
    private BufferedReader   m_in;
    private OutputStream     m_out;
    private boolean          m_connected;

    public RemoteInstrument(SocketConnection conn, IQDConsole console)
    {
        m_conn = conn;
        m_console = console;
    }

    public void connect() throws InstrumentException
    {
        try {
            m_socket = m_conn.open();
            m_in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8));
            m_out = m_socket.getOutputStream();
            m_connected = true;
        }
        catch (IOException e) {
            throw new InstrumentException("Unable to connect to " + m_conn.getAddress() + ": " + e.getMessage(), e);
        }
    }

    public boolean isConnected()
    {
        return m_connected;
    }

    public InstrumentResponse sendCmd(String cmd)
    {
        return sendCmd(cmd, DEFAULT_TIMEOUT_MS);
    }

    // Sends one command and waits up to timeoutMs for its reply.
    public InstrumentResponse sendCmd(String cmd, int timeoutMs)
    {
        m_console.println("> " + cmd);
        try {
            m_socket.setSoTimeout(timeoutMs);
            m_out.write((cmd + "\n").getBytes(StandardCharsets.UTF_8));
            m_out.flush();
            String line = m_in.readLine();
            if (line == null)
                throw new IOException("connection closed");
            m_console.println("< " + line);
            return new InstrumentResponse(line);
        }
        catch (IOException e) {
            m_connected = false;
            throw new UncheckedIOException("Command " + cmd + " failed: " + e.getMessage(), e);
        }
    }
}

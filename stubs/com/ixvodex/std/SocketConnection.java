// Stand-in for the instrument maker's remote-control library com.ixvodex.std, which no
// registry serves; written from its callers in com.ixvodex.hdcp, with only what they call.
package com.ixvodex.std;

import java.io.IOException;
import java.net.Socket;

/**
 * The TCP address of an analyzer: a host name or IP, on the analyzer's port.
 */
public class SocketConnection
{
    public static final int PORT = 5025;

    private String m_address;

    public SocketConnection(String address)
    {
        m_address = address;
    }

    Socket open() throws IOException
    {
        return new Socket(m_address, PORT);
    }

    String getAddress()
    {
        return m_address;
    }
}

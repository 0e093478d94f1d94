// Stand-in for the instrument maker's remote-control library com.ixvodex.std, which no
// registry serves; written from its callers in com.ixvodex.hdcp, with only what they call.
package com.ixvodex.std;

/**
 * One reply line: "OK", "OK <text>" or "ERR <code>". The response is the text or the code.
 */
public class InstrumentResponse
{
    private String  m_response;
    private boolean m_error;

    InstrumentResponse(String line)
    {
        int space = line.indexOf(' ');
        m_response = (space < 0) ? "" : line.substring(space + 1);
        m_error = line.startsWith("ERR");
    }

    public String getResponse()
    {
        return m_response;
    }

    public boolean isError()
    {
        return m_error;
    }
}

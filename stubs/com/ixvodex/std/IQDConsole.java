// Stand-in for the instrument maker's remote-control library com.ixvodex.std, which no
// registry serves; written from its callers in com.ixvodex.hdcp, with only what they call.
package com.ixvodex.std;

/**
 * Receives the text lines that an instrument logs.
 */
public interface IQDConsole
{
    void println(String text);
}

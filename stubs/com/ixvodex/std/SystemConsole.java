// Stand-in for the instrument maker's remote-control library com.ixvodex.std, which no
// registry serves; written from its callers in com.ixvodex.hdcp, with only what they call.
package com.ixvodex.std;

/**
 * Writes each line to standard output.
 */
public class SystemConsole implements IQDConsole
{
    @Override
    public void println(String text)
    {
        System.out.println(text);
    }
}

// Stand-in for the instrument maker's remote-control library com.ixvodex.std, which no
// registry serves; written from its callers in com.ixvodex.hdcp, with only what they call.
package com.ixvodex.std;

/**
 * Thrown when the link to an instrument can't be made.
 */
public class InstrumentException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InstrumentException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

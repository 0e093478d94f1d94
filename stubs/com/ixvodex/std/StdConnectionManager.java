// Stand-in for the instrument maker's remote-control library com.ixvodex.std, which no
// registry serves; written from its callers in com.ixvodex.hdcp, with only what they call.
package com.ixvodex.std;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the instruments that a window works with.
 */
public class StdConnectionManager
{
    private List<RemoteInstrument> m_instruments = new ArrayList<RemoteInstrument>();

    // The parent window is not used by this replacement.
    public StdConnectionManager(Component parent)
    {
    }

    public void addInstrument(RemoteInstrument instrument)
    {
        m_instruments.add(instrument);
    }
}

/*
 * Handles a button's action event by printing a fixed line to standard output; the constructor
 * stores the compliance panel it is given.
 */
package com.ixvodex.hdcp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class VerifTestConnectButtonAction implements ActionListener
{

    private HDCPCompliance m_hdcpPane;
   
    public VerifTestConnectButtonAction(HDCPCompliance hdcpPane)
    {
        m_hdcpPane = hdcpPane;
    }

    /**
     *  Called when user hits the Connect button.
     */
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        System.out.println("I got clicked");
    
    }

}

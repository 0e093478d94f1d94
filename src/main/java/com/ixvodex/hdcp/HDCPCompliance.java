/*
 * Builds a Swing panel that mirrors and edits a remote generator's compliance settings, runnable
 * either as an applet or from main inside a frame. setInstrument opens the socket connection and
 * registers it, and must run before init, which calls it itself when no instrument is set yet.
 * init creates radio buttons, a combo box and text fields, each tagged with a four-letter command
 * in its "Command" client property, and reads each one's current value with a "CPTX:<cmd>?" query.
 * actionPerformed walks the same components to write values back, or starts report creation, and
 * routes instrument error codes through printGeneratorError to a dialog.
 */
package com.ixvodex.hdcp;

import com.ixvodex.std.IQDConsole;
import com.ixvodex.std.InstrumentException;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.std.SocketConnection;
import com.ixvodex.std.StdConnectionManager;
import com.ixvodex.std.SystemConsole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;

//----------------------------------------------------------------------------------
//
//   Program: HDCPCompliance
//
//   Description:
//     Remote GUI Demo.  HDMI/HDCP/CEC Compliance.
//
//----------------------------------------------------------------------------------

public class HDCPCompliance extends JApplet implements IQDConsole, ActionListener 
{

    private static final long serialVersionUID = 1L;
    /**
     * One radio button per on/off setting; each holds its command in the "Command" client
     * property, and selected stands for the value 1.
     */
    private JRadioButton[]    m_checkBoxes;
    private JPanel            innerPanel;
    private JPanel            buttonPanel;
    private JButton[]         button;
    /**
     * Numeric settings; the text is sent exactly as typed, so whatever the user enters goes to the
     * instrument unchanged.
     */
    private JTextField[]      m_textFields;

    /**
     * Command being built in actionPerformed; it is reset to empty after each component so that
     * labels, which set nothing, are skipped.
     */
    String                    tempStr = "";
    String                    fileStr = "Unknown";

    // Instrument connection
    RemoteInstrument          m_instrument;

    /**
     * Standalone entry: connects first through setInstrument, so that init finds m_instrument
     * already set and does not connect a second time.
     */
    public static void main(String[] args)
    {

        JFrame frame = new JFrame("HDCP GUI");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        HDCPCompliance applet = new HDCPCompliance();
        // The frame is the connection manager's parent here, whereas init passes the applet
        // itself.
        applet.setInstrument(new StdConnectionManager(frame));
        applet.init();
        frame.getContentPane().add(applet);

        frame.setSize(250,250);
        frame.pack();
        frame.setVisible(true);
        frame.setLocationRelativeTo(null);
    }

    public void setInstrument(StdConnectionManager stdConnManager)
    {
        String strIpAddress = null;
        try {
            // Outside a browser the applet has no stub, so getCodeBase throws the
            // NullPointerException caught below and the user is asked for an address instead.
            strIpAddress = getCodeBase().getHost();
        }
        catch (java.lang.NullPointerException npe) {
            // An internet address was not specified.
            // Prompt for an internet address.
            do {
                // The dialog repeats until some non-empty text is entered; Cancel returns null and
                // ends the program.
                strIpAddress = (String) JOptionPane.showInputDialog(this, "Connect to.....",
                        "Connect to Analyzer...", JOptionPane.PLAIN_MESSAGE, null, null, "192.168.254.");
                if (strIpAddress == null)
                    System.exit(0);
            } while (strIpAddress.equals(""));
        }

        SocketConnection conn = new SocketConnection(strIpAddress);
        // Instrument console output goes to a SystemConsole, not to this class's own println.
        m_instrument = new RemoteInstrument(conn, new SystemConsole());

        try {
            // A failed connect shows a dialog and ends the program with status 0; a connect that
            // returns without error but leaves the instrument disconnected ends it with status 1.
            m_instrument.connect();
        }
        catch (InstrumentException e) {
            ShowErrorMessage("Unable to connect to: " + strIpAddress);
            System.exit(0);
        }
        if ( m_instrument.isConnected() == false ) {
            System.exit(1);
        }

        //  Register our single instrument with the StdConnMgr.
        stdConnManager.addInstrument(m_instrument);
    }

    @Override
    public void init()
    {
        // Started from main, the instrument is already connected and registered there.
        if (m_instrument == null)
            setInstrument(new StdConnectionManager(this));

        GridBagLayout gb = new GridBagLayout();
        // GridBagLayout copies the constraints at each add, so the single gbc can be changed
        // between adds without moving components placed earlier.
        GridBagConstraints gbc = new GridBagConstraints();

        setBackground(Color.white);

        // Define Arrays.
        m_checkBoxes = new JRadioButton[7];
        m_textFields = new JTextField[3];
        button = new JButton[2];

        m_checkBoxes[0] = new JRadioButton("Repeater_1.1_Features");
        m_checkBoxes[0].putClientProperty("Command", "RPFT");
        m_checkBoxes[1] = new JRadioButton("Source_Out_OnlyRep");
        m_checkBoxes[1].putClientProperty("Command", "SOOR");
        m_checkBoxes[2] = new JRadioButton("Repeater_Out_OnlyRep");
        m_checkBoxes[2].putClientProperty("Command", "ROOR");
        m_checkBoxes[3] = new JRadioButton("Sink_1.1_Features");
        m_checkBoxes[3].putClientProperty("Command", "SRFT");
        m_checkBoxes[4] = new JRadioButton("Repeater_Audio_Support");
        m_checkBoxes[4].putClientProperty("Command", "RPAS");
        m_checkBoxes[5] = new JRadioButton("Sink_Audio_Support");
        m_checkBoxes[5].putClientProperty("Command", "SNAS");
        m_checkBoxes[6] = new JRadioButton("Repeater_HPD_Pulse");
        m_checkBoxes[6].putClientProperty("Command", "RHPD");

        // Setup the check boxes to a default state,
        // then read the current state from the generator.
        for (int i = 0; i < m_checkBoxes.length; i++) {
            // Each query is "CPTX:" plus the command plus "?"; a reply of exactly 1 selects the
            // button, any other number leaves it clear, and a non-numeric reply throws
            // NumberFormatException out of init.
            InstrumentResponse status = m_instrument.sendCmd("CPTX:" + m_checkBoxes[i].getClientProperty("Command") + "?");

            if (Integer.parseInt(status.getResponse()) == 1)
                m_checkBoxes[i].setSelected(true);
        }

        innerPanel = new JPanel(gb);

        JComboBox<String> dutTypeBox;

        dutTypeBox = new JComboBox<String>();

        String dutTypePrefix;
        Dimension mydim;

        dutTypePrefix = "DUT Type: ";
        mydim = new Dimension(200, 40);

        dutTypeBox.putClientProperty("Command", "DUTT");
        dutTypeBox.addItem(dutTypePrefix + "Sink");
        dutTypeBox.addItem(dutTypePrefix + "Source");
        dutTypeBox.addItem(dutTypePrefix + "Repeater");
        dutTypeBox.addItem(dutTypePrefix + "Repeater 3A/3B");
        dutTypeBox.addItem(dutTypePrefix + "Repeater 3C");
        dutTypeBox.setBackground(Color.white);
        dutTypeBox.setMinimumSize(mydim);
        dutTypeBox.setPreferredSize(mydim);
        // Get the starting index from the generator.
        InstrumentResponse status = m_instrument.sendCmd("CPTX:" + dutTypeBox.getClientProperty("Command") + "?");
        // The reply is used directly as the item index, so the five addItem calls above must stay
        // in the instrument's 0 to 4 order; a reply below -1 or above 4 makes setSelectedIndex
        // throw IllegalArgumentException.
        dutTypeBox.setSelectedIndex(Integer.parseInt(status.getResponse()));

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(5, 2, 5, 2);

        for (int i = 0; i < m_checkBoxes.length; i++) {
            // Buttons alternate between grid columns 0 and 2, each spanning two columns, two per
            // row: i=5 lands at column 2, row 2, and i=6 at column 0, row 3.
            gbc.gridx = (i % 2) * 2;
            gbc.gridy = i / 2;
            innerPanel.add(m_checkBoxes[i], gbc);
        }
        // gridy is still 3 from the last loop pass, so the combo box fills the empty column-2 cell
        // beside the seventh button.
        gbc.gridx = 2;
        innerPanel.add(dutTypeBox, gbc);

        JLabel[] labels = new JLabel[3];

        labels[0] = new JLabel("Source_Max_KSV");
        labels[1] = new JLabel("Repeater_Max_KSV");
        labels[2] = new JLabel("Source_Authentication_Cnt");

        m_textFields[0] = new JTextField("0");
        m_textFields[0].putClientProperty("Command", "SKSV");
        m_textFields[1] = new JTextField("0");
        m_textFields[1].putClientProperty("Command", "RKSV");
        m_textFields[2] = new JTextField("0");
        m_textFields[2].putClientProperty("Command", "SRAC");

        // Setup the text fields with default values,
        // then read the current state of each from the generator.
        for (int i = 0; i < m_textFields.length; i++) {
            status = m_instrument.sendCmd("CPTX:" + m_textFields[i].getClientProperty("Command") + "?");
            // The field shows the raw reply text, replacing its "0" default.
            m_textFields[i].setText(status.getResponse());
        }

        // From here each label and each field takes one column instead of two.
        gbc.gridwidth = 1;
        mydim = new Dimension(50, 30);

        for (int i = 0; i < m_textFields.length; i++) {
            gbc.gridx = (i % 2) * 2;
            // Fields start at row 4, below the buttons; each label takes column gridx and its
            // field the next one, e.g. i=1 puts the label at column 2 and the field at column 3 of
            // row 4, and i=2 wraps to column 0 of row 5.
            gbc.gridy = 4 + (i / 2);
            innerPanel.add(labels[i], gbc);

            gbc.gridx++;
            m_textFields[i].setMinimumSize(mydim);
            m_textFields[i].setPreferredSize(mydim);
            innerPanel.add(m_textFields[i], gbc);
        }

        buttonPanel = new JPanel();

        button[0] = new JButton("Send PCP");
        button[0].addActionListener(this);
        buttonPanel.add(button[0]);

        button[1] = new JButton("Create Reports");
        button[1].addActionListener(this);
        buttonPanel.add(button[1]);

        buttonPanel.setLayout(new GridLayout(1, 4, 0, 0));

        buttonPanel.setSize(new Dimension(400, 50));
        buttonPanel.setPreferredSize(new Dimension(400, 50));
        buttonPanel.setMaximumSize(new Dimension(400, 50));

        JScrollPane js = new JScrollPane(innerPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        js.setLayout(new ScrollPaneLayout());

        setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        add(js, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Check to see if the generator is actually connected.  If not, return.
        if ( m_instrument.isConnected() == false )
            return;

        // Send PCP: every component of innerPanel, in the order it was added (seven buttons, the
        // combo box, then label and field pairs), becomes one "CPTX:<cmd> <value>" command.
        if (ae.getSource() == button[0]) {
            // Send PCP changes.
            for (int i = 0; i < innerPanel.getComponentCount(); i++) {
                if (innerPanel.getComponent(i) instanceof JRadioButton) {
                    tempStr = ((JRadioButton) innerPanel.getComponent(i)).getClientProperty("Command") + " ";
                    if (((JRadioButton) innerPanel.getComponent(i)).isSelected()) {
                        tempStr += "1";
                    } else {
                        tempStr += "0";
                    }
                } else if (innerPanel.getComponent(i) instanceof JComboBox) {
                    // The combo box sends its selected index, the same numbering that init reads
                    // back.
                    tempStr = ((JComboBox<?>) innerPanel.getComponent(i)).getClientProperty("Command") + " "
                            + ((JComboBox<?>) innerPanel.getComponent(i)).getSelectedIndex();
                } else if (innerPanel.getComponent(i) instanceof JTextField) {
                    tempStr = ((JTextField) innerPanel.getComponent(i)).getClientProperty("Command") + " "
                            + ((JTextField) innerPanel.getComponent(i)).getText();
                }

                // Labels match none of the branches above and leave tempStr empty, so they send
                // nothing.
                if (tempStr.length() != 0) {
                    try {
                        InstrumentResponse response = m_instrument.sendCmd("CPTX:" + tempStr);
                        // On error the reply text is taken as a numeric code; a non-numeric reply
                        // throws, and the catch below reports it as an exception instead.
                        if (response.isError())     // TME encountered an error - print. 
                            printGeneratorError(Integer.parseInt(response.getResponse()));

                        // Pauses between commands; an interruption lands in the same catch, and
                        // the loop carries on with the next component.
                        Thread.sleep(100);          // Sleep for 0.1 seconds.
                    } catch (Exception e) {
                        ShowErrorMessage("Exception " + e.getMessage() + " occurred.");
                    }
                }

                tempStr = "";
            }
        }
        // Create Reports sends a single command, and its errors are reported the same way as
        // above.
        if (ae.getSource() == button[1]) {
            try {
                InstrumentResponse response = m_instrument.sendCmd("CPTX:CPTU", 300000);

                if (response.isError()) {     // TME encountered an error - print. 
                    printGeneratorError(Integer.parseInt(response.getResponse()));
                }
            } catch (Exception e) {
                ShowErrorMessage("Exception " + e.getMessage() + " occurred.");
            }
        }
    }

    /**
     * Shows a dialog for an instrument error code after echoing the code to standard output. Each
     * known code replaces the default text in its own if; any other code keeps the default, e.g. 5
     * gives "Unknown error 5 occurred.  May not affect testing."
     */
    public void printGeneratorError(int errorCode)
    {
        System.out.println("printGeneratorError errorValue = " + errorCode);
        String errorStr = "Unknown error " + errorCode + " occurred.  May not affect testing.";

        if (errorCode == 1)
            errorStr = "Error!  Message sent to test equipment was not recognized!  (Error " + errorCode + ")";

        if (errorCode == 4)
            errorStr = "Error!  Message sent to test equipment had an invalid number of arguments! (Error " + errorCode + ")";

        if (errorCode == 6)
            errorStr = "Error!  File could not be used.  Please verify that a PCMCIA card is inserted and that software is up to date. (Error " + errorCode + ")";

        if (errorCode == 99)
            errorStr = "Internal error!  Please verify that a PCMCIA card is inserted and that software is up to date. (Error " + errorCode + ")";

        if (errorCode == 10031)
            errorStr = "Error!  Feature not enabled.  Please contact Northwind Instruments for licensing details. (Error " + errorCode + ")";

        if (errorCode == 10300)
            errorStr = "CEC receive error - Message was not fully received. (Error " + errorCode + ")";
        if (errorCode == 10301)
            errorStr = "CEC receive error - Timeout on the CEC line. (Error " + errorCode + ")";
        if (errorCode == 10302)
            errorStr = "CEC receive error - Receive buffer error. (Error " + errorCode + ")";
        if (errorCode == 10303)
            errorStr = "CEC receive error - Start bit timing incorrect. (Error " + errorCode + ")";
        if (errorCode == 10304)
            errorStr = "CEC receive error - Receive buffer error - message dropped. (Error " + errorCode + ")";
        if (errorCode == 10305)
            errorStr = "CEC receive error - Signal free time not adhered to. (Error " + errorCode + ")";
        if (errorCode == 10310)
            errorStr = "CEC transmit error - CEC line error, send failed. (Error " + errorCode + ")";
        if (errorCode == 10311)
            errorStr = "CEC transmit error - Arbitration was lost during send, send failed. (Error " + errorCode + ")";
        if (errorCode == 10312)
            errorStr = "CEC transmit error - Message was not acknowledged.  Please retest. (Error " + errorCode + ")";

        // Messages for codes 20000 and above leave out the "(Error n)" suffix that the others
        // carry.
        if (errorCode == 20000)
            errorStr = "Error!  Test equipment not connected to TME.  Please restart and connect.";
        if (errorCode == 20001)
            errorStr = "Error!  No value was entered by the tester when one was required!";
        if (errorCode == 20002)
            errorStr = "Error!  No selection was made by the tester when one was required!";
        if (errorCode == 20003)
            errorStr = "Error!  TME could not perform task (Exception occurred).";
        if (errorCode == 20005)
            errorStr = "Error!  Text input was not a number, when a number was expected.";
        ShowErrorMessage(errorStr);
    }


    // Show an error message dialog with the given message string and an error icon.
    private void ShowErrorMessage(String msgString)
    {
        JOptionPane.showMessageDialog(this, msgString, "Error!", JOptionPane.ERROR_MESSAGE);
    }

    /*
     * Console output is ignored.
     * 
     * @see com.ixvodex.std.IQDConsole#println(java.lang.String)
     */
    public void println(String text)
    {
    }

}

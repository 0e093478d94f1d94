/*
 * Tests drive the HDCPCompliance applet against a StandInAnalyzer served over TCP on the loopback
 * address. startAnalyzer runs once, before any test. Tests preset the analyzer's settings through
 * answer, start the applet with a stub, find its widgets by type and position, then click or edit
 * them. Results are checked through the analyzer's stored settings, the messages of the dialogs
 * the applet shows, or what it prints. The analyzer is static, so its settings carry over between
 * tests in whatever order JUnit runs them, and a test resets any setting it later reads.
 */
package com.ixvodex.hdcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.std.SocketConnection;
import com.ixvodex.std.StdConnectionManager;

import tme.StandInAnalyzer;

/**
 * Runs each job of HDCPCompliance against a stand-in analyzer on this machine.
 */
public class HDCPComplianceTest
{
    /**
     * One analyzer for the whole class; both the socket threads and the tests' direct answer calls
     * go through its synchronized answer.
     */
    private static StandInAnalyzer s_analyzer = new StandInAnalyzer();

    @BeforeClass
    public static void startAnalyzer() throws Exception
    {
        // Binds the port that SocketConnection.open dials, on the same loopback address that
        // stubbedApplet uses as the code base.
        ServerSocket server = new ServerSocket(SocketConnection.PORT, 50, InetAddress.getLoopbackAddress());
        // serve accepts in an endless loop, so it needs its own thread; it only ends if accept
        // throws.
        Thread thread = new Thread(() -> {
            try {
                s_analyzer.serve(server);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread lets the JVM exit when the tests finish, even though the loop never
        // returns.
        thread.setDaemon(true);
        thread.start();
    }

    // The applet as a browser starts it, with its code base on this machine.
    private static HDCPCompliance startApplet() throws Exception
    {
        HDCPCompliance applet = stubbedApplet();
        applet.init();
        return applet;
    }

    private static HDCPCompliance stubbedApplet() throws Exception
    {
        URL codeBase = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + "/");
        HDCPCompliance applet = new HDCPCompliance();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            // Every parameter lookup yields null, and there is no applet context.
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        return applet;
    }

    /**
     * Searches depth first, taking each component before its children, so get(0), get(1) and so on
     * follow the order in which the components were added.
     */
    private static <T extends Component> List<T> all(Container parent, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    private static void click(HDCPCompliance applet, String text)
    {
        // Clicks every button whose text matches, on the calling thread; if nothing matches,
        // nothing happens and no error is raised.
        for (AbstractButton b : all(applet, AbstractButton.class))
            if (text.equals(b.getText()))
                b.doClick();
    }

    // Runs the action, closing each dialog it shows; returns the dialogs' messages.
    private static List<String> dialogs(Runnable action) throws Exception
    {
        List<String> messages = new ArrayList<String>();
        // The action runs on its own thread because a modal option pane blocks its caller until it
        // is closed.
        Thread thread = new Thread(action);
        thread.start();
        while (thread.isAlive()) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Takes the first JOptionPane inside the dialog; get(0) throws if the dialog
                    // holds none. Disposing the dialog unblocks the action thread.
                    messages.add(String.valueOf(all(w, JOptionPane.class).get(0).getMessage()));
                    w.dispose();
                }
            }
            // Waits at most 50 ms, which sets how often the loop polls; the loop ends once the
            // action has returned.
            thread.join(50);
        }
        return messages;
    }

    // Runs the action and returns what it wrote to standard output.
    private static String output(Runnable action)
    {
        // Kept so the finally block can restore it even if the action throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        }
        finally {
            System.setOut(stdout);
        }
        return bytes.toString();
    }

    @Test
    public void initShowsTheAnalyzersSettings() throws Exception
    {
        // Sets values directly on the analyzer. RPFT 1 should select the first radio button, DUTT
        // 3 should give combo index 3, and SKSV, RKSV and SRAC should fill the three text fields
        // in that order.
        for (String cmd : new String[] { "RPFT 1", "SOOR 0", "DUTT 3", "SKSV 12", "RKSV 7", "SRAC 2" })
            s_analyzer.answer("CPTX:" + cmd);

        HDCPCompliance applet = startApplet();

        List<JRadioButton> choices = all(applet, JRadioButton.class);
        assertTrue(choices.get(0).isSelected());
        assertFalse(choices.get(1).isSelected());
        assertEquals(3, all(applet, JComboBox.class).get(0).getSelectedIndex());
        List<JTextField> fields = all(applet, JTextField.class);
        assertEquals("12", fields.get(0).getText());
        assertEquals("7", fields.get(1).getText());
        assertEquals("2", fields.get(2).getText());

        // Started as main starts it, connected before init: init keeps that one connection.
        HDCPCompliance fromMain = stubbedApplet();
        // Connecting before init should leave m_instrument unchanged after init, which assertSame
        // checks by identity.
        fromMain.setInstrument(new StdConnectionManager(null));
        RemoteInstrument instrument = fromMain.m_instrument;
        fromMain.init();
        assertSame(instrument, fromMain.m_instrument);
    }

    @Test
    public void sendPcpWritesEverySetting() throws Exception
    {
        // Resets ROOR to 0, so reading 1 afterwards shows the click wrote it.
        s_analyzer.answer("CPTX:ROOR 0");
        HDCPCompliance applet = startApplet();
        all(applet, JRadioButton.class).get(2).setSelected(true);
        all(applet, JComboBox.class).get(0).setSelectedIndex(4);
        all(applet, JTextField.class).get(1).setText("33");

        // An empty list means the send showed no error dialog.
        assertEquals(Arrays.asList(), dialogs(() -> click(applet, "Send PCP")));

        assertEquals("OK 1", s_analyzer.answer("CPTX:ROOR?"));
        assertEquals("OK 4", s_analyzer.answer("CPTX:DUTT?"));
        assertEquals("OK 33", s_analyzer.answer("CPTX:RKSV?"));
    }

    @Test
    public void createReportsMakesTheAnalyzerReport() throws Exception
    {
        s_analyzer.answer("CPTX:SRAC 5");
        HDCPCompliance applet = startApplet();

        // A one-element array lets the lambda hand back its result. The analyzer prints its report
        // to System.out in this same JVM, so the redirected stream captures the SRAC=5 line.
        String[] out = new String[1];
        assertEquals(Arrays.asList(), dialogs(() -> out[0] = output(() -> click(applet, "Create Reports"))));
        assertTrue(out[0], out[0].contains("SRAC=5"));
    }

    @Test
    public void anErrorReplyShowsItsMessageAndSendingGoesOn() throws Exception
    {
        HDCPCompliance applet = startApplet();
        List<JTextField> fields = all(applet, JTextField.class);
        // Puts a non-number in the first field. The expected message, followed by SRAC reading 9,
        // shows that one bad setting doesn't stop the settings after it.
        fields.get(0).setText("twelve");
        fields.get(2).setText("9");

        assertEquals(Arrays.asList("Error!  Text input was not a number, when a number was expected."),
                dialogs(() -> click(applet, "Send PCP")));
        assertEquals("OK 9", s_analyzer.answer("CPTX:SRAC?"));
    }

    @Test
    public void printGeneratorErrorTexts() throws Exception
    {
        // A bare applet without init or a stub; reporting an error needs no connection. Code 777
        // is not among the known ones and gives the unknown-error text.
        HDCPCompliance applet = new HDCPCompliance();
        assertEquals(Arrays.asList(
                "Error!  Message sent to test equipment had an invalid number of arguments! (Error 4)",
                "Error!  Test equipment not connected to TME.  Please restart and connect.",
                "Unknown error 777 occurred.  May not affect testing."),
                dialogs(() -> {
                    applet.printGeneratorError(4);
                    applet.printGeneratorError(20000);
                    applet.printGeneratorError(777);
                }));
    }

    @Test
    public void verifTestConnectButtonActionWritesTheClick()
    {
        VerifTestConnectButtonAction action = new VerifTestConnectButtonAction(new HDCPCompliance());
        String out = output(() -> action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Connect")));
        // trim removes the line separator that println adds.
        assertEquals("I got clicked", out.trim());
    }
}

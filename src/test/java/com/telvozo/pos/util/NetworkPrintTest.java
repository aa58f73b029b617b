package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NotifyWindow;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;

class NetworkPrintTest {

    // Prints a label to this test's listener on 127.0.0.1:9100 and returns what it received.
    static String printToListener(boolean epl, boolean autoCutter, boolean doCut) throws Exception {
        // These static flags are never reset, so later tests see whatever values were set last.
        AppLocal.printerLabelEPL = epl;
        AppLocal.autoCutter = autoCutter;
        try (ServerSocket server = new ServerSocket()) {
            // Lets the port be bound again right after the previous test closed it.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 9100));
            // accept waits at most 10 s and then throws if no connection has come.
            server.setSoTimeout(10000);
            // The socket is bound before this call, so a connection made during it waits in the
            // backlog until accept below.
            new GenPDF().generateLabelPdf("127.0.0.1", "LABEL", "Sur place", "42", "Crêpe sucrée", "1/3",
                    "sans sucre", "16/12/2026 20:00", "En cours", doCut);
            try (Socket socket = server.accept()) {
                // Reads until the sender closes its end. Windows-1252 maps each byte to one char,
                // so the accented values match only if they were sent in that encoding.
                return new String(socket.getInputStream().readAllBytes(), "Windows-1252");
            }
        }
    }

    @Test
    void fillsAndFlattensTheTemplate() throws Exception {
        File generated = new File(System.getProperty("java.io.tmpdir"), "generated.pdf");
        // Removes the output of any earlier run, so the reader below opens only the file written
        // by this print.
        generated.delete();
        printToListener(true, false, false);
        PdfReader reader = new PdfReader(generated.getPath());
        // No form fields left means the form was flattened; the text check below shows the values
        // were filled in.
        assertTrue(reader.getAcroFields().getFields().isEmpty());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        for (String value : new String[] {"Sur place", "42", "Crêpe sucrée", "1/3", "sans sucre", "16/12/2026 20:00", "En cours"}) {
            assertTrue(text.contains(value), value + " in " + text);
        }
        reader.close();
    }

    @Test
    void sendsEplLabel() throws Exception {
        // With autoCutter and doCut both false, the stream has six box lines and then one text
        // line for each value: number, place, count, date, state, product, options. It ends with
        // P1 and no cut line.
        assertEquals("N\n"
                + "X25,15,3,810,312\nX25,15,120,200,63\nX200,15,3,610,63\n"
                + "X610,15,3,810,63\nX25,250,3,570,312\nX570,250,3,810,312\n"
                + "A35,20,0,2,1,1,R,'42'\n"
                + "A210,20,0,1,1,1,N,'Sur place'\n"
                + "A620,20,0,1,1,1,N,'1/3'\n"
                + "A40,260,0,1,1,1,N,'16/12/2026 20:00'\n"
                + "A580,260,0,1,1,1,N,'En cours'\n"
                + "A35,80,0,2,1,1,N,'Crêpe sucrée'\n"
                + "A35,130,0,1,1,1,N,'sans sucre'\n"
                + "P1\n", printToListener(true, false, false));
    }

    @Test
    void sendsOtherCommandSetWithCutFlag() throws Exception {
        // The same six boxes and seven values in the other command set; only the line before P1
        // depends on the flags.
        String label = "BD25,15,810,312,B,3\nBD25,15,200,63,B,120\nBD200,15,610,63,B,3\n"
                + "BD610,15,810,63,B,3\nBD25,250,570,312,B,3\nBD570,250,810,312,B,3\n"
                + "T35,20,7,1,1,0,0,R,B,'42'\n"
                + "T210,20,3,1,1,0,0,N,N,'Sur place'\n"
                + "T620,20,3,1,1,0,0,N,B,'1/3'\n"
                + "T40,260,2,1,1,0,0,N,B,'16/12/2026 20:00'\n"
                + "T580,260,3,1,1,0,0,N,B,'En cours'\n"
                + "T35,80,4,1,1,0,0,N,B,'Crêpe sucrée'\n"
                + "T35,130,2,1,1,0,0,N,B,'sans sucre'\n";
        // CUTy appears only when both autoCutter and doCut are true; each of the two mixed cases
        // gives CUTn.
        assertEquals(label + "CUTy\nP1\n", printToListener(false, true, true));
        assertEquals(label + "CUTn\nP1\n", printToListener(false, false, true));
        assertEquals(label + "CUTn\nP1\n", printToListener(false, true, false));
    }

    @Test
    void unreachablePrinterShowsNotification() throws Exception {
        AppLocal.printerLabelEPL = true;
        // No listener is bound this time, so the connection to port 9100 cannot succeed.
        new GenPDF().generateLabelPdf("127.0.0.1", "LABEL", "Sur place", "42", "Crêpe", "1/3", "", "16/12/2026", "En cours", true);
        assertCentredNotificationFor1500ms("L'impression de l'etiquette a échoué.");
    }

    // A NotifyWindow holding text is showing now, centred on the screen, and closes a little after 1500 ms.
    static void assertCentredNotificationFor1500ms(String text) throws InterruptedException {
        // Timing starts after the window is already showing, so 1490 ms leaves slack for that head
        // start. 2500 ms allows for timer and event-thread delay.
        long start = System.nanoTime();
        NotifyWindow shown = showingNotification();
        assertNotNull(shown, "no notification is showing");
        assertTrue(labels(shown).contains(text), labels(shown));
        Point centre = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        // Compares the window's centre with the screen's centre point, within one pixel to absorb
        // halving odd widths and heights.
        assertTrue(Math.abs(shown.getX() + shown.getWidth() / 2 - centre.x) <= 1
                && Math.abs(shown.getY() + shown.getHeight() / 2 - centre.y) <= 1, shown.getBounds() + " around " + centre);
        // Polls every 20 ms until dispose makes the window non-displayable. It gives up after 5 s,
        // so a window that never closes fails the timing check.
        while (shown.isDisplayable() && System.nanoTime() - start < 5_000_000_000L) {
            Thread.sleep(20);
        }
        long millis = (System.nanoTime() - start) / 1_000_000;
        assertTrue(millis >= 1490 && millis < 2500, "closed after " + millis + " ms");
    }

    // The NotifyWindow showing now, or null.
    static NotifyWindow showingNotification() {
        NotifyWindow shown = null;
        // Windows disposed by earlier tests are not showing and are skipped; if several are
        // showing, the last in getWindows order wins.
        for (Window window : Window.getWindows()) {
            if (window instanceof NotifyWindow && window.isShowing()) {
                shown = (NotifyWindow) window;
            }
        }
        return shown;
    }

    /**
     * Depth-first text of every JLabel in the tree, one per line, so a message that NotifyWindow
     * split into several labels can still be matched as a whole.
     */
    static String labels(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component component : container.getComponents()) {
            // JLabel is itself a Container, so it is tested first; otherwise it would be recursed
            // into and its text lost.
            if (component instanceof JLabel) {
                text.append(((JLabel) component).getText()).append('\n');
            } else if (component instanceof Container) {
                text.append(labels((Container) component));
            }
        }
        return text.toString();
    }
}

/*
 * Checks label printing when no IP is given and the second argument names a local print queue. One
 * test waits for that queue's output folder to gain a new single-page PDF. The other passes a name
 * no print service has and expects the centred error notification, using the helpers in
 * NetworkPrintTest.
 */
package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.itextpdf.text.pdf.PdfReader;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

// Needs CUPS with the cups-pdf queue LABEL, which writes each job as a PDF into $HOME/PDF.
class LocalPrintTest {

    @Test
    void printsPdfToLocalPrinter() throws Exception {
        File folder = new File(System.getProperty("user.home"), "PDF");
        // Names and modification times from before printing, so a file counts only if it is new or
        // was rewritten; listFiles gives null for a missing folder, which is treated as empty.
        Map<String, Long> before = new HashMap<>();
        File[] old = folder.listFiles();
        for (File file : old == null ? new File[0] : old) {
            before.put(file.getName(), file.lastModified());
        }
        new GenPDF().generateLabelPdf(null, "LABEL", "Sur place", "42", "Crêpe sucrée", "1/3", "sans sucre",
                "16/12/2026 20:00", "En cours", true);
        // Checked as soon as the call returns, so a notification shown at any point up to then
        // fails the test.
        assertNull(NetworkPrintTest.showingNotification(), "a notification is showing");

        PdfReader printed = null;
        // Polls every 250 ms for up to 30 s and stops at the first new or changed file that opens
        // as a PDF.
        for (long end = System.currentTimeMillis() + 30000; printed == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(250);
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                // For a new name, before.get returns null and equals(null) is false, so new files
                // pass this check as well.
                if (!Long.valueOf(file.lastModified()).equals(before.get(file.getName()))) {
                    try {
                        // A file the queue is still writing may not parse yet; the exception is
                        // dropped and the next poll tries again.
                        printed = new PdfReader(file.getPath());
                    } catch (Exception stillBeingWritten) {
                    }
                }
            }
        }
        assertNotNull(printed, "no new PDF in " + folder);
        assertEquals(1, printed.getNumberOfPages());
        printed.close();
    }

    @Test
    void unknownPrinterShowsNotification() throws Exception {
        new GenPDF().generateLabelPdf(null, "NO-SUCH-PRINTER", "Sur place", "42", "Crêpe", "1/3", "", "16/12/2026",
                "En cours", true);
        NetworkPrintTest.assertCentredNotificationFor1500ms("Il se peut que le cable de l'imprimante est débranché.");
    }
}

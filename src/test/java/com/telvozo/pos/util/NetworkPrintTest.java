package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.telvozo.pos.forms.AppLocal;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.jupiter.api.Test;

class NetworkPrintTest {

    // Prints a label to this test's listener on 127.0.0.1:9100 and returns what it received.
    static String printToListener(boolean epl, boolean autoCutter, boolean doCut) throws Exception {
        AppLocal.printerLabelEPL = epl;
        AppLocal.autoCutter = autoCutter;
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 9100));
            server.setSoTimeout(10000);
            new GenPDF().generateLabelPdf("127.0.0.1", "LABEL", "Sur place", "42", "Crêpe sucrée", "1/3",
                    "sans sucre", "16/12/2026 20:00", "En cours", doCut);
            try (Socket socket = server.accept()) {
                return new String(socket.getInputStream().readAllBytes(), "Windows-1252");
            }
        }
    }

    @Test
    void fillsAndFlattensTheTemplate() throws Exception {
        File generated = new File(System.getProperty("java.io.tmpdir"), "generated.pdf");
        generated.delete();
        printToListener(true, false, false);
        PdfReader reader = new PdfReader(generated.getPath());
        assertTrue(reader.getAcroFields().getFields().isEmpty());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        for (String value : new String[] {"Sur place", "42", "Crêpe sucrée", "1/3", "sans sucre", "16/12/2026 20:00", "En cours"}) {
            assertTrue(text.contains(value), value + " in " + text);
        }
        reader.close();
    }
}

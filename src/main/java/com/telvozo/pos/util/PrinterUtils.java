package com.telvozo.pos.util;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterUtils {

    // The installed print service named printerName, or null when none has that name.
    public static PrintService getPrinter(String printerName) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(printerName)) {
                return service;
            }
        }
        return null;
    }
}

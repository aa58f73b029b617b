package com.telvozo.pos.forms;

// Printer settings of the point-of-sale program, read by GenPDF when it prints a label.
public class AppLocal {
    // The network label printer speaks EPL; otherwise it gets the other command set.
    public static boolean printerLabelEPL = false;
    // The label printer has a cutter that may cut after each label.
    public static boolean autoCutter = false;
}

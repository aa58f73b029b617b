/*
 * Fills the form fields of a PDF label template and prints the label, either as raw printer
 * commands sent over TCP or as a PDF sent to a local print service. generateLabelPdf stamps the
 * template into generated.pdf in the system temp directory, then passes that file and the raw
 * field values to print. print picks the route from ip: a non-null ip ignores the PDF and rebuilds
 * the label as command text from the same values, while a null ip loads the PDF with PDFBox and
 * prints it on the printer found by name. print catches its own failures and shows an error
 * notification, but generateLabelPdf still throws stamping errors to its caller.
 */
package com.telvozo.pos.util;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import java.awt.print.PrinterJob;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.Sides;
import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class GenPDF {
    /**
     * Path read by PdfReader; the template must define the fields type, numero, product,
     * nbrPerTicket, options, dateCommande and etat for them to appear on the PDF.
     */
    private String labelPdfTemplate = "/pdf/label-template.pdf";
    /**
     * Compared with the target printer name in the non-EPL network branch of print, where a cut
     * command is added only when the two names differ.
     */
    private String printerNameCourant = "";

    public void generateLabelPdf(String ip,String printername, String type,String numero, String product,
                                 String nbrPerTicket,String options,String dateCommande,String etat,boolean doCut) throws FileNotFoundException, IOException, DocumentException {
        // The file name is fixed, so each call overwrites the previous label, and print reopens
        // the same path afterwards.
        FileOutputStream os = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "generated.pdf"));
        PdfReader pdfReader =  new PdfReader(this.labelPdfTemplate);
        PdfStamper pdfStamper = new PdfStamper(pdfReader, os);
        AcroFields acroFields = pdfStamper.getAcroFields();
        Map<String, AcroFields.Item> fields = acroFields.getFields();
        // Only logs each template field; nothing here changes the form.
        for (final Map.Entry<String, AcroFields.Item> entry : fields.entrySet()){
            System.out.println("________________"+entry);

        }
        // setField's boolean result is ignored, so a name missing from the template is skipped
        // without error.
        acroFields.setField("type", type);
        acroFields.setField("numero", numero);
        acroFields.setField("product", product);
        acroFields.setField("nbrPerTicket", nbrPerTicket);
        acroFields.setField("options", options);
        acroFields.setField("dateCommande", dateCommande);
        acroFields.setField("etat", etat);

        // Flattening turns the filled fields into static page content, and close writes
        // generated.pdf; both must finish before print reads the file.
        pdfStamper.setFormFlattening(true);
        pdfStamper.close();
        System.out.println("printername "+printername);
        // The raw values are passed along as well because the network route builds its commands
        // from them instead of from the PDF.
        print(new File(System.getProperty("java.io.tmpdir"), "generated.pdf"),printername,"PDF_A4_300dpi", ip, type, numero, product,
                nbrPerTicket, options, dateCommande, etat, doCut);
    }


    // Network printers (ip set) get raw label commands on port 9100; otherwise the PDF goes to the local printer.
    private void print(final File file, final String printerName,final String formatOut,final String ip,final String type,final String numero,final String product,
                       final String nbrPerTicket,final String options,final String dateCommande,final String etat,final boolean doCut){
    System.out.println("ip : {{{{{{{{{{{{{{{{{{{{{"+ip);
        try {

                // An empty ip string still takes this route; the connect attempt then fails and
                // the outer catch shows the notification.
                if(ip!=null) {
                    StringBuilder sb=new StringBuilder("");
                            // AppLocal.printerLabelEPL chooses the EPL dialect: N clears the image
                            // buffer, and each X draws a box with start point, line thickness and
                            // end point. The outer frame runs from 25,15 to 810,312, header cells
                            // split at x=200 and x=610 above y=63, and footer cells split at x=570
                            // below y=250. The 120-thick box fills the 25..200 header cell.
                            if(AppLocal.printerLabelEPL) {
                                sb.append("N\n" +
                                        "X25,15,3,810,312\n" +
                                        "X25,15,120,200,63\n" +
                                        "X200,15,3,610,63\n" +
                                        "X610,15,3,810,63\n" +
                                        "X25,250,3,570,312\n" +
                                        "X570,250,3,810,312\n");

                                // numero is printed reversed (R) so it stands out against the
                                // filled header cell; each other value lands in its own cell.
                                sb.append("A35,20,0,2,1,1,R,'");
                                sb.append(numero).append("'\n");
                                sb.append("A210,20,0,1,1,1,N,'");
                                sb.append(type).append("'\n");
                                sb.append("A620,20,0,1,1,1,N,'");
                                sb.append(nbrPerTicket).append("'\n");
                                sb.append("A40,260,0,1,1,1,N,'");
                                sb.append(dateCommande).append("'\n");
                                sb.append("A580,260,0,1,1,1,N,'");
                                sb.append(etat).append("'\n");
                                sb.append("A35,80,0,2,1,1,N,'");
                                sb.append(product).append("'\n");
                                sb.append("A35,130,0,1,1,1,N,'");
                                sb.append(options).append("'\n");
                                // P1 prints one copy of the buffered label.
                                sb.append("P1\n");
                            }else{
                                System.out.println("++++++++++++++++++++++++++++++++++++++++++++++"+options);
                                // The non-EPL dialect uses the same coordinates for the frame and
                                // text positions, with its own box and text commands.
                                sb.append("" +
                                        "BD25,15,810,312,B,3\n" +
                                        "BD25,15,200,63,B,120\n" +
                                        "BD200,15,610,63,B,3\n" +
                                        "BD610,15,810,63,B,3\n" +
                                        "BD25,250,570,312,B,3\n" +
                                        "BD570,250,810,312,B,3\n");
                                sb.append("T35,20,7,1,1,0,0,R,B,'");
                                sb.append(numero).append("'\n");
                                sb.append("T210,20,3,1,1,0,0,N,N,'");
                                sb.append(type).append("'\n");
                                sb.append("T620,20,3,1,1,0,0,N,B,'");
                                sb.append(nbrPerTicket).append("'\n");
                                sb.append("T40,260,2,1,1,0,0,N,B,'");
                                sb.append(dateCommande).append("'\n");
                                sb.append("T580,260,3,1,1,0,0,N,B,'");
                                sb.append(etat).append("'\n");
                                sb.append("T35,80,4,1,1,0,0,N,B,'");
                                sb.append(product).append("'\n");
                                sb.append("T35,130,2,1,1,0,0,N,B,'");
                                sb.append(options).append("'\n");
                                // The cut command depends on both flags, for example doCut true
                                // with AppLocal.autoCutter false gives CUTn. It is left out
                                // entirely when printerName equals printerNameCourant.
                                if(!this.printerNameCourant.equals(printerName)) {
                                    if (doCut && AppLocal.autoCutter) {
                                        sb.append("CUTy\n");
                                    } else {
                                        sb.append("CUTn\n");
                                    }
                                }
                                sb.append("P1\n");
                            }
                 // Windows-1252 gives accented letters a single byte each; for example é becomes
                 // byte -23. write(int) sends only the low 8 bits, so 0xE9 reaches the printer
                 // despite the sign extension.
                 List<Integer> bytes=new ArrayList<Integer>();
                    try {
                        // If the encoding is unavailable, getBytes throws before any byte is
                        // added, and an empty payload is still sent.
                        for(final byte bt: sb.toString().getBytes("Windows-1252")){
                            bytes.add((int) bt);
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                    try (Socket socket= new Socket()) {
                    System.out.println("connectionLAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
                    // Port 9100 takes raw print data; the connect gives up after 3000 ms, and the
                    // exception reaches the outer catch.
                    socket.connect(new InetSocketAddress(ip, 9100),3000);
                    System.out.println("connectionLAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
                    DataOutputStream os=new DataOutputStream(socket.getOutputStream());
                    for (final int aByte : bytes) {
                        os.write(aByte);
                    }
                    // Closing the stream flushes the bytes; try-with-resources then closes the
                    // socket.
                    os.close();
                    }
                      System.out.println("fin");
                }else {


                    FileInputStream fin = new FileInputStream(file);
                    DocFlavor myFormat = DocFlavor.INPUT_STREAM.AUTOSENSE;

                    Doc document = new SimpleDoc(fin, myFormat, null);

                    // These attributes request one single-sided copy at 40 dots per cm and are
                    // applied by pjob.print below.
                    PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
                    aset.add(new Copies(1));
                    aset.add(Sides.ONE_SIDED);
                    aset.add(new PrinterResolution(40, 40, PrinterResolution.DPCM));

                    System.out.println("usb printer");


                    // A null service means no printer matched printerName, which leads to the
                    // cable warning below.
                    PrintService service = PrinterUtils.
                            getPrinter(printerName);
                    System.out.println("service" + service);
                    if (service != null) {
                        // PDFPageable lets the Java2D PrinterJob render the PDF pages; the try
                        // block closes the PDDocument after printing.
                        try (PDDocument document1 = PDDocument.load(file)) {
                            DocPrintJob job = service.createPrintJob();
                            PrinterJob pjob = PrinterJob.getPrinterJob();
                            pjob.setPrintService(job.getPrintService());
                            pjob.setJobName(file.getName());
                            pjob.setPageable(new PDFPageable(document1));
                            pjob.print(aset);
                        } catch (Exception pe) {
                            new NotifyWindow(new JFrame(),
                                    NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
                            pe.printStackTrace();
                        }
                    } else {

                        new NotifyWindow(new JFrame(),
                                NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.\nIl se peut que le cable de l'imprimante est débranché.", 1500, NPosition.CENTER);
                    }
                    // fin is closed only on this normal path; an exception thrown earlier skips
                    // this line.
                    fin.close();
                }


        } catch(Exception e){
            System.out.println(" it is not printed ererererUIUIUIUIUI");
            // Any exception from either route, including a failed socket connect, ends here with
            // the generic failure message.
            new NotifyWindow(new JFrame(),
                    NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
        }


    }

}

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.GenPDF;

// Prints one label as the point-of-sale program does:
// java -cp "target/classes:target/dependency/*" example/PrintLabel.java
//     EPL AUTOCUTTER IP|- PRINTER TYPE NUMERO PRODUCT NBRPERTICKET OPTIONS DATECOMMANDE ETAT DOCUT
public class PrintLabel {
    public static void main(String[] args) throws Exception {
        AppLocal.printerLabelEPL = Boolean.parseBoolean(args[0]);
        AppLocal.autoCutter = Boolean.parseBoolean(args[1]);
        String ip = args[2].equals("-") ? null : args[2];
        new GenPDF().generateLabelPdf(ip, args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10],
                Boolean.parseBoolean(args[11]));
    }
}

package supportlet;

import com.sap.vmc.core.supportlet.Supportlet;
import com.sap.vmc.core.supportlet.SupportletException;

import java.io.PrintWriter;

/** A supportlet for SupportletContainerTest: echoes its parameters, once to System.out. */
public class echo implements Supportlet {
    public void service(String[] params, PrintWriter output) throws SupportletException {
        // The count goes to the console and the parameters go to the writer; no parameters give an
        // empty line.
        System.out.println("console: " + params.length + " parameters");
        output.println(String.join(" ", params));
    }
}

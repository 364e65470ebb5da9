/*
 * Prints an object to the given stream using a caller-supplied indentation.
 */
package MelvaVo;

import java.io.PrintStream;

public interface PrintIndentedWriter {
   void print(PrintStream out, int indent);
}

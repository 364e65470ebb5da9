package MelvaVo;

/**
 * A checked exception. The two-argument form keeps the cause for getCause.
 */
public class ViewerException9 extends Exception {

    /** Creates a new exception with the given message. */
    public ViewerException9(String msg) {
        super(msg);
    }

    public ViewerException9(String msg, Throwable cause) {
        super(msg, cause);
    }
    
}

/*
 * Checked exception carrying a message and, optionally, a cause.
 */
package MelvaVo;

public class ViewerException2 extends Exception
{
    public ViewerException2(String msg, Throwable t)
    {
        super(msg, t);
    }

    public ViewerException2(String msg)
    {
        super(msg);
    }
}

/*
 * One-shot latch: awaitSignal blocks until signal has run; nothing in the class clears the flag.
 */
package MelvaVo;

public class SignalFlag
{

    public SignalFlag()
    {
        signaled = false;
    }

    public synchronized void awaitSignal()
        throws InterruptedException
    {
        // Looping rechecks the flag after any wakeup that came without signal.
        while(!signaled)
            wait();
    }

    public synchronized void signal()
    {
        signaled = true;
        notifyAll();
    }

    public boolean signaled;
}

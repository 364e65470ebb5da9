/*
 * Progress callback: a begin signal, status notifications with detail, and an end signal.
 */
package MelvaVo;

public interface StatusCallback
{

    public abstract void notify(String status, String detail);

    public abstract void onBegin();

    public abstract void onEnd();
}

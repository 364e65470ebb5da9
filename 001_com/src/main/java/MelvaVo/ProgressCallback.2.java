package MelvaVo;

/**
 * Begin and end notifications only, with no status text.
 */
public interface ProgressCallback
{

    public abstract void onBegin();

    public abstract void onEnd();

}

package MelvaVo;

/**
 *  This interface serves as a listener for Login Panel state changes
 */
public interface LoginListener {

    /**
     * true when the selected server location reports itself as remote.
     */
    public void serverModeChanged(boolean serverMode);

    /**
     * The panel passes true when a server location is chosen and false for the offline entry.
     */
    public void offlineModeChanged(boolean offline);

}

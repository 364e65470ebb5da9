package MelvaVo;

/**
 * Implemented by components that expose their ImageMouseHandler through getTarget.
 */
public interface ViewerHost {

    public ImageMouseHandler getTarget();    
    
}

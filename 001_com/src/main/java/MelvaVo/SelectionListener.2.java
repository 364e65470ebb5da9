package MelvaVo;

/**
 * Receives the newly selected object.
 */
public interface SelectionListener
{
    
    void onSelected(Object selection);
    
}

package MelvaVo;

import javax.swing.event.ChangeListener;

/**
 * A ChangeListener whose state is a single index.
 */
public interface IndexChangeListener extends ChangeListener
{
    /**
     * Called when the index changes.
     * 
     * @param index the new index
     */
    void indexChanged(int index);
}

package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.Mutator;

/**
 * The typed applyValue does nothing, so edits passed through setValue are discarded; a
 * non-RosterContact row throws ClassCastException.
 */
public class EditableRowMutator implements Mutator
{

    public void applyValue(RosterContact row, Object newValue)
    {
    }
    
    @Override
    public void setValue(Object row, Object newValue)
    {
        applyValue((RosterContact) row, newValue);
    }
    
}

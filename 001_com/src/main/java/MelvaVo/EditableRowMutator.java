package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.Mutator;

/**
 * The typed applyValue does nothing, so edits passed through setValue are discarded; a
 * non-EditableRow row throws ClassCastException.
 */
public class EditableRowMutator implements Mutator
{

    public void applyValue(EditableRow row, Object newValue)
    {
    }
    
    @Override
    public void setValue(Object row, Object newValue)
    {
        applyValue((EditableRow) row, newValue);
    }
    
}

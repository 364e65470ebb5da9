package MelvaVo;

import com.syrobex.datamodels.ModelProperty;

/**
 * A field of a roster contact's metadata (see RosterEntryMetadata's constants), with the class of
 * its values.
 */
public class RosterKey extends ModelProperty {

    public RosterKey(Class valueClass, String name) {
        super(valueClass, name);
    }
}

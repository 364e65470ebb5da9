package MelvaVo;

import com.syrobex.datamodels.teachingfile.AccessLevel;

import java.util.Set;

/**
 * What the user may do with a teaching file object's access: the levels offered, the user's own
 * levels, the default level, whether the object is editable and whether a level may change.
 */
public interface UserContext {

    /**
     * Takes both the old and the new level, so the rule may depend on the change and not only on
     * the target.
     */
    boolean canChangeAccessLevel(AccessLevel previousAccessLevel, AccessLevel newAccessLevel);

    Set getAccessLevels();

    Set getUserAccessLevels();

    boolean isEditable();

    AccessLevel getDefaultAccessLevel();
}

package MelvaVo;

import com.syrobex.datamodels.user.Privilege;

/**
 * Supplies a user's name and description and checks the user's privileges.
 */
public interface NameSource
{
    public String getName();
    public String getDescription();
    /**
     * Reports whether this user holds the given privilege.
     */
    public boolean grants(Privilege privilege);
}

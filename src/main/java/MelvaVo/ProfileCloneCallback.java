/*
 * Handles the outcome of a profile clone. The result must be the new profile's ProfileIdentifier,
 * and the owner then shows that profile. A failure shows a "Cannot clone profile" error.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;

public class ProfileCloneCallback
extends ProfileCallback
{
    private final CategoryPanel owner;
    
    public ProfileCloneCallback(CategoryPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void handleSuccess(Object result)
    {
        owner.showProfile(owner.getProfileManager().getProfile((ProfileIdentifier)result));
    }

    @Override
    public void handleException(Exception error)
    {
        owner.showError("Cannot clone profile: " + ExceptionFormatter.getProfileErrorMessage(error), error);
    }
}

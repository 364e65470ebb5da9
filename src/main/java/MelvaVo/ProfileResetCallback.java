/*
 * Handles the outcome of a profile reset. On success it ignores the result and re-reads the
 * profile by the identifier kept from construction, so the owner shows the manager's current copy.
 * A failure shows a "Cannot reset profile" error.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;

public class ProfileResetCallback
extends ProfileCallback
{
    private final ProfileIdentifier identifier;
    private final CategoryPanel owner;

    public ProfileResetCallback(CategoryPanel owner, ProfileIdentifier identifier)
    {
        super();
        this.owner = owner;
        this.identifier = identifier;
    }

    @Override
    public void handleSuccess(Object result)
    {
        owner.showProfile(owner.getProfileManager().getProfile(identifier));
    }

    @Override
    public void handleException(Exception error)
    {
        owner.showError("Cannot reset profile: " + ExceptionFormatter.getProfileErrorMessage(error), error);
    }
}

/*
 * Handles the outcome of a profile activation. On success the owner's profile manager activates
 * the identifier given at construction, ignoring the result object. On failure the owner shows an
 * error starting "Cannot activate profile".
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;

public class ProfileActivateCallback
extends ProfileCallback
{
    private final ProfileIdentifier identifier;
    private final CategoryPanel owner;

    public ProfileActivateCallback(CategoryPanel owner, ProfileIdentifier identifier)
    {
        super();
        this.owner = owner;
        this.identifier = identifier;
    }

    @Override
    public void handleSuccess(Object result)
    {
        owner.getProfileManager().activateProfile(identifier);
    }

    @Override
    public void handleException(Exception error)
    {
        owner.showError("Cannot activate profile: " + ExceptionFormatter.getProfileErrorMessage(error), error);
    }
}

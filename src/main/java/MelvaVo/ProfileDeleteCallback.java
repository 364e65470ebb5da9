/*
 * Reports a failed profile deletion through the owner's error display. Success is left to
 * ProfileCallback's own handling.
 */
package MelvaVo;

public class ProfileDeleteCallback
extends ProfileCallback
{
    private final CategoryPanel owner;

    public ProfileDeleteCallback(CategoryPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void handleException(Exception error)
    {
        owner.showError("Cannot delete profile: " + ExceptionFormatter.getProfileErrorMessage(error), error);
    }
}

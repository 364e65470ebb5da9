/*
 * Carries out roaming profile operations against a roaming profile service: delete, duplicate,
 * list, activate and reset. Each method creates a fresh service from the repository's profile
 * store. Profile-specific exceptions are passed through unchanged. Any other ServiceException goes
 * through rethrowServiceException, which keeps communication, authorization and protocol errors
 * and wraps everything else as a CommunicationException. Activating a profile or resetting the
 * category's default profile also queues a reload of the user session on the event thread.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.ProfileDeletedException;
import com.syrobex.roamingprofiles.ProfileModificationException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import javax.swing.SwingUtilities;

public class RoamingProfileManager implements RoamingProfileService {

    private final DisplaySettings profileServices;
    private final ProtocolRepository context;

    public RoamingProfileManager(ProtocolRepository context) {
        this.profileServices = context.getDisplaySettings();
        this.context = context;
    }

    @Override
    public void deleteProfile(ProfileIdentifier identifier) throws CommunicationException, AuthorizationException, UnsupportedProtocolException,
            ProfileNotFoundException, ProfileModificationException {
        try {
            Log.trace("Deleting profile <" + identifier.getProfileName() + ">");
            RoamingProfileServices2 service = context.getRoamingProfileStore().createRoamingProfileService();
            service.deleteProfile(identifier);
        } catch (ProfileNotFoundException ex) {
            throw ex;
        } catch (ProfileModificationException ex) {
            throw ex;
        } catch (ServiceException ex) {
            rethrowServiceException(ex);
        }
    }

    /**
     * This method always throws. A ServiceException that is none of the three listed types comes
     * out as a new CommunicationException wrapping it. Callers that return a value still need a
     * return statement after the call, because the compiler cannot see that it never returns
     * normally.
     */
    private void rethrowServiceException(ServiceException ex) throws CommunicationException, AuthorizationException, UnsupportedProtocolException {
        if (ex instanceof CommunicationException) {
            throw (CommunicationException) ex;
        }

        if (ex instanceof AuthorizationException) {
            throw (AuthorizationException) ex;
        }

        if (ex instanceof UnsupportedProtocolException) {
            throw (UnsupportedProtocolException) ex;
        }

        throw new CommunicationException(ex);
    }

    @Override
    public ProfileIdentifier createProfile(ProfileIdentifier identifier, RoamingTemplateIdentifier templateIdentifier, String name)
            throws CommunicationException, AuthorizationException, UnsupportedProtocolException, ProfileNotFoundException,
            ProfileConflictException, ProfileDeletedException, ProfileModificationException {
        try {
            Log.trace("Duplicating profile <" + identifier.getProfileName() + ">");
            RoamingProfileServices2 service = context.getRoamingProfileStore().createRoamingProfileService();

            // If the source profile is not stored, a new profile built from identifier and the
            // template's name is duplicated instead. This lets a template entry from listProfiles
            // be duplicated even with no saved profile.
            UserProfile profileToDuplicate = null;
            try {
                profileToDuplicate = service.getProfile(identifier).getUserProfile();
            } catch (ProfileNotFoundException ex) {
                profileToDuplicate = new UserProfile(identifier, templateIdentifier.getTemplateName());
            }

            // The copy takes the source's preference map and backing template name, under the
            // source identifier renamed to name.
            ProfileIdentifier newIdentifier = profileToDuplicate.getProfileIdentifier().changeName(name);
            UserProfile newProfile = new UserProfile(newIdentifier, profileToDuplicate.getPreferenceMap(), profileToDuplicate.getBackingTemplateName());

            // The new profile is stamped with the current time before it is saved.
            ProfileUpdater.updateTimestamp(newProfile, System.currentTimeMillis());

            service.setProfile(newProfile);

            return newIdentifier;
        } catch (ProfileConflictException ex) {
            throw ex;
        } catch (ProfileDeletedException ex) {
            throw ex;
        } catch (ProfileModificationException ex) {
            throw ex;
        } catch (ServiceException ex) {
            rethrowServiceException(ex);
            // This line is never reached, because rethrowServiceException always throws; the
            // return only satisfies the compiler.
            return null;
        }
    }

    @Override
    public ProfileIdentifierCollection listProfiles() throws CommunicationException, AuthorizationException, UnsupportedProtocolException {
        try {
            // Lists the user's stored profiles for this application context, then merges in one
            // entry for each template that has no matching profile.
            ProfileIdentifierCollection coll = context.getRoamingProfileStore().createRoamingProfileService().getProfileIdentifiers(context.getUsername(), PreferencesAccess.APPLICATION_CONTEXT);
            addTemplateProfiles(coll);
            return coll;
        } catch (ServiceException ex) {
            rethrowServiceException(ex);
            return new ProfileIdentifierCollection();
        }
    }

    /**
     * For each preference category, asks a new service for all templates and builds a profile
     * identifier for the current user named after each template. Any identifier already in coll is
     * skipped. So a template in category C with no saved profile of the same identifier appears as
     * a profile of that name linked to the template, while a saved profile keeps its own entry.
     */
    private void addTemplateProfiles(ProfileIdentifierCollection coll) throws ServiceException {
        for (Category category : (List<Category>) UserPreferenceUtilities.getCategories()) {
            for (RoamingTemplateIdentifier templateIdentifier : (Set<RoamingTemplateIdentifier>) context.getRoamingProfileStore().createRoamingProfileService().getAllTemplateAttributes(PreferencesAccess.APPLICATION_CONTEXT,
                    category).getTemplateIdentifiers()) {
                // The identifier uses the template's category and context with the current user's
                // name, so containsProfileIdentifier matches a saved profile with the same four
                // values.
                ProfileIdentifier pi = new ProfileIdentifier(templateIdentifier.getTemplateName(), context.getUsername(), templateIdentifier.getCategory(),
                        templateIdentifier.getApplicationContext());
                if (!coll.containsProfileIdentifier(pi)) {
                    coll.put(pi, templateIdentifier);
                }
            }
        }
    }

    /**
     * Makes the profile the active one of its category (the session's preferences take its
     * values), then reloads the session on the event thread. A BackingStoreException is only
     * logged, so the caller sees success.
     */
    @Override
    public void restoreProfile(ProfileIdentifier identifier) throws CommunicationException, AuthorizationException, UnsupportedProtocolException,
            ProfileDeletedException {
        try {
            // Activation comes first; the session reload is queued only if activation does not
            // throw.
            context.getPreferenceManager().activateProfile(identifier);

            // The reload goes through runOnEventThread rather than running inline in this method.
            UserPreferenceUtilities.runOnEventThread(new Runnable() {
                @Override
                public void run() {
                    UserPreferenceUtilities.reloadSession(context);
                }
            });
        } catch (ProfileDeletedException ex) {
            throw ex;
        } catch (ServiceException ex) {
            rethrowServiceException(ex);
        } catch (BackingStoreException ex) {
            Log.exception(
                    "Error while accessing the backing store. Cannot recover from this error! Viewer preferences may now be in an unknown state!", ex);
        }
    }

    @Override
    public ProfileIdentifier getDefaultProfile(Category category) {
        String userName = context.getUsername();
        String name = UserPreferenceUtilities.getProfileName(userName, category);
        return new ProfileIdentifier(name, userName, category, PreferencesAccess.APPLICATION_CONTEXT);
    }

    @Override
    public void flushProfile(ProfileIdentifier profileIdentifier) throws CommunicationException, AuthorizationException, UnsupportedProtocolException,
            ProfileConflictException, ProfileDeletedException, ProfileModificationException, BackingStoreException {

        // For the category's default profile, the category is removed from the user preference
        // node and the session reload is queued. Any other profile is reset from its template
        // through the service instead.
        if (getDefaultProfile(profileIdentifier.getCategory()).equals(profileIdentifier)) {
            Log.trace("Resetting current profile settings to original template values");
            ((ProfilePreferences) context.getPreferenceRoot().getUserNode()).removeCategory(profileIdentifier.getCategory());

            // invokeLater queues the reload, so it runs after this method has returned.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    UserPreferenceUtilities.reloadSession(context);
                }
            });
        } else {
            resetUserProfile(profileIdentifier);
        }
    }

    /**
     * Loads the stored profile together with its template, applies the template values to the
     * profile and saves it back. A ProfileNotFoundException returns quietly.
     */
    private void resetUserProfile(ProfileIdentifier identifier) throws ProfileConflictException, ProfileDeletedException, ProfileModificationException,
            CommunicationException, AuthorizationException, UnsupportedProtocolException {
        try {
            RoamingProfileServices2 services = context.getRoamingProfileStore().createRoamingProfileService();
            ProfileTemplatePair profileTemplatePair = services.getProfile(identifier);
            Log.trace("Resetting user profile <" + identifier.getProfileName() + "> to <"
                    + profileTemplatePair.getAssociatedTemplate().getRoamingTemplateIdentifier().getTemplateName() + "> template values");
            UserProfile requestedProfilePreferences = profileTemplatePair.getUserProfile();

            ProfileUpdater.applyTemplate(requestedProfilePreferences);
            services.setProfile(requestedProfilePreferences);

        } catch (ProfileNotFoundException ex) {
            // No saved profile, so there is nothing to reset.
        } catch (ProfileConflictException ex) {
            throw ex;
        } catch (ProfileDeletedException ex) {
            throw ex;
        } catch (ProfileModificationException ex) {
            throw ex;
        } catch (ServiceException ex) {
            rethrowServiceException(ex);
        }
    }
}

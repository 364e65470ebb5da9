/*
 * Declares the operations on roaming profiles: listing them, creating one from a template,
 * deleting, restoring and flushing one, and finding a category's default. Each profile-specific
 * failure has its own checked exception, so callers can tell a missing profile from a conflict, a
 * deleted profile or a refused modification.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.ProfileDeletedException;
import com.syrobex.roamingprofiles.ProfileModificationException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;

import java.util.prefs.BackingStoreException;

/**
 * Operations on stored roaming profiles. Every call except getDefaultProfile declares
 * communication, authorization and unsupported-protocol failures, so callers must handle those on
 * each call.
 */
public interface RoamingProfileService {

	/**
	 * Names no single profile, so only the three shared failures are declared.
	 */
	ProfileIdentifierCollection listProfiles() throws CommunicationException,
			AuthorizationException, UnsupportedProtocolException;

	/**
	 * Adds not-found and refused-modification failures to the shared ones.
	 */
	void deleteProfile(ProfileIdentifier identifier)
			throws CommunicationException, AuthorizationException,
			UnsupportedProtocolException, ProfileNotFoundException,
			ProfileModificationException;

	/**
	 * Takes the identifier, a template identifier and a name, and returns a ProfileIdentifier.
	 * Unlike deleteProfile, it can also report a conflict or a deleted profile.
	 */
	ProfileIdentifier createProfile(ProfileIdentifier identifier,
			RoamingTemplateIdentifier rti, String profileName)
			throws CommunicationException, AuthorizationException,
			UnsupportedProtocolException, ProfileNotFoundException,
			ProfileConflictException, ProfileDeletedException,
			ProfileModificationException;

	/**
	 * Declares deleted and not-found failures, but no conflict or modification failure.
	 */
	void restoreProfile(ProfileIdentifier identifier)
			throws CommunicationException, AuthorizationException,
			UnsupportedProtocolException, ProfileDeletedException,
			ProfileNotFoundException;

	/**
	 * Declares no checked exceptions, unlike the other operations.
	 */
	ProfileIdentifier getDefaultProfile(Category category);

	/**
	 * Also declares BackingStoreException from java.util.prefs, unlike the other calls.
	 */
	void flushProfile(ProfileIdentifier identifier)
			throws CommunicationException, AuthorizationException,
			UnsupportedProtocolException, ProfileConflictException,
			ProfileDeletedException, ProfileModificationException,
			BackingStoreException;
	
}

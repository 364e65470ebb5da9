/*
 * An in-memory RoamingProfileService that stores profiles in two maps: category to (profile id to
 * template id), and one default profile per category. Every operation except getDefaultProfile
 * first calls checkCommunication. That call throws a simulated CommunicationException when failure
 * is switched on, or sleeps for the configured delay. The constructor seeds the maps from a
 * collection and picks a default for each category. createDefault seeds thirteen fixed profiles
 * across the general and layout categories, four of which have no template.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is not thread safe, you must use a single thread to access this.
 */
public class InMemoryProfileAccessor implements RoamingProfileService {
    private static final long serialVersionUID = 0;

    /**
     * Each value is a HashMap from ProfileIdentifier to RoamingTemplateIdentifier, and the
     * template may be null.
     */
    private final Map profilesByCategory = new HashMap();
    /**
     * Maps each Category to its current default ProfileIdentifier. Only the constructor and
     * restoreProfile change it.
     */
    private final Map defaultProfiles = new HashMap();
    private long delayMillis;
    private boolean commFailure;

    public InMemoryProfileAccessor() {
        this(new ProfileIdentifierCollection());
    }

    public InMemoryProfileAccessor(ProfileIdentifierCollection profileCollection) {
        this.delayMillis = 0;
        this.commFailure = false;

        // Profiles are grouped by their own category, and each category map is created on its
        // first profile.
        for (ProfileIdentifier pi: (Set<ProfileIdentifier>) profileCollection.getProfileIdentifiers())
            getProfilesFor(pi.getCategory()).put(pi, profileCollection.getBackingTemplateIdentifier(pi));

        // Every category map holds at least one entry at this point, so get(0) succeeds. The
        // default is the first key in HashMap iteration order, which need not be the first profile
        // added.
        for (Iterator i = profilesByCategory.values().iterator(); i.hasNext();) {
            Map profileIdsToTemplates = (Map)i.next();
            ProfileIdentifier firstIdentifier = (ProfileIdentifier)new ArrayList(profileIdsToTemplates.keySet()).get(0);
            defaultProfiles.put(firstIdentifier.getCategory(), firstIdentifier);
        }
    }

    /**
     * Creates and registers an empty map for a category not seen before. A lookup of an unknown
     * category, as in deleteProfile, therefore leaves an empty entry behind, which listProfiles
     * then iterates over without adding anything.
     */
    private Map getProfilesFor(Category category) {
        Map profilesForCategory = (Map)profilesByCategory.get(category);
        if (profilesForCategory == null) {
            profilesForCategory = new HashMap();
            profilesByCategory.put(category, profilesForCategory);
        }
        return profilesForCategory;
    }

    public void setDelay(long mSeconds) {
        delayMillis = mSeconds;
    }

    public void setCommFailure(boolean failComm) {
        commFailure = failComm;
    }

    /**
     * The failure flag is checked before the delay, so a failing call throws at once without
     * sleeping. An interrupt ends the sleep early, and the method then returns normally.
     */
    private void checkCommunication() throws CommunicationException {
        if (commFailure)
            throw new CommunicationException("ProfileAccessor Communication broken with backing store.");

        if (delayMillis != 0)
            try {
                System.out.println("Faking communication delay for " + delayMillis + "ms...");
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // OK-ed. We were asked to wake.
            }
    }

    public void deleteProfile(ProfileIdentifier profileId) throws CommunicationException, AuthorizationException, UnsupportedProtocolException, ProfileNotFoundException {
        checkCommunication();
        // The category map is looked up twice, first to check that the profile exists and then to
        // remove it. defaultProfiles is not updated, so a deleted default is still returned by
        // getDefaultProfile.
        if (!getProfilesFor(profileId.getCategory()).containsKey(profileId))
            throw new ProfileNotFoundException("Profile missing in action.");
        getProfilesFor(profileId.getCategory()).remove(profileId);
    }

    /**
     * The new id is the source id renamed, so it keeps the source's category. The source must
     * exist and the new name must be free. The entry stores chosenTemplate, not the source's
     * template. For example, copying "Clinician" as "Mine" adds Mine to the general map with
     * chosenTemplate.
     */
    public ProfileIdentifier createProfile(ProfileIdentifier sourceId, RoamingTemplateIdentifier chosenTemplate, String targetName) throws CommunicationException, AuthorizationException, UnsupportedProtocolException, ProfileNotFoundException, ProfileConflictException, ProfileDeletedException, ProfileModificationException {
        checkCommunication();
        ProfileIdentifier targetId = sourceId.changeName(targetName);
        if (!getProfilesFor(sourceId.getCategory()).containsKey(sourceId))
            throw new ProfileNotFoundException("Profile to duplicate not found!");
        if (getProfilesFor(sourceId.getCategory()).containsKey(targetId))
            throw new ProfileConflictException("Profile already exist");
        getProfilesFor(sourceId.getCategory()).put(targetId, chosenTemplate);
        return targetId;
    }

    /**
     * Builds a new collection that flattens every category's entries, including null templates.
     */
    public ProfileIdentifierCollection listProfiles() throws CommunicationException, AuthorizationException, UnsupportedProtocolException {
        checkCommunication();
        ProfileIdentifierCollection collection = new ProfileIdentifierCollection();
        for (Iterator i = profilesByCategory.values().iterator(); i.hasNext();) {
            Map profileIdsToTemplates = (Map)i.next();
            for (ProfileIdentifier profileId: (Set<ProfileIdentifier>) profileIdsToTemplates.keySet())
                collection.put(profileId, (RoamingTemplateIdentifier)profileIdsToTemplates.get(profileId));
        }
        return collection;
    }

    /**
     * Skips checkCommunication, so this works even while failure is simulated. Returns null for a
     * category with no default.
     */
    public ProfileIdentifier getDefaultProfile(Category category) {
        return (ProfileIdentifier)defaultProfiles.get(category);
    }

    /**
     * Restoring only makes the existing profile the default for its category. The stored profiles
     * are left as they are.
     */
    public void restoreProfile(ProfileIdentifier profileId) throws CommunicationException, AuthorizationException, UnsupportedProtocolException, ProfileDeletedException, ProfileNotFoundException {
        checkCommunication();
        if (!getProfilesFor(profileId.getCategory()).containsKey(profileId))
            throw new ProfileNotFoundException("Profile to activate not found!");
        defaultProfiles.put(profileId.getCategory(), profileId);
    }

    /**
     * Only exercises the simulated delay or failure. No state changes.
     */
    public void flushProfile(ProfileIdentifier profileId) throws CommunicationException {
        checkCommunication();
    }

    public static RoamingProfileService create(ProfileIdentifierCollection profileCollection) {
        return new InMemoryProfileAccessor(profileCollection);
    }

    public static InMemoryProfileAccessor createDefault() {
        return new InMemoryProfileAccessor(createDefaultProfiles());
    }

    public static ProfileIdentifier createProfileId(String simpleName) {
        return createProfileIdentifier(simpleName, CategoryKeys.GENERAL);
    }

    public static ProfileIdentifier createMonitorProfileId(String simpleName) {
        return createProfileIdentifier(simpleName, CategoryKeys.LAYOUT);
    }

    /**
     * Every identifier uses the fixed user name "testusername" and CategoryKeys.APPLICATION as its
     * last argument.
     */
    public static ProfileIdentifier createProfileIdentifier(String simpleName, Category cat) {
        return new ProfileIdentifier(simpleName, "testusername", cat, CategoryKeys.APPLICATION);
    }

    public static RoamingTemplateIdentifier createTemplateId(String simpleName) {
        return createTemplateIdentifier(simpleName, CategoryKeys.GENERAL);
    }

    public static RoamingTemplateIdentifier createMonitorTemplateId(String simpleName) {
        return createTemplateIdentifier(simpleName, CategoryKeys.LAYOUT);
    }

    public static RoamingTemplateIdentifier createTemplateIdentifier(String simpleName, Category cat) {
        return new RoamingTemplateIdentifier(simpleName, cat, CategoryKeys.APPLICATION);
    }

    /**
     * The "Home Profile", "ColourProfile", "B&W Profile" and "My ..." entries reuse the standard
     * templates. The four "Floating" profiles have a null template.
     */
    public static ProfileIdentifierCollection createDefaultProfiles() {
        ProfileIdentifierCollection collection = new ProfileIdentifierCollection();
        collection.put(createProfileId("Radiologist"), createTemplateId("Radiologist"));
        collection.put(createProfileId("Clinician"), createTemplateId("Clinician"));
        collection.put(createMonitorProfileId("1Monitor"), createMonitorTemplateId("1Monitor"));
        collection.put(createMonitorProfileId("2Monitors"), createMonitorTemplateId("2Monitors"));
        collection.put(createProfileId("Home Profile"), createTemplateId("Clinician"));
        collection.put(createProfileId("ColourProfile"), createTemplateId("Clinician"));
        collection.put(createProfileId("B&W Profile"), createTemplateId("Radiologist"));
        collection.put(createMonitorProfileId("My 1 monitor"), createMonitorTemplateId("1Monitor"));
        collection.put(createMonitorProfileId("My 2 monitors"), createMonitorTemplateId("2Monitors"));
        collection.put(createProfileId("Floating General Profile 1"), null);
        collection.put(createProfileId("Floating General Profile 2"), null);
        collection.put(createMonitorProfileId("Floating Layout Profile 1"), null);
        collection.put(createMonitorProfileId("Floating Layout Profile 2"), null);
        return collection;
    }
}

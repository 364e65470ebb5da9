package MelvaVo;

import com.syrobex.datamodels.userprofile.UserProfile;

import java.util.Iterator;

/**
 * Changes made to a roaming user profile before it is saved to the profile service.
 */
public class ProfileUpdater {

    private ProfileUpdater() {
    }

    /**
     * Stamps the profile with the given time (milliseconds) as its revision, so it counts as
     * written then.
     */
    public static void updateTimestamp(UserProfile profile, long time) {
        profile.setProfileRevisionId(time);
    }

    /**
     * Drops the profile's own values, so that its backing template's values apply again.
     */
    public static void applyTemplate(UserProfile profile) {
        for (Iterator it = profile.keySet().iterator(); it.hasNext();) {
            profile.removeKey((String) it.next());
        }
    }
}

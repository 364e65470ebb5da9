/*
 * Identifier for a user's profile: adds a user name to the inherited profile name, category and
 * context, and extends equals and hashCode with it. The same profile name under two users
 * therefore gives distinct keys.
 */
package com.syrobex.datamodels.userprofile;

public class ProfileIdentifier extends GenericIdentifier {
    private final String mUserName;

    public ProfileIdentifier(String profileName, String userName, Category category,
            ApplicationContext applicationContext) {
        super(profileName, category, applicationContext);
        this.mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getProfileName() {
        return mName;
    }

    /**
     * Returns a new identifier rather than changing this one, since all identifying fields are
     * final.
     */
    public ProfileIdentifier changeName(String newProfileName) {
        return new ProfileIdentifier(newProfileName, mUserName, getCategory(),
                getApplicationContext());
    }

    public String toString() {
        return "[ProfileIdentifier " + getProfileName() + ", " + getUserName() + ", "
                + getCategory() + ", " + getApplicationContext() + "]";
    }

    public int hashCode() {
        final int prime = 31;
        // Starts from the parent's hash so name, category and context still count, then folds in
        // the user name, using 0 if it is null.
        int result = super.hashCode();
        result = prime * result + ((mUserName == null) ? 0 : mUserName.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!super.equals(obj)) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final ProfileIdentifier other = (ProfileIdentifier) obj;
        if (mUserName == null) {
            if (other.mUserName != null) {
                return false;
            }
        }

        else if (!mUserName.equals(other.mUserName)) {
            return false;
        }

        return true;
    }
}

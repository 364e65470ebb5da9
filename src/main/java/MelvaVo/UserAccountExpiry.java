/*
 * Captures a user's account and password expiry dates along with a URL and a control file. It
 * reports whether either date is expiring within a window of hours, which is read from the control
 * file on every call.
 */
package MelvaVo;

import UserXml.XmlUser;

import com.syrobex.datamodels.user.User;
import com.syrobex.lib.controlfile.ControlFile;

import java.net.URL;
import java.util.Date;

public class UserAccountExpiry {

    private static final String SECTION_NAME = "MelvaVoUserAccounts";
    private static final String EXPIRING_HOURS_KEY = "accountExpiringSoonHours";

    private Date accountExpiryDate;
    private Date passwordExpiryDate;
    private URL url;
    private ControlFile controlFile;

    public UserAccountExpiry(XmlUser user, URL url, ControlFile controlFile) {
        this.accountExpiryDate = user.getAccountExpiryDate().getTime();
        this.passwordExpiryDate = user.getPasswordExpiryDate().getTime();
        this.url = url;
        this.controlFile = controlFile;
    }

    public Date getAccountExpiryDate() {
        return accountExpiryDate;
    }

    public Date getPasswordExpiryDate() {
        return passwordExpiryDate;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isAccountExpiringSoon() {
        int expiringSoonHours = readExpiringSoonHours(controlFile);
        // Both dates are checked against the same hour window, and either one expiring is enough.
        return User.isAccountExpiring(accountExpiryDate, expiringSoonHours) ||
                User.isAccountExpiring(passwordExpiryDate, expiringSoonHours);
    }

    /**
     * Any exception from the lookup falls back to 144 hours.
     */
    public static int readExpiringSoonHours(ControlFile controlFile) {
        try {
            return controlFile.GetIntValue(SECTION_NAME, EXPIRING_HOURS_KEY);
        } catch (Exception exception) {
            return 144;
        }
    }
}

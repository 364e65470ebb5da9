package MelvaVo;

import java.io.File;
import java.net.NetworkInterface;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;

/**
 * An installed or imported license file: its signed properties and the status they give on this
 * workstation.
 */
public final class LicenseFile {

    /**
     * 24L keeps the product in long; the value is 86,400,000 milliseconds.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final File file;
    private final OrderedVisibilityProperties properties;

    private LicenseFile(File file, OrderedVisibilityProperties properties) {
        this.file = file;
        this.properties = properties;
    }

    /**
     * A missing or unreadable file still gives a LicenseFile; its status tells which.
     */
    public static LicenseFile load(File file) {
        // Stays null for a missing or unreadable file; computeStatus then reports MISSING or
        // CORRUPTED.
        OrderedVisibilityProperties properties = null;
        if (file.exists()) {
            try {
                properties = LicenseSigner.readLicense(file.getAbsolutePath());
            } catch (LicenseFormatException e) {
                // The failure is only logged here; it shows later as the CORRUPTED status.
                Log.error("Unable to read " + file);
            }
        }
        return new LicenseFile(file, properties);
    }

    public LicenseStatus getStatus() {
        return validate(false);
    }

    /**
     * @param log whether the reason of a status other than accepted is logged
     */
    public LicenseStatus validate(boolean log) {
        LicenseStatus status = computeStatus();
        if (log && status != LicenseStatus.ACCEPTED) {
            Log.error(file + ": " + status);
        }
        return status;
    }

    /**
     * The first failing check decides, in this order: file, signature, hardware id, expiry. A
     * license without an expiration date is accepted whatever its product type.
     */
    private LicenseStatus computeStatus() {
        if (!file.exists()) {
            return LicenseStatus.MISSING;
        }
        try {
            if (properties == null || !LicenseSigner.verifyLicense(properties)) {
                return LicenseStatus.CORRUPTED;
            }
        } catch (GeneralSecurityException e) {
            return LicenseStatus.CORRUPTED;
        }
        // String.valueOf turns a missing hardware id into "null"; the comparison ignores case.
        if (!getLocalHardwareId().equalsIgnoreCase(String.valueOf(getHardwareId()))) {
            return LicenseStatus.INVALID;
        }
        if (getExpirationDate() == null) {
            return LicenseStatus.ACCEPTED;
        }
        // -1 also stands for an unreadable date, so such a license counts as expired.
        if (getDaysRemaining() < 0) {
            return LicenseStatus.EXPIRED;
        }
        return LicenseKeys.EVALUATION_KEY.equals(getProductType())
                ? LicenseStatus.EVALUATION : LicenseStatus.ACCEPTED;
    }

    /**
     * @return the whole days from today to the expiration date, or -1 when the license has no
     * readable expiration date or it has passed.
     */
    public long getDaysRemaining() {
        try {
            Date expiration = DateUtil.parseDate(getExpirationDate());
            // Formatting and re-parsing today drops the time of day, so both dates are
            // midnight-based and the difference is in whole days.
            Date today = DateUtil.parseDate(DateUtil.formatDate(new Date()));
            // An expiration today gives 0 and is still valid; tomorrow gives 1.
            long days = (expiration.getTime() - today.getTime()) / DAY_MILLIS;
            return days < 0 ? -1 : days;
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    public String getId() {
        return getString(LicenseKeys.BASE_KEY);
    }

    public String getProductType() {
        return getString(LicenseKeys.TYPE_KEY);
    }

    public String getProductName() {
        return getString(LicenseKeys.PRODUCT_IDENTIFIER_KEY);
    }

    public String getExpirationDate() {
        return getString(LicenseKeys.EXPIRATION_DATE_KEY);
    }

    public String getIssueDate() {
        return getString(LicenseKeys.DATE_OF_ISSUE_KEY);
    }

    public String getHardwareId() {
        return getString(LicenseKeys.HARDWARE_ID_KEY);
    }

    private String getString(String key) {
        return properties == null ? null : properties.getString(key);
    }

    /**
     * @return this workstation's hardware id: the hexadecimal address of its first network
     * interface that has one, or an empty string.
     */
    public static String getLocalHardwareId() {
        try {
            // The first interface with a hardware address wins, in the order the platform lists
            // them; a failed or empty listing gives the empty string.
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = nic.getHardwareAddress();
                if (address != null && address.length > 0) {
                    return BinaryTextCodec.encode(address).toUpperCase();
                }
            }
        } catch (Exception e) {
            Log.exception("Unable to read the hardware id", e);
        }
        return "";
    }
}

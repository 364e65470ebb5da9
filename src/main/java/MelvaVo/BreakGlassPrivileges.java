/*
 * Decides whether break-glass access is offered, from two sources: the current user's privileges,
 * read through ProtocolRepository, and boolean flags in a ControlFile. The flag readers share one
 * pattern: a missing key yields false; a key that fails the boolean check logs a warning and also
 * yields false; otherwise the stored boolean is returned. isBreakGlassAvailable combines the
 * service flag, the enable flag and the user privilege check, so all three must hold. Every flag
 * except the service flag is read from the MelvaVo-BreakGlass section.
 */
package MelvaVo;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.logging.DebugManager;

public class BreakGlassPrivileges
{
    private static final String BREAK_GLASS_ACCESS_KEY = "enableBreakGlassAccess";

    private static final String AUGMENTED_BREAK_GLASS_KEY = "enableAugmentedBreakGlassAccess";

    private static final String BREAK_GLASS_PATIENT_PRIVACY_KEY = "enableBreakGlassPatientPrivacy";

    private static final String AGREEMENT_TEXT_KEY = "agreementText";

    private static final String BREAK_GLASS_SERVICE_AVAILABLE_KEY = "breakGlassAccessServiceAvailable";

    private static final String SECTION_NAME = "MelvaVo-BreakGlass";

    /**
     * The user needs both the study-access-restrictions privilege and the self-serve privilege;
     * lacking either gives false.
     */
    public static boolean canUseBreakGlass(ProtocolRepository ix)
    {
        return (ix.hasPrivilege(PrivilegeSet.STUDY_ACCESS_RESTRICTIONS) &&
                ix.hasPrivilege(PrivilegeSet.SELF_SERVE_ACCESS));
    }

    /**
     * Augmented use builds on plain use, so a user holding only the augmented privilege still gets
     * false.
     */
    public static boolean canUseAugmentedBreakGlass(ProtocolRepository ix)
    {
        return (canUseBreakGlass(ix)
                && ix.hasPrivilege(PrivilegeSet.SELF_SERVE_AUGMENTED_ACCESS));
    }

    public static boolean isBreakGlassEnabled(ControlFile file)
    {
        // Checking for the key first means an absent setting quietly means disabled, with no
        // warning logged; only a present but unusable value reaches the catch.
        if (null == file.GetValue(SECTION_NAME, BREAK_GLASS_ACCESS_KEY))
        {
            return false;
        }
        try
        {
            // requireBoolean runs before getBoolean so a value that is not a boolean is caught
            // below as a ControlFileException rather than read.
            file.requireBoolean(SECTION_NAME, BREAK_GLASS_ACCESS_KEY);
            return file.getBoolean(SECTION_NAME, BREAK_GLASS_ACCESS_KEY);
        }
        catch (ControlFileException e)
        {
            // Any ControlFileException from either call fails closed: access is refused and only a
            // warning is logged.
            DebugManager.getDefault().printWarning("Not allowing break-glass access: "
                    + e.toString());
            return false;
        }
    }

    public static boolean isAugmentedBreakGlassEnabled(ControlFile file)
    {
        // Same absent-means-false rule as the plain flag, but under its own key, so the augmented
        // mode can be switched on or off separately.
        if (null == file.GetValue(SECTION_NAME, AUGMENTED_BREAK_GLASS_KEY))
        {
            return false;
        }
        try
        {
            file.requireBoolean(SECTION_NAME, AUGMENTED_BREAK_GLASS_KEY);
            return file.getBoolean(SECTION_NAME, AUGMENTED_BREAK_GLASS_KEY);
        }
        catch (ControlFileException e)
        {
            DebugManager.getDefault().printWarning(
                    "Not allowing augmented (by patient Id and date of birth) break-glass access: "
                            + e.toString());
            return false;
        }
    }

    public static boolean isBreakGlassPatientPrivacyEnabled(ControlFile file)
    {
        // An absent or invalid value yields false, and the warning says exact matching is then not
        // enforced.
        if (null == file.GetValue(SECTION_NAME, BREAK_GLASS_PATIENT_PRIVACY_KEY))
        {
            return false;
        }
        try
        {
            file.requireBoolean(SECTION_NAME, BREAK_GLASS_PATIENT_PRIVACY_KEY);
            return file.getBoolean(SECTION_NAME, BREAK_GLASS_PATIENT_PRIVACY_KEY);
        }
        catch (ControlFileException e)
        {
            DebugManager.getDefault().printWarning(
                    "not enforcing exact match in augmented (by patient Id and date of birth)"
                            + " break-glass searches: " + e.toString());
            return false;
        }
    }

    public static boolean isBreakGlassServiceAvailable(ControlFile file)
    {
        // Read from the "MelvaVo" section, not SECTION_NAME.
        if (null == file.GetValue("MelvaVo", BREAK_GLASS_SERVICE_AVAILABLE_KEY))
        {
            // A missing service flag makes isBreakGlassAvailable false no matter what the other
            // flags hold.
            return false;
        }
        try
        {
            file.requireBoolean("MelvaVo", BREAK_GLASS_SERVICE_AVAILABLE_KEY);
            return file.getBoolean("MelvaVo", BREAK_GLASS_SERVICE_AVAILABLE_KEY);
        }
        catch (ControlFileException e)
        {
            DebugManager.getDefault().printWarning("Not allowing break-glass access: "
                    + e.toString());
            return false;
        }
    }

    public static String getAgreementText(ControlFile file)
    {
        if (null == file.GetValue(SECTION_NAME, AGREEMENT_TEXT_KEY))
        {
            // Callers get null, not an empty string, when no agreement text is configured.
            return null;
        }
        return file.GetStringValue(SECTION_NAME, AGREEMENT_TEXT_KEY);
    }

    public static boolean isBreakGlassAvailable(ProtocolRepository ix)
    {
        // The && operators short-circuit left to right, so the privilege check runs only when both
        // control-file flags are true.
        return isBreakGlassServiceAvailable(ix.getControlFile())
                && isBreakGlassEnabled(ix.getControlFile()) && canUseBreakGlass(ix);
    }
}

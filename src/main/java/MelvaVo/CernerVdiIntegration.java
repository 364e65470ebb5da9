/*
 * Holds the VDI integration's settings and its connection lifecycle. The constructor reads the
 * automatic-open flag and a comma-separated post-fix list from a preference node chosen by the
 * plugin's launch path. Only on Windows does it then connect CernerVdiInvoker, and it registers an
 * order listener for OneViewEvent only if that connection succeeds; release reverses both steps.
 * The post-fix set decides which inputs are accepted and which suffix is cut off them. An optional
 * AutomaticOpenListener receives changes pushed through setAutomaticOpenValue.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import StringUtilities.StringSplit;
import StringUtilities.ToString;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.PlatformUtilities;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CernerVdiIntegration extends VersionedConfiguration {
    private static final String AUTOMATIC_OPEN_KEY = "AutomaticOpen";
    private static final String SUPPORTED_POST_FIXES_KEY = "SupportedPostFixes";

    private final EventListener orderListener;
    private final CernerVdiPlugin context;

    private ImmutableSet<String> supportedPostFixes;
    private boolean automaticOpen;

    private AutomaticOpenListener automaticOpenListener;

    /**
     * Holds only the post-fix key; the automatic-open key is not listed here.
     */
    public static final String[] PREFERENCE_KEYS = {SUPPORTED_POST_FIXES_KEY};

    public CernerVdiIntegration(ProtocolRepository repository, CernerVdiPlugin context) {
        super(repository, context.getDisplayName());
        this.context = context;
        orderListener = new CernerOrderListener(this);
        // Set before loadVersion runs; an empty set makes isSupportedPostFix accept any non-empty
        // input.
        supportedPostFixes = ImmutableSet.of();

        // loadVersion goes through setAutomaticOpen, which calls save, so the stored flag is
        // written back as soon as it is read.
        loadVersion(getPreferenceNode());

        // On other platforms the constructor returns before connecting, so no listener is
        // registered and isAvailable stays false.
        if (!PlatformUtilities.isWindows()) {
            DebugUtilities.printWarning("Cerner VDI Integration is only supported under Windows");
            return;
        }

        CernerVdiInvoker.connect();

        // The listener is added only on a live connection; release checks the same connection
        // state before removing it.
        if (CernerVdiInvoker.isConnected()) {
            repository.addListener(OneViewEvent.class, orderListener);
        }

    }

    @Override
    public void release() {
        // Mirrors the constructor: with no connection there is no listener to remove and nothing
        // to disconnect.
        if (!CernerVdiInvoker.isConnected()) {
            return;
        }

        CernerVdiInvoker.disconnect();
        getContext().removeListener(OneViewEvent.class, orderListener);
    }

    @Override
    public void save() {
        // Writes only the automatic-open flag; the post-fix list is read in loadVersion but not
        // written back here.
        getPreferenceNode().putBoolean(AUTOMATIC_OPEN_KEY, isAutomaticOpen());
    }

    public boolean isAutomaticOpen() {
        return automaticOpen;
    }

    public void setAutomaticOpen(boolean automaticOpen) {
        this.automaticOpen = automaticOpen;
        save();
    }

    public boolean isAvailable() {
        return PlatformUtilities.isWindows() && CernerVdiInvoker.isConnected();
    }

    /**
     * Null or empty input is rejected; if no post-fixes are configured, every other input is
     * accepted; otherwise a suffix must match, e.g. with {"_X"}, "123_X" passes and "123" fails.
     */
    public boolean isSupportedPostFix(String input) {
        if (StringUtils.isEmpty(input)) {
            return false;
        }

        if (supportedPostFixes.isEmpty()) {
            return true;
        }

        for (String postFix : supportedPostFixes) {
            if (input.endsWith(postFix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first configured suffix that matches, in set iteration order, e.g. "123_X" with
     * {"_X"} gives "123"; input with no match, or any input when the set is empty, comes back
     * unchanged. Input must be non-null whenever the set is non-empty.
     */
    public String stripPostFix(String input) {
        for (String postFix : supportedPostFixes) {
            if (input.endsWith(postFix)) {
                return input.substring(0, input.length() - postFix.length());
            }
        }
        return input;
    }

    public void setAutomaticOpenListener(AutomaticOpenListener automaticOpenListener) {
        this.automaticOpenListener = automaticOpenListener;
    }

    /**
     * A listener must be set first, or checkNotNull throws NullPointerException; the stored flag
     * itself is not changed here.
     */
    public void setAutomaticOpenValue(boolean value) {
        Preconditions.checkNotNull(automaticOpenListener);
        automaticOpenListener.onAutomaticOpenChanged(value);
    }

    @Override
    public void loadVersion(PreferenceNodeManager preferenceNode) {
        // The parent's state is loaded first; a missing flag defaults to false, and a missing
        // post-fix list to "", which gives the empty set that accepts any non-empty input.
        super.loadVersion(preferenceNode);
        setAutomaticOpen(preferenceNode.getBoolean(AUTOMATIC_OPEN_KEY, false));

        String postFixes = preferenceNode.get(SUPPORTED_POST_FIXES_KEY, "");
        supportedPostFixes = parsePostFixes(postFixes);
    }

    private static ImmutableSet<String> parsePostFixes(String postFixes) {
        // The split set is logged at trace level and then copied into an immutable set.
        Set<String> set = StringSplit.setSplit(postFixes, ",", true, true);
        DebugUtilities.printTrace("Configured CernerVDI post-fixes: " + ToString.set(set));
        return ImmutableSet.copyOf(set);
    }

    private PreferenceNodeManager getPreferenceNode() {
        return getContext().getPreferenceNodeManager(context.getLaunchPath());
    }

    public static boolean hasPrivilege(ProtocolRepository contextWindow) {
        // Looks for PrivilegeSet.CERNER_VDI in the user's privilege list and logs whether it was
        // found.
        boolean privilegeGranted = contextWindow.getUser().getPrivileges().getPrivilegeList().contains(PrivilegeSet.CERNER_VDI);
        String hasDoesnot = privilegeGranted ? "Has" : "Does not have";
        DebugUtilities.printTrace("CernerVDI: User " + hasDoesnot + " privilege to use CernerVDI.");

        return privilegeGranted;
    }
}

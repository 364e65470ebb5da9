package MelvaVo;

import java.io.File;
import java.util.List;

/**
 * What UpgradeManager upgrades: getName prefixes its log lines, getDescription names the upgrade
 * script, export installs the downloaded files and isAvailable tells whether that succeeded.
 */
public interface UpgradeTask
{
    boolean isAvailable();

    String getName();

    String getDescription();

    /**
     * Failure is reported by throwing. isAvailable afterwards tells whether the export succeeded.
     */
    void export(File installDir, List paths) throws UpgradeException;
}

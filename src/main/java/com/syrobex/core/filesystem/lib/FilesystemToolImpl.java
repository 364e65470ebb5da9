/*
 * Builds command lines for an external filesystem tool and hands them to FilesystemToolInvoker,
 * which runs them and parses the replies into status objects or filesystem configurations. Each
 * public method picks a script name, and prepareCommand puts the resolved script first with the
 * arguments after it. init and status expect one status back, and mount discards the output.
 * getMountedFilesystemConfigs reads the full status reply and lets FilesystemToolUtilities keep
 * the mounted filesystems of this instance.
 */
package com.syrobex.core.filesystem.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolResponse;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;

import java.util.List;
import java.util.UUID;

public class FilesystemToolImpl implements FilesystemTool
{
    /**
     * Script names that libExec turns into runnable commands in prepareCommand; the argument order
     * each script receives is set by the methods below.
     */
    private static final String FS_STATUS = "atlasFsStatus";
    private static final String FS_INIT = "atlasFsInit";
    private static final String FS_MOUNT = "atlasFsMount";

    private final BootstrapConfigurationStructures.ConfigurationBootstrap mBootstrap;
    private final FilesystemToolInvoker mFilesystemToolInvoker;
    private final CommonScriptUtilities mScriptUtils;
    private final FilesystemToolUtilities mFsToolUtils;
    private final EventRecorder mEventRecorder;

    @Inject
    FilesystemToolImpl(
            @ThisApplication BootstrapConfigurationStructures.ConfigurationBootstrap bootstrap,
            FilesystemToolInvoker filesystemToolInvoker,
            CommonScriptUtilities scriptUtils,
            FilesystemToolUtilities fsToolUtils,
            EventRecorderFactory eventRecorderFactory)
    {
        mBootstrap = checkNotNull(bootstrap);
        mFilesystemToolInvoker = checkNotNull(filesystemToolInvoker);
        mScriptUtils = checkNotNull(scriptUtils);
        mFsToolUtils = checkNotNull(fsToolUtils);
        // The recorder is created for the runtime class, so a subclass would log under its own
        // name.
        mEventRecorder = checkNotNull(eventRecorderFactory).newEventRecorder(getClass());
    }

    @Override
    public FSToolStatus init(String mountPoint, String size, String extras) throws FilesystemException
    {
        // All three arguments must be non-null and non-empty; a failed check throws
        // IllegalArgumentException before any process is started.
        checkArgument(!isNullOrEmpty(mountPoint), "The filesystem mount root must be specified");
        checkArgument(!isNullOrEmpty(size), "The filesystem size must be specified");
        checkArgument(!isNullOrEmpty(extras), "The filesystem extra properties must be specified.");
        mEventRecorder.info("2b5a7566-4410-4e1a-b9cb-491ef1a5731d", "'syrobex-osutils' fstool is being invoked. "
            + "For fstool logging check /var/log/fstool");
        // The init script gets its arguments in this order: mount point, size, the DBMS user name
        // from the bootstrap, then extras.
        return invoke(FS_INIT, mountPoint, size, getFilsystemOsUsername(), extras);
    }

    private String getFilsystemOsUsername()
    {
        return mBootstrap.getUserInfo().getDbmsUserName();
    }

    @Override
    public FSToolStatus status(UUID osFilesystemId) throws FilesystemException
    {
        // A null ID throws NullPointerException here, and the reply must hold exactly one status
        // or getSingleStatus rejects it.
        return invoke(FS_STATUS, osFilesystemId.toString());
    }

    @Override
    public void mount(UUID osFilesystemId) throws FilesystemException
    {
        mEventRecorder.info("f3ee0692-74b8-4204-a160-5fd63f143d71", "'syrobex-osutils' fstool is being invoked. "
            + "For fstool logging check /var/log/fstool");
        // Output is not parsed; only a non-zero exit code or a failure to run the command is
        // reported.
        mFilesystemToolInvoker.invokeWithNoResponse(prepareCommand(FS_MOUNT, osFilesystemId.toString()));
    }

    @Override
    public List<BaseFilesystemConfiguration> getMountedFilesystemConfigs() throws FilesystemException
    {
        // Called with no filesystem ID, and the full reply is kept rather than reduced to one
        // status; only entries whose getIsmounted is true pass the filter.
        FSToolResponse fsStatusResponse = invokeWithFullResponse(FS_STATUS);
        return mFsToolUtils.getAtlasInstanceFilesystems(fsStatusResponse, FSToolStatus::getIsmounted);
    }

    private FSToolStatus invoke(String script, String... arguments) throws FilesystemException
    {
        return mFilesystemToolInvoker.invoke(prepareCommand(script, arguments));
    }

    private FSToolResponse invokeWithFullResponse(String script, String... arguments) throws FilesystemException
    {
        return mFilesystemToolInvoker.invokeWithFullResponse(prepareCommand(script, arguments));
    }

    private String[] prepareCommand(String script, String... arguments)
    {
        // The resolved script is the first element, so it is what gets run, and the arguments
        // follow in order; ImmutableList rejects null elements with NullPointerException. Example:
        // prepareCommand(FS_STATUS, id) gives {libExec result, id}.
        List<String> command = ImmutableList.<String>builder()
            .add(mScriptUtils.libExec(script))
            .add(arguments)
            .build();
        return command.toArray(new String[command.size()]);
    }
}

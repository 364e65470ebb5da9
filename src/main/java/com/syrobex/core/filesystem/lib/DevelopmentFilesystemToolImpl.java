/*
 * Implements the filesystem tool by running a Groovy script through the injected invoker instead
 * of calling a real tool. Each public method passes its operation flags to prepareCommand, which
 * puts in front of them the launcher path, the script path and a --fstool-root directory. That
 * root is a storage/fakeFsToolRoot folder under the application's base folder. init and status
 * return the parsed status, mount discards any response, and getMountedFilesystemConfigs filters
 * the full status listing. Folder paths are resolved again on every call, so they follow the
 * current system properties.
 */
package com.syrobex.core.filesystem.lib;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolResponse;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class DevelopmentFilesystemToolImpl implements FilesystemTool {

	/**
	 * File name of the launcher in the scripts folder; it is the first element of every command.
	 */
	private static final String ATLAS_GROOVY = "atlasGroovy";
	/**
	 * File name of the tool script in the libexec folder; it is the second element of every
	 * command.
	 */
	private static final String FSTOOL_GROOVY = "fstool.groovy";
	private final FilesystemToolInvoker mFilesystemToolInvoker;
	private final SystemPropertiesHelper mSystemPropertiesHelper;
	private final ResourceBundle mResourceBundle;
	private final FilesystemToolUtilities mFsToolUtils;

	@Inject
	DevelopmentFilesystemToolImpl(FilesystemToolInvoker filesystemToolInvoker,
			SystemPropertiesHelper systemPropertiesHelper,
			@ResourceBundleBuilder.CommonResources ResourceBundle resourceBundle,
			FilesystemToolUtilities fsToolUtils) {
		// Each dependency is checked here, so a missing binding fails at construction rather than
		// on the first tool call.
		mFilesystemToolInvoker = Preconditions.checkNotNull(filesystemToolInvoker);
		mSystemPropertiesHelper = Preconditions.checkNotNull(systemPropertiesHelper);
		mResourceBundle = Preconditions.checkNotNull(resourceBundle);
		mFsToolUtils = Preconditions.checkNotNull(fsToolUtils);
	}

	@Override
	public FSToolStatus init(String mountPoint, String size, String extraProperties) throws FilesystemException {
		// Extra properties are not checked and are passed on as given, with null passed as empty.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(mountPoint), "The filesystem mount root must be specified");
		// An empty or null mount point or size throws IllegalArgumentException before any process
		// is started.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(size), "The filesystem size must be specified");

		// The filesystem type and owning user are fixed. For example, mount point /data with size
		// 10G yields "--init --mount-point /data --size 10G --fstype ext4 --user runtimemonitor
		// --extras" followed by the extras string.
		return invoke("--init", "--mount-point", mountPoint, "--size", size, "--fstype",
				"ext4", "--user", "runtimemonitor", "--extras", Strings.nullToEmpty(extraProperties));
	}

	@Override
	public FSToolStatus status(UUID filesystem) throws FilesystemException {
		// A null UUID throws a NullPointerException from toString before the tool runs.
		return invoke("--status", "--id", filesystem.toString());
	}

	@Override
	public void mount(UUID filesystem) throws FilesystemException {
		// Uses the invoker's no-response path, so a successful mount returns nothing to the
		// caller.
		mFilesystemToolInvoker.invokeWithNoResponse(prepareCommand("--mount", "--id", filesystem.toString()));
	}

	@Override
	public List<BaseFilesystemConfiguration> getMountedFilesystemConfigs() throws FilesystemException {
		// "--status" without "--id" asks for the whole listing; the utilities then keep only the
		// entries whose mounted flag is true.
		FSToolResponse fsStatusResponse = invokeWithFullResponse("--status");
		return mFsToolUtils.getAtlasInstanceFilesystems(fsStatusResponse, fsToolStatus -> fsToolStatus.getIsmounted());
	}

	private FSToolStatus invoke(String... arguments) throws FilesystemException {
		return mFilesystemToolInvoker.invoke(prepareCommand(arguments));
	}

	private FSToolResponse invokeWithFullResponse(String... arguments) throws FilesystemException {
		return mFilesystemToolInvoker.invokeWithFullResponse(prepareCommand(arguments));
	}

	/**
	 * Example: if libexec resolves to <base>/libexec and the scripts property is "scripts", the
	 * result is <base>/scripts/atlasGroovy, <base>/libexec/fstool.groovy, --fstool-root, <root>,
	 * then the given arguments.
	 */
	private String[] prepareCommand(String... arguments) {
		File libexecFolder = mResourceBundle.getFolder(mSystemPropertiesHelper.getLibexecFolder());
		// The scripts folder is resolved as a sibling of libexec, under the same parent.
		File scriptsFolder = new File(libexecFolder.getParent(), mSystemPropertiesHelper.getScriptsFolder());
		ImmutableList<String> command = ImmutableList.<String>builder()
				.add(scriptsFolder.getAbsolutePath() + File.separatorChar + ATLAS_GROOVY)
				.add(libexecFolder.getAbsolutePath() + File.separatorChar + FSTOOL_GROOVY)
				.add("--fstool-root").add(getRoot())
				.add(arguments).build();

		// The invoker methods take a String array, so the immutable list is copied into one of
		// exactly its size.
		return command.toArray(new String[command.size()]);
	}

	private String getRoot() {
		// The base folder is the parent of the application lock folder, not the lock folder
		// itself.
		File baseAtlasFolder = mResourceBundle.getFolder(
				mSystemPropertiesHelper.getApplicationLockFolder()).getParentFile();
		File storageFolder = new File(baseAtlasFolder, "storage");
		return new File(storageFolder, "fakeFsToolRoot").getAbsolutePath();
	}
}

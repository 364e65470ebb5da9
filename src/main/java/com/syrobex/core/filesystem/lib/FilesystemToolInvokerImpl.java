/*
 * Runs a command line through CommonScriptUtilities, rejects a non-zero exit code and parses
 * standard output as JSON into an FSToolResponse. The three public methods share one private path
 * and differ only in whether the output is parsed and how much of it is returned. I/O,
 * interruption and JSON errors are wrapped in a FilesystemException whose message lists the
 * command.
 */
package com.syrobex.core.filesystem.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.CommonScriptUtilities.DefaultScriptOutcome;
import com.syrobex.common.utilities.lib.JsonConversionException;
import com.syrobex.common.utilities.lib.JsonProtobufConverter;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolResponse;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;

import java.io.IOException;

public class FilesystemToolInvokerImpl implements FilesystemToolInvoker
{
    private final CommonScriptUtilities mScriptUtils;
    private final JsonProtobufConverter mJsonConverter;
    private final FilesystemToolUtilities mFsToolUtilities;

    @Inject
    FilesystemToolInvokerImpl(
            JsonProtobufConverter jsonConverter,
            CommonScriptUtilities scriptUtils,
            FilesystemToolUtilities fsToolUtilities)
    {
        mJsonConverter = checkNotNull(jsonConverter);
        mScriptUtils = checkNotNull(scriptUtils);
        mFsToolUtilities = checkNotNull(fsToolUtilities);
    }

    @Override
    public FSToolStatus invoke(String... command) throws FilesystemException
    {
        FSToolResponse fsResponse = invoke(true, command);
        // getSingleStatus throws IllegalStateException unless the reply holds exactly one status
        // in total.
        return mFsToolUtilities.getSingleStatus(fsResponse);
    }

    @Override
    public FSToolResponse invokeWithFullResponse(String... command) throws FilesystemException
    {
        return invoke(true, command);
    }

    @Override
    public void invokeWithNoResponse(String... command) throws FilesystemException
    {
        invoke(false, command);
    }

    private FSToolResponse invoke(boolean expectResponse, String... command) throws FilesystemException
    {
        try
        {
            // A FilesystemException from a non-zero exit is not caught here and passes through
            // unchanged.
            return tryInvoke(expectResponse, command);
        }
        catch (IOException | InterruptedException | JsonConversionException exception)
        {
            throw new FilesystemException("Error invoking command [" + Joiner.on('\n').join(command) + "]: " + exception
                    .toString(), exception);
        }
    }

    private FSToolResponse tryInvoke(boolean expectResponse, String... command)
            throws IOException, InterruptedException, FilesystemException, JsonConversionException
    {
        // An empty or null command throws IllegalArgumentException, which is not wrapped by
        // invoke.
        checkArgument(command != null && command.length > 0, "Command cannot be empty or null");

        DefaultScriptOutcome outcome = mScriptUtils.invokeAndConsume(command);
        // Any non-zero exit fails, even when expectResponse is false; the message carries the
        // command, the exit code and both output streams.
        if (outcome.getExitCode() != 0)
        {
            throw new FilesystemException(String.format("Error executing command '%s': exit code: %s, stdout:[%s], stderr:[%s]'",
                    Joiner.on(' ').join(command),
                    outcome.getExitCode(),
                    Joiner.on('\n').join(outcome.getProcessOutput()),
                    Joiner.on('\n').join(outcome.getProcessErrors())));
        }

        if (!expectResponse)
        {
            // invokeWithNoResponse gets null here, and stdout is never read, so nothing is parsed.
            return null;
        }

        // Output lines are joined with spaces, so JSON spread over several lines is parsed as one
        // document; for example, the lines "{" and "}" become "{ }".
        String json = Joiner.on(' ').join(outcome.getProcessOutput());
        FSToolResponse status = mJsonConverter.toMessage(json, FSToolResponse.getDefaultInstance());
        return status;
    }
}

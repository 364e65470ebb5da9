/*
 * Loads a series from a DICOM directory location and reports the outcome to its loader host. run
 * calls loadResult and passes the resulting queue to the host. On any Throwable, run logs it and
 * passes the host a localized error message instead. createResult builds a loader result over the
 * location's files, and that result's onLoaded callback installs the loaded dataset into the image
 * store using the allowPartial flag. When the result carries a warning, createResult posts a
 * partial-load message to the Swing event thread.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class SeriesLoaderWorker extends SeriesHolder
{

    public LoaderHost callback;
    private final boolean allowPartial;

    public SeriesLoaderWorker(LoaderHost callback, DicomDirSeriesLocation series, boolean allowPartial, LoaderContext context)
    {
        super(series, context);
        this.callback = callback;
        this.allowPartial = allowPartial;
    }

    @Override
    public void run()
    {
        String ssLabel = getSeries().getLabel();
        try
        {
            TransferQueue queue = loadResult();
            callback.showMessage(queue, getSeries(), this);
        }
        catch (Throwable x)
        {
            String logMsg = MessageFormat.format("Cannot load series {0}", new Object[] {
                ssLabel
            });
            DebugManager.getDefault().printException(logMsg, x);
            String msg = MessageFormat.format(Messages.getString("DicomFileDatasetLoaderWorker.CannotLoadSeries.Error.Message"), new Object[] {
                ssLabel
            });
            LocalizedMessage lmsg = new LocalizedMessage(logMsg, msg);
            callback.showLocalizedMessage(lmsg, getSeries(), this);
        }
    }

    @Override
    public TransferQueue createResult()
        throws IOException, DicomException, J2cProtocolException
    {
        String ssLabel = getSeries().getLabel();
        // The cast needs the series to be a DicomDirSeriesLocation, which is the type the
        // constructor takes.
        List files = ((DicomDirSeriesLocation)getSeries()).getFiles();
        SeriesLoaderResult result = new SeriesLoaderResult(files, getRequest()) {

            @Override
            public void onLoaded(DirectoryLock tempDir, ImageSeries dataset)
            {
                // Installation is skipped when no temporary directory lock is passed in.
                if (tempDir != null)
                    ImageStore.install(tempDir.getDirectory(), dataset, SeriesLoaderWorker.isAllowPartial(SeriesLoaderWorker.this));
            }

        };
        // A non-null warning is formatted into the partial-load message with the series label. The
        // result is still returned, so the load goes on with the warning shown.
        String warningMessage = result.getWarningMessage();
        if (warningMessage != null)
        {
            String loadErrorPartial = MessageFormat.format(Messages.getString("DicomFileDatasetLoaderWorker.Series.Partial.Error.Message"), new Object[] {
                ssLabel, warningMessage
            });
            showWarning(loadErrorPartial);
        }
        return result;
    }

    private void showWarning(final String message)
    {
        // The report is queued with invokeLater, so createResult returns without waiting for the
        // message to be shown.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run()
            {
                ErrorLogger.getInstance().reportMessage(callback.getMessageHost(), message);
            }

        });
    }

    public static boolean isAllowPartial(SeriesLoaderWorker worker)
    {
        return worker.allowPartial;
    }

}

/*
 * Exports every frame of the parent window as a movie, as a background task with a progress meter.
 * call first writes each frame as a numbered TIFF file into a temporary directory through
 * SizedImageExport, then runs an external encoder over those files and returns its exit status.
 * Image export fills 70% of the progress and encoding fills the rest; encoding progress comes from
 * parsing the encoder's stderr. handleCancel can run on another thread: it shares the cancelled
 * flag, the worker thread and the exporter with call under the object's lock. The temporary
 * directory is removed on every exit path.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.ProgressMeterWorker;

import StreamUtilities.StreamGobbler;

import StringUtilities.StringSplit;

import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.viewer.imageexport.ImageExportFormat;
import com.syrobex.viewer.imageexport.movie.MovieExportFormat;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Exports a sequence of images as a movie file.
 */
public class MovieExportTask extends ProgressMeterWorker
{
	/**
	 * Combined with instanceCount, this gives each task its own timer name, such as
	 * MOVIE_ENCODE_0, then MOVIE_ENCODE_1.
	 */
	private static final String timerPrefix = "MOVIE_ENCODE_";
	/**
	 * Share of the progress meter given to writing images; the encoder step gets the remaining 1.0
	 * - 0.7 = 0.3.
	 */
	private static double exportProgressShare = 0.7;

	private final ToolContext parentWindow;
	private final Dimension outputSize;
	private final int imageCount;
	private final boolean includeOverlays;
	private final double frameRate;
	private final File outputFile;
	private final MovieExportFormat exportFormat;
	private final String encoderName;
	private final String timerName;
	/**
	 * Volatile because handleCancel reads it from another thread; it stays null until call creates
	 * it under the lock.
	 */
	private volatile SizedImageExport imageExporter = null;
	private volatile boolean cancelled = false;
	/**
	 * Set only while call is running, so handleCancel can interrupt a blocked waitFor.
	 */
	private Thread workerThread;
	private static int instanceCount = 0;


	public MovieExportTask(ToolContext parent, Dimension outputSize, boolean includeOverlays,
	                       File outputFile, MovieExportFormat format, double frameRate, String encoder)
	{
		this.parentWindow = parent;
		// For formats other than AVI, an odd width or height is rounded up by one, e.g. 641x480
		// becomes 642x480.
		this.outputSize = evenDimensions(outputSize, format);
		this.includeOverlays = includeOverlays;
		// Frames are exported over the index range 0 to imageCount - 1, and the same count scales
		// encoder progress.
		imageCount = ComponentUtilities.getNumberOfFrames(parent);
		this.outputFile = outputFile;
		this.exportFormat = format;
		this.encoderName = encoder;
		this.frameRate = frameRate;
		timerName = timerPrefix + instanceCount++;
	}


	@Override
	public Object call() throws Exception
	{
		Log.trace("--> START MOVIE EXPORT");
		File destinationDir = FileOperations.createTempDir("", "ExportImage");

		try
		{
			// Shared with handleCancel's lock: either the cancel comes first and nothing is
			// created, or the exporter already exists and handleCancel can cancel it.
			synchronized(this)
			{
				this.workerThread = Thread.currentThread();

				if(cancelled)
				{
					return null;
				}

				// The encoder pattern further down expects these files as IMAGE_0000.tif,
				// IMAGE_0001.tif and so on in the temporary directory.
				imageExporter = new SizedImageExport(parentWindow, outputSize, includeOverlays,
				                                     0, imageCount - 1,
				                                     destinationDir, "IMAGE_", ImageExportFormat.TIFF,
				                                     null);
			}

			MultiStepProgressMeter progressMeters = new MultiStepProgressMeter(getProgressMeter(), 1.0);

			// Export the image series as Tiff files
			ProgressMeter imageExportMeter = progressMeters.advanceToNextStep(exportProgressShare);
			imageExporter.setProgressMeter(imageExportMeter);

			imageExporter.export();

			getProgressMeter().advanceMeter(exportProgressShare);

			// Checked again after the export so that a cancel during export never starts the
			// encoder.
			if(cancelled)
			{
				return null;
			}

			// Convert the image exports to a movie
			String inputPattern = new File(destinationDir, "IMAGE_").getAbsolutePath() + "%04d.tif";
			// The pattern uses a four-digit zero-padded index, matching the "IMAGE_" prefix given
			// to the exporter.
			ProgressMeter ffmpegMeter = progressMeters.advanceToNextStep(1.0 - exportProgressShare);

			int exitStatus = runEncoder(inputPattern, ffmpegMeter);

			getProgressMeter().advanceMeter(1.0);

			DebugManager.getDefault().printTrace("Exit status of " + FfmpegLauncher.getExecutableName() + " = " + exitStatus +
			                                     (exitStatus == 0 ? " (NORMAL)" : ""));
			// Boxed as an Integer for handleSuccess; the cancel paths return null instead.
			return exitStatus;
		}
		finally
		{
			synchronized(this)
			{
				// Cleared so that a cancel arriving after the work finishes does not interrupt
				// this thread while it does something else.
				this.workerThread = null;
			}

			Log.trace("<-- END MOVIE EXPORT");

			try
			{
				// Runs after success, cancel or exception alike, and a failed removal is swallowed
				// so it cannot replace the result or the original exception.
				FileOperations.removeDirectory(destinationDir);
			}
			catch(Exception e)
			{
				// Ignore
			}
		}
	}


	private int runEncoder(String inputPattern, ProgressMeter meter) throws IOException
	{
		DebugManager.getDefault().startTimer(timerName);

		CommandLauncher commandLine = FfmpegLauncher.buildCommand(encoderName,
		                                                          inputPattern, frameRate,
		                                                          exportFormat, outputFile);
		Process encoder = commandLine.launchProcess(true);
		// Both pipes are drained before waitFor (stdout by a separate gobbler thread, stderr on
		// this thread until EOF), so the process cannot stall on a full output buffer.
		readEncoderOutput(encoder.getInputStream(), encoder.getErrorStream(), commandLine.getApplicationName(), meter);

		try
		{
			DebugManager.getDefault().printElapsedTimeAndRemove(timerName, "Encoded " + imageCount + " images into movie");
			// An interrupt from handleCancel lands here; the encoder process is then destroyed and
			// the interrupt is rethrown as an IOException.
			return encoder.waitFor();
		}
		catch(InterruptedException ex)
		{
			encoder.destroy();
			throw new IOException("Execution of " + commandLine.getApplicationName() + " was interrupted", ex);
		}
	}


	private void readEncoderOutput(InputStream stdout, InputStream stderr, String commandName,
	                               ProgressMeter meter)
	{
		new StreamGobbler(stdout, commandName + " stdout", DebugManager.getDefault()).start();

		BufferedReader reader = new BufferedReader(new InputStreamReader(stderr, Charset.forName("US-ASCII")));
		String line;

		try
		{
			while((line = reader.readLine()) != null)
			{
				DebugUtilities.printTrace("[" + commandName + " stderr] " + line);

				// The encoder reports progress on stderr. For a line "frame= 45 fps=30 ...", the
				// token after "frame=" is 45; with 90 images the meter advances by 45 / 90 = 0.5.
				List<String> tokens = StringSplit.split(line, " ", true, true);

				if(tokens.contains("frame="))
				{
					try
					{
						String frameString = tokens.get(tokens.indexOf("frame=") + 1);
						// Parsed as an int but stored as a double, so the division below is not
						// integer division.
						double currentImage = Integer.parseInt(frameString);

						meter.advanceMeter(currentImage / imageCount);
					}
					catch(NumberFormatException e)
					{
						// A bad number only logs a warning, and reading continues with the next
						// line.
						Log.warning("Could not convert FFMpeg output to number: " + e.getMessage());
					}
				}
			}
		}
		catch(IOException e)
		{
			// A read failure ends the loop; the caller still waits for the process exit status.
			Log.exception("", e);
		}
		finally
		{
			try
			{
				stderr.close();
			}
			catch(IOException e)
			{
				// Ignore
			}
		}
	}


	@Override
	public void handleCancel()
	{
		parentWindow.getStatusBar().setMessage("Export Movie cancelled.");
		synchronized(this)
		{
			// call checks this flag twice: before it creates the exporter and after the export
			// ends.
			cancelled = true;

			if(workerThread != null)
			{
				workerThread.interrupt();
			}

			// Cancels the exporter only if it exists and is still running.
			if(imageExporter != null && !imageExporter.isFinished())
			{
				imageExporter.cancel();
			}
		}
	}


	@Override
	public void handleSuccess(Object result)
	{
		// An exit status of 0 counts as success; any other status shows the error dialog.
		if((Integer)result == 0)
		{
			parentWindow.getStatusBar().setMessage("Export Movie Completed successfully");
		}
		else
		{
			showErrorDialog();
		}
	}


	@Override
	public void handleException(Exception exception)
	{
		DebugManager.getDefault().printException("Export Movie: ", exception);
		showErrorDialog();
	}


	private void showErrorDialog()
	{
		MultiMonitorOptionDialog.showConfirmDialog(parentWindow,
		                                           "There was an error exporting the movie.\n" +
				                                   "Please contact your PACS Administrator. ",
		                                           "Error exporting movie", JOptionPane.DEFAULT_OPTION,
		                                           JOptionPane.ERROR_MESSAGE);
	}


	/**
	 * Returns a dimension with even width and height, except for AVI where the dimension is left unchanged.
	 * @param input Input dimension.
	 * @param type The export file type.
	 * @return Dimension with even width and height.
	 */
	private Dimension evenDimensions(Dimension input, MovieExportFormat type)
	{
		if(type == MovieExportFormat.AVI)
		{
			// Do not alter the incoming dimension.
			return (Dimension)input.clone();
		}

		// Tests the low bit for oddness, e.g. 1023 becomes 1024 while 768 stays as it is.
		int width = (input.width & 0x1) == 1 ? input.width + 1 : input.width;
		int height = (input.height & 0x1) == 1 ? input.height + 1 : input.height;

		return new Dimension(width, height);
	}
}

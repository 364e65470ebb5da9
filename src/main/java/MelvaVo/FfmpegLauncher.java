/*
 * Picks the ffmpeg executable name for the platform and builds an ffmpeg command that turns a
 * sequence of image files into a movie file.
 */
package MelvaVo;

import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.viewer.imageexport.movie.MovieExportFormat;

import java.io.File;

public class FfmpegLauncher
{
	private static final String FFMPEG_WINDOWS = "ffmpeg.exe";

	private static final String FFMPEG_LINUX = "ffmpeg";

	public static String getExecutableName()
	{
		if (PlatformUtilities.isLinux())
		{
			return FFMPEG_LINUX;
		}

		else if (PlatformUtilities.isWindows())
		{
			return FFMPEG_WINDOWS;
		}

		else
		{
			// Platforms other than Linux and Windows are rejected.
			throw new IllegalStateException(
					"Current operating system not supported.");
		}
	}

	public static CommandLauncher buildCommand(String fileNameBase,
			String extension, double fps, MovieExportFormat format, File output)
	{
		CommandLauncher commandLine = new CommandLauncher(FFMPEG_LINUX,
				fileNameBase);

		commandLine.appendParameter("-f");
		commandLine.appendParameter("image2");
		commandLine.appendParameter("-r");
		// The same rate is passed for input and output; for example, fps 25 gives "25.0" in both
		// places.
		commandLine.appendParameter(Double.toString(fps));
		commandLine.appendParameter("-i");
		commandLine.appendParameter(extension);
		commandLine.appendParameter("-r");
		commandLine.appendParameter(Double.toString(fps));

		if (format == MovieExportFormat.AVI)
		{
			// Only AVI sets a video codec; other formats leave the codec to ffmpeg.
			commandLine.appendParameter("-vcodec");
			commandLine.appendParameter("msmpeg4v2");
		}
		// -y lets ffmpeg overwrite an existing output file without asking.
		commandLine.appendParameter("-y");
		commandLine.appendParameter(output.getAbsolutePath());

		return commandLine;
	}
}

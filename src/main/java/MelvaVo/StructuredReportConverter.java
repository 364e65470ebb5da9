/*
 * Turns a DICOM structured report into an HTML file. It writes the report to a temporary file,
 * runs an external converter program on it, then rewrites the HTML the program produced. The
 * temporary input is deleted when conversion ends. The HTML stays until the JVM exits, and its
 * path is returned to the caller.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.tools.lib.PlatformUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class StructuredReportConverter {

	private static final String EXECUTABLE_NAME = "dsr2html.exe";
	private static final String DEFAULT_PATH = "/usr/local/ExampleVendor/3rd_Party/dcmtk/bin/dsr2html";
	private static final String CGI_URL = "http://localhost/dicom.cgi";
	private final File tempDirectory;

	public StructuredReportConverter() throws IOException {
		tempDirectory = TempDirectoryManager.getInstance().getNamedTempDirectory("StructuredReports");
	}

	public String convertToHtml(DicomObject srDicomObject) throws IOException, DicomException {
		File tempSR = null;
		File tempHtml = null;
		FileOutputStream fs = null;
		try {
			tempSR = File.createTempFile("srFile", null, tempDirectory);
			tempSR.deleteOnExit();
			fs = new FileOutputStream(tempSR);
			srDicomObject.write(fs, true);
			// The output sits beside the input with .html appended, so srFile123.tmp becomes
			// srFile123.tmp.html.
			tempHtml = new File(tempSR.getParent(), tempSR.getName() + ".html");
			tempHtml.deleteOnExit();
			CommandLauncher launcher = new CommandLauncher("dsr2html", getExecutable().getAbsolutePath());
			appendParameters(launcher, tempSR, tempHtml);

			final Process process = launcher.launch();
			// An interrupt only repeats waitFor, so this blocks until the process exits. A nonzero
			// status is logged and yields null instead of a path.
			while (true) {
				try {
					final int result = process.waitFor();
					if (result == 0) {
						break;
					}

					DebugManager.getDefault().printError(
							"The command: " + launcher.toString() + " terminated an error status " + result);
					return null;

				} catch (InterruptedException e) {
				}
			}
			cleanHtml(tempHtml);
			DebugManager.getDefault().printTrace("The command: " + launcher.toString() + " terminated");
			return tempHtml.getAbsolutePath();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {

			}
			if (tempSR != null) {
				tempSR.delete();
			}
		}
	}

	/**
	 * The fixed converter options come first, then the input path and the output path in that
	 * order.
	 */
	private void appendParameters(CommandLauncher launcher, File tempSr, File tempHtml) {
		String strTempHtmlAbsPath = tempHtml.getAbsolutePath();
		launcher.appendParameter("-Ee");
		launcher.appendParameter("-Ei");
		launcher.appendParameter("-Ec");
		launcher.appendParameter("+Ca");
		launcher.appendParameter("latin-1");
		launcher.appendParameter(tempSr.getAbsolutePath());
		launcher.appendParameter(strTempHtmlAbsPath);
	}

	/**
	 * Drops every line containing the generator footer text, matched case-insensitively, and joins
	 * the remaining lines with single spaces. Each link to CGI_URL is replaced with its bare text
	 * before the file is overwritten.
	 */
	private void cleanHtml(File htmlFile) throws IOException {
		StringBuffer cleanHtml = new StringBuffer();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(htmlFile));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.toLowerCase().indexOf(
						"this page was generated from a dicom structured reporting document by <a href=\"http://dicom.offis.de/dcmtk\">offis dcmtk</a> 3.5.4") == -1) {
					cleanHtml.append(line + " ");
				}
			}
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {

			}
		}

		FileOperations.writeStringToFile(cleanHtml.toString().replaceAll("<a href=\"" + CGI_URL + "[^>]*>([^<]*)</a>", "$1"),
				htmlFile.getAbsoluteFile());
	}

	/**
	 * On Windows the program is in the application's bin directory. On Mac OS X the bare name is
	 * resolved against the working directory by getAbsolutePath. On other systems a fixed install
	 * path is used.
	 */
	private static File getExecutable() {
		if (PlatformUtilities.isWindows()) {
			return new File(AppPaths.getBinDirectory(), EXECUTABLE_NAME);

		} else if (PlatformUtilities.isMacOSX()) {
			return new File("dsr2html");

		} else {
			return new File(DEFAULT_PATH);

		}
	}

}

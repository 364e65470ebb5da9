/*
 * Copies the running viewer program and the session's control file into a "MelvaVo" folder inside
 * a target folder. prepare must run before write: it refuses an existing folder unless overwrite
 * is set and creates the folder, which write then fills. The static export does both steps with
 * overwrite on and reports 10% after preparing and 100% after writing.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;

import java.io.File;
import java.io.IOException;

/**
 * Writes a runnable copy of the viewer beside exported data: the program (the jar or class folder
 * this class was loaded from) and the session's control file, in a "MelvaVo" folder of the target.
 */
public class ExportWriter
{
	private final ControlFile controlFile;
	private final File viewerFolder;
	private final boolean overwrite;

	public ExportWriter(ControlFile controlFile, File targetFolder, boolean overwrite) {
		this.controlFile = controlFile;
		this.viewerFolder = new File(targetFolder, "MelvaVo");
		this.overwrite = overwrite;
	}

	public static void export(ControlFile controlFile, File targetFolder, ProgressMeter meter) throws IOException {
		ExportWriter writer = new ExportWriter(controlFile, targetFolder, true);
		writer.prepare();
		meter.advanceMeter(.1);
		writer.write();
		meter.advanceMeter(1);
	}

	public void prepare() throws IOException {
		// With overwrite off, anything already at that path fails, even an empty folder.
		if (viewerFolder.exists() && !overwrite) {
			throw new IOException(viewerFolder + " already exists");
		}
		// An existing folder is reused; if a plain file sits at the path, mkdirs fails and an
		// IOException is thrown.
		if (!viewerFolder.isDirectory() && !viewerFolder.mkdirs()) {
			throw new IOException("Unable to create " + viewerFolder);
		}
	}

	public void write() throws IOException {
		File program;
		try {
			// Finds the jar or class folder this class came from; a missing code source or a
			// location that is not a file URI ends up as an IOException.
			program = new File(ExportWriter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			throw new IOException("Unable to locate the viewer program", e);
		}
		// A folder is copied whole under its own name, for example "classes" becomes
		// MelvaVo/classes; a jar is copied as one file.
		if (program.isDirectory()) {
			FileOperations.copyDirectory(program, new File(viewerFolder, program.getName()));
		} else {
			FileOperations.copyFile(program, new File(viewerFolder, program.getName()));
		}
		File controlSource = new File(controlFile.getFilename());
		// The control file is copied only when its name points to an existing file; otherwise it
		// is skipped without an error.
		if (controlSource.isFile()) {
			FileOperations.copyFile(controlSource, new File(viewerFolder, controlSource.getName()));
		}
	}
}

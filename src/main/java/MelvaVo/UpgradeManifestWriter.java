/*
 * Command-line tool that writes an upgrade manifest file. Through ReleaseNotesWriter,
 * writeManifest first writes an upgrade section naming the 32- and 64-bit cleaner executables. It
 * then writes release sections for the viewer, its library and Java, each with a fixed version,
 * the two per-platform package paths and the release notes file. main checks its arguments, takes
 * the viewer version from VersionPrinter and exits with status 1 on bad arguments or any failure.
 */
package MelvaVo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class UpgradeManifestWriter {
  private static final String RELEASE_VERSION = "1-7-0-P09";

  private static final String UPGRADE_SUFFIX = "-upgrade";

  private static final String CLEANER_WIN32 = "win32/windowsUpgradeCleaner-win32.exe";
  private static final String CLEANER_WIN64 = "win64/windowsUpgradeCleaner-win64.exe";

  private static final String RELEASE_NOTES = "MelvaVoReleaseNotes.html";

  private static final String CLINICAL_VIEWER_VERSION = "1-4-2-P1-B5";
  /**
   * Built with UPGRADE_SUFFIX, giving "win32/MelvaVo-upgrade-win32.zip".
   */
  private static final String VIEWER_UPGRADE_WIN32 = "win32/InteleViewer" + UPGRADE_SUFFIX + "-win32.zip";
  private static final String VIEWER_UPGRADE_WIN64 = "win64/InteleViewer" + UPGRADE_SUFFIX + "-win64.zip";

  private static final String LIBS_VERSION = "1-1-1-P1";
  private static final String LIBS_UPGRADE_WIN32 = "win32/InteleViewerLibs" + UPGRADE_SUFFIX + "-win32.zip";
  private static final String LIBS_UPGRADE_WIN64 = "win64/InteleViewerLibs" + UPGRADE_SUFFIX + "-win64.zip";

  private static final String JAVA_VERSION = "1-4-0-P1";
  private static final String JAVA_INSTALL_WIN32 = "win32/MelvaVo-install-win32.exe";
  private static final String JAVA_INSTALL_WIN64 = "win64/MelvaVo-install-win64.exe";

  /**
   * Only the viewer section takes its version from the caller; the library section uses
   * ViewerVersion, and the Java section uses RELEASE_VERSION.
   */
  private static void writeViewerSection(PrintWriter pw, String version) throws VersionInfoException {
    ReleaseNotesWriter.writeReleaseSection(pw, "ClinicalViewer", version,
        CLINICAL_VIEWER_VERSION, VIEWER_UPGRADE_WIN32, VIEWER_UPGRADE_WIN64, RELEASE_NOTES);
  }

  private static void writeLibrarySection(PrintWriter pw) throws VersionInfoException {
    ReleaseNotesWriter.writeReleaseSection(pw, "ClinicalViewerLibrary", new ViewerVersion().toString(),
        LIBS_VERSION, LIBS_UPGRADE_WIN32, LIBS_UPGRADE_WIN64, RELEASE_NOTES);
  }

  private static void writeJavaSection(PrintWriter pw) throws VersionInfoException {
    ReleaseNotesWriter.writeReleaseSection(pw, "Java", RELEASE_VERSION,
        JAVA_VERSION, JAVA_INSTALL_WIN32, JAVA_INSTALL_WIN64, RELEASE_NOTES);
  }

  public static void writeManifest(File out, String viewerVersion) throws IOException, VersionInfoException {
    PrintWriter pw = null;
    try {
      // FileOutputStream replaces any existing file at out.
      OutputStream os = new FileOutputStream(out);
      pw = new PrintWriter(new BufferedOutputStream(os));

      // Sections are always written in this fixed order, starting with the cleaner section.
      ReleaseNotesWriter.writeUpgradeSection(pw, CLEANER_WIN32, CLEANER_WIN64);
      writeViewerSection(pw, viewerVersion);
      writeLibrarySection(pw);
      writeJavaSection(pw);
    } finally {
      // pw stays null if opening the file failed; closing it flushes the buffered output.
      if (pw != null) {
        pw.close();
      }
    }
  }

  public static void main(String[] args) {
    // Exactly two arguments are accepted, the first being "-upgrade", as in "-upgrade
    // out.upgrade".
    if (args.length != 2 || !args[0].equals("-upgrade")) {
      System.out.println("Arguments: -upgrade out.upgrade");
      System.exit(1);
    }

    try {
      File out = new File(args[1]);
      VersionPrinter vp = new VersionPrinter();
      writeManifest(out, vp.toString());
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
}

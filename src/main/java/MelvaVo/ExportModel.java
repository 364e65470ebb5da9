/*
 * Keeps the image and movie export options for display, print and movie output, backed by three
 * preference nodes under the display settings node. The constructor resolves the nodes and loads a
 * FileSourceSpec for each from stored values or defaults. The display and print setters replace
 * the in-memory spec, switch the current output type to match and write the spec straight back.
 * saveMovieSettings does the same for the movie node without touching the output type. Scale and
 * last export path live only in memory, and static helpers read and write the movie export
 * application path given just a preference node.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.viewer.imageexport.ImageExportFormat;
import com.syrobex.viewer.imageexport.ImageExportOutputType;
import com.syrobex.viewer.imageexport.movie.MovieExportFormat;

public class ExportModel
  extends HelpController
{
  private final PreferenceNodeInterface displayPrefs;
  private final PreferenceNodeInterface printPrefs;
  private final PreferenceNodeInterface moviePrefs;
  /**
   * Filled by loadSettings in the constructor, so each spec is set from the start, and replaced by
   * the matching setter.
   */
  private FileSourceSpec displaySettings;
  private FileSourceSpec printSettings;
  /**
   * Starts as DISPLAY and follows whichever of setDisplaySettings or setPrintSettings ran last;
   * movie settings never change it.
   */
  private ImageExportOutputType outputType;
  private FileSourceSpec movieSettings;
  /**
   * Held only in memory: starts null and is never written to preferences.
   */
  private String lastExportPath;
  /**
   * In-memory only, 1.0 until set.
   */
  private double scale;
  
  public ExportModel(ProtocolRepository protocolRepository) {
    super(protocolRepository);
    this.outputType = ImageExportOutputType.DISPLAY;
    this.lastExportPath = null;
    this.scale = 1.0;
    final PreferenceNodeInterface context = protocolRepository.getDisplaySettings().getPreferenceNode();
    this.moviePrefs = movieExportPreferences(context);
    this.displayPrefs = context.preferenceNodeInterface("/ImageExport/Display");
    this.printPrefs = context.preferenceNodeInterface("/ImageExport/Print");
    // Runs last because it reads all three nodes; a stored export format name that is not a
    // constant of its enum makes valueOf throw IllegalArgumentException here.
    this.loadSettings();
  }
  
  public double getScale() {
    return this.scale;
  }
  
  public void setScale(final double scale) {
    this.scale = scale;
  }
  
  public void setMovieExportApplicationPath(final String movieExportApplicationPath) {
    writeMovieExportApplicationPath(this.moviePrefs, movieExportApplicationPath);
  }
  
  public String getMovieExportApplicationPath() {
    return readMovieExportApplicationPath(this.moviePrefs);
  }
  
  public static PreferenceNodeInterface movieExportPreferences(final PreferenceNodeInterface pnodeIf) {
    return pnodeIf.preferenceNodeInterface("/MovieExport");
  }
  
  public static String readMovieExportApplicationPath(final PreferenceNodeInterface prefs) {
    // Returns an empty string when nothing is stored under the key.
    return prefs.get("MovieExportApplicationPath", "");
  }
  
  /**
   * The second argument is the new path to store; the value currently stored under the key is read
   * first and passed to put as its third argument.
   */
  public static void writeMovieExportApplicationPath(final PreferenceNodeInterface prefs, final String oldApplicationPath) {
    prefs.put("MovieExportApplicationPath", oldApplicationPath, readMovieExportApplicationPath(prefs));
  }
  
  /**
   * Also makes PRINT the current output type and persists the spec into the print node. The spec's
   * type must be an ImageExportFormat and its directory non-null, or saveSettings throws.
   */
  public void setPrintSettings(final FileSourceSpec printSettings) {
    this.printSettings = printSettings;
    this.outputType = ImageExportOutputType.PRINT;
    this.saveSettings(printSettings, this.printPrefs);
  }
  
  public void setDisplaySettings(final FileSourceSpec displaySettings) {
    this.displaySettings = displaySettings;
    this.outputType = ImageExportOutputType.DISPLAY;
    this.saveSettings(displaySettings, this.displayPrefs);
  }
  
  /**
   * The spec's type is cast to MovieExportFormat before its name is stored, so an image format
   * here throws ClassCastException; getDirectory must not return null.
   */
  public void saveMovieSettings(final FileSourceSpec movieSettings) {
    this.movieSettings = movieSettings;
    this.moviePrefs.putInt("Number Of Pixels", movieSettings.getNumberOfPixels(), readNumberOfPixels(moviePrefs));
    this.moviePrefs.putBoolean("Capture Viewport", movieSettings.isCaptureViewport(), readCaptureViewport(moviePrefs));
    this.moviePrefs.putBoolean("Use Native Size", movieSettings.isUseNativeSize(), readUseNativeSize(moviePrefs));
    this.moviePrefs.put("Export Format", ((MovieExportFormat)movieSettings.getType()).name(), readMovieExportFormat(this.moviePrefs));
    this.moviePrefs.put("Export Folder", movieSettings.getDirectory().getAbsolutePath(), readExportFolder(this.moviePrefs));
  }
  
  public FileSourceSpec getMovieSettings() {
    return this.movieSettings;
  }
  
  public FileSourceSpec getPrintSettings() {
    return this.printSettings;
  }
  
  public FileSourceSpec getDisplaySettings() {
    return this.displaySettings;
  }
  
  public ImageExportOutputType getOutputType() {
    return this.outputType;
  }
  
  public void setLastExportPath(final String lastExportPath) {
    this.lastExportPath = lastExportPath;
  }
  
  public String getLastExportPath() {
    return this.lastExportPath;
  }
  
  /**
   * Writes the five keys in turn, each alongside the value it replaces as read with the same
   * defaults loadSettings uses. The format is stored by enum constant name so that valueOf can
   * restore it.
   */
  private void saveSettings(final FileSourceSpec options, final PreferenceNodeInterface prefs) {
    prefs.putInt("Number Of Pixels", options.getNumberOfPixels(), readNumberOfPixels(prefs));
    prefs.putBoolean("Capture Viewport", options.isCaptureViewport(), readCaptureViewport(prefs));
    prefs.putBoolean("Use Native Size", options.isUseNativeSize(), readUseNativeSize(prefs));
    prefs.put("Export Format", ((ImageExportFormat)options.getType()).name(), readExportFormat(prefs));
    prefs.put("Export Folder", options.getDirectory().getAbsolutePath(), readExportFolder(prefs));
  }
  
  /**
   * Null when no folder has been saved, so a freshly loaded spec may carry a null folder.
   */
  private String readExportFolder(final PreferenceNodeInterface prefs) {
    return prefs.get("Export Folder", null);
  }
  
  private boolean readCaptureViewport(final PreferenceNodeInterface prefs) {
    return prefs.getBoolean("Capture Viewport", true);
  }
  
  private boolean readUseNativeSize(final PreferenceNodeInterface prefs) {
    return prefs.getBoolean("Use Native Size", false);
  }
  
  /**
   * 0 when unset.
   */
  private int readNumberOfPixels(final PreferenceNodeInterface prefs) {
    return prefs.getInt("Number Of Pixels", 0);
  }
  
  private String readExportFormat(final PreferenceNodeInterface prefs) {
    return prefs.get("Export Format", ImageExportFormat.JPEG.name());
  }
  
  /**
   * Same key as the image format, but read with an AVI default because it is used on the movie
   * node.
   */
  private String readMovieExportFormat(final PreferenceNodeInterface prefs) {
    return prefs.get("Export Format", MovieExportFormat.AVI.name());
  }
  
  private void loadSettings() {
    // The fifth argument is false for both image specs and true only for the movie spec.
    this.displaySettings = new FileSourceSpec(readCaptureViewport(this.displayPrefs), readUseNativeSize(this.displayPrefs), readNumberOfPixels(this.displayPrefs), readExportFolder(this.displayPrefs), false, ImageExportFormat.valueOf(readExportFormat(this.displayPrefs)));
    this.printSettings = new FileSourceSpec(readCaptureViewport(this.printPrefs), readUseNativeSize(this.printPrefs), readNumberOfPixels(this.printPrefs), readExportFolder(this.printPrefs), false, ImageExportFormat.valueOf(readExportFormat(this.printPrefs)));
    // The movie spec reads the same keys but restores its format through MovieExportFormat instead
    // of ImageExportFormat.
    this.movieSettings = new FileSourceSpec(readCaptureViewport(this.moviePrefs), readUseNativeSize(this.moviePrefs), readNumberOfPixels(this.moviePrefs), readExportFolder(this.moviePrefs), true, MovieExportFormat.valueOf(readMovieExportFormat(this.moviePrefs)));
  }
}

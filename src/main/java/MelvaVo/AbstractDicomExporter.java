package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * AbstractDicomExporter is designed to assist exporting DICOM files from the viewer.
 * It exports them to a temporary directory and returns the files as a List.
 */
public abstract class AbstractDicomExporter extends AbstractBdoItem {

  /**
   * Created lazily by getTempDirectory and reused for every export from this item.
   */
  private File tempDirectory = null;

  /**
   * Filled only by exportFilesBySeries and cleared at the start of each such call.
   */
  private final List exportedDirectories = new ArrayList();

  public AbstractDicomExporter(ApplicationPathConfiguration bdoContext, Viewer viewer) {
    super(viewer, bdoContext);
  }

  @Override
  public boolean isApplicable(FilmBox filmBox) {
    // Requires the data to be loaded and a non-empty list of export files.
    return isConfigured() && !getSeries().isEmpty();
  }

  @Override
  public boolean isConfigured() {
    return getBdo().isAvailable();
  }
  
  public List exportDicom() throws IOException {
    return exportDicom(false);
  }

  /**
   * An empty export throws IOException. A DicomException becomes an IOException carrying its stack
   * trace, but not its message or cause.
   */
  public List exportDicom(boolean useSeriesDirectories) throws IOException {
    try {
      reportProgress("Exporting DICOM");
      List files = useSeriesDirectories ?  exportFilesBySeries() : exportAllFiles();
      if (files.isEmpty()) {
        throw new IOException("No images to view");
      } else {
        return files;
      }
    } catch (DicomException e) {
      IOException ioe = new IOException("Failed to write DICOM files");
      ioe.setStackTrace(e.getStackTrace());
      throw ioe;
    }
  }

  /**
   * Returns the temporary directory associated with this viewer.  The
   * directory is created when this method is called for the first time.
   *
   * @return temporary directory associated with this viewer.
   * @throws java.io.IOException if the directory cannot be accessed or created.
   */
  public File getTempDirectory() throws IOException {
    if (tempDirectory == null) {
      // Created once. Later calls return the same File even if the directory was deleted in
      // between.
      tempDirectory = TempDirectoryManager.getInstance().getNamedTempDirectory(getExportName());
    }
    return tempDirectory;
  }

  /**
   * Returns the temporary directory associated with this particular series.
   *
   * Provides a convenient way for saving files associated with a given series in their own directories.
   *
   * @param seriesUid the series instance UID of the series
   * @return the temporary series directory, created if needed
   */
  public File getSeriesDirectory(String seriesUid) throws IOException {
    // The series UID is used directly as the subdirectory name.
    File directory = new File(getTempDirectory(), seriesUid);
    boolean directoryExists = directory.isDirectory();
    if (!directoryExists) {
      directoryExists = directory.mkdirs();
    }
    // Fails only when the path is not a directory and mkdirs could not create it.
    if (!directoryExists) {
      throw new IOException("Cannot create temporary directory \""
          + directory + "\"");
    }
    return directory;
  }

  public List getExportedDirectories() throws IOException {
    // A read-only view that reflects later exports by series.
    return Collections.unmodifiableList(exportedDirectories);
  }

  private List exportAllFiles() throws IOException, DicomException {
    // Both export paths share this timer key.
    String exportName = getName() + "Export";
    String exportDesc = " export of DICOM files for " + getName();
    Log.getLogger().startTimer(exportName, "Starting" + exportDesc);

    File toDir = getTempDirectory();

    List exported = new ArrayList();

    // export each series into the temp directory
    Iterator it = getSeries().iterator();
    while (it.hasNext()) {
      SessionSeries series = (SessionSeries) it.next();
      // Null entries in the series set are skipped.
      if (series == null) {
        continue;
      }

      exported.addAll(exportSeries(toDir, series));
    }

    Log.getLogger().printElapsedTime(exportName, "Finished" + exportDesc);
    return exported;
  }

  private List exportFilesBySeries() throws IOException, DicomException {
    // Reset so the list holds only this export's directories. exportAllFiles leaves it unchanged.
    exportedDirectories.clear();
    String exportName = getName() + "Export";
    String exportDesc = " export of DICOM files by series for " + getName();
    Log.getLogger().startTimer(exportName, "Starting" + exportDesc);

    List exported = new ArrayList();

    // export each series into its own directory
    Iterator it = getSeries().iterator();
    while (it.hasNext()) {
      SessionSeries series = (SessionSeries) it.next();
      if (series == null) {
        continue;
      }

      // Series sharing an instance UID write into the same directory.
      File toDir = getSeriesDirectory(series.getSeriesHeader().getSeriesInstanceUid());
      exported.addAll(exportSeries(toDir, series));
      exportedDirectories.add(toDir);
    }

    Log.getLogger().printElapsedTime(exportName, "Finished" + exportDesc);

    return exported;
  }

  /** The series shown in the viewer's film boxes. */
  public Set getLoadedSeries() {
    Set series = new LinkedHashSet();
    for (Iterator it = getDisplayedSeries(getViewer()).iterator(); it.hasNext();) {
      series.add(((ImageSeries) it.next()).getDataset());
    }
    return series;
  }

  /** The series of the selected film box. */
  public Set getSelectedSeries() {
    FilmBox filmBox = getViewer().getSelectedFilmBox();
    return filmBox == null || filmBox.getSeries().isEmpty() ? Collections.emptySet()
        : Collections.singleton(filmBox.getSeriesDataset());
  }

  /**
   * Returns the collection of series for the study to export.
   *
   * @return the series to export
   */
  public abstract Set getSeries();

  /**
   * Returns the name used for the temporary directory of the exported DICOM files.
   */
  public abstract String getExportName();

  /**
   * Whether a series is supported in this viewer.
   *
   * @param series the series to check
   * @return true if the series is supported
   */
  public abstract boolean supportsSeries(SessionSeries series);

  /** Dispatch the request to the Series with the appropriate exporter. */
  private List exportSeries(File toDir, SessionSeries series)
      throws IOException, DicomException {
    // Supported series are exported with a freshly fetched DICOM header; the others are exported
    // without one.
    if (supportsSeries(series)) {
      Log.getLogger().startTimer("LoadDicomHeader", "Fetching DICOM header for "
          + series.getSeriesUid());
      DicomSeriesHeader header = ImageLoader.getSeriesHeader(
          getViewer().getContext(), series);
      Log.getLogger().printElapsedTime("LoadDicomHeader", "Finished");
      return SeriesExportUtil.exportSeries(series, header, toDir);
    } else {
      return SeriesExportUtil.exportSeries(series, toDir);
    }
  }

}

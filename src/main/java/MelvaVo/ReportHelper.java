/*
 * Static helpers for building reports, each choosing its result from the HelpSource's runtime type
 * or the context it returns.
 */
package MelvaVo;

import DrariNix.Export.PrintableLogoImageProvider;
import DrariNix.Export.ReportImageProvider;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.PredicateUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.Predicate;

public class ReportHelper
{
  /**
   * Creates a directory for reports, if not exist, in the melvavo temp
   * directory.
   *
   * @return A reference to the directory for reports.
   */
  public static File getReportsDirectory()
  {
    // On IOException the exception is logged and null is returned, so callers must handle a null
    // directory.
    File tempDirectory = null;
    try
    {
      tempDirectory = TempDirectoryManager.getInstance().getNamedTempDirectory("reports");
    }
    catch(IOException e)
    {
      DebugManager.getDefault().printException(
          "Warning: could not create temporary subdirectory 'reports' on user's " +
          "temporary CViewer directory. Using DrariNix's default temporary " +
          "directory instead.", e);
    }
    return tempDirectory;
  }

  public static Predicate getPatientFilter(HelpSource helpSource,
                                           SeriesHeader series)
  {
    // Sources that are not a Viewer get PredicateUtils.TRUE; a Viewer gets a filter built from the
    // series' patient ID.
    Predicate patientFilter = PredicateUtils.TRUE;
    if(helpSource instanceof Viewer)
    {
      patientFilter = RelevantPriorUtil.
          createPatientFilter((Viewer)helpSource, series.getPatientId());
    }
    return patientFilter;
  }

  /**
   * Factory method for providing an instance of an implementation of the
   * ReportImageProvider that is appropriate for the given HelpSource.
   * @return a new ReportImageProvider
   */
  public static ReportImageProvider createImageProvider(HelpSource helpSource,
                                                        SeriesHeader series)
  {
    ProtocolRepository protocolRepository = helpSource.getContext();
    URL base = protocolRepository.getServerUrl();
    // Any source that is not a ToolContext gets a logo provider built from the server URL alone; a
    // ToolContext gets a study-based provider that uses the study matching the series' study UID,
    // the viewer state and the image layout.
    if(!(helpSource instanceof ToolContext))
    {
      return new PrintableLogoImageProvider(base);
    }

    SeriesSet backend = protocolRepository.getSeriesSet();
    SessionStudy study = backend.getStudy(series.getStudyInstanceUid());

    ToolContext toolContext = (ToolContext)helpSource;
    ViewingAreaDelegate toolState = toolContext.getViewerState();

    return new StudyKeyImageProvider(
        base, study, toolState, toolContext.getImageLayout());
  }

  public static Map getOrderStatusCodes(HelpSource helpSource)
  {
    // Any exception while reading the section leaves this immutable empty map as the result.
    Map orderStatusCodes = java.util.Collections.EMPTY_MAP;
    try
    {
      orderStatusCodes = helpSource.
          getContext().
          getControlFile().
          GetSection("ORDER_STATUS_CODES_DESCRIPTION");
    }
    catch(Exception e)
    {
      DebugManager.getDefault().printException
          ("Unable to get section: ORDER_STATUS_CODES_DESCRIPTION", e);
    }
    return orderStatusCodes;
  }
}

package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;

import java.awt.event.ActionEvent;

/**
 * This class is used to create actions that display a given dataset.
 */
public class DisplayDatasetAction extends OsxAwareAction
{
  private final Viewer viewer;
  private final String seriesUid;
  private final int imageIndex;
  private final PersistentImageId persistentImageId;

  /**
   * Creates an action that loads and displays the given image of a series.
   */
  public DisplayDatasetAction(Viewer viewer, String seriesUid, int imageIndex, PersistentImageId persistentImageId)
  {
    PersistentImageIds.checkImageIdArguments(seriesUid, imageIndex, persistentImageId);

    this.viewer = viewer;

    this.seriesUid = seriesUid;
    this.imageIndex = imageIndex;
    this.persistentImageId = persistentImageId;
  }

  /**
   * Loads and displays the series when the display-dataset command is received.
   */
  @Override
  public void executeAction(ActionEvent event)
  {
    // Any other action command leaves the viewer untouched.
    if (!event.getActionCommand().equals("DISPLAY-DATASET"))
    {
      return;
    }

    // Look up the series in the viewer's series set.
    SessionSeries series = viewer.getModel().findSeries(seriesUid);
    // A series returned here must be released; the null path returns before the try because there
    // is nothing to release.
    if (series == null)
    {
      Log.error("Series uid " + seriesUid + " is not in SeriesSet");
      return;
    }

    try
    {
      viewer.getStatusBar().setMessage(Messages.localize(
        "DisplayDatasetHandler.LoadingSeries.StatusMessage"));

      // Shows the image in the layout slot that is currently selected.
      StudyViewUtilities.showImage(viewer, viewer.getImageLayout().getSelectedIndex(), series, imageIndex,
        persistentImageId, null, false);
    }
    finally
    {
      // Releases the series even when showImage throws.
      series.release();
    }
  }
}

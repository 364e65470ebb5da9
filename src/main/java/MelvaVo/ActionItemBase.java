package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.viewer.mammocad.model.DeviceManufacturer;

import java.util.Map;

import javax.swing.Action;

/**
 * Base of the viewer's CAD overlay items: works out the CAD state of a viewport's image from the
 * CAD toggle, the CAD results loaded for the viewer and the CAD status of the image's study.
 */
public abstract class ActionItemBase implements SettingsApplier
{
   private final ViewerEventController context;
   private final CadResultLookup cadService;
   private final Action toggler;

   public ActionItemBase(ViewerEventController context, CadResultLookup cadService, Action toggler)
   {
      this.context = context;
      this.cadService = cadService;
      this.toggler = toggler;
   }

   /** The loaded CAD results, by SOP instance UID of the image they mark. */
   public CadResultLookup getCadService()
   {
      return cadService;
   }

   /**
    * CAD_DISABLED while the toggle is off or the viewport has no image. An image with a loaded
    * result is VALID, or MANUFACTURER_UNSUPPORTED when the result's CAD maker is not known. Without
    * a result the study's status decides: still unknown is CAD_LOADING, else NO_CAD_PROCESSING.
    */
   public CadDisplayState getDisplayState(ImageViewport viewport)
   {
      // Boolean.TRUE.equals counts an unset or null selected value as off.
      if (!Boolean.TRUE.equals(toggler.getValue(Action.SELECTED_KEY)) || !viewport.hasValidImage())
      {
         return new CadDisplayState(CadStatus.CAD_DISABLED, null);
      }
      ImageSeries series = viewport.getImageModel();
      PersistentImageId image = PersistentImageIds.createPersistentImageId(series, viewport.getPrimaryImageId());
      // Keyed by SOP instance UID; null means no result was loaded for this image.
      PacsSendResult result = cadService.lookupByName(image.getSopInstanceUid());
      if (result != null)
      {
         return new CadDisplayState(result.getManufacturer() == DeviceManufacturer.UNKNOWN
            ? CadStatus.MANUFACTURER_UNSUPPORTED : CadStatus.VALID, image);
      }
      // Looked up by study instance UID. Only UNKNOWN means loading; every other status reads as
      // no CAD processing.
      CadStatus studyStatus = context.findTool(series.getSeriesHeader().getStudyInstanceUid());
      return new CadDisplayState(studyStatus == CadStatus.UNKNOWN ? CadStatus.CAD_LOADING : CadStatus.NO_CAD_PROCESSING, image);
   }

   /** The CAD items keep no render options, so they register nothing. */
   @Override
   public void applyOptions(Map options)
   {
   }
}

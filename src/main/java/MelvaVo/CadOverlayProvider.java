/*
 * Builds the top-left overlay text for the CAD result of a viewport. findEntries always starts the
 * list with a blank line. When data is available, it adds one row per status message of the result
 * looked up for the viewport's dataset. Otherwise cadStatusLines adds a single error or progress
 * line. Every entry goes to the top-left overlay row.
 */
package MelvaVo;

import Viewer.Imaging.SliceDisplay.RenderableOverlay.OverlayHint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

/**
 * Displays the CAD result information in the overlay area.
 */
public class CadOverlayProvider extends ActionItemBase implements ItemLookup
{
   /**
    * One shared descriptor is reused in every list to put a line break before the CAD rows.
    */
   private final static OverlayDescriptor NEWLINE_OVERLAY = createOverlayText("\n");

   public CadOverlayProvider(ViewerEventController context,
         CadResultLookup subscriber, Action toggler)
   {
      super(context, subscriber, toggler);
   }

   @Override
   public List findEntries(ImageViewport container)
   {
      CadDisplayState displayState = getDisplayState(container);
      List texts = new ArrayList();
      texts.add(NEWLINE_OVERLAY);
      if (!displayState.isDataAvailable())
      {
         return cadStatusLines(texts, displayState);
      }
      else
      {
         // Add the overlay text lines for a displayable CAD result.
         CadResultLookup cadService = getCadService();
         // The result is looked up by the dataset's SOP instance UID, and each of its status
         // messages becomes one overlay row, in array order.
         PacsSendResult result = cadService.lookupByName(displayState.getDataset().getSopInstanceUid());
         String[] lines = result.getStatusMessages();
         for (int i = 0; i < lines.length; i++)
         {
            texts.add(createOverlayText(lines[i]));
         }
      }
      return texts;
   }

   private static OverlayDescriptor createOverlayText(String text)
   {
      return new OverlayDescriptor(text,
            OverlayHint.OVERLAY_ROW_TOP_LEFT);
   }

   /**
    * For the four known statuses it appends to the list passed in and returns that same list.
    */
   private static List cadStatusLines(List texts, CadDisplayState displayState)
   {
      CadStatus status = displayState.getStatus();
      switch (status)
      {
         case MANUFACTURER_UNSUPPORTED:
            texts.add(createOverlayText("CAD: Error - Unsupported CAD manufacturer."));
            return texts;
         case PATIENT_ORIENTATION_ERROR:
            texts.add(createOverlayText("CAD: Error - Discrepancies in patient orientation."));
            return texts;
         case NO_CAD_PROCESSING:
            texts.add(createOverlayText("CAD: Not processed."));
            return texts;
         case CAD_LOADING:
            texts.add(createOverlayText("CAD: Loading..."));
            return texts;
         // Any other status returns an empty list, so the leading newline from findEntries is
         // dropped as well and nothing is shown.
         default:
            return Collections.emptyList();
      }
   }
}

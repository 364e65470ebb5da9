/*
 * Manages the key-image series in a composer window. It builds the series from the context's user,
 * rebuilds and redisplays it after changes, and gives it the study's next series number when the
 * first image arrives. It also keeps send preferences under the /KeyImages node: the last send
 * location and the last RIS send date. canSend combines these with the JPEG export folder to
 * decide whether sending is possible.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

public class KeyImageController extends AbstractViewerSession
{
	/**
	 * Number of days after a recorded RIS send during which canSend stays true even without a
	 * folder or a RIS location.
	 */
	public static final int RECENT_SEND_DAYS = 30;

	private KeyImageSeries keyImages;
	private JpegExportConfig imageFolder;
	private PreferenceNodeManager preferenceNode;

	public KeyImageController( KeyImageComposer composer )
	{
		super( composer );
		initImageFolder();
		topic.getContext().getWindowManager().addWindow( topic );

		keyImages = KeyImageSeries.createKeyImageSeries( this.topic.getContext().getUser() );
	}

	private void initImageFolder()
	{
		imageFolder = JpegExportConfig.load( topic.getContext().getControlFile() );
	}

	public JpegExportConfig getImageFolder()
	{
		return imageFolder;
	}

	/**
	 * Builds a new series from the user instead of reusing the old object, opens it at index 0 of
	 * the layout and then repaints every series view.
	 */
	private void refreshKeyImages()
	{
		keyImages = KeyImageSeries.createKeyImageSeries( topic.getContext().getUser() );

		KeyImageComposer composer = (KeyImageComposer) this.topic;

		composer.getImageLayout().openSeries( 0, keyImages, new SeriesViewDescription() );
		composer.getImageLayout().refreshSeriesViews();
	}

	@Override
	public void initHandlers()
	{
		keyBindingRegistry = new KeyboardShortcutHandler( topic );
	}

	public KeyImageSeries getKeyImages()
	{
		return keyImages;
	}

	public String getSeriesDescription()
	{
		return keyImages.getSeriesHeader().getElementUiString( 1404 );
	}

	public void setSeriesDescription( String description )
	{
		keyImages.setPresentationDescription( description );
	}

	public String getSeriesNumber()
	{
		return keyImages.getSeriesHeader().getSeriesNumber();
	}

	private SessionStudy getStudyInfo()
	{
		SeriesSet studies = topic.getContext().getSeriesSet();
		return studies.getStudy( keyImages.getStudyInstanceUid() );
	}

	/**
	 * The display is refreshed only when the current series is not empty; the method returns true
	 * in every case.
	 */
	public boolean addKeyImage( ImageId imageId, ImageCategory category )
	{
		KeyImageUtil.removeImage( ( (KeyImageComposer) topic ).getImageSelection(), imageId, category );

		if ( !keyImages.isEmpty() )
		{
			refreshKeyImages();
		}

		return true;
	}

	private boolean confirmRemoveAll()
	{
		return MultiMonitorOptionDialog.showConfirmDialog( topic, "This will remove all added key images. Continue with removal?", "Remove all key images?",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION;
	}

	public boolean removeAllKeyImages()
	{
		return removeKeyImages( true );
	}

	/**
	 * With removePrompt false the dialog is skipped. Returns true only when the series was
	 * non-empty and removal went ahead, after which the series is rebuilt and shown again.
	 */
	public boolean removeKeyImages( boolean removePrompt )
	{
		if ( !keyImages.isEmpty() )
		{
			// Short-circuit order matters: the confirmation dialog is shown only when a prompt is
			// wanted.
			if ( !removePrompt || confirmRemoveAll() )
			{
				KeyImageComposer composer = (KeyImageComposer) this.topic;
				KeyImageUtil.applyTransform( composer.getViewerState(), composer.getImageSelection(), ImageCategory.KEY_IMAGE );
				refreshKeyImages();

				return true;
			}
		}
		return false;
	}

	public void addKeyImageFromView( ImageView view )
	{
		if ( !KeyImageUtil.printView( ( (KeyImageComposer) topic ).getImageSelection(), view, ImageCategory.KEY_IMAGE ) )
		{
			return;
		}

		// When printView succeeds and the series then holds exactly one image, the series gets the
		// study's next number and the window becomes interactive; later images skip this step.
		if ( keyImages.getImageCount() == 1 )
		{
			addCurrentSeries();
		}
	}

	private void addCurrentSeries()
	{
		SessionStudy study = getStudyInfo();

		keyImages.setPresentationSeriesNumber( study.nextSeriesNumber() );

		topic.setInteractive( true );
	}

	public void removeKeyImagesSilently()
	{
		removeKeyImages( false );
	}

	private PreferenceNodeManager getPreferenceNode()
	{
		// Fetched on first use and cached for the life of the controller.
		if ( preferenceNode == null )
		{
			preferenceNode = topic.getContext().getPreferenceNodeManager( "/KeyImages" );
		}
		return preferenceNode;
	}

	public boolean isSentToPacs()
	{
		// With nothing stored, the default location counts as a send to PACS.
		return getLastSendLocation().equals( "Send To PACS" );
	}

	public String getLastSendLocation()
	{
		return getPreferenceNode().get( "Last Key Image Send Location", "Send To PACS" );
	}

	public void setLastSendLocation( String location )
	{
		getPreferenceNode().put( "Last Key Image Send Location", location,
				getLastSendLocation() );
	}

	public void recordRisSendDate()
	{
		// Stored as an ISO date string, which isRisSentRecently later parses back.
		String now = DateUtilities.formatIsoDate( new Date() );

		getPreferenceNode().put( "Last RIS Send Date", now, getLastRisSendDate() );
	}

	public String getLastRisSendDate()
	{
		return getPreferenceNode().get( "Last RIS Send Date", null );
	}

	public boolean hasImageFolder()
	{
		// A missing config, a null directory or a path that is not an existing directory all mean
		// no usable folder.
		if ( imageFolder == null )

		{
			return false;
		}

		File file = imageFolder.getDirectory();

		return ( file != null ) && file.isDirectory();
	}

	public boolean canSend()
	{
		// True if there is a usable export directory, or the last location is "Send To RIS", or a
		// RIS send was recorded within RECENT_SEND_DAYS.
		return hasImageFolder() || getLastSendLocation().equals( "Send To RIS" ) || isRisSentRecently();
	}

	private boolean isRisSentRecently()
	{
		String ariesDate = getLastRisSendDate();

		if ( ariesDate == null )
		{
			return false;
		}
		try
		{
			Date now = new Date();
			Date then = DateUtilities.parseIsoDate( ariesDate );
			// Example: if daysElapsedSince returns 29 then 29 < 30 counts as recent, while 30 does
			// not. A stored date that cannot be parsed lands in the catch and gives false.
			return DateUtilities.daysElapsedSince( now, then ) < RECENT_SEND_DAYS;
		}
		catch ( Exception e )
		{
			return false;
		}
	}
}

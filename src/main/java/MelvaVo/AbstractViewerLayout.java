/*
 * Base for viewer frame controllers. A subclass supplies three factories, and this class creates
 * each product the first time it is asked for and then keeps it. It also sizes the viewer from
 * window bounds stored as fractions of the screen. A listener registered with FrameStateTracker
 * writes those bounds back when the frame changes. The remaining getters read the viewer's
 * context, so setFrame must run before any of them.
 */
package MelvaVo;

import GuiUtilities.Util.FrameStateTracker;
import GuiUtilities.Util.FrameStateTracker.FramePreferenceListener;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base viewer layout holding the viewer frame and the lazily created viewer
 * state, session store and toolbar.
 */
public abstract class AbstractViewerLayout implements ViewerFrameController
{
	/**
	 * Name of the control file section that getDocuments reads.
	 */
	private static final String DOCUMENTS_SECTION = "Documents";
	
	private Viewer frame;
	private WindowAction viewerState;
	private CloseAllAction sessionStore;
	private MenuProvider toolbar;
	
	private final RelevantPriorManagerProvider priorManagerProvider;
	
	/**
	 * Creates the layout.
	 * 
	 * @param priorManagerProvider
	 */
	public AbstractViewerLayout(final RelevantPriorManagerProvider priorManagerProvider)
	{
		this.priorManagerProvider = priorManagerProvider;
	}
	
	public void setFrame(final Viewer frame)
	{
		this.frame = frame;
	}
	
	@Override
	public Viewer getViewer()
	{
		return frame;
	}
	
	@Override
	public WindowAction getDisplayCache()
	{
		// A null result from the factory is not kept, so the factory runs again on the next call;
		// the other two lazy getters behave the same way.
		if (viewerState == null)
		{
			viewerState = createViewerState();
		}
		
		return viewerState;
	}
	
	@Override
	public CloseAllAction getStudyModel()
	{
		if (sessionStore == null)
		{
			sessionStore = createSessionStore();
		}
		
		return sessionStore;
	}
	
	@Override
	public MenuProvider getLayout()
	{
		if (toolbar == null)
		{
			toolbar = createToolbar();
		}
		
		return toolbar;
	}
	
	@Override
	public void refresh()
	{
		final Viewer currentFrame = getViewer();
		
		// Refresh the layout: the protocol state goes back to the empty layout
		currentFrame.getHangingProtocolController().reset();
		
		// The frame's displays (drop down, info panel, patient info) follow the viewer's change
		currentFrame.notifyViewerChanged();
	}
	
	@Override
	public boolean accepts(final Viewer viewer)
	{
		// Each call registers another bounds listener on the viewer before the stored bounds are
		// applied.
		trackFrameBounds(viewer);
		final Dimension screenSize = GuiUtilities.getScreenSize();
		
		final DisplaySettings displaySettings = viewer.getDisplaySettings();
		final Rectangle2D.Double relBounds = AppearancePreferenceStore.getMainWindowBounds(displaySettings.getPreferenceNode());
		// Stored bounds are screen fractions scaled back to pixels and truncated by the int cast:
		// a width of 0.5 on a 1920-pixel screen gives 960, and an x of 0.25 gives 480.
		viewer.setSize((int) (relBounds.getWidth() * screenSize.getWidth()), (int) (relBounds.getHeight() * screenSize.getHeight()));
		viewer.setLocation((int) (relBounds.getX() * screenSize.getWidth()), (int) (relBounds.getY() * screenSize.getHeight()));
		
		final boolean maximized = AppearancePreferenceStore.isMainWindowMaximized(displaySettings.getPreferenceNode());
		// The stored maximized flag is only returned; this method does not maximize the viewer
		// itself.
		return maximized;
	}
	
	private static void trackFrameBounds(final Viewer viewer)
	{
		FrameStateTracker.addBoundsListener(viewer, new FramePreferenceListener()
		{
			@Override
			public void viewingFrameChanges(final Rectangle newBounds, final boolean maximized)
			{
				final PreferenceNodeInterface prefs = viewer.getDisplaySettings().getPreferenceNode();
				// The saved bounds are recomputed from the viewer's current position and size, and
				// newBounds only decides whether to save them; the maximized flag is saved even
				// when newBounds is null.
				if (newBounds != null)
				{
					AppearancePreferenceStore.setMainWindowBounds(prefs, computeRelativeBounds(viewer));
				}
				AppearancePreferenceStore.setMainWindowMaximized(prefs, maximized);
			}
			
		});
	}
	
	private static Rectangle2D.Double computeRelativeBounds(final Viewer frame)
	{
		final Dimension screenSize = GuiUtilities.getScreenSize();
		double screenWidth = screenSize.getWidth();
		// A non-positive screen size makes the divisor 1, so the stored values are raw pixels
		// instead of fractions.
		if (screenWidth <= 0)
		{
			screenWidth = 1; // Avoid divide by 0
		}
		double screenHeight = screenSize.getHeight();
		if (screenHeight <= 0)
		{
			screenHeight = 1; // Avoid divide by 0
		}
		// This is the inverse of the scaling in accepts: a frame at x 480 and 960 wide on a
		// 1920-pixel screen is stored as x 0.25 and width 0.5.
		return new Rectangle2D.Double(frame.getX() / screenWidth, frame.getY() / screenHeight, frame.getWidth() / screenWidth, frame.getHeight() / screenHeight);
	}
	
	public abstract WindowAction createViewerState();
	
	public abstract CloseAllAction createSessionStore();
	
	public abstract MenuProvider createToolbar();
	
	@Override
	public RelevantPriorManagerProvider getPriorManagerProvider()
	{
		return priorManagerProvider;
	}
	
	@Override
	public boolean isReconstructed()
	{
		// True when the viewer's context carries a server URL.
		return getViewer().getContext().getServerUrl() != null;
	}
	
	@Override
	public URL getSeriesHeader()
	{
		return getViewer().getContext().getDocumentBaseUrl();
	}
	
	/**
	 * The entries of the control file's Documents section, in file order: title = file name.
	 */
	@Override
	public List getDocuments()
	{
		final List documents = new ArrayList();
		final ControlFile controlFile = getViewer().getContext().getControlFile();
		// A missing control file or a missing section both give an empty list.
		final Map section = controlFile == null ? null : controlFile.GetSectionOrdered(DOCUMENTS_SECTION);
		if (section == null)
		{
			return documents;
		}
		for (final Iterator it = section.entrySet().iterator(); it.hasNext();)
		{
			final Map.Entry entry = (Map.Entry) it.next();
			documents.add(new HelpDocument((String) entry.getValue(), (String) entry.getKey()));
		}
		return documents;
	}
}
//AbstractViewerLayout.java

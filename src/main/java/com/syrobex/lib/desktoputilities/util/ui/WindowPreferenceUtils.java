package com.syrobex.lib.desktoputilities.util.ui;

import GuiUtilities.Util.FrameLocationUtils;

import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

/**
 * Restores a window's bounds from the preferences and saves them again whenever the window is
 * moved, resized, maximized or restored.
 */
public final class WindowPreferenceUtils
{
	/**
	 * Not instantiable; all methods are static.
	 */
	private WindowPreferenceUtils()
	{
		// utility class
	}

	/**
	 * @param path the user preference path, such as "Company/Product"
	 */
	public static PreferenceNodeInterface getRootPreferenceNode(String path)
	{
		// The leading "/" makes the path absolute under the user root node.
		return new PreferenceNodeManager(Preferences.userRoot(), "/" + path, AtomicCommitter.TRIVIAL_COMMITER);
	}

	public static void initAndRegister(String windowName, Window window, Dimension defaultSize, Window parent, String rootPath)
	{
		// Each call builds a new preference node for rootPath.
		initAndRegister(windowName, window, defaultSize, parent, getRootPreferenceNode(rootPath));
	}

	/**
	 * With nothing saved, the window gets the default size, centred on the screen.
	 */
	public static void initAndRegister(String windowName, Window window, Dimension defaultSize, PreferenceNodeInterface root)
	{
		// The window is placed with no parent, so the screen is used as the area to centre in.
		initAndRegister(windowName, window, defaultSize, null, root);
	}

	/**
	 * With nothing saved, the window gets the default size, centred on its parent, or on the
	 * screen without one.
	 */
	public static void initAndRegister(final String windowName, final Window window, Dimension defaultSize, Window parent,
		final PreferenceNodeInterface root)
	{
		// A parent that is not showing may have bounds that are not on screen, so the screen is
		// used instead. For a 1920 by 1080 screen and an 800 by 600 default size, the window goes
		// to x 560, y 240.
		Rectangle area = parent != null && parent.isShowing() ? parent.getBounds()
			: new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		// The saved bounds are used when there are any; the centred default bounds are used only
		// when nothing is saved.
		window.setBounds(FrameLocationUtils.getWindowBounds(windowName, root,
			area.x + (area.width - defaultSize.width) / 2, area.y + (area.height - defaultSize.height) / 2,
			defaultSize.width, defaultSize.height));
		// Only frames can be maximized. Dialogs and other windows save and restore their bounds
		// only.
		final boolean isFrame = window instanceof Frame;
		// The window is maximized after its bounds are set, so un-maximizing returns it to the
		// saved bounds.
		if (isFrame && FrameLocationUtils.isWindowMaximized(windowName, root))
		{
			((Frame) window).setExtendedState(Frame.MAXIMIZED_BOTH);
		}

		// Every move and every resize writes the bounds to the preferences straight away.
		window.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentMoved(ComponentEvent e)
			{
				saveBounds();
			}

			@Override
			public void componentResized(ComponentEvent e)
			{
				saveBounds();
			}

			private void saveBounds()
			{
				// A maximized frame keeps the bounds it is restored to.
				if (!isFrame || (((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) == 0)
				{
					FrameLocationUtils.saveWindowBounds(windowName, root, window.getBounds());
				}
			}
		});
		// The maximized state is saved apart from the bounds, so restoring a frame needs both.
		if (isFrame)
		{
			window.addWindowStateListener(new WindowAdapter()
			{
				@Override
				public void windowStateChanged(WindowEvent e)
				{
					// Only a frame maximized in both directions counts; a frame maximized in one
					// direction only is saved as not maximized.
					FrameLocationUtils.saveWindowMaximized(windowName, root,
						(e.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
				}
			});
		}
	}
}

/*
 * A single shared instance. setEnabled adds or removes a key dispatcher that sees key events
 * before any component does. showEditor builds the frame once and, on each opening, reloads
 * mColorMap and the list model from the installed Metal theme. Picking a name puts its colour into
 * the chooser. Apply writes the chooser's colour into the selected pair and into mColorMap, then
 * installs a new theme built from the map under the current theme's name. Save writes the list
 * model's colours to a file.
 */
package GuiUtilities.LookAndFeel.Theme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A developer's tool for the colours of the current theme. Once enabled, Ctrl+Shift+F12 in any
 * window opens it: pick a colour by name, change it, apply the changed theme to every window, and
 * save the colours as a colour file.
 */
public class MetalThemeEditor
{
	private static final MetalThemeEditor INSTANCE = new MetalThemeEditor();

	private final KeyEventDispatcher mHotkey = new KeyEventDispatcher()
	{
		public boolean dispatchKeyEvent(KeyEvent e)
		{
			// Only the press is handled. Returning true consumes it, so the focused component
			// never sees Ctrl+Shift+F12, while release and typed events pass through.
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F12 && e.isControlDown() && e.isShiftDown())
			{
				showEditor();
				return true;
			}
			return false;
		}
	};
	private boolean mEnabled;
	private JFrame mFrame;
	private ThemeColorMap mColorMap;
	private final DefaultListModel mColorListModel = new DefaultListModel();
	private final MetalThemeEditorColorChooser mColorChooser = new MetalThemeEditorColorChooser(this);
	private MetalThemeEditorColorListSelectionListener mSelectionListener;
	private MetalThemeEditorColorUIKeyValuePair mSelected;

	private MetalThemeEditor()
	{
	}

	public static MetalThemeEditor getInstance()
	{
		return INSTANCE;
	}

	public synchronized void setEnabled(boolean enabled)
	{
		// Repeated calls do nothing, so the dispatcher is never added twice or removed when it is
		// absent.
		if (enabled == mEnabled)
		{
			return;
		}
		mEnabled = enabled;
		if (enabled)
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(mHotkey);
		}
		else
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(mHotkey);
		}
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	/**
	 * Opens the editor on the colours of the theme installed now.
	 */
	public void showEditor()
	{
		// The frame is built on first use and kept. A JFrame only hides when closed by default, so
		// later calls show the same frame.
		if (mFrame == null)
		{
			mFrame = createFrame();
		}
		// Reloaded on every opening, so the list shows the theme installed now, including colours
		// applied earlier.
		loadColors();
		mFrame.setVisible(true);
		mFrame.toFront();
	}

	private void loadColors()
	{
		mColorMap = ThemeUtils.extractThemeColorMap(MetalLookAndFeel.getCurrentTheme());
		// Cleared first; otherwise each opening would append another copy of every entry.
		mColorListModel.clear();
		for (Iterator i = mColorMap.getColors().entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			mColorListModel.addElement(new MetalThemeEditorColorUIKeyValuePair((String) e.getKey(), (Color) e.getValue()));
		}
		// The program's own keys that the theme does not set show the colour in use now.
		for (Iterator i = MetalThemeFactory.getDefaultKnownCustomColorKeys().entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			if (mColorMap.get((String) e.getKey()) == null)
			{
				mColorListModel.addElement(new MetalThemeEditorColorUIKeyValuePair((String) e.getKey(),
					ThemeUtils.getThemeColor((String) e.getKey(), (Color) e.getValue())));
			}
		}
	}

	private JFrame createFrame()
	{
		JFrame frame = new JFrame("Theme Editor");
		final JList list = new JList(mColorListModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mSelectionListener = new MetalThemeEditorColorListSelectionListener()
		{
			public void itemSelected(MetalThemeEditorColorUIKeyValuePair v)
			{
				mSelected = v;
				mColorChooser.setColor(v.getValue());
			}
		};
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips the interim events of a drag, and events that leave nothing selected, such
				// as after the list model is cleared.
				if (!e.getValueIsAdjusting() && list.getSelectedValue() != null)
				{
					mSelectionListener.itemSelected((MetalThemeEditorColorUIKeyValuePair) list.getSelectedValue());
				}
			}
		});

		MetalThemeEditorColorChooserPreviewPanel preview = new MetalThemeEditorColorChooserPreviewPanel();
		mColorChooser.setPreviewPanel(preview);
		mColorChooser.getSelectionModel().addChangeListener(new MetalThemeEditorColorChooserPreviewPanelClosure(preview, this));

		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});
		JButton save = new JButton("Save...");
		save.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(apply);
		buttons.add(save);

		JPanel content = new JPanel(new BorderLayout());
		content.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), mColorChooser), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		frame.setContentPane(content);
		frame.pack();
		return frame;
	}

	/**
	 * Puts the chosen colour into the theme and installs the theme in every window.
	 */
	private void apply()
	{
		// Nothing happens until a list entry has been picked.
		if (mSelected == null)
		{
			return;
		}
		mSelected.setValue(mColorChooser.getColor());
		// The map must change too, since the new theme is built from it; the pair keeps the list
		// and a later Save in step.
		mColorMap.put(mSelected.getKey(), mSelected.getValue());
		// The current theme's name is reused, so the rebuilt theme keeps the same name.
		String name = MetalLookAndFeel.getCurrentTheme().getName();
		ThemeUtils.installTheme(MetalThemeFactory.createTheme(mColorMap, name));
	}

	/**
	 * Writes every colour of the list as name=#rrggbb.
	 */
	private void save()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("theme.colors"));
		if (chooser.showSaveDialog(mFrame) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		ThemeColorMapClosure properties = new ThemeColorMapClosure(mColorMap);
		for (int i = 0; i < mColorListModel.size(); i++)
		{
			MetalThemeEditorColorUIKeyValuePair pair = (MetalThemeEditorColorUIKeyValuePair) mColorListModel.get(i);
			// The mask drops the alpha byte so that %06x gives exactly six digits: opaque red,
			// 0xffff0000 from getRGB, is written as #ff0000.
			properties.put(pair.getKey(), String.format("#%06x", Integer.valueOf(pair.getValue().getRGB() & 0xffffff)));
		}
		try
		{
			// An existing file of that name is overwritten; the chooser does not ask first.
			OutputStream out = new FileOutputStream(chooser.getSelectedFile());
			try
			{
				properties.store(out, "Theme colours. Lines are name=#rrggbb; names with a dot are UI keys of the program.");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			// A failed write or close is reported in a dialog instead of being thrown.
			JOptionPane.showMessageDialog(mFrame, "Could not save the colours: " + e.getMessage(), "Theme Editor",
				JOptionPane.ERROR_MESSAGE);
		}
	}
}

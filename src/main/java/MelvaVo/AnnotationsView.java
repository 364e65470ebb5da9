/*
 * Ties four markup tools to one viewer: registerTools adds the text, arrow, ellipse and clear
 * tools, and createMenuConfig builds the handler that receives their commands. The A key binding
 * shows the tooltip of the drawing tool stored as last chosen. That choice lives in the frame's
 * /Gui/Tools preference node, read by getSelectedToolId and written by selectToolById, so the key
 * listener and tool selection share it.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.KeyStroke;

/**
 * The annotations feature's part of a viewer (AnnotationsLayerFactory): the text, arrow and ellipse
 * annotations with clear, on the toolbar's markup button and its drop-down, in the image menu's
 * annotation tools and on the A key (the tool last chosen, kept in the user's tool preferences).
 */
public class AnnotationsView extends MarkupFrameExtender
{
	public static final MarkupTool TEXT = new MarkupTool(ProductInfo.TEXT_ANNOTATION, AnnotationToolNames.TEXT_ANNOTATION_TOOL,
			Hotkey.ANNOTATION, AnnotationToolNames.TEXT_ANNOTATION_TOOL, "Text", 'T', "text-annotation.png", true, MarkupTool.IMAGE_FRAMES);
	public static final MarkupTool ARROW = new MarkupTool(ProductInfo.ARROW_ANNOTATION, AnnotationToolNames.ARROW_ANNOTATION_TOOL,
			Hotkey.ANNOTATION, AnnotationToolNames.ARROW_ANNOTATION_TOOL, "Arrow", 'W', "arrow-annotation.png", true, MarkupTool.IMAGE_FRAMES);
	public static final MarkupTool ELLIPSE = new MarkupTool(ProductInfo.ELLIPSE_ANNOTATION, AnnotationToolNames.ELLIPSE_ANNOTATION_TOOL,
			Hotkey.ANNOTATION, AnnotationToolNames.ELLIPSE_ANNOTATION_TOOL, "Ellipse", 'E', "ellipse-annotation.png", true, MarkupTool.IMAGE_FRAMES);
	/**
	 * Clear has no tool name and no hotkey.
	 */
	public static final MarkupTool CLEAR = new MarkupTool(ProductInfo.CLEAR_ANNOTATION, null, Hotkey.NONE,
			"Clear Annotations", "Clear", 'R', "eraser.png", false, MarkupTool.IMAGE_FRAMES);

	public AnnotationsView(final ToolContext viewer)
	{
		super(viewer);
	}

	/**
	 * Runs in the constructor, before registerTools. A tool's command hands its ViewerTool to the
	 * session; clear removes the annotations of the selected view.
	 */
	@Override
	public SmartTooltipHandler createMenuConfig()
	{
		SmartTooltipHandler handler = new SmartTooltipHandler(this)
		{
			@Override
			public void executeAction(ActionEvent event)
			{
				// Clearing removes the completed tools of the selected view and repaints it so
				// they vanish at once; the event then still goes through onAction and showItem
				// like every other command.
				if (event.getActionCommand().equals(ProductInfo.CLEAR_ANNOTATION))
				{
					ImageView view = getContext().getSelectedImageView();
					view.getInteractor().removeCompletedTools();
					view.repaint();
				}
				onAction(event);
				showItem(event.getActionCommand());
			}
		};
		// Only the three drawing tools get a button action, each with its own factory and cursor;
		// Clear is served by the branch above.
		handler.register(new ToolButtonAction(this, TEXT.getName(), new GraphicObjectFactory(), UiResources.SIMPLE_TEXT_ANNOTATION_CURSOR, TEXT.getComment()));
		handler.register(new ToolButtonAction(this, ARROW.getName(), new ViewProvider(getFrame()), UiResources.ARROW_TEXT_ANNOTATION_CURSOR, ARROW.getComment()));
		handler.register(new ToolButtonAction(this, ELLIPSE.getName(), new DefaultSearchAdapter(getFrame()), UiResources.ELLIPSE_TEXT_ANNOTATION_CURSOR, ELLIPSE.getComment()));
		return handler;
	}

	/**
	 * A takes the annotation tool last chosen.
	 */
	@Override
	public KeyListener createKeyListener()
	{
		return new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Each drawing tool whose description equals the stored id gets its tooltip shown;
				// Clear is left out of this list, and when nothing matches the key does nothing.
				MarkupTool[] tools = { TEXT, ARROW, ELLIPSE };
				for (int i = 0; i < tools.length; i++)
				{
					if (tools[i].getDescription().equals(getSelectedToolId()))
					{
						getMenuConfig().showTooltip(tools[i].getName());
					}
				}
			}
		};
	}

	@Override
	public void onSessionChange(KeyBindingRegistry registry)
	{
		// Binds A without modifiers to the listener that getKeyListener returns.
		registry.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), getKeyListener());
	}

	@Override
	public void registerTools()
	{
		addTool(TEXT);
		addTool(ARROW);
		addTool(ELLIPSE);
		addTool(CLEAR);
	}

	@Override
	public String getMenuTitle()
	{
		return "Annotation Tools";
	}

	@Override
	public void applyDefaultTool()
	{
		// The text tool is the default.
		applyTool(TEXT);
	}

	private PreferenceNodeInterface getToolsPreferences()
	{
		return getFrame().initCloseWindowAction().getPreferenceNode().preferenceNodeInterface("/Gui/Tools");
	}

	@Override
	public String getSelectedToolId()
	{
		// Falls back to the text tool when no choice has been stored yet.
		return getToolsPreferences().get(AnnotationToolNames.LAST_ANNOTATION_TOOL, AnnotationToolNames.TEXT_ANNOTATION_TOOL);
	}

	@Override
	public void selectToolById(String id)
	{
		// The current stored value is passed alongside the new id.
		getToolsPreferences().put(AnnotationToolNames.LAST_ANNOTATION_TOOL, id, getSelectedToolId());
	}

	@Override
	public boolean addMenuItems(MenuType type, MinimalMenuInterface menu)
	{
		// Only the annotation-tools menu gets items, and only when tool items exist; the result
		// tells the caller whether any were added.
		if (type != MenuCategory.ANNOTATION_TOOLS || getToolMenuItems().isEmpty())
		{
			return false;
		}
		addItemsToMenu(menu, getToolMenuItems());
		return true;
	}

	@Override
	public String getPieMenuTitle()
	{
		return "Annotate";
	}

	@Override
	public String getToolbarTitle()
	{
		return "Annotation Tools";
	}
}

package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.KeyStroke;

/**
 * The measurement tools feature's part of a viewer (MeasurementToolFactory): the linear, ellipse,
 * angle, Cobb angle and orthogonal measurements with calibrate and clear, on the toolbar's markup
 * button and its drop-down, in the image menu's annotation group and on the M key (the tool last
 * chosen, kept in the user's tool preferences); Delete removes the selected measurement.
 */
public class MeasurementTool extends MarkupFrameExtender
{
	/**
	 * The five drawing tools share Hotkey.MEASUREMENT and use their name as action key, preference
	 * id and comment. Calibrate and Clear are built directly, with no action key and their own
	 * hotkeys.
	 */
	public static final MarkupTool LINEAR = createTool(ProductInfo.LINEAR_MEASUREMENT_TOOL_NAME, "Linear", 'L', "linear-measurement.png");
	public static final MarkupTool ELLIPSE = createTool(ProductInfo.ELLIPSE_MEASUREMENT_TOOL_NAME, "Ellipse", 'E', "ellipse-measurement.png");
	public static final MarkupTool SIMPLE_ANGLE = createTool(ProductInfo.SIMPLE_ANGLE_MEASUREMENT_TOOL_NAME, "Angle", 'A', "angle-measurement.png");
	public static final MarkupTool COBB_ANGLE = createTool(ProductInfo.COBB_ANGLE_MEASUREMENT_TOOL_NAME, "Cobb Angle", 'C', "cobb-angle-measurement.png");
	public static final MarkupTool ORTHOGONAL = createTool(ProductInfo.ORTHOGONAL_MEASUREMENT_TOOL_NAME, "Orthogonal", 'O', "orthogonal-measurement.png");
	public static final MarkupTool CALIBRATE = new MarkupTool(ProductInfo.CALIBRATE_MEASUREMENT, null, Hotkey.MEASUREMENT_CALIBRATE,
			"Calibrate Measurement", "Calibrate", 'B', "calibrate.png", false, MarkupTool.IMAGE_FRAMES);
	public static final MarkupTool CLEAR = new MarkupTool(ProductInfo.CLEAR_MEASUREMENT, null, Hotkey.NONE,
			"Clear Measurements", "Clear", 'R', "eraser.png", false, MarkupTool.IMAGE_FRAMES);

	public MeasurementTool(final ToolContext viewer)
	{
		super(viewer);
	}

	/**
	 * The name is the tool's action key and its id in the tool preferences.
	 */
	private static MarkupTool createTool(String name, String label, char mnemonic, String iconName)
	{
		return new MarkupTool(name, name, Hotkey.MEASUREMENT, name, label, mnemonic, iconName, true, MarkupTool.IMAGE_FRAMES);
	}

	/**
	 * Runs in the constructor, before registerTools: the handler knows each tool's ViewerTool, which
	 * builds that measurement where the left button starts it.
	 */
	@Override
	public SmartTooltipHandler createMenuConfig()
	{
		// A LinkedHashSet keeps the tools in the order they are added here.
		Set tools = new LinkedHashSet();
		tools.add(new ToolButtonAction(this, LINEAR.getName(), new ListItemFactory(), UiResources.CROSS_LINEAR_CURSOR, LINEAR.getComment()));
		tools.add(new ToolButtonAction(this, ELLIPSE.getName(), new DefaultRenderingStrategy(), UiResources.CROSS_ELLIPSE_CURSOR, ELLIPSE.getComment()));
		tools.add(new ToolButtonAction(this, SIMPLE_ANGLE.getName(), new SimpleAngleMeasurementFactory(), UiResources.CROSS_SIMPLE_ANGLE_CURSOR, SIMPLE_ANGLE.getComment()));
		tools.add(new ToolButtonAction(this, COBB_ANGLE.getName(), new ProviderFactory(), UiResources.CROSS_COBB_ANGLE_CURSOR, COBB_ANGLE.getComment()));
		tools.add(new ToolButtonAction(this, ORTHOGONAL.getName(), new SliceRendererFactory(), UiResources.CROSS_ORTHOGONAL_CURSOR, ORTHOGONAL.getComment()));
		// The handler is made before registerTools runs, so the subclass's own fields are not yet
		// set when this is called.
		return new MeasurementActionHandler(this, tools);
	}

	/**
	 * M takes the tool last chosen; Delete removes the selected measurement.
	 */
	@Override
	public KeyListener createKeyListener()
	{
		return new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Delete is handled here. Any other key, in practice M, the only other key bound,
				// shows the tooltip of the tool last chosen.
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					((MeasurementActionHandler) getMenuConfig()).deleteSelectedTool();
				}
				else
				{
					getMenuConfig().showTooltip(getSelectedToolId());
				}
			}
		};
	}

	@Override
	public void onSessionChange(KeyBindingRegistry registry)
	{
		// Both keys share one listener, which tells them apart by key code.
		registry.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), getKeyListener());
		registry.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), getKeyListener());
	}

	@Override
	public void registerTools()
	{
		addTool(LINEAR);
		addTool(ELLIPSE);
		addTool(SIMPLE_ANGLE);
		addTool(COBB_ANGLE);
		addTool(ORTHOGONAL);
		addTool(CALIBRATE);
		addTool(CLEAR);
	}

	@Override
	public String getMenuTitle()
	{
		return "Measurement Tools";
	}

	@Override
	public void applyDefaultTool()
	{
		// With no tool chosen, the linear measurement is applied.
		applyTool(LINEAR);
	}

	@Override
	public String getSelectedToolId()
	{
		// The choice is read from, and stored in, the frame's preference node, so it outlasts the
		// session.
		return AppearancePreferenceStore.getEffectiveMeasurementTool(getFrame().initCloseWindowAction().getPreferenceNode());
	}

	@Override
	public void selectToolById(String id)
	{
		AppearancePreferenceStore.setLastMeasurementTool(getFrame().initCloseWindowAction().getPreferenceNode(), id);
	}

	@Override
	public boolean addMenuItems(MenuType type, MinimalMenuInterface menu)
	{
		// The tools go only into the annotation group, and only when there are items. False tells
		// the caller nothing was added.
		if (type != MenuCategory.ANNOTATION || getToolMenuItems().isEmpty())
		{
			return false;
		}
		addItemsToMenu(menu, getToolMenuItems());
		return true;
	}

	@Override
	public String getPieMenuTitle()
	{
		return "Measure";
	}

	@Override
	public String getToolbarTitle()
	{
		return "Measurement Tools";
	}
}

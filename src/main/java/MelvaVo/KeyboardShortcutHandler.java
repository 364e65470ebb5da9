/*
 * Keyboard listener that routes key events for an image view to actions on a ToolContext. Each
 * event first goes to a listener registered for its normalized keystroke. Only key presses with no
 * such listener fall through, first to built-in Ctrl shortcuts and then to plain-key shortcuts,
 * and whichever branch acts consumes the event so later handlers skip it. Up, down, home and end
 * navigation goes through the hanging protocol image loader when the context is a Viewer, and
 * through NavigationController otherwise.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

public class KeyboardShortcutHandler implements KeyBindingRegistry
{
    /**
     * Context shared by every action the handler creates; Viewer-specific behaviour is chosen by
     * testing its type.
     */
    public ToolContext context;
    /**
     * Maps KeyStroke to KeyListener; lookups use the normalized stroke from findListener, so
     * bindings must be registered in that form to be found.
     */
    public Map bindings;

    public KeyboardShortcutHandler(ToolContext context)
    {
        super();
        this.context = context;
        this.bindings = new HashMap();
    }

    // Looks up the bound listener, ignoring shift unless the key is space or another modifier is held.
    private KeyListener findListener(KeyEvent e)
    {
        KeyStroke fire = KeyStroke.getKeyStrokeForEvent(e);

        // These modifiers always stay in the lookup key; shift joins them for space, so
        // Shift+Space stays distinct from Space.
        int implicit = InputEvent.META_MASK | InputEvent.ALT_MASK | InputEvent.CTRL_MASK;
        if (fire.getKeyCode() == KeyEvent.VK_SPACE)
        {
            implicit = implicit | InputEvent.SHIFT_MASK;
        }

        int specific = fire.getModifiers();
        // Example: Shift+A gives specific=SHIFT, which shares no bit with implicit, so the mask
        // drops shift and the plain A binding is found; Ctrl+Shift+A shares CTRL, so shift is kept
        // and Ctrl+Shift+A is looked up.
        int mask = (specific & implicit) != 0 ? implicit | InputEvent.SHIFT_MASK : implicit;
        // Typed events are keyed by character, pressed and released events by key code and the
        // release flag, matching how KeyStroke tells the three event kinds apart.
        KeyStroke test = fire.getKeyEventType() == KeyEvent.KEY_TYPED
                ? KeyStroke.getKeyStroke(Character.valueOf(fire.getKeyChar()), specific & mask)
                : KeyStroke.getKeyStroke(fire.getKeyCode(), specific & mask, fire.isOnKeyRelease());
        // Returns null when nothing is bound to the stroke.
        return (KeyListener)this.bindings.get(test);
    }

    @Override
    public void addKeyBinding(KeyStroke key, KeyListener listener)
    {
        // A second binding for an equal keystroke replaces the first.
        this.bindings.put(key, listener);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        if (e.isConsumed())
        {
            return;
        }

        // Bound listeners take precedence over every built-in shortcut below.
        KeyListener mapped = this.findListener(e);
        if (mapped != null)
        {
            mapped.keyPressed(e);
            e.consume();
            return;
        }

        // Both handlers run in turn; each returns at once if the event is already consumed, so a
        // Ctrl shortcut never also fires its plain-key counterpart.
        this.handleCtrlKey(e);
        this.handlePlainKey(e);
    }

    public boolean isCtrlDown(KeyEvent e)
    {
        // Exact comparison: Ctrl must be the only extended modifier down, so Ctrl+Shift or
        // Ctrl+Alt combinations are not treated as Ctrl shortcuts.
        return e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK;
    }

    public boolean isCtrlShiftDown(KeyEvent e)
    {
        return (e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK)) ==
                (InputEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK);
    }

    public boolean isPlainKey(KeyEvent e)
    {
        // Shift is not checked, so Shift+O still counts as a plain O press.
        return (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == 0 && (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == 0
                && (e.getModifiersEx() & KeyEvent.ALT_GRAPH_DOWN_MASK) == 0
                && (e.getModifiersEx() & InputEvent.META_DOWN_MASK) == 0;
    }

    public void handleCtrlKey(KeyEvent e)
    {
        if (e.isConsumed())
        {
            return;
        }
        if (!this.isCtrlDown(e))
        {
            return;
        }
        // The event source must be an ImageView; its film box is what the arrow-key navigation
        // below moves through.
        ImageView src = ((ImageView)e.getSource());
        FilmBox fb = src.getDataSource();
        if (e.getKeyCode() == KeyEvent.VK_U)
        {
            new UserPreferencesDialogHandler(this.context).openOrShowViewer();
        }
        else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        {
            new ResetImageAction(this.context).resetImage();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            Log.trace("Received ctrl-esc sequence - exiting...");
            // Ctrl+Esc ends the whole process with status 0.
            System.exit(0);
        }
        else if (e.getKeyCode() == KeyEvent.VK_V)
        {
            new FlipAction(this.context).flipVertical();
        }
        else if (e.getKeyCode() == KeyEvent.VK_H)
        {
            new FlipAction(this.context).flipHorizontal();
        }

        else if (e.getKeyCode() == KeyEvent.VK_BACK_QUOTE)
        {
            new ImageQualityAction(this.context).applyLosslessToSeries();
        }

        else if (e.getKeyCode() == KeyEvent.VK_R)
        {
            this.context.getSelectedImageView().resetTransform();
        }
        else if (e.getKeyCode() == KeyEvent.VK_0 || e.getKeyCode() == KeyEvent.VK_NUMPAD0)
        {
            // Ctrl+0 zooms to a factor of 1.0 through the zoom action, with the context as event
            // source and the ZOOM-PRESETS command.
            new ZoomAction(this.context, 1.0D).handle(new ActionEvent(this.context, 0,
                "ZOOM-PRESETS"));
        }

        else if (e.getKeyCode() == KeyEvent.VK_UP)
        {
            this.navigateUp(fb);
        }

        else if (e.getKeyCode() == KeyEvent.VK_DOWN)
        {
            this.navigateDown(fb);
        }

        else
        {
            // Unmatched keys are left unconsumed so other listeners still receive them.
            return;
        }

        e.consume();
        return;
    }

    private void navigateDown(FilmBox fb)
    {
        // Viewers hand navigation to the hanging protocol image loader as a DOWN key; other
        // contexts scroll the film box directly.
        if (this.context instanceof Viewer)
        {
            ((Viewer)this.context).getHangingProtocolController().getImageLoader().dispatchWithListener(fb, NavigationKey.DOWN);
        }
        else
        {
            NavigationController.scrollDown(fb);
        }
    }

    private void navigateUp(FilmBox fb)
    {
        if (this.context instanceof Viewer)
        {
            ((Viewer)this.context).getHangingProtocolController().getImageLoader().dispatchWithListener(fb, NavigationKey.UP);
        }
        else
        {
            NavigationController.scrollUp(fb);
        }
    }

    public void handlePlainKey(KeyEvent e)
    {
        if (e.isConsumed())
        {
            return;
        }
        if (!this.isPlainKey(e))
        {
            return;
        }
        // Same source requirement as handleCtrlKey; several keys here mean something different
        // with Ctrl held, such as H, back quote and Esc.
        ImageView src = ((ImageView)e.getSource());
        FilmBox fb = src.getDataSource();
        if (e.getKeyCode() == KeyEvent.VK_O)
        {
            new TextOverlayAction(this.context).toggleTextOverlay();
        }

        else if (e.getKeyCode() == KeyEvent.VK_I)
        {
            new InvertAction(this.context).invertImage();
        }

        else if (e.getKeyCode() == KeyEvent.VK_W)
        {
            new WindowLevelAction(this.context).activate();
        }

        else if (e.getKeyCode() == KeyEvent.VK_P)
        {
            new PanAction(this.context).activate();
        }

        else if (e.getKeyCode() == KeyEvent.VK_Z)
        {
            new ZoomAction(this.context).activate();
        }
        else if (e.getKeyCode() == KeyEvent.VK_D)
        {
            new DragAndSwapAction(this.context).activate();
        }

        else if (e.getKeyCode() == KeyEvent.VK_COMMA)
        {
            new RotateAction(this.context).rotateLeft();
        }

        else if (e.getKeyCode() == KeyEvent.VK_PERIOD)
        {
            new RotateAction(this.context).rotateRight();
        }

        else if (e.getKeyCode() == KeyEvent.VK_UP)
        {
            this.navigateUp(fb);
        }

        else if (e.getKeyCode() == KeyEvent.VK_DOWN)
        {
            this.navigateDown(fb);
        }

        else if (e.getKeyCode() == KeyEvent.VK_LEFT)
        {
            // Outside a Viewer, left and right do nothing, yet the event is still consumed at the
            // end.
            if (this.context instanceof Viewer)
            {
                ((Viewer)this.context).getHangingProtocolController().getImageLoader().dispatchWithListener(fb, NavigationKey.LEFT);
            }
        }

        else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
        {
            if (this.context instanceof Viewer)
            {
                ((Viewer)this.context).getHangingProtocolController().getImageLoader().dispatchWithListener(fb, NavigationKey.RIGHT);
            }
        }

        else if (e.getKeyCode() == KeyEvent.VK_HOME)
        {
            if (this.context instanceof Viewer)
            {
                ((Viewer)this.context).getHangingProtocolController().getImageLoader().dispatchWithListener(fb, NavigationKey.HOME);
            }
            else
            {
                NavigationController.scrollHome(fb);
            }
        }

        else if (e.getKeyCode() == KeyEvent.VK_END)
        {
            if (this.context instanceof Viewer)
            {
                ((Viewer)this.context).getHangingProtocolController().getImageLoader().dispatchWithListener(fb, NavigationKey.END);
            }
            else
            {
                NavigationController.scrollEnd(fb);
            }
        }

        else if (e.getKeyCode() == KeyEvent.VK_H)
        {
            new HeaderInfoAction().showHeaderInfo(this.context);
        }

        else if (e.getKeyCode() == KeyEvent.VK_BACK_QUOTE)
        {
            new ImageQualityAction(this.context).applyCompressionRatio();
        }

        else if (e.getKeyCode() == KeyEvent.VK_F1)
        {
            new HelpActionHandler(this.context).openUserGuide();
        }

        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {

            // Plain Esc stops playback, while Ctrl+Esc exits.
            this.context.getModel().getPlaybackControl().stop();

        }

        else if (e.getKeyCode() == KeyEvent.VK_F11)
        {
            toggleLayoutMode();
        }

        else
        {
            return;
        }

        e.consume();

        return;
    }

    private void toggleLayoutMode()
    {
        if (!(this.context instanceof Viewer))
        {
            return;
        }
        Viewer viewer = (Viewer)this.context;
        // The layout is refreshed before its mode is read, so the visibility below follows the
        // state after the refresh.
        viewer.refreshLayout();
        boolean setVisible = viewer.isLayoutMode();
        // XOR is true only when the current visibility differs from the target; e.g. toolbar shown
        // and setVisible false gives true, so it is toggled off, while matching states are left
        // alone.
        if (this.context.isToolbarVisible() ^ setVisible)
        {
            this.context.toggleToolbar();
        }
        if (this.context.isStatusBarVisible() ^ setVisible)
        {
            this.context.toggleStatusBar();
        }
        // The thumbnails panel is set directly rather than toggled.
        ThumbnailsPlugin.getLayout(viewer).getPanel().setVisible(setVisible);
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        if (e.isConsumed())
        {
            return;
        }

        // Releases and typed keys go only to bound listeners; there are no built-in shortcuts for
        // them.
        KeyListener mapped = this.findListener(e);
        if (mapped != null)
        {
            mapped.keyReleased(e);
            e.consume();
        }
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
        if (e.isConsumed())
        {
            return;
        }

        KeyListener mapped = this.findListener(e);
        if (mapped != null)
        {
            mapped.keyTyped(e);
            e.consume();
        }
    }

}

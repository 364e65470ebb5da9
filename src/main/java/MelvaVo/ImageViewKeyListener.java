/*
 * Key listener that routes editing keys to a text annotation and repaints only the area it covers
 * in the enclosing image view. keyPressed handles caret moves, deletion and line insertion, and
 * keyTyped inserts printable characters. Both call repaintOverlay, which merges the annotation's
 * current and screen bounds before repainting.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ImageViewKeyListener extends KeyAdapter
{
    private GraphicToolManager controller;
    private TextAnnotation navigator;

    public ImageViewKeyListener(GraphicToolManager controllerIn, TextAnnotation navigator)
    {
        this.controller = controllerIn;
        this.navigator = navigator;
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        int i = event.getKeyCode();
        ImageView v = (ImageView)EventSources.findAncestor(event, ImageView.class);
        boolean handled = true;

        // Escape hands the view to the controller instead of editing the text.
        if (i == KeyEvent.VK_ESCAPE)
            this.controller.onViewChanged(v);
        else if (i == 37)
            this.navigator.moveCaretLeft();
        else if (i == 39)
            this.navigator.moveCaretRight();
        else if (i == 38)
            this.navigator.moveLineUp();
        else if (i == KeyEvent.VK_DOWN)
            this.navigator.moveLineDown();
        else if (i == KeyEvent.VK_BACK_SPACE)
            this.navigator.backspace();
        else if (i == KeyEvent.VK_DELETE)
            this.navigator.deleteChar();
        else if (i == KeyEvent.VK_HOME)
            this.navigator.moveCaretToLineStart();
        else if (i == KeyEvent.VK_END)
            this.navigator.moveCaretToLineEnd();
        else if (i == KeyEvent.VK_ENTER)
            this.navigator.insertLine();
        else {
            handled = false;
        }

        // The event is consumed for every key, including unhandled ones, but only handled keys
        // trigger a repaint.
        event.consume();

        if (handled)
            repaintOverlay(v, this.navigator);
    }

    @Override
    public void keyTyped(KeyEvent event)
    {
        char c = event.getKeyChar();

        // Enter and Backspace also arrive here as control characters; they are skipped because
        // keyPressed already acts on them.
        if ((Character.isISOControl(c)) || (event.isActionKey())) {
            return;
        }

        ImageView v = (ImageView)EventSources.findAncestor(event, ImageView.class);

        this.navigator.insertChar(c);
        repaintOverlay(v, this.navigator);
        event.consume();
    }

    public static void repaintOverlay(ImageView v, TextAnnotation o) {
        Graphics2D g = (Graphics2D)v.getGraphics();

        // getGraphics returns null while the view is not displayable, so there is nothing to
        // repaint yet.
        if (g == null) {
            return;
        }

        Rectangle r = o.getBounds(g, v.getRenderContext().createScreenTransform());
        Rectangle bounds = o.getScreenBounds();

        // Adding the screen bounds makes the repaint rectangle cover both areas; for example,
        // (10,10,50,20) plus (40,10,30,20) becomes (10,10,60,20).
        if (bounds != null) {
            r.add(bounds);
        }
        v.repaint(r);
    }

    /**
     * Ends the editing of the annotation in the view: the view is repainted without the caret. A
     * null view (never attached) has nothing to repaint.
     */
    public static void release(ImageView view, TextAnnotation annotation)
    {
        if (view != null)
        {
            view.repaint();
        }
    }
}

/*
 * Wraps another draw strategy so it draws on a copy of the graphics context. Changes it makes to
 * colour, stroke, transform or clip are dropped with the copy, leaving the caller's context as it
 * was.
 */
package MelvaVo;

import com.syrobex.lib.rendering.renderableobject.DrawStrategy;

import java.awt.Graphics2D;
import java.awt.Shape;

public class IsolatedDrawStrategy implements DrawStrategy {
    private final DrawStrategy delegate;

    public static DrawStrategy wrap(DrawStrategy delegate) {
        return new IsolatedDrawStrategy(delegate);
    }

    private IsolatedDrawStrategy(DrawStrategy delegate) {
        this.delegate = delegate;
    }

    @Override
    public void draw(Graphics2D graphics, Shape shape, double lineWidth) {
        Graphics2D copy = (Graphics2D)graphics.create();
        this.delegate.draw(copy, shape, lineWidth);
        copy.dispose();
    }
}

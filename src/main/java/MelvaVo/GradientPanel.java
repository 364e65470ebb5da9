/*
 * Keeps every nested component's enabled state in step with the panel and paints the whole
 * background itself. The fill is either a flat background colour or, once setGradientEnabled(true)
 * has been called, a diagonal gradient. The flag is read only in paintComponent, so a new setting
 * shows on the next repaint; the setter does not repaint.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

/**
 * A JPanel that enables or disables its descendents along with itself and paints a gradient background.
 * 
 */
public class GradientPanel extends JPanel
{
    private boolean m_gradientEnabled;
    
    @Override
    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );
        setChildrenEnabled( this, enabled );
    }

    /**
     * Recurses depth first, so each child's own descendants are set before the child itself. The
     * panel was already set by super.setEnabled in setEnabled.
     */
    private static void setChildrenEnabled( Container parent, boolean enabled )
    {
        for ( Component comp : parent.getComponents() )
        {
            if ( comp instanceof Container )
                setChildrenEnabled( (Container)comp, enabled );
            comp.setEnabled( enabled );
        }
    }
    
    @Override
    public void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        
        // Paints through a copy of the Graphics so the paint or colour set here does not carry
        // over to later painting; the copy is disposed after the fill.
        Graphics2D g2 = (Graphics2D)g.create();
        if ( m_gradientEnabled )
        {
            // Background is a diagonal gradient from a darker shade to the background colour
            Color dark = getBackground().darker().darker();
            Color light = getBackground();
            // On a 300x200 panel the gradient runs from (100,0) dark to (200,200) light.
            // GradientPaint is acyclic by default, so points beyond either end take that end's
            // solid colour.
            GradientPaint gp = new GradientPaint( new Point2D.Float( getWidth() * 0.33333334f, 0 ), dark, 
                                                  new Point2D.Float( getWidth() * 0.6666667f, getHeight() ), light );
            g2.setPaint( gp );
        }
        else
        {
            g2.setColor( getBackground() );
        }

        g2.fillRect( 0, 0, getWidth(), getHeight() );
        g2.dispose();
    }
    
    public void setGradientEnabled( boolean gradientEnabled )
    {
        m_gradientEnabled = gradientEnabled;
    }
}

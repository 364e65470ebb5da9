/*
 * A popup menu that shows one body component and lays itself out again when the navigator model's
 * ShowRelevantStudiesOnly property changes while the popup is visible. The body's maximum size is
 * capped at the screen size.
 */
package MelvaVo;

import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class NavigatorPopupMenu extends JPopupMenu
{
    private final PropertyChangeListener visibilityListener;

    public NavigatorPopupMenu(JComponent body, ThumbnailNavigatorModel model)
    {
        super();

        insert(body, 0);
        // The listener is held in a field, which keeps it reachable for as long as this popup
        // exists.
        visibilityListener = createListener();
        model.addWeakPropertyChangeListener(ThumbnailNavigatorModel.ShowRelevantStudiesOnly,
                visibilityListener);

        int height= (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        int width = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();

        body.setMaximumSize(new Dimension(width, height));
        setBorder(BorderFactory.createEmptyBorder());
    }

    private PropertyChangeListener createListener()
    {
        return new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Only a visible popup is hidden, revalidated and shown again, so that it is laid
                // out anew with the changed content.
                if (isVisible())
                {
                    setVisible(false);
                    invalidate();
                    validate();
                    setVisible(true);
                }
            }
        };
    }
}

package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The thumbnail strip of one viewer: one entry per series the viewer holds, limited to the order or
 * study last selected. Choosing an entry loads that series into the viewer's layout. The strip is
 * shown while the toggle's callbacks report it selected.
 */
public class ThumbnailPanel2 implements OrderPanelHandler
{
    private final Viewer viewer;
    private final ThumbnailCallbacks callbacks;
    private final JPanel strip = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JScrollPane panel = new JScrollPane(strip, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private OrderId orderId = null;
    private Study2 study = null;
    private boolean enabled = true;

    public ThumbnailPanel2(Viewer viewer, ThumbnailCallbacks callbacks)
    {
        this.viewer = viewer;
        this.callbacks = callbacks;
        reset();
    }

    @Override
    public JComponent getPanel()
    {
        return panel;
    }

    @Override
    public void setOrderId(OrderId orderId)
    {
        this.orderId = orderId;
        this.study = null;
        refresh();
    }

    @Override
    public void setSelection(Study2 study)
    {
        this.study = study;
        refresh();
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        Component[] entries = strip.getComponents();
        for (int i = 0; i < entries.length; i++)
        {
            entries[i].setEnabled(enabled);
        }
    }

    /**
     * Builds the entries again from the series the viewer holds now.
     */
    @Override
    public void refresh()
    {
        strip.removeAll();
        for (Iterator i = viewer.getModel().getSeriesList().iterator(); i.hasNext();)
        {
            Series2 series = (Series2) i.next();
            if (isShown(series))
            {
                strip.add(createEntry(series));
            }
        }
        strip.revalidate();
        strip.repaint();
    }

    /**
     * Shows or hides the strip as the toggle says, then builds it again.
     */
    public void reset()
    {
        panel.setVisible(callbacks.isSelected());
        refresh();
    }

    private boolean isShown(Series2 series)
    {
        if (series.isHidden() || series.isExcluded())
        {
            return false;
        }
        if (study != null)
        {
            return study.equals(series.getStudy());
        }
        return orderId == null || orderId.equals(series.getOrderId());
    }

    private JButton createEntry(final Series2 series)
    {
        JButton entry = new JButton(series.getSummary());
        entry.setToolTipText(series.getDescription());
        entry.setEnabled(enabled);
        entry.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                SeriesLoader6.loadSeries(viewer, Collections.singletonList(series));
            }
        });
        return entry;
    }
}

/*
 * A horizontally scrolling strip of study thumbnails. The constructor takes the scroll pane's
 * horizontal scroll bar as a ScrollBarHost, which holds the selection logic. It then binds the
 * loader and lays out the parts. Loader results go to the titled pane's elements. The select and
 * contains calls go to the scroll bar only while the panel is visible; clearSelection and
 * setSelectionEnabled go to it in every case.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.TitledScrollPane;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.worklist.integration.OrderId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class StudyThumbnailStripPanel extends JPanel
{

    public StudyThumbnailStripPanel(Viewer viewer, StudyLoader loader, ImageStackTooltipBuilder tooltipBuilder, MouseListener listener)
    {
        super(new BorderLayout());
        scrollPane = new ThumbnailScrollPane(viewer, tooltipBuilder);
        // The cast requires ThumbnailScrollPane's horizontal bar to be a ScrollBarHost; any other
        // bar throws ClassCastException here.
        scrollBar = (ScrollBarHost)scrollPane.getHorizontalScrollBar();
        content = new ScrollableGridPanel();
        addMouseListener(listener);
        // The listener also goes on the scroll pane, because Swing delivers a mouse event to the
        // component under the cursor, not to this enclosing panel.
        scrollPane.addMouseListener(listener);
        bindElements(loader);
        configureLayout(loader);
    }

    private void configureLayout(StudyLoader loader)
    {
        titledPane.setBackground(Color.BLACK);
        titledPane.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
        // The strip layout is built from the loader's values.
        content.setLayout(new ThumbnailStripLayout(loader.loaderValues()));
        content.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
        content.setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(21);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBar(scrollBar);
        scrollPane.setViewportView(content);
        titledPane.setScrollPane(scrollPane);
        add(titledPane, "Center");
        // A zero minimum size lets a parent layout shrink the strip all the way down.
        setMinimumSize(new Dimension());
    }

    private void bindElements(StudyLoader loader)
    {
        loader.setCallback(new LoadResultCallback() {

            @Override
            public void onLoadResult(List elements)
            {
                // The anonymous callback reaches the private titled pane through the static
                // accessor, and each result list replaces the pane's elements.
                StudyThumbnailStripPanel.getTitledPane(StudyThumbnailStripPanel.this).setElements(elements);
            }
        });
        scrollBar.bind(loader);
    }

    public void setSelectionEnabled(boolean enabled)
    {
        scrollBar.setSelectionEnabled(enabled);
    }

    public void selectOrder(OrderId orderId)
    {
        // While hidden, a selection request is dropped rather than saved for later.
        if(isVisible())
            scrollBar.selectOrder(orderId);
    }

    public void selectItem(SessionStudy item)
    {
        if(isVisible())
            scrollBar.selectItem(item);
    }

    public void selectImage(PersistentImageId id)
    {
        if(isVisible())
            scrollBar.selectImage(id);
    }

    public void clearSelection()
    {
        // Unlike the select methods, this clears the selection even when the panel is hidden.
        scrollBar.clearSelection();
    }

    public boolean containsItem(SessionStudy item)
    {
        // A hidden strip reports that it holds no study, whatever the scroll bar contains.
        if(isVisible())
            return scrollBar.containsItem(item);
        else
            return false;
    }

    public boolean containsImage(PersistentImageId id)
    {
        if(isVisible())
            return scrollBar.containsImage(id);
        else
            return false;
    }

    public static TitledScrollPane getTitledPane(StudyThumbnailStripPanel panel)
    {
        return panel.titledPane;
    }

    private final TitledScrollPane titledPane = new TitledScrollPane();
    private final ThumbnailScrollPane scrollPane;
    private final JPanel content;
    private final ScrollBarHost scrollBar;
}

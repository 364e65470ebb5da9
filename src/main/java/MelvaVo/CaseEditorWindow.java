package MelvaVo;

import GartaTro.Order;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The teaching case editor: the frame that collects a teaching case's images (CaseImagesView)
 * above the case's details (CaseEditorPanel) and the collections it goes into
 * (CaseCollectionsPanel), and sends the case with its images to the server
 * (TeachingCaseController). Like the key image composer, closing it only hides it.
 */
public class CaseEditorWindow extends ViewerFrame {

    private final TeachingCaseController controller;
    private JPanel panel;
    private CaseEditorPanel detailsPanel;
    private CaseCollectionsPanel collectionsPanel;

    public CaseEditorWindow(ViewerContext frameState) {
        // The controller exists before the menus and frame are built.
        super(FrameType.TEACHING_CASE_EDITOR, frameState);
        controller = new TeachingCaseController(this);
        initMenuManager();
        initializeFrame();
        pack();
        restoreBounds();
        // refreshCaseView dereferences detailsPanel, which only createPredicateSupplier assigns,
        // so it must come after that has run.
        refreshCaseView();
    }

    @Override
    public AbstractViewerSession createModel() {
        return new TeachingCaseSession(this);
    }

    @Override
    public ViewingAreaDelegate createViewerState() {
        return new CaseImagesView(this);
    }

    @Override
    public String getWindowName() {
        return "Teaching Case Editor";
    }

    @Override
    public Component createPredicateSupplier() {
        // Both panels share one CaseModel, and each gets its own UserContext.
        CaseModel caseModel = getContext().getService(CaseModel.class);
        detailsPanel = new CaseEditorPanel(caseModel, createUserContext());
        collectionsPanel = new CaseCollectionsPanel(caseModel, createUserContext());
        JPanel casePanel = new JPanel(new BorderLayout());
        casePanel.add(BorderLayout.NORTH, detailsPanel);
        casePanel.add(BorderLayout.CENTER, collectionsPanel);
        panel = new JPanel(new BorderLayout());
        // Images go in the top half of the split, details and collections in the bottom half.
        panel.add(BorderLayout.CENTER, new JSplitPane(JSplitPane.VERTICAL_SPLIT, getImageLayout().getPanel(), casePanel));
        return panel;
    }

    /** The author may give the case any access level; it starts at the teaching case default. */
    private static UserContext createUserContext() {
        // Every access level is offered and any change between levels is allowed.
        return new UserContext() {
            @Override
            public boolean canChangeAccessLevel(AccessLevel previousAccessLevel, AccessLevel newAccessLevel) {
                return true;
            }

            @Override
            public Set getAccessLevels() {
                return AccessLevel.getAllAccessLevels();
            }

            @Override
            public Set getUserAccessLevels() {
                return AccessLevel.getAllAccessLevels();
            }

            @Override
            public boolean isEditable() {
                return true;
            }

            @Override
            public AccessLevel getDefaultAccessLevel() {
                return TeachingFileObjectType.TEACHING_CASE.getDefaultAccessLevel();
            }
        };
    }

    @Override
    public String getIconResourcePath() {
        return "/Viewer/Gui/Icons/case-frame.png";
    }

    @Override
    public ToolbarPanel removeToolbar() {
        return new ImageEditorPopupMenu(this, "Teaching Case Tools");
    }

    /** The case is no part of a worklist item, so closing a study leaves it open. */
    @Override
    public List getOpenItemsFor(UniversalWorkflowItemId item, List images) {
        return Collections.EMPTY_LIST;
    }

    public TeachingCaseController getTeachingCaseController() {
        return controller;
    }

    public TeachingCaseSession getCaseSession() {
        // The cast holds because createModel always returns a TeachingCaseSession.
        return (TeachingCaseSession) getModel();
    }

    public ProtocolRepository getRepository() {
        return getContext();
    }

    public ViewingArea getImageSeries() {
        return getImageLayout();
    }

    /** The first film box of the case's images. */
    public FilmBox getPrimaryView() {
        // Index 0 of the image layout's series views.
        return getImageLayout().getSeriesView(0);
    }

    public FilmBox getCurrentView() {
        return getSelectedFilmBox();
    }

    /** The film box that shows the series; null when none does. */
    public FilmBox getViewOf(ImageSeries series) {
        for (Iterator i = getImageLayout().getSeriesViews().iterator(); i.hasNext();) {
            FilmBox view = (FilmBox) i.next();
            // Matched by identity (==), not by equals.
            if (view.getSeries() == series) {
                return view;
            }
        }
        return null;
    }

    /** The order's history and report fill the case's details. */
    public void addOrder(Order order) {
        detailsPanel.loadOrder(order);
    }

    /** True once the case has details, collection changes or images. */
    public boolean isModified() {
        // Needs detailsPanel and collectionsPanel, so it is only valid after the frame is built.
        return !detailsPanel.isEmpty() || collectionsPanel.hasChanges() || getCaseSession().hasAnySeries();
    }

    /** The existing collections the case was added to. */
    public Collection getAddedObjects() {
        return collectionsPanel.getAddedModels();
    }

    /** The collections made for the case in this editor. */
    public Collection getPendingImages() {
        return collectionsPanel.getNewCollections();
    }

    /** The names of the access levels the case may be shown at. */
    public Collection getSelectedCollections() {
        return AccessLevel.getNames(detailsPanel.getAllowedAccessLevels());
    }

    /** Opens the case with the collections it belongs to. */
    public void setCollections(TeachingCase teachingCase, List collections) {
        collectionsPanel.setModels(collections);
        refreshCaseView();
    }

    /** The case to send takes the details as they are now. */
    public void setTeachingCase(TeachingCase teachingCase) {
        // Writes the current details into the given case. The case is changed, not copied.
        detailsPanel.saveTo(teachingCase);
    }

    /** The case's images changed: the title and the area follow; the details stay as typed. */
    public void onCaseChanged() {
        refreshTitle();
        getImageLayout().revalidateArea();
    }

    /** Shows the case session's case (or empty details when it has none). */
    public void refreshCaseView() {
        TeachingCase teachingCase = getCaseSession().getTeachingCase();
        if (teachingCase == null) {
            detailsPanel.clearAll();
        } else {
            detailsPanel.loadFrom(teachingCase);
        }
        refreshTitle();
        // Clears any cursor previously set on the frame.
        setCursor(Cursor.getDefaultCursor());
    }

    private void refreshTitle() {
        TeachingCase teachingCase = getCaseSession().getTeachingCase();
        // For example, "Teaching Case Editor - Chest CT". The window name alone is used when there
        // is no case.
        setTitle(teachingCase == null ? getWindowName() : getWindowName() + " - " + teachingCase.getDescription());
    }

    public void refreshView() {
        showAndFocus();
    }

    /** After the case was sent: empty details, no collections. */
    public void resetEditor() {
        // refreshCaseView reloads the details from the session's case. The details stay empty only
        // when the session holds no case.
        detailsPanel.clearAll();
        collectionsPanel.clearModels();
        refreshCaseView();
    }
}

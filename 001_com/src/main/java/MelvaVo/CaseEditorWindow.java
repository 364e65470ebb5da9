package MelvaVo;

import GartaTro.Order;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The teaching case editor: the frame that collects a teaching case's images (CaseImagesView)
 * above the case's details (CaseEditorPanel) and sends the case with its images to the server
 * (TeachingCaseController). Like the key image composer, closing it only hides it.
 */
public class CaseEditorWindow extends ViewerFrame {

    private final TeachingCaseController controller;
    private JPanel panel;
    private CaseEditorPanel detailsPanel;
    /** The collections the case belongs to, as the server listed them when the case was opened. */
    private List collections = new ArrayList();

    public CaseEditorWindow(ViewerContext frameState) {
        super(FrameType.TEACHING_CASE_EDITOR, frameState);
        controller = new TeachingCaseController(this);
        initMenuManager();
        initializeFrame();
        pack();
        restoreBounds();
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
        detailsPanel = new CaseEditorPanel(getContext().getService(CaseModel.class), createUserContext());
        panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.CENTER, new JSplitPane(JSplitPane.VERTICAL_SPLIT, getImageLayout().getPanel(), detailsPanel));
        return panel;
    }

    /** The author may give the case any access level; it starts at the teaching case default. */
    private static UserContext createUserContext() {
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
        return (TeachingCaseSession) getModel();
    }

    public ProtocolRepository getRepository() {
        return getContext();
    }

    public ImageSeries2 getImageSeries() {
        return getImageLayout();
    }

    /** The first film box of the case's images. */
    public FilmBox getPrimaryView() {
        return getImageLayout().getSeriesView(0);
    }

    public FilmBox getCurrentView() {
        return getSelectedFilmBox();
    }

    /** The film box that shows the series; null when none does. */
    public FilmBox getViewOf(ImageSeries series) {
        for (Iterator i = getImageLayout().getSeriesViews().iterator(); i.hasNext();) {
            FilmBox view = (FilmBox) i.next();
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

    /** True once the case has details or images. */
    public boolean isModified() {
        return !detailsPanel.isEmpty() || getCaseSession().hasAnySeries();
    }

    /** The collections the case goes into. */
    public Collection getAddedObjects() {
        return collections;
    }

    /** New collections made for the case; the editor makes none. */
    public Collection getPendingImages() {
        return Collections.EMPTY_LIST;
    }

    /** The names of the access levels the case may be shown at. */
    public Collection getSelectedCollections() {
        return AccessLevel.getNames(detailsPanel.getAllowedAccessLevels());
    }

    /** Opens the case with the collections it belongs to. */
    public void setCollections(TeachingCase teachingCase, List collections) {
        this.collections = new ArrayList(collections);
        refreshCaseView();
    }

    /** The case to send takes the details as they are now. */
    public void setTeachingCase(TeachingCase teachingCase) {
        detailsPanel.saveTo(teachingCase);
    }

    /** The case's images changed: the title and the area follow. */
    public void onCaseChanged() {
        refreshCaseView();
        getImageLayout().revalidateArea();
    }

    public void refreshCaseView() {
        TeachingCase teachingCase = getCaseSession().getTeachingCase();
        if (teachingCase == null) {
            detailsPanel.clearAll();
        } else {
            detailsPanel.loadFrom(teachingCase);
        }
        setTitle(teachingCase == null ? getWindowName() : getWindowName() + " - " + teachingCase.getDescription());
        setCursor(Cursor.getDefaultCursor());
    }

    public void refreshView() {
        showAndFocus();
    }

    /** After the case was sent: empty details, no collections. */
    public void resetEditor() {
        detailsPanel.clearAll();
        collections = new ArrayList();
        refreshCaseView();
    }
}

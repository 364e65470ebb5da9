package MelvaVo;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor of one view of a modality's view library: the modality's matching criteria editor above
 * OK and Cancel. OK completes the AsyncReturn with the edited view, and is enabled only while the
 * criteria make a complete view.
 */
public class ViewEditorPanel
{
    private static final String TITLE = "View Editor";

    private final ImageManipulationEditor editor;
    private final ViewEditorActions actions;
    private final JPanel panel;

    public ViewEditorPanel(NameFormatter modality, AsyncReturn ar, StudyContext view)
    {
        // Every change to the criteria checks again whether OK may be enabled.
        editor = createEditor(modality, view, new ValueChangeCallback()
        {
            @Override
            public void onChange()
            {
                updateActions();
            }
        });
        // The key and the value are both the selection built from the editor; validity means the
        // editor was modified.
        actions = ViewEditorActions.create(ar, new KeyedValue()
        {
            @Override
            public Object getKey()
            {
                return editor.buildSelection();
            }

            @Override
            public Object getValue()
            {
                return editor.buildSelection();
            }

            @Override
            public boolean isValid()
            {
                return editor.isModified();
            }
        });
        // The title is the modality's string form followed by a space and "View Editor".
        panel = ViewEditorPanels.createTitledPanel(modality + " " + TITLE);
        panel.add(editor.createEditor(), BorderLayout.CENTER);
        panel.add(actions.getComponent(), BorderLayout.SOUTH);
        // Sets the OK state for the starting criteria, before any change is made.
        updateActions();
    }

    /**
     * CT and MR views match on orientation, contrast and more, X-ray views on the view position,
     * ultrasound views on the ultrasound type; the other modalities use the generic criteria editor,
     * which refuses a modality it cannot edit.
     */
    private static ImageManipulationEditor createEditor(NameFormatter modality, StudyContext view, ValueChangeCallback callback)
    {
        // Modalities are compared by identity.
        if (modality == NameFormatter.CT)
        {
            return new ProtocolRulePanel(view, callback);
        }
        if (modality == NameFormatter.MR)
        {
            return new CurveViewEditor(view, callback);
        }
        if (modality == NameFormatter.XRAY)
        {
            return new ViewDirectionMatchCriteria(view, callback);
        }
        if (modality == NameFormatter.US)
        {
            return new UltrasoundViewEditor(view, callback);
        }
        return new GenericViewEditor(modality, view, callback);
    }

    private void updateActions()
    {
        // OK needs both a complete editor and a non-null selection built from it.
        actions.setOkEnabled(editor.isComplete() && editor.buildSelection() != null);
    }

    public JComponent getPanel()
    {
        return panel;
    }
}

/*
 * Shows a teaching case as a row of toggle buttons, one per CaseViewerMode, above a titled panel
 * of the case's properties. The buttons are created once in the constructor, but they are placed
 * into the row only by a showCase call made while the row is empty; showCaseAllModes and
 * clearDetails empty the row again. Button clicks are not acted on here but are forwarded
 * unchanged to the ActionEventHandler, with the mode's enum name as the action command. Each
 * displayed case gets a freshly built detail view, whose property values are formatted by type and
 * mode.
 */
package MelvaVo;

import GuiUtilities.Panel.DataModelInfoPanel;
import GuiUtilities.Panel.DataModelInfoPanelPropertyEvaluator;
import GuiUtilities.Util.EnhancedButtonGroup;

import Viewer.TeachingFile.CaseViewerMode;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.tools.lib.html.HtmlUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang.StringUtils;

public class TeachingCasePanel extends JPanel
    implements ActionListener
{
    private final ActionEventHandler listener;
    private EnhancedButtonGroup modeButtons;
    private JPanel modeButtonPanel;
    private JPanel detailPanel;
    /**
     * Maps each mode to its button so selectModeButton can find it; filled by addModeButton.
     */
    private Map buttonsByMode;

    public TeachingCasePanel(ActionEventHandler listen)
    {
        // Must be created before buildLayout runs, because creating the buttons fills this map.
        buttonsByMode = new HashMap();
        listener = listen;
        buildLayout();
    }

    private void buildLayout()
    {
        createButtons();
        createModePanel();
        createDetailPanel();
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(390, 0));
        add("North", modeButtonPanel);
        add("Center", detailPanel);
    }

    private void createDetailPanel()
    {
        detailPanel = new JPanel(new BorderLayout());
        detailPanel.setBorder(new CompoundBorder(new EmptyBorder(3, 3, 3, 3), new TitledBorder(" Case Details ")));
    }

    private void createButtons()
    {
        modeButtons = new EnhancedButtonGroup();
        for(Iterator modeItr = CaseViewerMode.getAllEnums().iterator(); modeItr.hasNext(); ) {
        	CaseViewerMode mode = (CaseViewerMode)modeItr.next();
            addModeButton(mode);
        }

    }

    private void createModePanel()
    {
        modeButtonPanel = new JPanel();
    }

    private void addModeButton(CaseViewerMode mode)
    {
        JToggleButton button = new JToggleButton(mode.getLabel());
        // The action command is the enum name, so a forwarded event identifies its mode by that
        // name.
        button.setActionCommand(mode.name());
        button.addActionListener(this);
        modeButtons.add(button);
        buttonsByMode.put(mode, button);
    }

    public void clearDetails()
    {
        // Takes the buttons out of the row but keeps them in the group, so the next showCase can
        // put them back.
        clearModePanel();
        detailPanel.removeAll();
        revalidate();
    }

    private void setModeButtonsEnabled(boolean enabled)
    {
        AbstractButton b;
        for(Iterator buttonItr = modeButtons.getButtons().iterator(); buttonItr.hasNext(); b.setEnabled(enabled))
            b = (AbstractButton)buttonItr.next();

    }

    public void showCase(TeachingCase teachingCase, CaseViewerMode mode)
    {
        populateModePanel();
        // populateModePanel runs first, so the buttons are in the row before they are enabled and
        // one is selected.
        activateMode(mode);
        showDetails(teachingCase, mode);
        revalidate();
    }

    public void showCaseAllModes(TeachingCase teachingCase)
    {
        // The all-modes view hides the buttons instead of selecting one.
        clearModePanel();
        showDetails(teachingCase, CaseViewerMode.ALL);
        revalidate();
    }

    private void activateMode(CaseViewerMode mode)
    {
        setModeButtonsEnabled(true);
        selectModeButton(mode);
    }

    private void clearModePanel()
    {
        modeButtonPanel.removeAll();
    }

    private void populateModePanel()
    {
        // Fills only an empty row, so repeated showCase calls do not add the buttons twice; the
        // grid has one row with a column per button.
        if(modeButtonPanel.getComponentCount() <= 0)
        {
            modeButtonPanel.setLayout(new GridLayout(1, modeButtons.getButtonCount()));
            Iterator buttonItr = modeButtons.getButtons().iterator();
            while(buttonItr.hasNext()) 
            {
                AbstractButton button = (AbstractButton)buttonItr.next();
                modeButtonPanel.add(button);
            }
            
        }
    }

    private void selectModeButton(CaseViewerMode mode)
    {
        modeButtons.setSelected((AbstractButton)buttonsByMode.get(mode), true);
    }

    private void showDetails(TeachingCase senderCase, CaseViewerMode mode)
    {
        // Replaces any previous detail view; the calling methods revalidate afterwards.
        detailPanel.removeAll();
        detailPanel.add("Center", createDetailView(senderCase, mode));
    }

    private Component createDetailView(TeachingCase theCase, CaseViewerMode mode)
    {
        // The same collection is given both to the evaluator below and to the info panel.
        Collection multiLineProperties = mode.getMultiLinePropertiesToDisplay();
        DataModelInfoPanelPropertyEvaluator propertyEvaluator = new DataModelInfoPanelPropertyEvaluator() {
            public Object getValue(DataModel model, ModelProperty modelproperty)
            {
                Class clazz = modelproperty.getValueClass();
                boolean multiLine = multiLineProperties.contains(modelproperty);
                Object value = model.getProperty(modelproperty);
                // The format depends first on the property's declared value class, then on the
                // multi-line flag: AccessLevel values show their label, and collections are joined
                // with ", " (e.g. a and b give "a, b"). Multi-line values are converted to HTML,
                // and anything else is returned unchanged.
                if(AccessLevel.class.isAssignableFrom(clazz))
                    return ((AccessLevel)value).getLabel();
                if(Collection.class.isAssignableFrom(clazz))
                    return StringUtils.join(((Collection)value).iterator(), ", ");
                if(multiLine)
                    return HtmlUtils.toHtml(value);
                else
                    return value;
            }

           
        };
        DataModelInfoPanel panel = new DataModelInfoPanel(theCase, mode.getPropertiesToDisplay(), multiLineProperties, propertyEvaluator);
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        return panel;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Every toggle click is passed on unchanged; this panel does not change its own state in
        // response.
        listener.handle(event);
    }
}

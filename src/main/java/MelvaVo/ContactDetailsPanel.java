/*
 * Shows a contact's email, location and phone as labelled rows in a grid bag layout. Every update
 * rebuilds all rows from scratch: the constructor builds placeholder rows from three nulls, and
 * setDetails replaces them with the given values.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

public class ContactDetailsPanel extends JPanel
{
    public ContactDetailsPanel()
    {
        super(new GridBagLayout());
        setOpaque(true);
        rebuildDetails(null, null, null);
    }


    public void setDetails(String email, String location, String phone)
    {
        rebuildDetails(email, location, phone);
    }


    private void rebuildDetails(String email, String location, String phone)
    {
        // Old rows are removed first, so repeated calls replace the rows instead of adding more.
        removeAll();
        // A linked map keeps insertion order, so the rows always appear as Email, Location and
        // Phone at grid rows 0, 1 and 2.
        final Map details = Maps.newLinkedHashMap();
        details.put("Email", valueOrDash(email));
        details.put("Location", valueOrDash(location));
        details.put("Phone", valueOrDash(phone));

        int rowNum = 0;
        final GridBagBuilder gbb = new GridBagBuilder().setInsets(5, 5, 5, 5).setAnchor(GridBagConstraints.NORTHWEST);
        for (Iterator iter = details.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            final String label = (String) entry.getKey();
            final String value = (String) entry.getValue();
            add(KeyValuePanelFactory.buildKeyValuePanel(label, value, false), gbb.setLocation(0, rowNum++).getConstraints());
        }
        // The child components have changed, so a panel that is already showing must be laid out
        // and painted again.
        revalidate();
        repaint();
    }


    private static String valueOrDash(final String value)
    {
        // Null or blank input, as judged by StringCheck, is shown as "--", so no row is left
        // empty.
        return (StringCheck.isStringBlank(value) ? "--" : value);
    }
}

/*
 * Static helpers for the template table: one paints a cell component in selected or normal
 * colours, and the others build the fixed list of modality codes and a map of them.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

public class ManageTemplateTableUtils {

    /**
     * Contract for a combo box that works from a key-to-value map: it sets a value under a key and
     * returns the key for a value.
     */
    public static interface TableComboBoxInterface {
        @SuppressWarnings("unchecked")
        public Map getKeyValueMap();

        public void setValue(final Object value, final String key);

        public String getKey(final Object value);
    }

    /**
     * Both branches set foreground and background, so a reused renderer component never keeps the
     * colours of the last cell it painted.
     */
    public static void setSelectionColor(final Component component, final JTable table, final boolean isSelected) {
        if (isSelected) {
            // Set Selection Color
            component.setForeground(table.getSelectionForeground());
            component.setBackground(table.getSelectionBackground());
        } else {
            // Revert to Default Colors
            component.setForeground(table.getForeground());
            component.setBackground(table.getBackground());
        }
    }

    /**
     * Returns a new list of eighteen codes in a fixed order on each call, so a caller can change
     * its copy without affecting other callers.
     */
    public static List<String> buildModalityList() {
        List list = new ArrayList();
        list.add("CR");
        list.add("CT");
        list.add("DX");
        list.add("ES");
        list.add("KO");
        list.add("MG");
        list.add("MR");
        list.add("NM");
        list.add("OT");
        list.add("PR");
        list.add("PT");
        list.add("RF");
        list.add("RG");
        list.add("RTSTRUCT");
        list.add("RTPLAN");
        list.add("SR");
        list.add("US");
        list.add("XA");

        return list;
    }

    public static Map buildModalityMap() {
        // A LinkedHashMap keeps the list's order, and each code maps to itself.
        Map map = new LinkedHashMap();

        for (Iterator iterator = buildModalityList().iterator(); iterator.hasNext();) {
            String modality = (String) iterator.next();
            map.put(modality, modality);
        }

        return map;
    }
}

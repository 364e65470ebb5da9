/*
 * Holds the result of matching a document against one template. It keeps a map from template row
 * to the content items matched at that row, and a map from row to the sub-template instances
 * matched at that row. getContent(row) returns the row's own items, or else gathers the content of
 * its sub-templates recursively. getContent() joins the results for the template's top-level rows
 * in template order.
 */
package com.syrobex.datamodels.dicom.sr.template;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DefaultSrTemplateInstance implements SrTemplateInstance {
   private final SrTemplate mTemplate;
   private final Map mContentByTemplateRow;
   private final Map mSubTemplateInstancesByTemplateRow;

   /**
    * Keys are Integer template rows and values are Lists. The int lookups below rely on autoboxing
    * to find them.
    */
   public DefaultSrTemplateInstance(final SrTemplate template, final Map contentByTemplateRow,
                                    final Map subTemplateInstancesByTemplateRow) {
      mTemplate = template;
      mContentByTemplateRow = CollectionUtilities.finalMap(contentByTemplateRow);
      mSubTemplateInstancesByTemplateRow = CollectionUtilities.finalMap(subTemplateInstancesByTemplateRow);
   }

   public SrTemplate getTemplate() {
      return mTemplate;
   }

   /**
    * A row with no sub-templates gives the shared immutable empty list, not null.
    */
   public List getSubTemplateInstances(final int templateRow) {
      if (!mSubTemplateInstancesByTemplateRow.containsKey(templateRow)) {
         return Collections.EMPTY_LIST;
      }

      return (List) mSubTemplateInstancesByTemplateRow.get(templateRow);
   }

   public List getContent() {
      final List content = new ArrayList();
      // Only top-level rows are visited. Content matched at nested rows is included only through a
      // sub-template at a top-level row, or by calling getContent(int) with that row.
      for (final Object element : mTemplate.getItemDescriptions()) {
         final ItemDescription child = (ItemDescription) element;
         content.addAll(getContent(child.getTemplateRow()));
      }
      return content;
   }

   public List getContent(final int templateRow) {
      // Content recorded directly at a row takes priority, and any sub-templates at the same row
      // are then ignored.
      if (mContentByTemplateRow.containsKey(templateRow)) {
         return (List)mContentByTemplateRow.get(templateRow);
      }

      // A row with neither content nor sub-templates gives a new empty list.
      final List content = new ArrayList();
      if (mSubTemplateInstancesByTemplateRow.containsKey(templateRow)) {
         for (final Object element : (List)mSubTemplateInstancesByTemplateRow.get(templateRow)) {
            final SrTemplateInstance subTemplateInstance = (SrTemplateInstance) element;
            content.addAll(subTemplateInstance.getContent());
         }
      }
      return content;
   }

   public String toString() {
      final StringBuilder buf = new StringBuilder("TID ");
      buf.append(mTemplate.getId());
      buf.append(" ");
      buf.append(mTemplate.getName());
      final List rowsToPrint = new ArrayList();
      rowsToPrint.addAll(mContentByTemplateRow.keySet());
      rowsToPrint.addAll(mSubTemplateInstancesByTemplateRow.keySet());
      // The sort works because every key is an Integer, as the cast below assumes.
      Collections.sort(rowsToPrint);
      // With no recorded rows the whole string is empty, including the "TID" header.
      if (rowsToPrint.isEmpty()) {
         return "";
      }
      for (final Object element : rowsToPrint) {
         final int row = ((Integer) element).intValue();
         Object value = null;
         // If a row has content, that content is printed; sub-templates are shown only for rows
         // that have no content.
         if (mContentByTemplateRow.containsKey(row)) {
            value = mContentByTemplateRow.get(row);
         } else if (mSubTemplateInstancesByTemplateRow.containsKey(row)) {
            value = mSubTemplateInstancesByTemplateRow.get(row);
         }
         buf.append("\n");
         buf.append(row);
         buf.append(" = ");
         buf.append(value);
      }
      return buf.toString();
   }
}

/*
 * Holds a template's id, name and tree of item descriptions. The constructor requires rows to be
 * numbered 1, 2, 3 and so on, in depth-first order with each parent before its children.
 * getItemDescription searches that tree by row.
 */
package com.syrobex.datamodels.dicom.sr.template;

import DataStructures.CollectionUtilities;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultSrTemplate implements SrTemplate {
   private final String mId;
   private final String mName;
   private final List mItemDescriptions;

   /**
    * The varargs array is wrapped by Arrays.asList and then validated like any other list.
    */
   public DefaultSrTemplate(final String id, final String name, final ItemDescription ... itemDescriptions) {
      this(id, name, Arrays.asList(itemDescriptions));
   }

   public DefaultSrTemplate(final String id, final String name, final List itemDescriptions) {
      // Validation runs before any field is set. A misnumbered tree throws
      // IllegalArgumentException and no template is created.
      checkItemDescriptions(itemDescriptions);
      mId = id;
      mName = name;
      mItemDescriptions = CollectionUtilities.finalList(itemDescriptions);
   }

   public String getId() {
      return mId;
   }

   public String getName() {
      return mName;
   }

   public List getItemDescriptions() {
      return mItemDescriptions;
   }

   public ItemDescription getItemDescription(final int row) {
      return getItemDescription(getItemDescriptions(), row);
   }

   /**
    * Searches depth-first, checking each description before its children and its children before
    * the next sibling. Returns null if no row matches.
    */
   private static ItemDescription getItemDescription(final List itemDescriptions, final int row) {
      for (Iterator it = itemDescriptions.iterator(); it.hasNext();) {
         final ItemDescription itemDescription = (ItemDescription)it.next();
         if (itemDescription.getTemplateRow() == row) {
            return itemDescription;
         }

         // Because of the row numbering check, a row not found at this level can only lie inside
         // this description's subtree or a later sibling's subtree.
         final ItemDescription child = getItemDescription(itemDescription.getChildDescriptions(), row);
         if (child != null) {
            return child;
         }
      }
      return null;
   }

   private void checkItemDescriptions(final List itemDescriptions) {
      recursiveCheckItemDescriptions(1, itemDescriptions);
   }

   /**
    * Returns the row expected after the whole subtree. Example: A is row 1 with children B (2) and
    * C (3). The call for A's children starts at 2 and returns 4, so A's next sibling must be row
    * 4.
    */
   private int recursiveCheckItemDescriptions(final int startRow, final List itemDescriptions) {
      int nextRow = startRow;
      for (final Iterator it = itemDescriptions.iterator(); it.hasNext();) {
         final ItemDescription description = (ItemDescription)it.next();
         if (nextRow != description.getTemplateRow()) {
            throw new IllegalArgumentException("Item description has the wrong row number: "
               + "Expected " + nextRow + " but found " + description.getTemplateRow());
         }
         nextRow++;
         nextRow = recursiveCheckItemDescriptions(nextRow, description.getChildDescriptions());
      }
      return nextRow;
   }
}

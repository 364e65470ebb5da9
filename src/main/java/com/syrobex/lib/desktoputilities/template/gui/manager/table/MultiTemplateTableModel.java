/*
 * Groups TemplateItems into categories using the supplied strategy and turns each non-empty group
 * into one inner table model. Groups are ordered as My, Site Wide, then Other. setContent rebuilds
 * all inner models from scratch and then notifies the single listener. A category with no
 * templates gets no inner model and so no section in the table.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateItem;
import com.syrobex.lib.guiutilities.table.multitable.GenericMultiTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MultiTemplateTableModel extends GenericMultiTableModel {

  private final TemplateCategoryStrategy mCategoryStrategy;
  private MultiTemplateTableModelListener mListener;

  public MultiTemplateTableModel(TemplateListTableStructure tableStructure,
                                 TemplateCategoryStrategy categoryStrategy) {
    super(tableStructure);
    mCategoryStrategy = categoryStrategy;
  }

  /**
   * Replaces rather than appends: clear runs before the new inner models are added.
   */
  public void setContent(Collection content) { // Warning: collection of TemplateItem
    EventQueueUtilities.ensureEventDispatcherThread();

    clear();
    // For example, two own templates and one site-wide template give two entries, sorted
    // MY_TEMPLATES then SITE_WIDE_TEMPLATES, producing two inner models.
    for (Entry category : (List<Entry>)sortTemplatesByCategory(buildTemplatesByCategory(content, mCategoryStrategy).asMap())) {
      TemplateCategory templateCategory = (TemplateCategory)category.getKey();
      // Each category's values come from a HashMultimap set, so they are copied into a list whose
      // order follows hash iteration, not the input order.
      TemplateListTableModel tableModel = createTableModel(Lists.newArrayList((Collection)category.getValue()));
      addInnerModel(new MultiTemplateInnerTableModel(templateCategory, tableModel));
    }
    fireModelChanged();
  }

  public List getInnerTableModels() {
    return getInnerModels();
  }

  /**
   * Only one listener is allowed; a second call throws IllegalStateException rather than replacing
   * the first.
   */
  public void setListener(MultiTemplateTableModelListener listener) {
    if (mListener != null) {
      throw new IllegalStateException("Listener already set !");
    }

    mListener = listener;
  }

  private static List sortTemplatesByCategory(Map templatesByCategory) {
    ArrayList<Entry> list = Lists.newArrayList(templatesByCategory.entrySet());
    Collections.sort(list, TemplateCategoryComparator.INSTANCE);
    return list;
  }

  private void fireModelChanged() {
    EventQueueUtilities.ensureEventDispatcherThread();

    // With no listener registered, content changes are applied silently.
    if (mListener != null) {
      mListener.modelChanged();
    }
  }

  private TemplateListTableModel createTableModel(List templates) { // Warning: List of TemplateItem
    TemplateListModel model = new TemplateListModel(templates);
    return new TemplateListTableModel(model, (TemplateListTableStructure)getTableStructure());
  }

  private static Multimap buildTemplatesByCategory(Collection templates, TemplateCategoryStrategy categoryStrategy) {
    // A HashMultimap stores equal TemplateItems under the same category only once, so duplicates
    // in the input collapse into one row.
    Multimap<TemplateCategory, TemplateItem> templatesByCategory = HashMultimap.create();
    for (TemplateItem template : (Collection<TemplateItem>)templates) {
      templatesByCategory.put(categoryStrategy.computeCategory(template.getTemplate()), template);
    }

    return templatesByCategory;
  }

  public interface MultiTemplateTableModelListener {

    void modelChanged();

  }

  /**
   * Orders map entries by the fixed rank of their category key.
   */
  public static class TemplateCategoryComparator implements Comparator<Entry> {

    public static final TemplateCategoryComparator INSTANCE = new TemplateCategoryComparator();

    /**
     * Ranks: MY_TEMPLATES 0, SITE_WIDE_TEMPLATES 1, OTHER_USER_TEMPLATES 2; a lower rank sorts
     * first.
     */
    private static Map CATEGORY_SORT_ORDER = Maps.newHashMap();
    static {
      int order = 0;
      CATEGORY_SORT_ORDER.put(TemplateCategory.MY_TEMPLATES, order++);
      CATEGORY_SORT_ORDER.put(TemplateCategory.SITE_WIDE_TEMPLATES, order++);
      CATEGORY_SORT_ORDER.put(TemplateCategory.OTHER_USER_TEMPLATES, order++);
    }

    private TemplateCategoryComparator() {
      // private constructor
    }

    public int compare(Entry o1, Entry o2) {
      // Both keys are checked first, so a category without a rank, including a null key from the
      // strategy, throws IllegalArgumentException instead of failing on a null Integer.
      checkCategory((TemplateCategory)o1.getKey(), (TemplateCategory)o2.getKey());
      return ((Integer)CATEGORY_SORT_ORDER.get(o1.getKey())).compareTo((Integer)CATEGORY_SORT_ORDER.get(o2.getKey()));
    }

    private static void checkCategory(TemplateCategory category1, TemplateCategory category2) {
      if (!CATEGORY_SORT_ORDER.containsKey(category1)) {
        throw new IllegalArgumentException("sort order not defined for category: " + category1);
      }
      if (!CATEGORY_SORT_ORDER.containsKey(category2)) {
        throw new IllegalArgumentException("sort order not defined for category: " + category2);
      }
    }

  }

}

/*
 * Wraps repository MultiMethodReportTemplate objects in TemplateItem, returning either a list or a
 * map keyed by template id. Collections2.transform returns a lazy view that reapplies the function
 * on every read. Copying that view into an ArrayList wraps each template once and fixes the
 * results.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.Transformer;

public class TemplateManagerUtils {

  /**
   * Key extractor for createTemplateItemMap; its input must be a TemplateItem or the cast fails.
   */
  public static final Transformer EXTRACT_TEMPLATE_ID_FUNCTION = new Transformer() {
    public Object transform(Object o) {
      return ((TemplateItem)o).getTemplate().getTemplateId();
    }
  };

  /**
   * Input must be a MultiMethodReportTemplate; any other object fails with ClassCastException when
   * the transformed view is copied.
   */
  public static final Function CREATE_TEMPLATE_ITEM_FUNCTION = new Function() {
    public TemplateItem apply(Object multiMethodReportTemplate) {
      return new TemplateItem((MultiMethodReportTemplate)multiMethodReportTemplate);
    }
  };

  public static Map createTemplateItemMap(Collection multiMethodReportTemplate) {
    return CollectionUtilities.createMap(Lists.newArrayList(Collections2.transform(multiMethodReportTemplate,
                                                                                   CREATE_TEMPLATE_ITEM_FUNCTION)),
                                         EXTRACT_TEMPLATE_ID_FUNCTION);
  }

  public static Collection createTemplateItemList(Collection multiMethodReportTemplate) {
    return Lists.newArrayList(Collections2.transform(multiMethodReportTemplate, CREATE_TEMPLATE_ITEM_FUNCTION));
  }

}

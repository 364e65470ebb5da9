/*
 * Builds the preference tree shown while editing one roaming template, and reports the template as
 * it would be saved. The constructor derives a preference node and a TemplateValueEditor from the
 * template and takes the menu handlers from the event bus once. getState then assembles a root
 * group: a template-attributes group first, then an application group from the subclass's
 * getApplicationPanes, then one pane per registered modality. The application and modality groups
 * are left out when they have no panes. The lifecycle callbacks do nothing here.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.preferences.nodemanager.TemplatePreferenceNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractTemplateEditor implements ViewerCallbacks {
  private static final String TEMPLATE_GROUP = "Template";
  private static final String MODALITY_GROUP = "Modality";
  private static final String APPLICATION_GROUP = "Application";
  private static final String ROOT_GROUP = "Root";

  private final PreferenceNodeInterface preferenceNode;
  private final TemplateValueEditor valueEditor;
  private final RoamingTemplate template;
  private final List providers;
  private final boolean modalityFlag;

  public AbstractTemplateEditor(RoamingTemplate template, RoamingTemplateAttributes attributes,
                                Map categoryValues, ProtocolRepository eventBus, boolean modalityFlag) {
    this.template = template;
    preferenceNode = TemplatePreferenceNode.createPreferenceNodeInterface(template);
    valueEditor = new TemplateValueEditor(template, categoryValues, attributes);
    // The handler list is read once here, and both addPanes and every modality pane use it.
    providers = eventBus.getViewingFrame().getMenuManager().getHandlers();
    this.modalityFlag = modalityFlag;
  }

  public RoamingTemplate getEffectiveTemplate() {
    // getPendingName is always null for a template that already exists, so the original object is
    // returned unchanged.
    if (valueEditor.getPendingName() == null) {
      return template;
    }
    // A new template is rebuilt under the pending name, using the original's preference map; this
    // happens even when that name still equals the original one.
    return new RoamingTemplate(template.getRoamingTemplateIdentifier().changeName(valueEditor.getPendingName()),
                               template.getPreferenceMap());
  }

  public void activate() {
  }

  public void onClose() {
  }

  public void onHide() {
  }

  public void refresh() {
  }

  public boolean isEnabled() {
    return false;
  }

  /**
   * Each call builds fresh groups and panes, and the child order is fixed: Template, Application,
   * Modality.
   */
  public final PreferenceGroup getState() {
    PreferenceGroup root = new PreferenceGroup(ROOT_GROUP, ROOT_GROUP);

    root.addChildGroup(createTemplateGroup());

    // addGroup drops an empty list, so a subclass returning no application panes yields no
    // Application group at all.
    addGroup(root, APPLICATION_GROUP, PreferencesMessages.getMessage("AbstractTemplateEditorImpl.PreferenceGroup.Application.Label"), getApplicationPanes());
    addGroup(root, MODALITY_GROUP, PreferencesMessages.getMessage("AbstractTemplateEditorImpl.PreferenceGroup.Modality.Label"), createModalityPanes(modalityFlag));

    return root;
  }

  public abstract ImmutableList getApplicationPanes();

  public final PreferenceNodeInterface getPreferenceNode() {
    return preferenceNode;
  }

  /**
   * Appends to the caller's list every page that each handler offers for the category, in handler
   * order. Each handler is cast to HelpView, so any other handler type throws ClassCastException.
   */
  public final void addPanes(ArrayList panes, Category category) {
    for (Iterator providerIterator = providers.iterator(); providerIterator.hasNext();) {
      HelpView provider = (HelpView)providerIterator.next();
      Iterator paneIterator = provider.getPreferencePages(category, getPreferenceNode()).iterator();

      while (paneIterator.hasNext()) {
        PreferencePane pane = (PreferencePane)paneIterator.next();
        panes.add(pane);
      }
    }
  }

  /**
   * Creates one ModificationTracker per registered modality, in registry order, each labelled by
   * the menu's modality label and sharing the same preference node and handlers. The result is an
   * immutable copy.
   */
  private ImmutableList createModalityPanes(boolean modalityFlag) {
    ArrayList modalities = Lists.newArrayList();

    for (Iterator types = ModalityRegistry.getInstance().getAll().iterator();
         types.hasNext();) {
      NameFormatter modalityType = (NameFormatter)types.next();
      String name = LayoutProtocolsMenu.getModalityLabel(modalityType);
      modalities.add(new ModificationTracker(name, getPreferenceNode(), modalityType, providers,
                                             new ModalityProtocolPreferences(getPreferenceNode(), modalityType),
                                             modalityFlag));
    }
    return ImmutableList.copyOf(modalities);
  }

  /**
   * An empty pane list adds nothing, which keeps childless groups out of the tree.
   */
  private void addGroup(PreferenceGroup root, String name, String label, ImmutableList panes) {
    if (panes.isEmpty()) {
      return;
    }

    PreferenceGroup group = new PreferenceGroup(name, label);
    for (Iterator iterator = panes.iterator(); iterator.hasNext();) {
      PreferencePane pane = (PreferencePane)iterator.next();
      group.addPane(pane);
    }

    root.addChildGroup(group);
  }

  private PreferenceGroup createTemplateGroup() {
    PreferenceGroup group = new PreferenceGroup(TEMPLATE_GROUP, PreferencesMessages.getMessage("AbstractTemplateEditorImpl.PreferenceGroup.Template.Label"));

    group.addPane(new TemplateAttributesPanel(valueEditor));

    return group;
  }
}

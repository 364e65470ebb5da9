package com.syrobex.datamodels.dicom.sr.template;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.sr.ContainerContentItem;
import com.syrobex.datamodels.dicom.sr.ContentItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Default implementation of SrTemplateParser. It walks an SR document and its
 * template side by side and records which content items match which template rows.
 */
public class DefaultSrTemplateParser implements SrTemplateParser {
   private static boolean mPrintDebugMessages = false;
   private static final String PADDING = "                                                                    ";

   /**
    * Parses doc, according to template.
    * @param template
    * @param doc
    * @return The parsed SrTemplateInstance
    * @throws SrTemplateParserException if the document doesn't conform to the template.
    */
   public static SrTemplateInstance parse(final SrTemplate template, final SrDocument doc) throws SrTemplateParserException {
      return new DefaultSrTemplateParser().parseTemplate(template, doc);
   }

   /**
    * Parses doc, according to template.
    * @param template The template according to which doc should be parsed.
    * @param doc  The SR document to parse.
    * @return The parsed SrTemplateInstance
    * @throws SrTemplateParserException if the document doesn't conform to the template.
    */
   public SrTemplateInstance parseTemplate(final SrTemplate template, final SrDocument doc) throws SrTemplateParserException {
      // make a pseudo TemplateItemDescription for the entire document and
      // add it to the description stack
      final DefaultTemplateItemDescription pseudoDesc = new DefaultTemplateItemDescription(0, 0, null, ValueMultiplicity.ONE,
              RequirementType.Mandatory, template, SrTemplateUtils.TRUE_ITEM_CONDITION);
      // The pseudo description at row 0 wraps the whole template, so the first step pushes the
      // real template like any nested one.
      final DescriptionStack descStack = new DescriptionStack(pseudoDesc); // put the doc's desc at the bottom of the stack
      final ContentItemStack contentStack = new ContentItemStack(doc.getContent()); // push the doc's content as the entire stack
      final ResultStack resultStack = new ResultStack(pseudoDesc);
      return parse(descStack, contentStack, resultStack);
   }

   /**
    * The stack of item descriptions. There's an entry for each nesting level
    * and for each TemplateItemDescription we're in, along with an index and a
    * match flag for the current description of each entry.
    */
   private static class DescriptionStack {
      /**
       * The three lists move together: every push and pop touches all of them so index 0 always
       * refers to the same level.
       */
      private final LinkedList mDescStack = new LinkedList(); // each entry is a List of ItemDescriptions
      private final LinkedList mIndexStack = new LinkedList(); // integer index
      private final LinkedList mMatchStack = new LinkedList(); // boolean: has the current desc had a match?

      DescriptionStack(final DefaultTemplateItemDescription doc) {
         pushOne(CollectionUtilities.finalList(new ItemDescription[] {doc}));
      }

      public void pushTemplate() {
         pushOne(((TemplateItemDescription)current()).getTemplate().getItemDescriptions());
         if (debuggingEnabled()) {
            debug(PADDING + templateTree());
         }
      }

      public boolean pushInto() {
         if (current().getChildDescriptions().isEmpty()) {
            return false;
         }

         pushOne(current().getChildDescriptions());
         return true;
      }

      private void pushOne(final List entry) {
         mDescStack.push(entry);
         mIndexStack.push(0);
         mMatchStack.push(false);
      }

      /**
       * Pops entries until the nesting level drops by one; template entries don't count as levels,
       * so any template frames at this level are popped too.
       */
      public void pop() {
         int level = nestingLevel() - 1;
         while (level < nestingLevel()) {
            popOne();
         }
      }

      private void popOne() {
         mDescStack.pop();
         mIndexStack.pop();
         mMatchStack.pop();
      }

      /**
       * A multiple-valued description that just matched stays current with its match flag cleared;
       * if it then fails to match, the next call moves on.
       */
      public void next() {
         if (current().getValueMultiplicity().isMultiple() && !unmatched()) {
            // the same description may match further items
            setMatch(false);
         } else {
            forceNext();
         }
      }

      private void forceNext() {
         incIndex();
         final int desiredLevel = nestingLevel();
         // When the index runs past a list that was pushed from a template, that template is
         // finished: pop it and advance in the enclosing list, repeating while further templates
         // end.
         while (current() == null && parentNestingLevel() == desiredLevel) {
            popOne();
            next();
         }
      }

      private void incIndex() {
         final int current = ((Integer)mIndexStack.pop()).intValue();
         mIndexStack.push((current + 1));
      }

      private ItemDescription current() {
         return descAt(0);
      }

      private ItemDescription descAt(final int index) {
         final List desc = (List)mDescStack.get(index);
         final Integer i = (Integer)mIndexStack.get(index);
         if (i.intValue() < desc.size()) {
            return (ItemDescription)desc.get(i.intValue());
         }
         return null;
      }

      public boolean matches(final SrTemplateInstance templateInstance, final ContentItem contentItem) {
         if (!((ContentItemDescription)current()).matches(templateInstance, contentItem)) {
            return false;
         }
         setMatch(true);
         return true;
      }

      private boolean unmatched() {
         return !((Boolean)mMatchStack.getFirst()).booleanValue();
      }

      /**
       * A match marks every enclosing level as matched too, so a template holding multiple-valued
       * items counts as matched as a whole.
       */
      private void setMatch(final boolean matched) {
         if (matched) {
            for (int i = 0; i < mMatchStack.size(); i++) {
               mMatchStack.set(i, true);
            }
         } else {
            mMatchStack.pop();
            mMatchStack.push(false);
         }
      }

      public int nestingLevel() {
         return nestingLevel(false);
      }

      private int parentNestingLevel() {
         return nestingLevel(true);
      }

      /**
       * Counts stack entries whose current description is not a template; with ignoreFirst the top
       * entry is skipped but the next one always counts.
       */
      private int nestingLevel(final boolean ignoreFirst) {
         int level = 0;
         final int start = (ignoreFirst ? 1 : 0);
         for (int i = start; i < mDescStack.size(); i++) {
            // templates dont count towards the level
            if (i == start || !(descAt(i) instanceof TemplateItemDescription)) {
               level++;
            }
         }
         return level;
      }

      /**
       * A template that is current but not yet pushed is excluded, so the count equals the
       * templates whose contents are being walked, matching ResultStack size.
       */
      public int templateCount() {
         return templateStackIndices().size() - ((current() instanceof TemplateItemDescription) ? 1 : 0);
      }

      private String dumpStack() {
         final StringBuilder str = new StringBuilder();
         str.append("The stack is\n");
         for (int i = 0; i < mDescStack.size(); i++) {
            str.append(((List)mDescStack.get(i)).get(((Integer)mIndexStack.get(i)).intValue())).append("\n");
         }
         return str.toString();
      }

      public String descString() {
         final StringBuilder str = new StringBuilder();
         str.append(templateTree());
         str.append(" ");
         str.append(current());
         return str.toString();
      }

      public String templateTree() {
         final StringBuilder str = new StringBuilder();
         for (final Iterator it = CollectionUtilities.reverse(templateStackIndices()).iterator(); it.hasNext();) {
            final Integer sliderIndex = (Integer)it.next();
            final ItemDescription desc = descAt(sliderIndex.intValue());
            if (!(desc instanceof TemplateItemDescription)) {
               continue;
            }
            str.append(((TemplateItemDescription)desc).getTemplate().getId());
            str.append(".");
         }
         // Assumes at least one template is on the stack; with none the empty builder makes this
         // throw.
         str.deleteCharAt(str.length() - 1);
         return str.toString();
      }

      private List templateStackIndices() {
         final List sliderIndices = new ArrayList();
         for (int j = 0; j < mDescStack.size(); j++) {
            if (descAt(j) instanceof TemplateItemDescription) {
               sliderIndices.add(Integer.valueOf(j));
            }
         }
         return sliderIndices;
      }
   }

   /**
    * The stack for building results. This stack builds the resulting
    * SrTemplateInstance of what's been found.<br>
    * Each entry contains:
    * <ul>
    * <li>the TemplateItemDescription being parsed; (mTemplateStack)</li>
    * <li>the ContentItems matched to the rows of its template; (mResultContentStack)</li>
    * <li>...and the sub-template instances matched to the rows of its template (mResultTemplateInstanceStack)</li>
    * </ul>
    */
   private static class ResultStack {
      private final LinkedList mTemplateStack = new LinkedList(); // current work on the templates
      private final LinkedList mResultContentStack = new LinkedList(); // matching ContentItems to their rows
      private final LinkedList mResultTemplateInstanceStack = new LinkedList(); // matching SubTemplates to their rows

      ResultStack(final TemplateItemDescription baseTemplate) {
         push(baseTemplate);
      }

      public void push(final TemplateItemDescription tid) {
         mTemplateStack.push(tid);
         mResultContentStack.push(new MultiHashMap());
         mResultTemplateInstanceStack.push(new MultiHashMap());
      }

      public int size() {
         return mTemplateStack.size();
      }

      public TemplateItemDescription currentTemplateDesc() {
         return (TemplateItemDescription) mTemplateStack.getFirst();
      }

      private void pop() {
         mTemplateStack.pop();
         mResultContentStack.pop();
         mResultTemplateInstanceStack.pop();
      }

      public SrTemplate currentTemplate() {
         return mTemplateStack.isEmpty() ? null : ((TemplateItemDescription)mTemplateStack.getFirst()).getTemplate();
      }

      public void recordMatch(final int token, final ContentItem contentItem) {
         ((MultiMap) mResultContentStack.getFirst()).put(token, contentItem);
      }

      /**
       * Sub-template instances that matched nothing are dropped, so an absent optional template
       * leaves no entry for its row.
       */
      public void recordMatch(final int token, final SrTemplateInstance templateInstance) {
         if (templateInstance.getContent().isEmpty()) {
            return;
         }
         ((MultiMap) mResultTemplateInstanceStack.getFirst()).put(token, templateInstance);
      }

      public SrTemplateInstance current() {
         final SrTemplate template = ((TemplateItemDescription)mTemplateStack.getFirst()).getTemplate();
         final MultiMap contentByTemplateRow = (MultiMap) mResultContentStack.getFirst();
         final MultiMap templateInstanceByTemplateRow = (MultiMap) mResultTemplateInstanceStack.getFirst();
         return new DefaultSrTemplateInstance(template, convertMap(contentByTemplateRow), convertMap(templateInstanceByTemplateRow));
      }

      /**
       * Copies each row's values into a plain list, as DefaultSrTemplateInstance expects a List
       * per row.
       */
      private static Map convertMap(final MultiMap multiMap) {
         final Map result = new HashMap();
         for (final Iterator it = multiMap.keySet().iterator(); it.hasNext();) {
            final Object key = it.next();
            result.put(key, new ArrayList((Collection)multiMap.get(key)));
         }
         return result;
      }
   }

   /**
    * The stack of content. There's always a entry dedicated to each content item
    * we're in, along with an index to keep track of the children. <br>
    * This is a relatively dumb class, dealing only with nextItem.
    */
   public static class ContentItemStack {
      private final LinkedList mStack = new LinkedList(); // each entry is a list of sibling content items
      private final LinkedList mIndexStack = new LinkedList(); // integer

      /**
       * The document root is the only entry at level 1, so nestingLevel counts it.
       */
      public ContentItemStack(final ContainerContentItem doc) {
         push(Collections.singletonList(doc));
      }

      public boolean pushInto() {
         if (current().getContent().isEmpty()) {
            return false;
         }
         push(current().getContent());
         return true;
      }

      private void push(final List children) {
         mStack.push(children);
         mIndexStack.push(0);
      }

      public void pop() throws SrTemplateParserException {
         mStack.pop();
         mIndexStack.pop();
      }

      public void next() {
         final int index = ((Integer)mIndexStack.pop()).intValue();
         mIndexStack.push((index + 1));
      }

      public ContentItem current() {
         final List children = (List)mStack.getFirst();
         final Integer index = (Integer)mIndexStack.getFirst();
         if (index.intValue() < children.size()) {
            return (ContentItem)children.get(index.intValue());
         }
         return null;
      }

      public int nestingLevel() {
         return mStack.size();
      }

      public String itemString() {
         return itemString(null);
      }

      public String itemString(final String description) {
         final ContentItem current = current();
         final StringBuilder stackObj = new StringBuilder();
         for (int i = mIndexStack.size() - 1; i >= 0; i--) {
            stackObj.append(((Integer)mIndexStack.get(i)).intValue() + 1);
            if (i != 0) {
               stackObj.append(".");
            }
         }
         // Pads the dotted path to 22 characters; a longer path is left as it is.
         if (stackObj.toString().length() < 22) {
            stackObj.append("                      ".substring(stackObj.toString().length()));
         }
         stackObj.append(" ");
         stackObj.append(current);
         if (description == null) {
            return stackObj.toString();
         }
         if (stackObj.toString().length() < PADDING.length()) {
            stackObj.append(PADDING.substring(stackObj.toString().length()));
         } else {
            stackObj.append("--");
         }
         stackObj.append(description);
         return stackObj.toString();
      }
   }

   private DefaultSrTemplateParser() {
   }

   /**
    * Does the parsing.
    * @throws SrTemplateParserException if there's anything wrong.
    */
   private SrTemplateInstance parse(final DescriptionStack desc, final ContentItemStack content, final ResultStack result) throws SrTemplateParserException {
      boolean parsed = false;
      while (!parsed) {
         // Descriptions ran out while content remains, so the document has items the template does
         // not allow.
         if (desc.current() == null) {
            throwException("Unparsed content item: " + content.itemString() + " nestingLevel " + content.nestingLevel(),
                    result.currentTemplate());
         }
         // Descriptions whose condition fails are skipped without consuming content.
         if (!desc.current().meetsCondition(result.current())) {
            desc.next();
         } else if (desc.current() instanceof TemplateItemDescription) {
            result.push((TemplateItemDescription)desc.current());
            desc.pushTemplate();
         } else if (desc.matches(result.current(), content.current())) {
            if (debuggingEnabled()) {
               debug(content.itemString(desc.descString()));
            }
            // we have a match
            // record this content item for this item description
            result.recordMatch(desc.current().getTemplateRow(), content.current());

            // go deeper
            if (content.pushInto()) {
               // The content item has children but its description allows none.
               if (!desc.pushInto()) {
                  throwException("Unparsed content item: " + content.current(), result.currentTemplate());
               }
            } else {
               content.next();
               desc.next();
               // this handles the end-of-one-nesting-level and maintains state
               while (!parsed && content.current() == null) {
                  content.pop();
                  content.next(); // we just consumed the container
                  desc.pop();
                  // At level 1 only the document root remains, so there is no sibling description
                  // to advance to.
                  if (content.nestingLevel() > 1) {
                     desc.next();
                  } else {
                     parsed = true;
                  }
               }
            }
         } else {
            desc.next();
         }
         // if we've finished our template, we must fill out the template itself as well as the parent content.
         while (desc.templateCount() < result.size()) {
            final TemplateItemDescription currentTemplateDesc = result.currentTemplateDesc();
            final SrTemplateInstance currentTemplateInstance = result.current();
            result.pop();
            result.recordMatch(currentTemplateDesc.getTemplateRow(), currentTemplateInstance);
         }
         // Both stacks must descend and return together; a mismatch means the template structure
         // and the document disagree.
         if (!parsed && desc.nestingLevel() != content.nestingLevel()) {
            throwException("Description and content stacks out of sync. ", result.currentTemplate());
         }
      }
      final SrTemplateInstance parsedTemplateInstance = result.current();
      debug(parsedTemplateInstance.toString());
      return parsedTemplateInstance;
   }

   private static void throwException(final String message, final SrTemplate currentTemplate) throws SrTemplateParserException {
      final String ex = "" + DefaultSrTemplateParser.class.getName() + ": " + message
              + (currentTemplate == null ? "" : (" Current template: " + currentTemplate.getId() + " " + currentTemplate.getName()));
      throw new SrTemplateParserException(ex);
   }

   private static void debug(final String msg) {
      if (msg == null) {
         return;
      }
      if (debuggingEnabled()) {
         System.out.println(msg);
      }
   }

   // debug output needs both assertions and mPrintDebugMessages to be enabled
   private static boolean debuggingEnabled() {
      boolean enabled = false;
      // The assignment runs only with assertions enabled, and the expression is always true, so
      // the assertion never fails.
      assert (enabled = mPrintDebugMessages) || !enabled;
      return enabled;
   }

}

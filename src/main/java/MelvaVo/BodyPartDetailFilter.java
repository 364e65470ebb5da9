/*
 * Lets the user filter searches by modality, body part and procedure detail, and turns the
 * widgets' text into a search Clause. A modality chooser and two auto-fill boxes work together:
 * choosing a modality calls refreshOptions through the SelectionCallback, which rebuilds both
 * boxes' match lists from the shared values plus that modality's own values. getName returns
 * validation errors, not a name, and checks each box against every value known for any modality.
 * The constructor installs the selection listener before restoreFromClause selects a modality, so
 * any callback that selection triggers already reaches refreshOptions.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.ValidatorUtils;
import GuiUtilities.Dialog.ValueValidator;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import StringUtilities.StringCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class BodyPartDetailFilter implements SearchCriteria {
	/**
	 * These two labels head each match list; getClause turns them into an empty string and both
	 * validators accept them.
	 */
	private static final String allDetailsLabel = "All (Details)";
	private static final String allBodyPartsLabel = "All (Body Part(s))";
	/**
	 * Modality chooser; its current selection goes into every clause built by getClause.
	 */
	private final ComboBoxPanel selectionModel;
	private final AutoFillBox bodyPartBox;
	private final AutoFillBox detailBox;
	/**
	 * Both validators are built once from values across all modalities, so they do not narrow when
	 * the selected modality changes.
	 */
	private final ValueValidator bodyPartValidator;
	private final ValueValidator detailValidator;

	/**
	 * A non-null modality limits the chooser to that single modality; with null, all
	 * availableModalities are offered and the set must be non-empty, or iterator().next() throws
	 * NoSuchElementException.
	 */
	public BodyPartDetailFilter(Set availableModalities, Map allowedBodyParts, List theRest, Map allowedProcedures, List theRestProcedures, Clause initialEntry, NameFormatter modality,
                                ChangeListener changeListener) {
		selectionModel = new ComboBoxPanel((modality == null) ? availableModalities : CollectionUtilities.finalSet(new NameFormatter[] { modality } ));

		bodyPartValidator = createBodyPartValidator(collectAllValues(allowedBodyParts, theRest));
		bodyPartBox = TeachingFileSearchUtilities.createAutoFillBox(changeListener);
		detailValidator = createDetailValidator(collectAllValues(allowedProcedures, theRestProcedures));
		detailBox = TeachingFileSearchUtilities.createAutoFillBox(changeListener);

		listenToSelection(allowedBodyParts, theRest, allowedProcedures, theRestProcedures);
		// Without a fixed modality, the default is whichever element the set's iterator yields
		// first.
		restoreFromClause(initialEntry, (modality == null) ? (NameFormatter) availableModalities.iterator().next() : modality);
	}

	/**
	 * Returns null only when both boxes are blank, meaning no filter. Otherwise an All label
	 * becomes an empty string and other text is upper-cased, so 'chest' with 'All (Details)'
	 * yields body parts 'CHEST' and details ''.
	 */
	@Override
	public Clause getClause() {
		String selectedBodyParts = bodyPartBox.getText();
		String selectedDetails = detailBox.getText();
		if (StringCheck.isStringBlank(selectedBodyParts) && StringCheck.isStringBlank(selectedDetails)) {
			return null;
		}
		if (selectedBodyParts.equals(allBodyPartsLabel)) {
			selectedBodyParts = "";
		} else {
			selectedBodyParts = selectedBodyParts.toUpperCase();
		}
		if (selectedDetails.equals(allDetailsLabel)) {
			selectedDetails = "";
		} else {
			selectedDetails = selectedDetails.toUpperCase();
		}
		return ClauseFormatter.clauseForBodyParts(selectionModel.getCurrentSelection(), selectedBodyParts, selectedDetails);
	}

	/**
	 * Passes null to setBoxText for both boxes; the chosen modality and the match lists are not
	 * touched.
	 */
	@Override
	public void refresh() {
		TeachingFileSearchUtilities.setBoxText(bodyPartBox, null);
		TeachingFileSearchUtilities.setBoxText(detailBox, null);
	}

	/**
	 * Order is chooser, body-part box, detail box.
	 */
	@Override
	public List getItems() {
		return CollectionUtilities.finalList(new JComponent[] { selectionModel.getComponent(), bodyPartBox, detailBox });
	}

	/**
	 * The result is empty when isValid accepts both validator results; otherwise the body-part
	 * message plus three spaces comes first, then the detail message, so two bad entries give both
	 * messages on one line.
	 */
	@Override
	public String getName() {
		String errorMessage = "";
		String bodyPartError = bodyPartValidator.validateValue(bodyPartBox.getText());
		String detailError = detailValidator.validateValue(detailBox.getText());
		if (!ValidatorUtils.isValid(bodyPartError)) {
			errorMessage = bodyPartError + "   ";
		}
		if (!ValidatorUtils.isValid(detailError)) {
			errorMessage = errorMessage + detailError;
		}
		return errorMessage;
	}

	/**
	 * The four collections are captured once and reused for every later modality change.
	 */
	private void listenToSelection(final Map allowedBodyParts, final List theRest, final Map allowedProcedures, final List theRestProcedures) {
		selectionModel.setListener(new SelectionCallback() {
			@Override
			public void onSelect(NameFormatter modality) {
				BodyPartDetailFilter.this.refreshOptions(modality, allowedBodyParts, theRest, allowedProcedures, theRestProcedures);
			}
		});
	}

	/**
	 * Merging through a HashSet drops values present in both the shared list and the modality's
	 * list, and a modality with no map entry gets only the shared values. Sorting uses natural
	 * order, so elements must be mutually Comparable. Example: shared [SPINE, CHEST] and modality
	 * [CHEST, HEAD] give [All (Body Part(s)), CHEST, HEAD, SPINE].
	 */
	private void refreshOptions(NameFormatter selection, Map allowedBodyParts, List theRest, Map allowedProcedures, List theRestProcedures) {
		Set bodyParts = new HashSet();

		bodyParts.addAll(theRest);
		List l = (List) allowedBodyParts.get(selection);
		if (l != null) {
			bodyParts.addAll(l);
		}
		List bodyPartList = new ArrayList(bodyParts);
		Collections.sort(bodyPartList);
		// The label is inserted after sorting so it always stays first.
		bodyPartList.add(0, allBodyPartsLabel);

		Set details = new HashSet();
		details.addAll(theRestProcedures);
		l = (List) allowedProcedures.get(selection);
		if (l != null) {
			details.addAll(l);
		}
		List detailList = new ArrayList(details);
		Collections.sort(detailList);
		detailList.add(0, allDetailsLabel);

		TeachingFileSearchUtilities.setMatchList(bodyPartBox, bodyPartList, false);
		TeachingFileSearchUtilities.setMatchList(detailBox, detailList, false);
	}

	/**
	 * A clause with at least one term sets the modality and both boxes from that clause, showing a
	 * blank part as its All label; a null or empty clause only selects the default modality, if
	 * there is one.
	 */
	private void restoreFromClause(Clause initialEntry, NameFormatter defaultModality) {
		if ((initialEntry != null) && !initialEntry.getTermList().isEmpty()) {
			NameFormatter modality = ClauseFormatter.modalityOf(initialEntry);
			selectionModel.selectItem(modality);
			String bodyParts = ClauseFormatter.bodyPartsOf(initialEntry);
			if (StringCheck.isStringBlank(bodyParts)) {
				bodyParts = allBodyPartsLabel;
			}
			TeachingFileSearchUtilities.setBoxText(bodyPartBox, bodyParts);
			String details = ClauseFormatter.detailsOf(initialEntry);
			if (StringCheck.isStringBlank(details)) {
				details = allDetailsLabel;
			}
			TeachingFileSearchUtilities.setBoxText(detailBox, details);
		} else if (defaultModality != null) {
			selectionModel.selectItem(defaultModality);
		}
	}

	/**
	 * Accepts blank text, the All label, or text whose upper-cased form is in the list; because
	 * the list is searched with upper-cased text, an entry stored in lower case never matches. The
	 * rejection message wraps the entered text in a font tag that colours it red when shown as
	 * HTML.
	 */
	private static ValueValidator createBodyPartValidator(final List validBodyParts) {
		return new ValueValidator() {
			@Override
			public String validateValue(String selection) {
				if ((StringCheck.isStringBlank(selection)) || (BodyPartDetailFilter.allBodyPartsLabel.equals(selection))) {
					return null;
				}

				if (validBodyParts.contains(selection.toUpperCase())) {
					return null;
				}

				return "Invalid Body Part(s): <font color = RED>'" + selection + "'</font>";
			}
		};
	}

	/**
	 * Same rules as the body-part validator, applied to details.
	 */
	private static ValueValidator createDetailValidator(final List validDetails) {
		return new ValueValidator() {
			@Override
			public String validateValue(String selection) {
				if ((StringCheck.isStringBlank(selection)) || (BodyPartDetailFilter.allDetailsLabel.equals(selection))) {
					return null;
				}

				if (validDetails.contains(selection.toUpperCase())) {
					return null;
				}

				return "Invalid Detail: <font color = RED>'" + selection + "'</font>";
			}
		};
	}

	/**
	 * Union of the shared list and every per-modality list, with duplicates removed; each map
	 * value must be a List, or the cast throws ClassCastException.
	 */
	private static List collectAllValues(Map perModality, List standard) {
		Set total = new HashSet();
		total.addAll(standard);

		Iterator iter = perModality.values().iterator();
		while (iter.hasNext()) {
			List l = (List) iter.next();
			total.addAll(l);
		}
		return CollectionUtilities.finalList(total);
	}
}

package com.syrobex.rwl.integration.multimethodreporting.mmodal.editor;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManagerEditorCtrlTask;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutor;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.tools.lib.PlatformUtilities;
import com.mmodal.anymodaleditctrl2.CdsEditorCtrl;
import com.mmodal.anymodaleditctrl2.ICdsEditorCtrl;
import com.mmodal.anymodaleditctrl2.ITextPointer;
import com.mmodal.anymodaleditctrl2.ITextRange;

import ezjcom.JComException;

import java.util.concurrent.Callable;

import javax.swing.ImageIcon;

/**
 * Helpers that build M*Modal editor controls and the editor tasks (undo, redo, navigation,
 * previous section) run against them.
 */
public class MultiModalEditorUtils {

	/**
	 * Strategy for moving a text range; navigate returns true when the move failed and the caller
	 * should wrap around the document.
	 */
	public interface EditorNavigator {

		public static final boolean NEXT = true;

		public static final boolean PREVIOUS = false;

		boolean navigate(ITextRange range) throws JComException;

		void synchEndOfRangeWithBeginning(ITextRange range) throws JComException;

		boolean isGoingForward();
	}

	/**
	 * Builds the editor on the task executor, so the control is created on the executor's thread;
	 * returns null if setup throws.
	 */
	public static MultiModalEditor createMultiModalEditor(final MultiModalTaskExecutor taskExecutor)
			throws MultiModalCommunicationException {
		return (MultiModalEditor) taskExecutor.execute(new Callable() {
			public MultiModalEditor call() {
				DebugUtilities.printTrace("Initializing the MultiMethodReportingManager...");

				// The editor control is a COM component, so anything but Windows is refused before
				// any COM object is created.
				if (!PlatformUtilities.isWindows()) {
					throw new IllegalStateException("Cannot create an M*Modal editor if not on Windows.");
				}

				try {
					CdsEditorCtrl editorCtrl = new CdsEditorCtrl();
					CdsEditorJComEventListener editorEventListener = new CdsEditorJComEventListener();

					// The listener is attached before the interface is extracted and configured,
					// so it is in place before any setting changes.
					editorCtrl.addJComEventListener(editorEventListener);

					ICdsEditorCtrl editorCtrlInterface = extractEditorInterface(editorCtrl);
					editorCtrlInterface.setContextMenuEnabled(true);
					editorCtrlInterface.setHighlightRelevantText(true);

					editorCtrlInterface.SetDefaultListStyles("Arabic", "Arabic");
					editorCtrlInterface.SetProperty("PTagOnNewLine", "false");
					editorCtrlInterface.SetProperty("PTagCountOnNewParagraph", "1");

					DebugUtilities.printTrace("Initialization of MultiMethodReportingManager is done.");
					return new MultiModalEditor(editorCtrl, editorCtrlInterface, editorEventListener, taskExecutor);
				} catch (Exception e) {
					DebugUtilities.printException("Could not inititialize M*Modal components", e);
					return null;
				}
			}
		});
	}

	public static MModalComponentManagerEditorCtrlTask createUndoTask() {
		return new MModalComponentManagerEditorCtrlTask() {

			public Object execute(ICdsEditorCtrl editorCtrl) throws Exception {
				editorCtrl.Undo();
				return null;
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createRedoTask() {
		return new MModalComponentManagerEditorCtrlTask() {

			public Object execute(ICdsEditorCtrl editorCtrl) throws Exception {
				editorCtrl.Redo();
				return null;
			}
		};
	}

	public static ImageIcon loadImage(String imageName) {
		return GuiCache.loadImage(imageName, 24, 24);
	}

	/**
	 * Moves the selection with the navigator; if the move fails it jumps to the start or end of
	 * the document, depending on direction, and tries once more.
	 */
	public static MModalComponentManagerEditorCtrlTask createNavigationTask(final EditorNavigator navigator) {
		return new MModalComponentManagerEditorCtrlTask() {

			public Object execute(ICdsEditorCtrl editorCtrl) throws Exception {
				ITextRange range = editorCtrl.GetVisibleDocument().GetSelection();

				if (navigator.navigate(range)) {
					DebugUtilities.printTrace("Reached end or beginning of document wrapping.");

					if (navigator.isGoingForward()) {
						range.GetBegin().MoveToBeginOfDocument();
					} else {
						range.GetBegin().MoveToEndOfDocument();
					}
					// The result of this second try is ignored, so a document with no target
					// leaves the range at the document edge.
					navigator.navigate(range);
				}

				// Sets the range end after the final move, so the selected span matches the new
				// begin point.
				navigator.synchEndOfRangeWithBeginning(range);
				range.Select();
				return null;
			}
		};
	}

	// $NOTE If there are no fields, this moves to the start of the first section body.
	public static void goToFirstFieldOrSection(ICdsEditorCtrl editorCtrl) throws JComException {
		DebugUtilities.printTrace("Moving cursor to first field or beginning of first section...");

		ITextRange range = editorCtrl.GetVisibleDocument().GetSelection();

		// $NOTE First move the range to the beginning of the document, so the search starts from there
		// regardless of the current selection.

		EditorNavigator docTitleBeginningMover = new EditorNavigator() {

			public boolean navigate(ITextRange range) throws JComException {
				range.GetBegin().MoveToBeginOfDocument();
				return PREVIOUS;
			}

			public void synchEndOfRangeWithBeginning(ITextRange range) throws JComException {
				// $NOTE nothing to do here
			}

			public boolean isGoingForward() {
				return PREVIOUS;
			}
		};

		EditorNavigator fieldNavigator = new EditorNavigator() {

			public boolean navigate(ITextRange range) throws JComException {
				return !range.GetBegin().MoveToNextFieldBegin();
			}

			public void synchEndOfRangeWithBeginning(ITextRange range) throws JComException {
				setRangeOnField(range);
			}

			public boolean isGoingForward() {
				return NEXT;
			}
		};

		EditorNavigator sectionBodyNavigator = new EditorNavigator() {

			public boolean navigate(ITextRange range) throws JComException {
				return !range.GetBegin().MoveToNextSectionBodyBegin();
			}

			public void synchEndOfRangeWithBeginning(ITextRange range) throws JComException {
				range.GetEnd().MoveTo(range.GetBegin());
			}

			public boolean isGoingForward() {
				return NEXT;
			}
		};

		// Always starts from the document start, whatever the current selection is.
		docTitleBeginningMover.navigate(range);
		boolean noError = fieldNavigator.navigate(range);

		// $NOTE If no field could be reached, fall back to the beginning of the first section body.
		if (noError) {
			noError = sectionBodyNavigator.navigate(range);
		}

		// When both searches fail nothing is selected and the cursor stays where it was. The field
		// navigator's sync is used even after a section-body hit, which selects up to the next
		// field end.
		if (!noError) {
			fieldNavigator.synchEndOfRangeWithBeginning(range);
			range.Select();
		}
	}

	/**
	 * Collapses the range onto its begin, then extends the end to the end of the field that starts
	 * there.
	 */
	private static void setRangeOnField(ITextRange range) throws JComException {
		range.GetEnd().MoveTo(range.GetBegin());
		range.GetEnd().MoveToNextFieldEnd();
	}

	/**
	 * Selects the previous section by moving forward count-2 times with wraparound. With 5
	 * sections, that is 3 forward moves, then one step back to a title and one to its body.
	 */
	public static MModalComponentManagerEditorCtrlTask createPreviousSectionWorkAround() {
		return new MModalComponentManagerEditorCtrlTask() {

			public Object execute(ICdsEditorCtrl editorCtrl) throws Exception {
				// the roadmap for this method is:
				// * 1)count the sections by moving to each section body from the beginning of the document
				// * 2)from the original position, move forward the number of sections found minus two, wrapping
				// to the beginning of the document when the end is reached
				// * 3)move back to the previous section title and collapse the selection
				// * 4)move to the body of that section and select it

				// * 1)
				ITextRange range = editorCtrl.GetVisibleDocument().GetSelection();

				// keep a copy of the selection to restore it later on
				ITextPointer pos = range.GetBegin().Duplicate();

				// The count starts at 1 and grows with each body reached after the document start;
				// that number sets how many forward moves are made.
				range.GetBegin().MoveToBeginOfDocument();
				// counter for the number of sections
				int count = 1;
				// count the sections
				while (range.GetBegin().MoveToNextSectionBodyBegin()) {
					count = count + 1;
					// Caps the loop at 1000 in case the control keeps reporting success, and gives
					// up without changing the selection.
					if (count > 1000) {
						DebugUtilities.printError("Error while moving to previous section: "
								+ "could not count the number of section.");
						return null;
					}
				}
				// Puts the begin back at the saved position, so the forward moves start from the
				// user's place.
				range.GetBegin().MoveTo(pos);

				// * 2)
				for (int i = 1; i < count - 1; i++) {
					if (!range.GetBegin().MoveToNextSectionBodyBegin()) {
						// reached the end of the document, wrap to the first section body
						range.GetBegin().MoveToBeginOfDocument();
						range.GetBegin().MoveToNextSectionBodyBegin();
					}
				}

				// * 3)
				// move back one section
				range.GetBegin().MoveToPrevSectionTitleBegin();
				// deselect the range
				moveEndToBegin(range);

				// * 4)
				range.GetBegin().MoveToNextSectionBodyBegin();
				moveEndToBegin(range);
				return null;
			}
		};
	}

	/**
	 * Collapses the range to its begin and selects it, leaving a caret with no highlighted text.
	 */
	private static void moveEndToBegin(ITextRange range) throws JComException {
		range.GetEnd().MoveTo(range.GetBegin());
		range.Select();
	}

	/**
	 * Coerces the control's dispatch interface to the typed ICdsEditorCtrl interface through JCom.
	 */
	private static ICdsEditorCtrl extractEditorInterface(CdsEditorCtrl editorCtrl) throws JComException {
		return (ICdsEditorCtrl) (editorCtrl.getICdsEditorCtrlDispatch().JComCoerceObjectToAnotherType(
				ICdsEditorCtrl.class));
	}
}

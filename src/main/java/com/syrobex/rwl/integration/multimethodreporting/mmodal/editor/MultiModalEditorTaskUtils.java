/*
 * Static factories that each return an MModalComponentManagerEditorCtrlTask, an anonymous subclass
 * whose execute method receives an ICdsEditorCtrl and performs one editor operation. The
 * operations cover loading documents or templates, inserting text, fragments and tables, toggling
 * formatting, reading ranges and XML, and deleting a whole field. Arguments are captured in final
 * parameters when the task is built and are used only later, when execute is called with a
 * control. Ranges leave execute wrapped in MultiModalEditorTextRange and come back in through
 * extractTextRange, so every TextRange handed to these factories must be of that type. Field
 * detection is shared: getFieldRange widens a range to its enclosing field by moving text
 * pointers, and isWithin compares their coordinates.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal.editor;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.TableConfiguration;
import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManagerEditorCtrlTask;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.MultiModalEditorTextRange;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateUtils;
import com.mmodal.anymodaleditctrl2.ICdsEditorCtrl;
import com.mmodal.anymodaleditctrl2.ITextPointer;
import com.mmodal.anymodaleditctrl2.ITextRange;

import ezjcom.JComException;

import java.util.List;

/**
 * Holds no state; every member is static, and each task reads only the arguments it captured and
 * the control passed to execute.
 */
public class MultiModalEditorTaskUtils {

	/**
	 * The same editorContent string is passed both to SetDocumentModelAsXmlString and to
	 * InsertSectionTemplatesAsXmlString.
	 */
	public static MModalComponentManagerEditorCtrlTask createSetTemplateTask(final EditorContent editorContent) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				// First we set the underlying CDS
				ctrl.GetVisibleDocument().SetDocumentModelAsXmlString(editorContent.getContent(), "", "");
				// Then we insert the section templates
	            ctrl.GetVisibleDocument().InsertSectionTemplatesAsXmlString(editorContent.getContent());
	            // This will set the caret at the first field of the first section
	            MultiModalEditorUtils.goToFirstFieldOrSection(ctrl);
	            return null;
			}
        };
    }

	public static MModalComponentManagerEditorCtrlTask createLoadDocumentTask(final EditorContent editorContent) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
	        	// Reset the control before loading the new document
	        	ctrl.Reset();
	        	// Reset runs first, so the document set is loaded into an emptied control; the
	        	// task returns null.
	        	ctrl.LoadDocumentSetAsXmlString(editorContent.getContent());
	            // This will set the caret at the first field of the first section
	            MultiModalEditorUtils.goToFirstFieldOrSection(ctrl);
	            return null;
            }
        };
    }

	/**
	 * The returned TextRange wraps the same selection range that received the fragment; when
	 * moveToEndOfNewFragment is true, that range is first collapsed to its end and selected.
	 */
	public static MModalComponentManagerEditorCtrlTask createInsertCdsFragmentTask(final String content, final boolean moveToEndOfNewFragment) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public TextRange execute(ICdsEditorCtrl ctrl) throws Exception {
	            ITextRange range = ctrl.GetVisibleDocument().GetSelection();
	            range.InsertCdsFragmentAsXmlString(content);
	            if (moveToEndOfNewFragment) {
	            	moveToEndOfInsertedText(range);
	            }
				return new MultiModalEditorTextRange(range);
            }
        };
    }

	public static MModalComponentManagerEditorCtrlTask createInsertTableTask(final TableConfiguration tableConfiguration) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
					// Rows, columns and style come straight from the TableConfiguration and are
					// inserted at the visible document's current selection.
					ctrl.GetVisibleDocument().GetSelection().InsertTable(tableConfiguration.getRows(), tableConfiguration.getColumns(), tableConfiguration.getStyle());
				return null;
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createToggleSubSectionTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				// Like the other toggle tasks, this acts on the visible document's current
				// selection and returns null.
				ctrl.GetVisibleDocument().GetSelection().ToggleSubSection();
				return null;
            }
		};
	}

	public static MModalComponentManagerEditorCtrlTask createToggleSectionTask() {
		return new MModalComponentManagerEditorCtrlTask() {

			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				ctrl.GetVisibleDocument().GetSelection().ToggleSection();
				return null;
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createGetReportTextTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public String execute(ICdsEditorCtrl ctrl) throws Exception {
				// Returns the serialized XML document set, not plain text.
				return ctrl.SaveDocumentSetAsXmlString();
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createInsertTextTask(final String text) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				ITextRange range = ctrl.GetVisibleDocument().GetSelection();
				range.InsertText(text);
				// Collapses the range onto its end and selects it, so the selection ends up as an
				// insertion point rather than a range spanning the inserted text.
				moveToEndOfInsertedText(range);
	            return null;
            }
		};
    }

	public static MModalComponentManagerEditorCtrlTask createToggleBoldTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				ctrl.GetVisibleDocument().GetSelection().ToggleBold();
				return null;
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createToggleUnderlineTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				ctrl.GetVisibleDocument().GetSelection().ToggleUnderline();
				return null;
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createToggleListTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				ctrl.GetVisibleDocument().GetSelection().ToggleList();
				return null;
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createToggleItalicTask() {
	    return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				ctrl.GetVisibleDocument().GetSelection().ToggleItalic();
				return null;
			}
		};
    }

	public static MModalComponentManagerEditorCtrlTask createReplaceCdsFragmentTask(final TextRange range, final String fragment) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				// Delete runs before the insert, and each step has its own try block, so the
				// EditorException shows which step failed; if Delete fails, nothing is inserted.
				ITextRange iTextRange = extractTextRange(range);
				try {
	                iTextRange.Delete();
                } catch (Exception e) {
                	throw new EditorException("Unable to delete current range", e);
                }
				try {
	                iTextRange.InsertCdsFragmentAsXmlString(fragment);
                } catch (Exception e) {
                	throw new EditorException("Unable insert Xml fragment: " + fragment, e);
                }
	            return null;
            }
        };
    }

	public static MModalComponentManagerEditorCtrlTask createSetAdditionalContextMenuItemsTask(final List menuItems) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				// All items are joined into one tab-separated string, and an empty list yields an
				// empty string; Guava's Joiner throws NullPointerException on a null element.
				ctrl.SetCustomContextMenuItems(Joiner.on("\t").join(menuItems));
	            return null;
            }
        };
    }

	public static MModalComponentManagerEditorCtrlTask createIsInFieldTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Boolean execute(ICdsEditorCtrl ctrl) throws Exception {
                // getFieldRange returns null when the selection is not inside a field, so that
                // null is what makes this false.
                return getCurrentFieldRange(ctrl) != null;
            }
        };
    }

	public static MModalComponentManagerEditorCtrlTask createGetCurrentRangeTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public TextRange execute(ICdsEditorCtrl ctrl) throws Exception {
	            // Unlike most tasks here, this reads GetVisibleSelection on the control rather
	            // than GetSelection on the visible document.
	            ITextRange range = ctrl.GetVisibleSelection();
	            return new MultiModalEditorTextRange(range);
	        }
		};
    }

	public static MModalComponentManagerEditorCtrlTask createGetTextTask(final TextRange range) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public String execute(ICdsEditorCtrl ctrl) throws Exception {
				ITextRange iTextRange = extractTextRange(range);
				// A collapsed range, whose begin and end share a character position, yields an
				// empty simple fragment instead of asking the editor for XML.
				boolean selectionIsInsertionPoint = iTextRange.GetBegin().IsAtSameCharacterPosition(iTextRange.GetEnd());
				if (selectionIsInsertionPoint) {
					return ReportTemplateUtils.createSimpleCdsFragment("");
				} else {
				   return iTextRange.GetCdsFragmentAsXmlString();
				}
            }
        };
    }

	public static MModalComponentManagerEditorCtrlTask createSelectRangeTask(final TextRange range) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				extractTextRange(range).Select();
				return null;
	        }
        };
    }

	public static MModalComponentManagerEditorCtrlTask createGetCurrentFieldRangeTask() {
	    return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public TextRange execute(ICdsEditorCtrl ctrl) throws Exception {
	            ITextRange range = getCurrentFieldRange(ctrl);
	            if (range == null) {
                    return null;
                }
	            // A null field range passes through as null; otherwise a Duplicate of the widened
	            // range is wrapped.
	            return new MultiModalEditorTextRange(range.Duplicate());
            }
	    };
    }

	public static MModalComponentManagerEditorCtrlTask createGetDocumentRangeTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public TextRange execute(ICdsEditorCtrl ctrl) throws Exception {
				ITextRange range = getDocumentRange(ctrl);
				return new MultiModalEditorTextRange(range.Duplicate());
            }
        };
    }

	public static MModalComponentManagerEditorCtrlTask createIsDocumentEmptyTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Boolean execute(ICdsEditorCtrl ctrl) throws Exception {
				// A missing visible document counts as empty
				if (ctrl.GetVisibleDocument() == null) {
					DebugUtilities.printDebug("createIsDocumentEmptyTask() found null VisibleDocument, returning true");
					return true;
				}
				// Trimming happens on a Duplicate of the document range.
				ITextRange range = getDocumentRange(ctrl).Duplicate();
				// The empty-check does not account for non-printable characters like \n, \r, spaces and tabs,
				// so trim those out first; otherwise they would make the document look non-empty.
				range.TrimToCharacters();
				ITextPointer begin = range.GetBegin();
				ITextPointer end = range.GetEnd();
				// Empty means the trimmed begin and end share both X and Y coordinates; for
				// example, a document holding only "\n  " trims down to a point where the two
				// coordinate pairs are equal.
				return begin.GetCoordsX() == end.GetCoordsX() && begin.GetCoordsY(true) == end.GetCoordsY(true);
            }
		};
    }

	public static MModalComponentManagerEditorCtrlTask createIsStartOfDocumentTask() {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Boolean execute(ICdsEditorCtrl ctrl) throws Exception {
				ITextRange range = ctrl.GetVisibleSelection();
				return isStartOfDocument(range);
			}
		};
	}

	public static MModalComponentManagerEditorCtrlTask createIsStartOfDocumentTask(final TextRange range) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Boolean execute(ICdsEditorCtrl ctrl) throws Exception {
				return isStartOfDocument(extractTextRange(range));
			}
		};
	}

	private static boolean isStartOfDocument(ITextRange range) throws JComException {
        // The move is made on a Duplicate; a false return from MoveToPrevChar means there is no
        // character before begin, so the range starts the document.
        return !range.Duplicate().GetBegin().MoveToPrevChar();
	}

	/**
	 * Returns a task telling whether the provided text range ends at the last character position in the document.
	 * @param range the range to check
	 */
	public static MModalComponentManagerEditorCtrlTask createIsEndOfDocumentTask(final TextRange range) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
			public Boolean execute(ICdsEditorCtrl ctrl) throws Exception {
				return isEndOfDocument(extractTextRange(range));
			}
		};
	}

	private static boolean isEndOfDocument(ITextRange range) throws JComException {
		// Mirror of isStartOfDocument: a false return from MoveToNextChar on the end pointer means
		// no character follows.
		return !range.Duplicate().GetEnd().MoveToNextChar();
	}

	/**
	 * Expects to run right after the editor has done a plain delete or backspace, because it
	 * Undo()es the control's last step; backspace picks the character on the left, otherwise the
	 * one on the right.
	 */
	public static MModalComponentManagerEditorCtrlTask createFieldSafeDelete(final boolean backspace) {
		return new MModalComponentManagerEditorCtrlTask() {
			@Override
            public Object execute(ICdsEditorCtrl ctrl) throws Exception {
				// Undo the plain delete; if the neighbouring character is in a field, delete the whole field instead
				ctrl.Undo();
				ITextRange range = backspace ? getPreviousCharacterFieldRange(ctrl) : getNextCharacterFieldRange(ctrl);
				if (range != null) {
					deleteField(range);
				} else {
					// The neighbouring character is not in a field, so Redo restores the ordinary
					// single-character delete.
					ctrl.Redo();
				}
	            return null;
            }
        };
	}

	private static ITextRange getDocumentRange(ICdsEditorCtrl ctrl) throws JComException {
		// A null ctrl fails here with a NullPointerException carrying the given message.
		Preconditions.checkNotNull(ctrl, "ICdsEditorCtrl was null");
        ITextRange range = ctrl.GetVisibleDocument().GetSelection().Duplicate();
		// Begin is stretched to the start of the document and end to its end, so the range spans
		// the whole document.
		range.GetBegin().MoveToBeginOfDocument();
		range.GetEnd().MoveToEndOfDocument();
		return range;
	}

	private static void deleteField(ITextRange range) throws JComException {
		// A null range throws NullPointerException before Delete is reached.
		Preconditions.checkNotNull(range);
        range.Delete();
	}

	/**
	 * Returns the range of the field containing the character to the left of the current selection,
	 * or null if that character is not in a field.
	 */
	private static ITextRange getPreviousCharacterFieldRange(ICdsEditorCtrl ctrl) throws JComException {
		// Both pointers move back one character, so a collapsed caret becomes a collapsed point on
		// the character to its left; the move results are ignored.
		ITextRange range = ctrl.GetVisibleDocument().GetSelection().Duplicate();
		range.GetBegin().MoveToPrevChar();
		range.GetEnd().MoveToPrevChar();
		return getFieldRange(ctrl, range);
	}

	private static ITextRange getNextCharacterFieldRange(ICdsEditorCtrl ctrl) throws JComException {
		// Both pointers move forward one character, so a collapsed caret becomes a point on the
		// character to its right before the field lookup.
		ITextRange range = ctrl.GetVisibleDocument().GetSelection().Duplicate();
		range.GetBegin().MoveToNextChar();
		range.GetEnd().MoveToNextChar();
		return getFieldRange(ctrl, range);
	}

    private static void moveToEndOfInsertedText(ITextRange range) throws JComException {
	    // Moving begin onto end collapses the range to its end, and Select makes that point the
	    // selection.
	    range.GetBegin().MoveTo(range.GetEnd());
	    range.Select();
    }

	private static ITextRange getCurrentFieldRange(ICdsEditorCtrl ctrl) throws Exception {
		// Passes the selection range itself, not a Duplicate, so getFieldRange's pointer moves are
		// made on that range object.
		return getFieldRange(ctrl, ctrl.GetVisibleDocument().GetSelection());
	}

	/**
	 * Searches back from the range begin for a field begin and then forward from there for a field
	 * end, and requires the range to lie inside those bounds. On success the passed range's own
	 * begin and end are moved to the field bounds and the same object is returned; otherwise it
	 * returns null.
	 */
	private static ITextRange getFieldRange(ICdsEditorCtrl ctrl, ITextRange range) throws JComException {
		ITextPointer begin = range.GetBegin();
		ITextPointer end = range.GetEnd();

		ITextPointer fieldBegin = begin.Duplicate();
		if (!fieldBegin.MoveToPrevFieldBegin()) {
			// At the start of the document there is no previous field begin, so take the next one instead.
			if (isStartOfDocument(ctrl.GetVisibleSelection())) {
				if (!fieldBegin.MoveToNextFieldBegin()){
					return null;
				}
			} else {
				return null;
			}
		}
		ITextPointer fieldEnd = fieldBegin.Duplicate();
		if (!fieldEnd.MoveToNextFieldEnd()) {
			// At the end of the document the field ends one character after the range end.
			if (isEndOfDocument(ctrl.GetVisibleSelection())) {
				fieldEnd = end.Duplicate();
				fieldEnd.MoveToNextChar();
			} else {
				// A field begin was found but no following field end, away from the end of the
				// document; this case throws instead of returning null.
				throw new IllegalStateException("We were not able to find the end of the field, even though we got begin of it.");
			}
		}
		// isWithin is exclusive at both bounds, so a range starting at exactly fieldBegin's
		// coordinates counts as outside and yields null.
		if (!isRangeInField(range, fieldBegin, fieldEnd)) {
			return null;
		}

		// This only logs; it never changes the returned range.
		checkForDoubleFieldSelection(fieldBegin, fieldEnd);

		// Mutates the caller's range in place, so the widened range is the same object that came
		// in.
		begin.MoveTo(fieldBegin);
		end.MoveTo(fieldEnd);
		return range;
	}

	/**
	 * Logs a warning if the range identified as one field actually spans two adjacent fields,
	 * which shows as different field descriptions at its start and end.
	 * @param begin the begin of the identified field
	 * @param end the end of the identified field
	 * @throws JComException
	 */
	private static void checkForDoubleFieldSelection(ITextPointer begin, ITextPointer end) throws JComException {
		// Each pointer is stepped one character inward so that the descriptions are read from
		// characters inside the field, not at its edges.
		ITextPointer insideBegin = begin.Duplicate();
		insideBegin.MoveToNextChar();
		ITextPointer insideEnd = end.Duplicate();
		insideEnd.MoveToPrevChar();

		String beginFieldDescription = getFieldDescription(insideBegin);
		String endFieldDescription = getFieldDescription(insideEnd);
		// A null begin description skips the warning, but a non-null begin with a null end
		// description warns, since equals(null) is false.
		if (beginFieldDescription != null && !beginFieldDescription.equals(endFieldDescription)) {
			DebugUtilities.printWarning("Found different field descriptions instead of one single field.");
		}
	}

	private static String getFieldDescription(ITextPointer pointer) {
		try {
	        return pointer.GetFieldDescription();
        } catch (JComException e) {
        	// The editor may throw when asked for a field description at some positions between adjacent fields.
        	return null;
        }
	}


	private static boolean isRangeInField(ITextRange range, ITextPointer begin, ITextPointer end) throws JComException {
		// Both endpoints of the range must pass the exclusive isWithin test against the same
		// bounds.
		return isWithin(range.GetBegin(), begin, end) && isWithin(range.GetEnd(), begin, end);
	}

	private static boolean isWithin(ITextPointer point, ITextPointer begin, ITextPointer end) throws JComException {
		// Converts the three pointers to coordinates with GetCoordsX and GetCoordsY(true), always
		// in the same argument order: begin, end, then the point.
		return isWithin(begin.GetCoordsX(), begin.GetCoordsY(true), end.GetCoordsX(), end.GetCoordsY(true), point.GetCoordsX(), point.GetCoordsY(true));

	}

	/**
	 * Checks if the point given by (x,y) is within the interval given by (beginX, beginY) and (endX, endY).
	 * @return true if the point is within the interval
	 */
	public static boolean isWithin(int beginX, int beginY, int endX, int endY, int x, int y) {
		// y strictly before begin
		if (y < beginY) {
			return false;
		}
		// y strictly after end
		if (y > endY) {
			return false;
		}
		// y == begin == end
		if (beginY == endY) {
			// On a single row both ends are exclusive: with begin (5,10) and end (20,10), x = 12
			// gives true, while x = 5 or x = 20 gives false.
			return x > beginX && x < endX;
		}
		// y == begin but after begin
		if (y == beginY) {
			return x > beginX;
		}
		// y == end but before end
		if (y == endY) {
			return x < endX;
		}
		// y strictly between begin and end
		return true;
	}

	private static ITextRange extractTextRange(TextRange range) {
		// A null range also fails instanceof, and range.getClass() then throws
		// NullPointerException before the IllegalArgumentException is built.
		if (!(range instanceof MultiModalEditorTextRange)) {
			throw new IllegalArgumentException("Given range: " + range.getClass() + " should have been " + MultiModalEditorTextRange.class);
		}
		// The unwrapped ITextRange is the one held by the wrapper; callers such as getText and
		// select act on it directly.
		return ((MultiModalEditorTextRange)range).getITextRange();
	}
}

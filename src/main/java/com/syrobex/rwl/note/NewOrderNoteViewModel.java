/*
 * Holds the editable state of a new order note: its text, selected audiences, alert flag, Add
 * enablement, error flag and current EditNoteState. Changing the text or the audience selection
 * runs validation, which sets the Add flag and fires editNoteAddButtonStateChanged, and
 * setEditNoteState fires editNoteStateChanged. The listener starts as a no-op instance, so setters
 * can run before a view registers.
 */
package com.syrobex.rwl.note;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.user.JobFunctionType;

import java.util.List;

/**
 * Holds state for the new note view
 */
public class NewOrderNoteViewModel
{
    /**
     * Holds a single listener; setListener replaces it rather than adding another.
     */
    private NewOrderNoteViewModelListener mViewModelListener = NewOrderNoteViewModelListener.NULL_INSTANCE;
    
    private EditNoteState mEditNoteState = EditNoteState.SHOW_NEW_BUTTON;
    
    /**
     * The audience choices are the keys of AUDIENCE_REGISTRY, copied once when the class loads.
     */
    public static final ImmutableList<JobFunctionType> DEFAULT_AUDIENCE_LIST = ImmutableList
            .copyOf(NoteWorklistFeature.AUDIENCE_REGISTRY.keySet());
    private final List<JobFunctionType> mSelectedAudienceList = Lists.newArrayList();
    private String mNoteText;
    private boolean mIsFlaggedAsAlert = false;
    private boolean mAddNoteActionEnabled = false;
    
    private boolean mErrorAddingNote = false;

    public NewOrderNoteViewModel()
    {
        // A new note starts with empty text and every default audience selected.
        resetNoteData();
    }

    public void setListener(NewOrderNoteViewModelListener viewModelListener)
    {
        mViewModelListener = viewModelListener;
    }

    public EditNoteState getEditNoteState()
    {
        return mEditNoteState;
    }

    public void setEditNoteState(EditNoteState editNoteState)
    {
        mEditNoteState = editNoteState;
        
        mViewModelListener.editNoteStateChanged();
    }

    public ImmutableList<JobFunctionType> getAudienceList()
    {
        return DEFAULT_AUDIENCE_LIST;
    }

    public ImmutableList<JobFunctionType> getSelectedAudienceList()
    {
        // A copy is returned, so callers cannot change the selection through it.
        return ImmutableList.copyOf(mSelectedAudienceList);
    }

    public void setAudienceSelectionState(JobFunctionType audience, boolean isSelected)
    {
        if (isSelected) {
            // An audience that is already selected is not added again, so one remove clears it.
            if (!mSelectedAudienceList.contains(audience)) {
                mSelectedAudienceList.add(audience);
            }
        } else {
            // Removing an audience that is not selected changes nothing.
            mSelectedAudienceList.remove(audience);
        }
        updateAddButtonState();
    }

    /**
     * Resetting selects every default audience; it does not leave the selection empty.
     */
    private static void resetAudienceList(List<JobFunctionType> selections)
    {
        selections.clear();
        selections.addAll(DEFAULT_AUDIENCE_LIST);
    }

    public String getNoteText()
    {
        return mNoteText;
    }

    public void setNoteText(String text)
    {
        mNoteText = text;
        updateAddButtonState();
    }

    private void updateAddButtonState()
    {
        setAddNoteActionEnabled(isValidNote());
    }

    /**
     * A note is valid only with at least one audience and non-blank text while the form is shown;
     * for example, text "  " trims to length 0 and is invalid.
     */
    public boolean isValidNote()
    {
        if (mSelectedAudienceList.isEmpty()) {
            return false;
        } else {
            return hasUnsavedData();
        }
    }

    public boolean isAddNoteActionEnabled()
    {
        return mAddNoteActionEnabled;
    }

    private void setAddNoteActionEnabled(boolean addNoteActionEnabled)
    {
        mAddNoteActionEnabled = addNoteActionEnabled;
        
        mViewModelListener.editNoteAddButtonStateChanged();
    }

    public boolean isNoteFlaggedAsAlert()
    {
        return mIsFlaggedAsAlert;
    }

    public void setNoteFlaggedAsAlert(boolean isFlaggedAsAlert)
    {
        // Stored without validation or notification, so the alert flag never affects the Add
        // button.
        mIsFlaggedAsAlert = isFlaggedAsAlert;
    }

    /**
     * Assigns the fields directly, so no listener is notified and the edit state is left
     * unchanged.
     */
    public void resetNoteData()
    {
        mNoteText = "";
        resetAudienceList(mSelectedAudienceList);
        mIsFlaggedAsAlert = false;
        mAddNoteActionEnabled = false;
    }

    public boolean isErrorAddingNote()
    {
        return mErrorAddingNote;
    }

    public void setErrorAddingNote(boolean errorAddingNote)
    {
        mErrorAddingNote = errorAddingNote;
    }

    public boolean hasUnsavedData()
    {
        // Outside SHOW_NEW_FORM nothing counts as unsaved, even if text remains from an earlier
        // edit.
        if (mEditNoteState != EditNoteState.SHOW_NEW_FORM) {
            return false;
        }
        else {
            return mNoteText.trim().length() > 0;
        }
    }

    /**
     * The three layouts that NewOrderNoteView switches between.
     */
    public enum EditNoteState
    {
        SHOW_NEW_FORM,
        SHOW_NEW_BUTTON,
        SHOW_IN_TRANSIT
    }

    public interface NewOrderNoteViewModelListener
    {
        /**
         * Default listener that ignores both callbacks.
         */
        NewOrderNoteViewModelListener NULL_INSTANCE = new NewOrderNoteViewModelListener()
        {
            @Override
            public void editNoteStateChanged()
            {
            }

            @Override
            public void editNoteAddButtonStateChanged()
            {
            }
        };

        void editNoteStateChanged();

        void editNoteAddButtonStateChanged();
    }
}

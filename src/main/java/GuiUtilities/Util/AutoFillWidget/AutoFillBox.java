package GuiUtilities.Util.AutoFillWidget;

import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class AutoFillBox extends JComboBox implements
	ListSelectionListener, MatchListConsumer, KeyListener, FocusListener,
	MouseListener {

    public final static int DEFAULT_MAXIMUM_ROW_COUNT = 8;
    public final static int NO_SELECTION = -1;
    public final static int NO_BREAK = -1;
    public final static String SELECTION_MADE = "SelectionMade";
    
    public int mInternalIndex = NO_SELECTION;
    public int mPreviousIndex = NO_SELECTION;

    private boolean mSelectionChange = false;
    
    public MatchListProducer mMatchListProducer;
    public int mBreak = NO_BREAK;
    public boolean mAutoSelect = false;
    public boolean mEmphasizeMatch = false;
    
    private boolean mStrictMatching = false;                // Show black/red text
    
    private Color mValidTextColor;                          // Foreground color
    private Color mListColor;
    private final Color mInvalidTextColor;                  // Red by default
    private final ChangeListener mInvalidChangeListener;

    private ListCellRenderer mCellRenderer;
    private int mMaximumNumberOfDisplayedResults;
    private final List mListeners = Lists.newArrayList();

    public AutoFillBox(final MatchListProducer matchListProducer) {
        this(matchListProducer, false);
    }
	
    public AutoFillBox(final MatchListProducer matchListProducer, boolean sendInitialMatch) {
        this(matchListProducer, sendInitialMatch, null, Color.red);
    }

    public AutoFillBox(final MatchListProducer matchListProducer,
                       boolean sendInitialMatch,
                       ChangeListener invalidChangeListener, Color invalidTextColor) {
        // The model must be an AutoFillListModel, since several methods cast getModel() to it.
        super(new AutoFillListModel());
        mMatchListProducer = matchListProducer;
        mInvalidChangeListener = invalidChangeListener;
        mInvalidTextColor = invalidTextColor;
		
        mCellRenderer = new DefaultListCellRenderer() {
            /** The AutoFillBox this is relative to */
            private final AutoFillBox mAutoFillBox = AutoFillBox.this;

            {
                setOpaque(true);
            }

            /**
             * {@inheritDoc}
             */
            public Component getListCellRendererComponent(final JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {
                // Follow the list's orientation; a border line marks the break
                // between the first and second match lists.
                setComponentOrientation(list.getComponentOrientation());

                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(mListColor);
                }

                if (value instanceof Icon) {
                    setIcon((Icon)value);
                    setText("");
                } else {
                    setIcon(null);
                    // check if we should emphasize the match (i.e. italicize it)
                    if (mAutoFillBox.getEmphasizeMatch()) {
                        String currentString = mAutoFillBox.getCurrentString();
                        // This assumes the item starts with the typed text and is at least as
                        // long; a shorter item makes substring throw.
                        String s = value.toString().substring(currentString.length());
                        setText("<html><i>" + currentString + "</i>" + s + "</html>");
                    } else {
                        setText(value.toString());
                    }
                }

                setEnabled(list.isEnabled());
                setFont(list.getFont());
                setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

                // mBreak is the first index of the second list, so a line above that row and below
                // the row before it marks the break.
                if (index == mBreak) {
                    setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));
                } else if (index + 1 == mBreak) {
                    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
                } else {
                    // A one-pixel empty top border keeps row heights equal to the bordered rows.
                    setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
                }

                return this;
            }
        };
	
        this.setEditable(true);

        if (sendInitialMatch) {
            // An empty string asks the producer for its full list before the box is shown.
            sendMatchString("");
        }

        // This client property makes the combo box act as a table cell editor, so the Enter key
        // and focus changes are not handled as ordinary combo box actions.
        putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        mMaximumNumberOfDisplayedResults = DEFAULT_MAXIMUM_ROW_COUNT;
    }

    public void addListener(ChangeListener listener) {
        mListeners.add(listener);
    }
    
    public void removeListener(ChangeListener listener) {
        mListeners.remove(listener);
    }
    
    public void setMatchListProducer(MatchListProducer producer, boolean sendInitialMatch) {
        mMatchListProducer = producer;
	
        if (sendInitialMatch) {
            sendMatchString("");
        }
    }

    public void setMaximumNumberOfDisplayedResults(int maximumNumberOfDisplayedResults) {
        mMaximumNumberOfDisplayedResults = maximumNumberOfDisplayedResults;
    }
	
    /**
     * Sets the look and feel to be used by AutoFillBox for this instance.
     * If there was a previous look and feel, the old instance of
     * componentListeners is removed, and a new instance of componentListeners
     * is created and the appropriate listeners are added.
     * 
     * @param l
     */
    public void setUI(ComboBoxUI l){
        /* Prevents NULL POINTER exception from getUI() in init code */
        if(getUI() != null) { 
            // The first setUI call comes from the JComboBox constructor before any UI exists, so
            // there are no listeners to remove yet.
            removeComponentListeners();
        }
        super.setUI(l);
        // Listeners hang on the editor and popup that the UI creates, so they must be attached
        // again after every UI change.
        addComponentListeners();
    }

    public void setStrictMatching(boolean value) {
        mStrictMatching = value;
    }

    public void setListCellRenderer(ListCellRenderer lcr) {
        mCellRenderer = lcr;
    }

    private void addComponentListeners() {
        final JTextComponent jtc = getTextComponent();
        jtc.setDocument(new PlainDocument() {
                public void insertString(int offset, String string, AttributeSet attributeSet)
                    throws BadLocationException {
                    // While mSelectionChange is set, the combo box's own selection writes into the
                    // editor are dropped, so selecting an item never re-triggers matching.
                    if (!mSelectionChange) {
                        super.insertString(offset, string, attributeSet);

                        // Every edit sends the whole current text to the producer, which answers
                        // synchronously through updateMatchList.
                        sendMatchString(getText(0, getLength()));
			updateTextForeground(false);
                    }
                }
                
                public void remove(int offset, int number) throws BadLocationException {
                    if (!mSelectionChange) {
                        super.remove(offset, number);
                    
                        sendMatchString(getText(0, getLength()));
			updateTextForeground(false);
                    }
                }
            });
	
        jtc.addKeyListener(this);
        jtc.addFocusListener(this);

        // This assumes the UI's first accessible child is a BasicComboPopup; other UIs throw
        // ClassCastException here.
        BasicComboPopup popup = (BasicComboPopup)this.getUI().getAccessibleChild(this, 0);
        popup.getList().addListSelectionListener(this);
        // The delegate looks up mCellRenderer on each call, so setListCellRenderer takes effect
        // without attaching again.
        popup.getList().setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list,
                                                              Object value,
                                                              int index,
                                                              boolean isSelected,
                                                              boolean cellHasFocus) {
                    return mCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                }
            });
        popup.getList().addMouseListener(this);
	
        // Colors are captured after the UI is installed so strict matching can return to the UI's
        // own foreground.
        mListColor = popup.getList().getForeground();
        mValidTextColor = jtc.getForeground();
    }
    
    private void removeComponentListeners(){
        final JTextComponent jtc = (JTextComponent)this.getEditor().getEditorComponent();
        // Installing a fresh document detaches the old one and its match callbacks.
        jtc.setDocument(new PlainDocument() {
                public void insertString(int offset, String string, AttributeSet attributeSet)
                    throws BadLocationException {
                    if (!mSelectionChange) {
                        super.insertString(offset, string, attributeSet);

                        sendMatchString(getText(0, getLength()));
			updateTextForeground(false);
                    }
                }
                
                public void remove(int offset, int number) throws BadLocationException {
                    if (!mSelectionChange) {
                        super.remove(offset, number);
                    
                        sendMatchString(getText(0, getLength()));
			updateTextForeground(false);
                    }
                }
            });
	
        jtc.removeKeyListener(this);
        jtc.removeFocusListener(this);

        BasicComboPopup popup = (BasicComboPopup)this.getUI().getAccessibleChild(this, 0);
        popup.getList().removeListSelectionListener(this);
        popup.getList().removeMouseListener(this);
    }

    /**
     * Internal method used to recieve actions fired by the combo items.
     * This method should never be called directly.
     * @param e an event fired by a recieved message.
     */
    public void actionPerformed(ActionEvent e) {
        /** Dummy, Unused, public void */
    }

    /**
     * Replaces the text of the combo box with the item at the internal index
     * while the popup is visible, otherwise keeps the current text.
     */
    public void processSelection() {
        String current = getText();
        String replace = null;
	
        // -1 denotes all text input is treated as new, no previously sent match item.
        if ((mInternalIndex != NO_SELECTION) && isPopupVisible()) {
            // The index refers to the current model, so it is only trusted while the popup, and so
            // the list it came from, is shown.
            replace = (String)getItemAt(mInternalIndex);
        }

        // by default this method returns the replacement string, but can be
        // overwritten for any special cases
        String newContent = getNewContent(current, replace);
        // When the first item equals what is already typed and nothing was selected before, the
        // state resets so the next key starts fresh.
        if (newContent.equals(current) && mInternalIndex == 0 && mPreviousIndex == NO_SELECTION) {
            // the text is unchanged, so reset the selection state
            mInternalIndex = NO_SELECTION;
            mPreviousIndex = 0;
        }
        setText(newContent);
    }

    /**
     * Creates and returns the new content of the field based on the current
     * context and the suggested replacement.  This method is used by the 
     * {@link #processSelection() processSelection} method.
     * 
     * @param current The current content of the field.
     *
     * @param replace An alternative subsection to the current content.
     * This <code>replace</code> should be the exact string returned
     * from the match producer.
     *
     * @return The new content of the field.
     *
     * @see #processSelection()
     */
    public String getNewContent(String current, String replace) {
        // Protect against the degenerate case
        if (replace == null) {
            return current;
        }

        // By default, we just replace the entire contents
        return replace;
    }
    
    /**
     * Sends to the MatchListProducer the String it should match.
     * The producer answers through {@link #updateMatchList(MatchListInfo)}.
     */
    public void sendMatchString(String s) {
        mMatchListProducer.sendMatchString(s, this);
    }

    /**
     * As a MatchListConsumer, update the displayed choices.
     * @param matchList A match list containing possible safe completions on the current text
     * in the editor.
     */
    public void updateMatchList(MatchListInfo matchList) {
        // The selected item's text is saved before the model changes, so its new index can be
        // found in the new list.
        String previousItemString = (String)getItemAt(mInternalIndex);
        ((AutoFillListModel)getModel()).updateMatchList(matchList);

        // A break is drawn only when both lists are non-empty; mBreak is then the size of the
        // first list, e.g. 3 and 2 items give a break at index 3.
        if (!(matchList.getFirstList().isEmpty() || matchList.getSecondList().isEmpty())) {
            mBreak = matchList.getFirstList().size();
        }
        else {
            mBreak = NO_BREAK;
        }

        displayMatches(findPreviousSelection(previousItemString));
    }
    
    /**
     * Attempts to find the index of the item in the match list that corresponds
     * to previousSelection.
     */
    private int findPreviousSelection(String previousSelection) {
        if (previousSelection == null) {
            return NO_SELECTION;
        }
        int indexOfPreviousString = NO_SELECTION;
        for (int i = 0; i < getItemCount(); i++) {
            if (previousSelection.equals(getItemAt(i).toString())) {
                return i;
            }
        }
        return indexOfPreviousString;
    }

    /**
     * Displays the matched choices as kept track of by the
     * match list.
     * 
     * @param previousSelectionIndex If set to anything but -1, this value will be used
     * to try to preserve the previous selection, if possible. If -1 is set, the 
     * first item is selected when auto select is on.
     */
    public void displayMatches(int previousSelectionIndex) {// we've possibly removed all the items we used to have
        // An empty result hides the popup and leaves the selection as it is.
        if (getModel().getSize() == 0) {
            hidePopup();
            return;
        }

        // The row count is capped, e.g. 20 matches with the default of 8 show 8 rows, while 3
        // matches show 3.
        if (getModel().getSize() >= mMaximumNumberOfDisplayedResults) {
            setMaximumRowCount(mMaximumNumberOfDisplayedResults);
        }   
        else {
            setMaximumRowCount(getModel().getSize());
        }

        //Don't let this change the selection == mSelectionChange
        mSelectionChange = true;
        // Clearing first means a missing previous item and no auto select leave nothing selected.
        setSelectedIndex(NO_SELECTION);
        if (previousSelectionIndex != NO_SELECTION) {
            setSelectedIndex(previousSelectionIndex);
        } else if (getAutoSelect()) {
            setSelectedIndex(0);
        }
        mSelectionChange = false;

        // only show the popup if this box is displayed
        if (this.isShowing()) {
            // Showing a popup for a box that is not on screen would fail, so matching still runs
            // but no popup appears.
            showPopup();
        }
    }

    /**
     * Returns true if the selection of the first item
     * of a match list is automatic upon displaying a new
     * match list.
     *
     * @return true if the selection of the first item
     * of a match list is automatic upon displaying a new
     * match list.
     *
     * @see #setAutoSelect(boolean)
     */
    public boolean getAutoSelect() {
        return mAutoSelect;
    }

    /**
     * Sets whether the selection of the first item
     * of a match list is automatic upon displaying a new
     * match list.
     *
     * @param autoSelect If true, selection of a match list
     * is automatic.
     *
     * @see #getAutoSelect()
     */
    public void setAutoSelect(boolean autoSelect) {
        mAutoSelect = autoSelect;
    }

    /**
     * Returns true if the drop down list item
     * should emphasize the match.  For example,
     * a match of "A" would show "A" in italics
     * in the list.
     *
     * @return true if the drop down list item
     * should emphasize the match.
     *
     * @see #setEmphasizeMatch(boolean)
     */
    public boolean getEmphasizeMatch() {
        return mEmphasizeMatch;
    }

    /**
     * Sets whether the drop down list item
     * should emphasize the match.
     *
     * @param emphasizeMatch If true, the drop down list item
     * should emphasize the match.
     *
     * @see #getEmphasizeMatch()
     */
    public void setEmphasizeMatch(boolean emphasizeMatch) {
        mEmphasizeMatch = emphasizeMatch;
    }

    /**
     * Returns the text displayed in the combo box.
     */
    public String getText() {
        return (String)getEditor().getItem();
    }
    
    /**
     * Sets the text of the combo box.
     *
     * @param text The new text of the combo box.
     */
    public void setText(String text) {
        getEditor().setItem(text);

        //We really can't know if the new text is a valid 
        //state or not, just assume it is.
        updateTextForeground(true);

        //And tell the interested parties...
        fireTextChanged();
    }

    private void fireTextChanged() {
        // The listeners are copied so that a listener can add or remove listeners while the event
        // is being sent.
        for (ChangeListener listener : (ArrayList<ChangeListener>) Lists.newArrayList(mListeners)) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Returns the current string being typed in the
     * combo box.
     *
     * @return The current string being typed in the
     * combo box.
     *
     * @see #getText()
     * @see #setText(String)
     */
    public String getCurrentString() {
        return getText();
    }

    /**
     * Manually fire our Actions
     */
    public void fireSelectionEvent() {
        // The action command is changed only for this one event and then restored, so other action
        // events keep their usual command.
        String oldACString = getActionCommand();    
        setActionCommand(SELECTION_MADE);
        fireActionEvent();
        setActionCommand(oldACString);
    }

    /**
     * Handles up and down arrow key commands, plus the Enter key,
     * allowing for selection of an item in the combo box.
     * Occasionally the Enter key defaults into selecting an item.
     * In this case, we forbid default behavior to syncronize 
     * Enter with the other arrow key functions.
     *
     * @param e The KeyEvent that this method handles.
     */
    public void keyPressed(KeyEvent e) {
        //If we're fast (either with popup up/down), we can get into a situation
        //When the popup has new items for us to select, but our index is still -1 (aka the beginning)
        //So we use {@link #getAutoSelect} as our hint that we should actually 
        //start at the highest item (zero-indexed).  Otherwise, we get into a
        //bizzare case where the popup is never selected.
        if ((e.getKeyCode() == KeyEvent.VK_DOWN) && (mInternalIndex == NO_SELECTION) 
            && getAutoSelect() && (getModel().getSize() > 0)) {
            // The flag stops this programmatic selection from writing item text into the editor.
            mSelectionChange = true;
            mInternalIndex = 0;
            setSelectedIndex(0);
            mSelectionChange = false;
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            //We are fast, if we are going up super fast we might not catch
            //all the states so lets just not even bother keeping track.
            if (mInternalIndex <= 0) {
                mInternalIndex = NO_SELECTION;
            }
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            processSelection();
            fireSelectionEvent();
            mPreviousIndex = NO_SELECTION;
            updateTextForeground(true);

            //Verify if we need to do anything else
            if (this.isPopupVisible()) {
                // The event is consumed only while the popup is open, so Enter with a closed popup
                // still reaches other listeners.
                e.consume();
                hidePopup();
            }
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            updateTextForeground(true);
        }
    }
	
    /**
     * A convenience method for getting the text component.
     * Simply casts the combo box's editor component as
     * a text component.
     *
     * @return The text component within the combo box.
     */
    private JTextComponent getTextComponent() {
        return (JTextComponent)getEditor().getEditorComponent();
    }
	
    /**
     * Updates the text box foreground based on the underlying model.
     * @param checkText True if the text should be checked.
     */
    private void updateTextForeground(boolean checkText) {
        if (!mStrictMatching) {
            return;
        }

        // checkText requires the exact text to be in the model; otherwise any match at all counts
        // as valid.
        boolean isValid =
            (checkText) ? ((AutoFillListModel)getModel()).contains(getText()) : getModel().getSize() > 0;
			
        getTextComponent().setForeground(
                                         isValid ? mValidTextColor : mInvalidTextColor);

        // The invalid listener is told only on explicit checks, not on every keystroke.
        if (checkText && mInvalidChangeListener != null) {
            mInvalidChangeListener.stateChanged(new ChangeEvent(this));
        }
    }
		
    /**
     * Method required by the KeyListener interface.
     * This method should never be called directly.
     * @param e KeyEvent for Interrupts.
     */
    public void keyReleased(KeyEvent e) {
        /** Dummy, Unused, public void */
    }

    /**
     * Method required by the KeyListener interface.
     * This method should never be called directly.
     * @param e KeyEvent for Interrupts.
     */
    public void keyTyped(KeyEvent e) {
        /** Dummy, Unused, public void */
    }

    /**
     * Internal method used by the ListSelectionListener.
     * This method should never be called directly.
     * @param e ListSelectionEvent that came from a recieved message.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Both indices are updated together, so mPreviousIndex always holds the selection that
        // came before the latest list change.
        mPreviousIndex = mInternalIndex;
        mInternalIndex = ((JList)e.getSource()).getSelectedIndex();
    }

    /**
     * Method required by the MouseListener interface.
     * This method should never be called directly.
     * @param e MouseEvent for Interrupts.
     */
    public void mousePressed(MouseEvent e) {
        /** Dummy, Unused, public void */
    }
	
    /**
     * Method required by the MouseListener interface. 
     * This method should never be called directly.
     * @param e MouseEvent for Interrupts.
     */
    public void mouseClicked(MouseEvent e) {
        /** Dummy, Unused, public void */
    }

    /**
     * Method required by the MouseListener interface.
     * This method should never be called directly.
     * @param e MouseEvent for Interrupts.
     */
    public void mouseEntered(MouseEvent e) {
        /** Dummy, Unused, public void */
    }
	
    /**
     * Method required by the MouseListener interface.
     * This method should never be called directly.
     * @param e MouseEvent for Interrupts.
     */
    public void mouseExited(MouseEvent e) {
        /** Dummy, Unused, public void */
    }

    /**
     * Method required by the MouseListener interface. 
     * This method should never be called directly.
     *
     * Releasing the left mouse button on the popup list processes
     * the selection and closes the popup.
     *
     * @param e MouseEvent for Interrupts.
     */
    public void mouseReleased(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            processSelection();
            fireSelectionEvent();
            hidePopup();
            mPreviousIndex = NO_SELECTION;
        }
    }

    /**
     * Method required by the FocusListener interface.
     * This method should never be called directly.
     * @param e FocusEvent for Interrupts.
     */
    public void focusLost(FocusEvent e) {
        processSelection();
        updateTextForeground(true);
        fireSelectionEvent();
        hidePopup();
    }

    /**
     * Method required by the FocusListener interface.
     * This method should never be called directly.
     * @param e FocusEvent for Interrupts.
     */
    public void focusGained(FocusEvent e) {
        /** Dummy, Unused, public void */
    }  

    public static void main(String[] args) {
        List list = new ArrayList();

        try {
            // A missing or unreadable file is ignored and the demo runs with only the words added
            // below.
            BufferedReader r = new BufferedReader(new FileReader("NAMES.DIC"));
            String s;
            while ((s = r.readLine()) != null) {
                list.add(s);
            }
            r.close();
        } catch (IOException e) {}

        list.add("Chest");
        list.add("Chest,Head");
        list.add("Abdo");
        list.add("Abdomen");
        list.add("123");

        AlphabeticMatchListProducer mlp = new AlphabeticMatchListProducer(list);

        AutoFillBox afb = new AutoFillBox(mlp);
        afb.setAutoSelect(true);
        afb.sendMatchString("");

        JFrame f = new JFrame();
        f.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        f.setLayout(new BorderLayout());
        f.getContentPane().add(afb, BorderLayout.CENTER);
        f.getContentPane().add(new JTextField(10), BorderLayout.SOUTH);
        f.pack();
        f.setVisible(true);    
    }
}

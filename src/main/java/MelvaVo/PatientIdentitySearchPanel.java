/*
 * Builds a patient search form that is either a patient ID field alone or, when mode selection is
 * allowed, two radio buttons that switch between a patient ID panel and a last name plus date of
 * birth panel. Every text edit re-runs the checks for the current mode and enables the shared
 * search action only when they pass. Leaving the name or date field with bad input gives it a red
 * border and shows the error label. A search first notifies the registered SearchStateListeners,
 * then hands the field text and that same listener list to the ItemListListener, which can report
 * back through them.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PatientIdentitySearchPanel implements SearchPanelProvider 
{
	/**
	 * JLabel renders these HTML strings, so the message shows in red in the error label.
	 */
	public static final String DOB_ERROR_MESSAGE =
			"<html><font color=#FF0000>Provide a full date of birth.</font></html>";
	public static final String NAME_ERROR_MESSAGE =
			"<html><font color=#FF0000>Provide a comma-separated <B>full last name</B> and <B>first name</B>.</font></html>";

	private static final String WHITESPACE_REGEX = "\\s";
	/**
	 * The escaped comma is the separator that isValidName splits on after removing all whitespace.
	 */
	private static final String COMMA_REGEX = "\\,";
	/**
	 * Character-class pattern for the date of birth: exactly eight digits match,
	 * so range checking is left to the strict parse below.
	 */
	private static final String DOB_PATTERN = "[0-9]{8,8}";

	/**
	 * Look-and-feel key for the default text field border, used to undo the red error border.
	 */
	private static final String TEXT_FIELD_BORDER_KEY = "TextField.border";

	private static final String DOB_HINT_TEXT = "<html><B>YYYYMMDD</B></html>";
	private static final String DATE_FORMAT_PATTERN = "yyyyMMdd";
	private static final String HELP_ICON_FILE = "help_question_mark_16.png";
	private static final String SEARCH_LABEL = "Search";
	private static final String MODE_LABEL_TEXT = "Search patients by";
	private static final String PATIENT_ID_HINT = "Provide a Patient ID";
	private static final String NAME_HINT_TEXT = "<html><B>Last, F</B><font size =-2>irst, Middle</font></html>";
	private static final String PATIENT_ID_LABEL = "Patient ID";
	private static final String NAME_DOB_LABEL = "Patient name AND date of birth";
	private static final String HELP_TOOLTIP_TEXT =
			"Please provide a minimum of a FULL last name followed by a comma and the FIRST character of the first name.";
	
	/**
	 * When false, isPatientIdMode is always true and isNameDobMode always false, so only the
	 * patient ID is ever checked or searched.
	 */
	private final boolean allowModeSelection;
	private final ItemListListener searcher;
	private final Action searchAction;
	private final JTextField patientIdField;
	private final JTextField lastNameField;
	private final JTextField dateOfBirthField;
	private final JRadioButton patientIdRadio;
	private final JRadioButton nameDobRadio;
	private final JPanel nameDobPanel;
	private final JPanel patientIdPanel;
	private final JPanel rootPanel;
	private final SimpleDateFormat dateFormat;
	/**
	 * Notified in the order added, and the constructor adds its own search state listener first.
	 */
	private final List listeners = Lists.newArrayList();
	private final JLabel errorLabel;

	/**
	 * Order matters: errorLabel and rootPanel must exist before buildLayout, because buildLayout
	 * ends by selecting the default mode, which refreshes the error label and the search action.
	 */
	public PatientIdentitySearchPanel(
		boolean allowModeSelection, ItemListListener searcher, TextPair defaults)
	{
		this.allowModeSelection = allowModeSelection;
		this.searcher = searcher;
		
		// This listener disables the fields and the action when a search starts, and re-enables
		// them on cancel or on new results.
		addListener(createSearchStateListener());
		this.searchAction = createSearchAction();

		this.patientIdRadio = new JRadioButton(PATIENT_ID_LABEL);
		this.nameDobRadio = new JRadioButton(NAME_DOB_LABEL);
		
		// defaults.getFirst fills the patient ID and defaults.getSecond the last name. The date of
		// birth always starts empty, so name and date mode opens with search disabled until a
		// valid date is typed.
		this.patientIdField = createTextField(defaults.getFirst());
		this.lastNameField = createTextField(defaults.getSecond());
		this.lastNameField.addFocusListener(createNameFocusListener());
		this.dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
		// Strict parsing rejects impossible dates such as 20230231 instead of rolling them over
		// into March.
		this.dateFormat.setLenient(false);
		this.dateOfBirthField = createTextField("");
		this.dateOfBirthField.addFocusListener(createDateFocusListener());

		this.patientIdPanel = createPatientIdPanel();
		this.nameDobPanel = createNameDobPanel();
		
		this.errorLabel = new JLabel();
		this.rootPanel = new JPanel();
		buildLayout(allowModeSelection);
	}

	private FocusListener createDateFocusListener()
	{
		return new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent focusEvent)
			{
				// Runs only when the field loses focus, so typing itself never shows the red
				// border; the text field's own focusGained handler clears it again.
				if (isDobFieldValid())
				{
					getDateOfBirthField(PatientIdentitySearchPanel.this).setBorder(UIManager.getBorder(
						TEXT_FIELD_BORDER_KEY));
				}
				else
				{
					getDateOfBirthField(PatientIdentitySearchPanel.this).setBorder(
						new LineBorder(Color.RED));
					showDateOfBirthError(PatientIdentitySearchPanel.this, DOB_ERROR_MESSAGE);
				}
			}

			@Override
			public void focusGained(FocusEvent e)
			{
			}
		};
	}

	private FocusListener createNameFocusListener()
	{
		return new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent focusEvent)
			{
				if (isNameFieldValid())
				{
					getLastNameField(PatientIdentitySearchPanel.this).setBorder(UIManager.getBorder(
						TEXT_FIELD_BORDER_KEY));
				}
				else
				{
					getLastNameField(PatientIdentitySearchPanel.this).setBorder(
						new LineBorder(Color.RED));
					// The name error uses the same showError path as the date error, through the
					// static showDateOfBirthError accessor.
					showDateOfBirthError(PatientIdentitySearchPanel.this, NAME_ERROR_MESSAGE);
				}
			}

			@Override
			public void focusGained(FocusEvent e)
			{
			}
		};
	}

	@Override
	public void search()
	{
		doSearch();
	}

	@Override
	public JPanel getPanel()
	{
		return rootPanel;
	}
	
	@Override
	public void addListener(SearchStateListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListener(SearchStateListener listener)
	{
		listeners.remove(listener);
	}

	public void setFieldsEnabled(boolean fieldsEnabled)
	{
		patientIdField.setEnabled(fieldsEnabled);
		lastNameField.setEnabled(fieldsEnabled);
		dateOfBirthField.setEnabled(fieldsEnabled);
	}

	private Action createSearchAction()
	{
		return new AbstractAction(SEARCH_LABEL)
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				triggerSearch(PatientIdentitySearchPanel.this);
			}
		};
	}

	private SearchStateListener createSearchStateListener()
	{
		return new SearchStateListener()
		{
			@Override
			public void onSearchStarted()
			{
				setSearchEnabled(false);
			}

			@Override
			public void onCancel()
			{
				setSearchEnabled(true);
			}

			@Override
			public void onItemsChanged(ImmutableList results)
			{
				setSearchEnabled(true);
			}

			@Override
			public void onModeChanged()
			{
			}
		};
	}

	/**
	 * Turns fields and action on or off together; enabling here does not re-check the input.
	 */
	public void setSearchEnabled(boolean searchEnabled)
	{
		setFieldsEnabled(searchEnabled);
		searchAction.setEnabled(searchEnabled);
	}

	private void buildLayout(boolean withModeSelection)
	{
		rootPanel.setLayout(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST)
			.setInsets(2, 2, 2, 2);
		
		ButtonGroup group = new ButtonGroup();
		group.add(patientIdRadio);
		group.add(nameDobRadio);
		patientIdRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onModeChanged();
			}
		});
		nameDobRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onModeChanged();
			}
		});
		
		// With mode selection, rows are: mode selector 0, both mode panels 1, error label 2,
		// search button 3. Without it: hint 0, patient ID field 1, button 2.
		int row = 0;
		if (withModeSelection)
		{
			rootPanel.add(
				createModeSelectorPanel(), 
				builder.setLocation(0, row++).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());

			// Both mode panels share one row; only the selected mode's panel is visible
			rootPanel.add(
				patientIdPanel, builder.setLocation(0, row).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());
			rootPanel.add(
				nameDobPanel, builder.setLocation(0, row++).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());
			rootPanel.add(
				errorLabel, builder.setLocation(0, row++).setInsets(0, 4, 10, 2).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());
		}
		else
		{
			rootPanel.add(
				new JLabel(PATIENT_ID_HINT), builder.setLocation(0, row++).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());
			// Placing the field directly in rootPanel takes it out of patientIdPanel, since a
			// Swing component has only one parent.
			rootPanel.add(
				patientIdField, builder.setLocation(0, row++).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());
		}
		
		// The button takes its text and enabled state from searchAction, so refreshSearchState and
		// setSearchEnabled control it.
		JButton searchButton = new JButton(searchAction);
		searchButton.setSize(40, 20);
		rootPanel.add(
			searchButton, builder.setLocation(0, row++).setFill(GridBagConstraints.NONE, 0, 0).getConstraints());

		updateVisibility(withModeSelection);
	}

	private JPanel createModeSelectorPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST)
			.setInsets(2, 2, 2, 2);
		JLabel label = new JLabel(MODE_LABEL_TEXT);
		label.setBackground(Color.green);

		p.add(label, builder.setLocation(0, 0).setFill(GridBagConstraints.VERTICAL, 1, 1).getConstraints());
		p.add(patientIdRadio, builder.setLocation(1, 0).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());
		p.add(nameDobRadio, builder.setLocation(2, 0).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());

		return p;
	}

	private void updateVisibility(boolean withModeSelection)
	{
		errorLabel.setVisible(false);
		if (withModeSelection)
		{
			selectDefaultMode();
		}
	}

	private void selectDefaultMode()
	{
		// doClick fires the radio's ActionListener, which calls onModeChanged to set panel
		// visibility and refresh the search state.
		refreshSearchState();
		// Patient ID mode is chosen when the last name is blank, and also when both fields are
		// filled. Name mode is chosen only when the last name has text and the patient ID is
		// blank.
		if (StringCheck.isStringBlank(lastNameField.getText()))
		{
			patientIdRadio.doClick();
		}
		else if (StringCheck.isStringBlank(patientIdField.getText()))
		{
			nameDobRadio.doClick();
		}
		else
		{
			patientIdRadio.doClick();
		}
	}

	private boolean isSearchAllowed()
	{
		if (isPatientIdMode())
		{
			return isPatientIdValid();
		}
		else if (isNameDobMode())
		{
			// Both parts must pass; a valid name with an empty date of birth keeps search
			// disabled.
			return isDobFieldValid() && isNameFieldValid();
		}
		// Reached only with mode selection on and neither radio selected.
		return false;
	}

	public boolean isPatientIdMode()
	{
		return !allowModeSelection || patientIdRadio.isSelected();
	}

	public boolean isPatientIdValid()
	{
		return hasText(patientIdField.getText());
	}

	public boolean hasText(String s)
	{
		return !StringCheck.isStringBlank(s);
	}

	public boolean isNameDobMode()
	{
		return allowModeSelection && nameDobRadio.isSelected();
	}

	public boolean isDobFieldValid()
	{
		return isValidDateOfBirth(dateOfBirthField.getText());
	}

	/**
	 * Checks run from cheapest to strictest: null, then exactly eight digits, then a strict
	 * yyyyMMdd parse, then DateUtilities must return a date that isInvalidSyrobexDate does not
	 * flag.
	 */
	public boolean isValidDateOfBirth(String date)
	{
		if (date == null)
		{
			return false;
		}

		if (!Pattern.matches(DOB_PATTERN, date))
		{
			return false;
		}

		try
		{
			dateFormat.parse(date);
		}
		catch (ParseException e)
		{
			return false;
		}

		Date d = DateUtilities.parseSyrobexDate(date, "");
		if (d == null || DateUtilities.isInvalidSyrobexDate(d))
		{
			return false;
		}

		return true;
	}

	public boolean isNameFieldValid()
	{
		return isValidName(lastNameField.getText());
	}

	public boolean isValidName(String name)
	{
		if (name == null)
		{
			return false;
		}

		// For example, "Smith , J" becomes "Smith,J", splits into two parts, and passes. "Smith"
		// or "Smith," yields one part, because split drops trailing empty strings, and fails.
		String n = name.replaceAll(WHITESPACE_REGEX, "");
		String[] components = n.split(COMMA_REGEX);
		if (components.length < 2)
		{
			return false;
		}

		return true;
	}

	private void showError(String message)
	{
		errorLabel.setText(message);
		errorLabel.setVisible(true);
		// Only a JDialog is re-packed, so it grows to fit the newly shown label; other windows
		// keep their size.
		Window window = SwingUtilities.getWindowAncestor(rootPanel);
		if (window != null)
		{
			if (window instanceof JDialog)
			{
				window.validate();
				window.pack();
			}
		}
	}

	private void refreshSearchState()
	{
		// Any edit hides a shown error until the next failed focus check.
		errorLabel.setVisible(false);
		searchAction.setEnabled(isSearchAllowed());
	}

	private JTextField createTextField(String initialValue)
	{
		final JTextField field = new JTextField(initialValue);
		// The listener is added after the field is built with its initial text, so that text
		// causes no refresh; the first refresh comes from selectDefaultMode.
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				refreshSearchStateFor(PatientIdentitySearchPanel.this);
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				refreshSearchStateFor(PatientIdentitySearchPanel.this);
			}

			// Only attribute changes arrive here, never text edits, so no refresh is needed.
			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		// Clears any error border once the user returns to the field
		field.addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				field.setBorder(UIManager.getBorder(TEXT_FIELD_BORDER_KEY));
			}

			@Override
			public void focusLost(FocusEvent e)
			{
			}
		});
		return field;
	}

	public void onModeChanged()
	{
		// Listeners hear of the change before the panels swap and the search state is refreshed.
		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			SearchStateListener listener = (SearchStateListener)it.next();
			listener.onModeChanged();
		}
		patientIdPanel.setVisible(isPatientIdMode());
		nameDobPanel.setVisible(isNameDobMode());
		refreshSearchState();
	}

	private JPanel createPatientIdPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST)
			.setInsets(2, 2, 2, 2);

		p.add(patientIdField, builder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		// A 54-pixel strut gives this one-field panel extra height, since it shares a grid row
		// with the taller name and date panel.
		p.add(Box.createVerticalStrut(54), builder.setFill(GridBagConstraints.VERTICAL, 0, 1).getConstraints());
		return p;
	}

	private Component createHelpLabel()
	{
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(0);
		layout.setHgap(2);
		JPanel panel = new JPanel(layout);

		// The help icon is scaled to 14 by 14 pixels; its tooltip carries the full name-format
		// rule.
		ImageIcon helpIcon = IconLoader.getScaledIcon(HELP_ICON_FILE, 
			14, 14);
		JPanel panelHelp = new JPanel(new FlowLayout());
		layout.setVgap(0);
		JLabel nameFormatLabel = new JLabel(NAME_HINT_TEXT);
		JLabel jLabelHelp = new JLabel(helpIcon, JLabel.LEADING);
		jLabelHelp.setVerticalAlignment(SwingConstants.TOP);
		panelHelp.add(jLabelHelp);
		jLabelHelp.setToolTipText(HELP_TOOLTIP_TEXT);
		nameFormatLabel.setForeground(Color.GRAY);
		panel.add(nameFormatLabel);
		panel.add(jLabelHelp);
		return panel;
	}

	private JPanel createNameDobPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST)
			.setInsets(2, 2, 0, 2);
		
		int row = 0;
		// Row 0 holds name, "AND" and date across columns 0 to 2. Row 1 puts the format hints
		// under the name and date columns.
		p.add(lastNameField, builder.setLocation(0, row).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		p.add(new JLabel("AND"), builder.setLocation(1, row).setFill(GridBagConstraints.NONE, 0, 0).setInsets(
			4, 10, 0, 10).getConstraints());
		p.add(dateOfBirthField, builder.setLocation(2, row++).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

		p.add(
			createHelpLabel(), builder.setLocation(0, row).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 2, 10, 0).getConstraints());
		
		JLabel dobFormatLabel = new JLabel(DOB_HINT_TEXT);
		dobFormatLabel.setForeground(Color.GRAY);
		p.add(dobFormatLabel, builder.setLocation(2, row).setInsets(0, 2, 10, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		return p;
	}

	private void doSearch()
	{
		// The button is already disabled when input is invalid, but search() can also be called
		// directly, so the check is repeated here.
		if (!isSearchAllowed())
		{
			return;
		}

		// This first disables the fields and the action through the constructor's listener, before
		// the searcher is called.
		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			SearchStateListener listener = (SearchStateListener)it.next();
			listener.onSearchStarted();
		}

		// After the guard, patient ID mode always has a valid ID, so the else branch serves name
		// and date mode only.
		if (isPatientIdMode() && isPatientIdValid())
		{
			// The searcher gets the listener list so it can report onItemsChanged or onCancel,
			// which re-enable the form.
			searcher.onItemsUpdated(patientIdField.getText(), listeners);
		}
		else
		{
			searcher.onKeyedItemsUpdated(
				lastNameField.getText(), dateOfBirthField.getText(), listeners);
		}
	}

	/**
	 * Static accessors let the anonymous listeners reach the panel's private fields and methods
	 * through an explicit instance.
	 */
	public static JTextField getDateOfBirthField(PatientIdentitySearchPanel panel) 
	{
		return panel.dateOfBirthField;
	}

	public static void showDateOfBirthError(PatientIdentitySearchPanel panel, String error)
	{
		panel.showError(error);
	}

	public static JTextField getLastNameField(PatientIdentitySearchPanel panel) 
	{
		return panel.lastNameField;
	}

	public static void triggerSearch(PatientIdentitySearchPanel panel) 
	{
		panel.doSearch();
	}

	public static void refreshSearchStateFor(PatientIdentitySearchPanel panel) 
	{
		panel.refreshSearchState();
	}
}

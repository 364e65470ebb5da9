/*
 * Holds the editing state for one attribute's allowed values: an ordered list of values plus an
 * optional integer range, loaded from an initial validator and turned back into one by
 * createValidator. Each setter fires a property change and then recomputes derived state:
 * setButtonEnabledStates derives the button and range flags, and allValuesChanged rebuilds the
 * combined value list, corrects the default and clamps the selection. Text typed into NewValue is
 * parsed by buildObjectFromNewValue according to the property's value class before addValue or
 * updateValue insert it. removeValue and moveSelection work on the entry at the selected index.
 */
package Viewer.DicomPrint.PrinterEditor;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.ImageDisplayParameters;
import com.syrobex.datamodels.validation.CompositeValidator;
import com.syrobex.datamodels.validation.Validator;
import com.syrobex.datamodels.validation.ValueInListValidator;
import com.syrobex.datamodels.validation.ValueInRangeValidator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AttributeEditorModel extends AbstractDataModel
{
  public static final ModelProperty ValidValues = new ModelProperty(List.class, "ValidValues",
      "List of valid values");

  public static final ModelProperty RangeValidator = new ModelProperty(ValueInRangeValidator.class,
      "RangeValidator", "Range validator");

  public static final ModelProperty Used = new ModelProperty(Boolean.class, "Used", "Not used");

  public static final ModelProperty NewValue = new ModelProperty(String.class, "NewValue",
      "New value");

  public static final ModelProperty SelectedListIndex = new ModelProperty(Integer.class,
      "SelectedListIndex", "Selected index");

  public static final ModelProperty DefaultValue = new ModelProperty(Object.class, "DefaultValue",
      "Default value");

  public static final ModelProperty RangeFirst = new ModelProperty(String.class, "RangeFirst",
      "First");

  public static final ModelProperty RangeLast = new ModelProperty(String.class, "RangeLast", "Last");

  public static final ModelProperty RangeDefault = new ModelProperty(String.class, "RangeDefault",
      "Range default");

  public static final ModelProperty RangeEnabled = new ModelProperty(Boolean.class, "RangeEnabled",
      "Range enabled");

  public static final ModelProperty OkButtonEnabled = new ModelProperty(Boolean.class,
      "OkButtonEnabled", "Ok button enabled");

  public static final ModelProperty ValueSelected = new ModelProperty(Boolean.class,
      "ValueSelected", "value selected");

  public static final ModelProperty AddButtonEnabled = new ModelProperty(Boolean.class,
      "AddButtonEnabled", "add button enabled");

  public static final ModelProperty UpdateButtonEnabled = new ModelProperty(Boolean.class,
      "UpdateButtonEnabled", "update button enabled");

  public static final ModelProperty RangeSubComponentsEnabled = new ModelProperty(Boolean.class,
      "RangeSubComponentsEnabled", "range first and last enabled");

  public static final ModelProperty RangeUsed = new ModelProperty(Boolean.class, "RangeUsed",
      "Range");

  public static final ModelProperty AllValues = new ModelProperty(List.class, "AllValues",
      "All valid values");

  /**
   * getProperties returns this list, so a new property constant is reported only if it is also
   * added here.
   */
  private static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[]
  { ValidValues, RangeValidator, Used, NewValue, SelectedListIndex, DefaultValue, RangeFirst,
      RangeLast, RangeDefault, RangeEnabled, RangeSubComponentsEnabled, OkButtonEnabled,
      ValueSelected, UpdateButtonEnabled, AddButtonEnabled, RangeUsed, AllValues }));

  private List mValidValues = new ArrayList();

  private String mNewValue = "";

  /**
   * -1 means nothing is selected; isIndexInRange treats any index outside 0..size-1 the same way.
   */
  private int mSelectedListIndex = -1;

  private boolean mRangeEnabled = false;

  private boolean mRangeUsed = false;

  private boolean mRangeSubComponentsEnabled;

  private String mRangeFirst = "";

  private String mRangeLast = "";

  private boolean mUsed = true;

  private boolean mOkButtonEnabled = true;

  private boolean mValueSelected = false;

  private boolean mUpdateButtonEnabled = false;

  private boolean mAddButtonEnabled = false;

  private Object mDefaultValue = null;

  private final boolean mRangeAllowed;

  /**
   * The last list seen by allValuesChanged, so repeated calls with an unchanged result return
   * early; it starts null, so the first call never matches.
   */
  private List mOldAllValues;

  private final ModelProperty mProperty;

  private final boolean mIsRequired;

  public AttributeEditorModel(ModelProperty property, Object defaultValue,
      Validator initialValidator, boolean isRequired, boolean isRangeAllowed)
  {
    // The final fields are assigned before any setter runs, because the setters reach
    // setButtonEnabledStates, which reads mRangeAllowed.
    mIsRequired = isRequired;
    mRangeAllowed = isRangeAllowed;
    mProperty = property;
    if (initialValidator == null)
    {
      // Without a validator the attribute is marked unused, so createValidator returns null and
      // getAllValues is empty.
      setUsed(false);
    } else
    {
      ValueInListValidator listValidator = CompositeValidator
          .getValueInListValidator(initialValidator);
      if (listValidator != null)
        setValidValues(listValidator.getValidValues());
      ValueInRangeValidator rangeValidator = CompositeValidator
          .getValueInRangeValidator(initialValidator);
      if (rangeValidator != null)
      {
        // The bounds are kept as text and parsed back with Integer.parseInt in createValidator.
        setRangeFirst(rangeValidator.getFirst().toString());
        setRangeLast(rangeValidator.getLast().toString());
      }
      // setRangeUsed ends in setButtonEnabledStates, which sets the range-enabled and
      // sub-component flags from mRangeAllowed and mUsed.
      setRangeUsed(rangeValidator != null);

      // The supplied default replaces any default that checkDefaultValue chose during the earlier
      // setters; it is not checked against the valid values here.
      setDefaultValue(defaultValue);
    }

  }

  @Override
  public Collection getProperties()
  {
    return PROPERTIES;
  }

  /**
   * A null result means the text was empty or could not be parsed, and then nothing changes. A
   * value already in the list is not added twice but is still selected: adding "B" to [A, B]
   * selects index 1.
   */
  public void addValue()
  {
    Object value = buildObjectFromNewValue();
    if (value == null)
    {
      return;
    }
    if (!mValidValues.contains(value))
    {
      mValidValues.add(value);
    }
    firePropertyChange(ValidValues, null);
    allValuesChanged();
    // setSelectedListIndex copies the selected value into NewValue, so the following
    // setNewValue("") is what clears the input.
    setSelectedListIndex(mValidValues.indexOf(value));
    setNewValue("");
    setButtonEnabledStates();
  }

  /**
   * Returns null for empty or unparsable text. Any value class other than String, Integer or
   * Boolean, outside the image display format attribute, throws. This also happens from
   * setButtonEnabledStates whenever NewValue is non-empty.
   */
  private Object buildObjectFromNewValue()
  {
    if (mNewValue.length() == 0)
    {
      return null;
    }

    if (DicomAttribute.ImageDisplayFormat == mProperty)
    {
      // The stored value is the parsed parameters' toString rather than the raw text, and a
      // ParseException yields null.
      return convertImageDisplayFormat(mNewValue);
    } else if (mProperty.getValueClass() == String.class)
    {
      return mNewValue;
    } else if (mProperty.getValueClass() == Integer.class)
    {
      try
      {
        // "12" becomes Integer 12; "1.5" throws NumberFormatException, which is swallowed, so
        // control reaches the final return null.
        return new Integer(Integer.parseInt(mNewValue));
      } catch (NumberFormatException e)
      {
      }
    } else if (mProperty.getValueClass() == Boolean.class)
    {
      return convertBooleanValue(mNewValue);
    } else
    {
      throw new UnsupportedOperationException("I don't know how to turn Strings into "
          + mProperty.getValueClass());
    }
    return null;
  }

  private Object convertImageDisplayFormat(String string)
  {
    try
    {
      ImageDisplayParameters parameters = new ImageDisplayParameters(string);
      return parameters.toString();
    } catch (ParseException e)
    {
      return null;
    }
  }

  /**
   * Matching ignores case: "YES" gives TRUE, "Off" gives FALSE, and anything else, such as
   * "maybe", gives null.
   */
  private Object convertBooleanValue(String string)
  {
    String[] trueStrings = new String[]
    { "true", "yes", "on", "1" };

    String[] falseStrings = new String[]
    { "false", "no", "off", "0" };

    for (int i = 0; i < trueStrings.length; i++)
    {
      String trueString = trueStrings[i];
      if (trueString.equalsIgnoreCase(string))
      {
        return Boolean.TRUE;
      }
    }

    for (int i = 0; i < falseStrings.length; i++)
    {
      String falseString = falseStrings[i];
      if (falseString.equalsIgnoreCase(string))
      {
        return Boolean.FALSE;
      }
    }
    return null;
  }

  private void allValuesChanged()
  {
    List allValues = getAllValues();
    // getAllValues builds a fresh validator each time, so this equals check is what stops
    // duplicate AllValues events.
    if (allValues.equals(mOldAllValues))
    {
      return;
    }
    mOldAllValues = allValues;
    firePropertyChange(AllValues, null);

    checkDefaultValue();

    // If the list shrank under the selection, the last entry is selected instead. Removing index 2
    // from three entries selects index 1; an emptied list gives -1.
    if (!isIndexInRange(mSelectedListIndex))
    {
      setSelectedListIndex(mValidValues.size() - 1);
    }
  }

  /**
   * Replaces the selected entry with the parsed NewValue. It does nothing on empty text, with no
   * selection, or when a required attribute has a single entry left.
   */
  public void updateValue()
  {
    if (mNewValue.length() == 0)
    {
      return;
    }

    if (!removeSelection())
      return;

    Object value = buildObjectFromNewValue();
    if (value == null)
    {
      return;
    }
    // Inserting at the index just vacated keeps the entry's position in the list; duplicates are
    // not checked here.
    mValidValues.add(mSelectedListIndex, value);
    firePropertyChange(ValidValues, null);
    allValuesChanged();
    setNewValue("");
  }

  public void removeValue()
  {
    if (removeSelection())
    {
      firePropertyChange(ValidValues, null);
      allValuesChanged();
      setNewValue("");
    }
    // Runs even when nothing was removed, so the button flags are refreshed in every case.
    setButtonEnabledStates();
  }

  public void moveSelection(boolean isUp)
  {
    // Up moves toward index 0. Moving index 0 up gives -1 and returns; moving B down in [A, B, C]
    // gives [A, C, B] and selects index 2.
    int newIndex = mSelectedListIndex + (isUp ? -1 : 1);
    if (!isIndexInRange(mSelectedListIndex) || !isIndexInRange(newIndex))
      return;
    Object value = mValidValues.get(mSelectedListIndex);
    mValidValues.remove(mSelectedListIndex);
    mValidValues.add(newIndex, value);
    firePropertyChange(ValidValues, null);
    allValuesChanged();
    setSelectedListIndex(newIndex);
  }

  private boolean isIndexInRange(int index)
  {
    // For an empty list size-1 is -1, so no index is in range.
    return (0 <= index && index <= mValidValues.size() - 1);
  }

  private boolean removeSelection()
  {
    if (isIndexInRange(mSelectedListIndex))
    {
      // A required attribute keeps at least one listed value.
      if (isRequired() && mValidValues.size() == 1)
      {
        return false;
      }
      mValidValues.remove(mSelectedListIndex);
      return true;
    }
    return false;
  }

  public String getNewValue()
  {
    return mNewValue;
  }

  public int getSelectedListIndex()
  {
    return mSelectedListIndex;
  }

  public List getValidValues()
  {
    return mValidValues;
  }

  public String getRangeFirst()
  {
    return mRangeFirst;
  }

  public String getRangeLast()
  {
    return mRangeLast;
  }

  public void setNewValue(String string)
  {
    String oldNewValue = mNewValue;
    // Null is stored as "", and an unchanged value returns before any event or button
    // recomputation.
    mNewValue = string == null ? "" : string;
    if (mNewValue.equals(oldNewValue))
      return;
    firePropertyChange(NewValue, oldNewValue);
    setButtonEnabledStates();
  }

  public void setSelectedListIndex(int index)
  {
    int oldSelectedListIndex = mSelectedListIndex;
    mSelectedListIndex = index;
    // The event fires even when the index is unchanged.
    firePropertyChange(SelectedListIndex, new Integer(oldSelectedListIndex));
    if (isIndexInRange(mSelectedListIndex))
    {
      // Loads the selected entry's text for editing; an out-of-range index leaves NewValue as it
      // was.
      setNewValue(mValidValues.get(mSelectedListIndex).toString());
    }
    setButtonEnabledStates();
  }

  public void setValidValues(List list)
  {
    // Copies the list, so later edits here do not change the caller's list.
    mValidValues = new ArrayList(list);
    firePropertyChange(ValidValues, null);
    allValuesChanged();
  }

  public void setRangeFirst(String string)
  {
    String oldRangeFirst = mRangeFirst;
    mRangeFirst = string;
    firePropertyChange(RangeFirst, oldRangeFirst);
    allValuesChanged();
  }

  public void setRangeLast(String string)
  {
    String oldRangeLast = mRangeLast;
    mRangeLast = string;
    firePropertyChange(RangeLast, oldRangeLast);
    allValuesChanged();
  }

  public boolean isRangeEnabled()
  {
    return mRangeEnabled;
  }

  public void setRangeEnabled(boolean isEnabled)
  {
    Boolean oldRangeEnabled = new Boolean(mRangeEnabled);
    mRangeEnabled = isEnabled;
    firePropertyChange(RangeEnabled, oldRangeEnabled);
    // The sub-component flag depends on mRangeEnabled, so it is recomputed right after it changes.
    setRangeSubComponentsEnabled();
    allValuesChanged();
  }

  public boolean isRangeSubComponentsEnabled()
  {
    return mRangeSubComponentsEnabled;
  }

  private void setRangeSubComponentsEnabled()
  {
    Boolean oldValue = new Boolean(mRangeSubComponentsEnabled);
    // Range first/last are editable only when the range is both enabled and used.
    mRangeSubComponentsEnabled = mRangeEnabled && mRangeUsed;
    firePropertyChange(RangeSubComponentsEnabled, oldValue);
  }

  public boolean isRequired()
  {
    return mIsRequired;
  }

  public boolean getUsedFlag()
  {
    return mUsed;
  }

  public void setUsed(boolean used)
  {
    boolean oldUsed = mUsed;
    mUsed = used;
    firePropertyChange(Used, new Boolean(oldUsed));
    setButtonEnabledStates();
  }

  /**
   * Order matters: the update flag reads isValueSelected and isAddButtonEnabled, so both are set
   * before it. For example, an Integer property used with [5], index 0 and NewValue "7" gets add,
   * selected and update all true.
   */
  public void setButtonEnabledStates()
  {
    setAddButtonEnabled(mUsed && buildObjectFromNewValue() != null);
    // In effect OK is enabled when the attribute is used and either the range is enabled or at
    // least one value is listed.
    setOkButtonEnabled(mUsed && (mRangeEnabled || mValidValues.size() > 0 || !mUsed));
    setValueSelected(mUsed && isIndexInRange(mSelectedListIndex));
    setUpdateButtonEnabled(mUsed && isValueSelected() && isAddButtonEnabled());
    setRangeEnabled(mRangeAllowed && mUsed);
  }

  public boolean isAddButtonEnabled()
  {
    return mAddButtonEnabled;
  }

  public boolean isOkButtonEnabled()
  {
    return mOkButtonEnabled;
  }

  public boolean isValueSelected()
  {
    return mValueSelected;
  }

  public boolean isUpdateButtonEnabled()
  {
    return mUpdateButtonEnabled;
  }

  private void setAddButtonEnabled(boolean isEnabled)
  {
    boolean oldAddButtonEnabled = mAddButtonEnabled;
    mAddButtonEnabled = isEnabled;
    firePropertyChange(AddButtonEnabled, new Boolean(oldAddButtonEnabled));
  }

  public void setRangeUsed(boolean used)
  {
    boolean oldRangeUsed = mRangeUsed;
    mRangeUsed = used;
    firePropertyChange(RangeUsed, new Boolean(oldRangeUsed));
    setButtonEnabledStates();
  }

  public boolean isRangeUsed()
  {
    return mRangeUsed;
  }

  private void setOkButtonEnabled(boolean isEnabled)
  {
    boolean oldOkButtonEnabled = mOkButtonEnabled;
    mOkButtonEnabled = isEnabled;
    firePropertyChange(OkButtonEnabled, new Boolean(oldOkButtonEnabled));
  }

  private void setUpdateButtonEnabled(boolean isEnabled)
  {
    boolean oldUpdateButtonEnabled = mUpdateButtonEnabled;
    mUpdateButtonEnabled = isEnabled;
    firePropertyChange(UpdateButtonEnabled, new Boolean(oldUpdateButtonEnabled));
  }

  private void setValueSelected(boolean isEnabled)
  {
    boolean oldValueSelected = mValueSelected;
    mValueSelected = isEnabled;
    firePropertyChange(ValueSelected, new Boolean(oldValueSelected));
  }

  /**
   * With no validator, because the attribute is unused or nothing is defined, the result is an
   * empty list.
   */
  public List getAllValues()
  {
    Validator validator = createValidator();
    if (validator == null)
    {
      return Collections.EMPTY_LIST;
    }
    return validator.getValidValues();
  }

  /**
   * Builds a list validator from the listed values and a range validator from the parsed bounds.
   * Both together become a CompositeValidator, either one alone is returned as is, and with
   * neither the result is null.
   */
  public Validator createValidator()
  {
    if (!mUsed)
      return null;
    ValueInListValidator listValidator = null;
    ValueInRangeValidator rangeValidator = null;

    if (!mValidValues.isEmpty())
    {
      List valueList = mValidValues;
      // For example [FALSE, TRUE] becomes [TRUE, FALSE].
      if (mProperty.getValueClass() == Boolean.class)
      {
        // keep only the Boolean entries, true before false
        valueList = new ArrayList();
        if (mValidValues.contains(Boolean.TRUE))
          valueList.add(Boolean.TRUE);
        if (mValidValues.contains(Boolean.FALSE))
          valueList.add(Boolean.FALSE);
      }
      listValidator = new ValueInListValidator(valueList);
    }

    if (mRangeEnabled)
    {
      try
      {
        // A blank or non-integer bound throws NumberFormatException, which is swallowed, so no
        // range validator is built: first "1" with last "" gives no range.
        Integer firstInteger = new Integer(Integer.parseInt(mRangeFirst));
        Integer lastInteger = new Integer(Integer.parseInt(mRangeLast));

        // The third argument is true only for String-valued properties.
        boolean allowPartialRange = mProperty.getValueClass() == String.class;

        rangeValidator = new ValueInRangeValidator(firstInteger, lastInteger, allowPartialRange);
      } catch (NumberFormatException e)
      {
      }
    }

    if (listValidator != null && rangeValidator != null)
    {
      List validators = Arrays.asList(new Object[]
      { listValidator, rangeValidator });
      return new CompositeValidator(validators);
    } else if (listValidator != null)
      return listValidator;
    else if (rangeValidator != null)
      return rangeValidator;
    return null;
  }

  /**
   * A default not found among all values is replaced by the first value, or by null when there are
   * none. With values [A, B] and default C, the default becomes A.
   */
  private void checkDefaultValue()
  {
    List allValues = getAllValues();
    if (!getAllValues().contains(mDefaultValue))
    {
      if (allValues.isEmpty())
      {
        setDefaultValue(null);
      } else
      {
        setDefaultValue(allValues.get(0));
      }
    }
  }

  public Object getDefaultValue()
  {
    return mDefaultValue;
  }

  /**
   * No check against the valid values is made here, and the event fires even when the value is
   * unchanged.
   */
  public void setDefaultValue(Object value)
  {
    Object oldDefaultValue = mDefaultValue;
    mDefaultValue = value;
    firePropertyChange(DefaultValue, oldDefaultValue);
  }

  public boolean isUsed()
  {
    return mUsed;
  }
}

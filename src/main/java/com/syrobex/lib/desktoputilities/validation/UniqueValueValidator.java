/*
 * Checks a string for being blank or already taken, answering with one of three results built once
 * in the constructor from the field and entity names. Each validate call returns an object from
 * that shared map rather than a new one, and getPossibleResults exposes all three so a UI can size
 * itself for the longest message.
 */
package com.syrobex.lib.desktoputilities.validation;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class UniqueValueValidator implements Validator {
	public static final String EMPTY_VALUE_WARNING_MESSAGE_TEMPLATE = "%s %s cannot be empty";
	public static final String DUPLICATE_VALUE_WARNING_MESSAGE_TEMPLATE = "There is already a %s with this %s";

	private final String mOriginalValue;
	private final Set mKnownValues;
	private final Map mValidationResults;

	public UniqueValueValidator(String originalValue, Set knownValues, String fieldName, String entityName) {
		mOriginalValue = originalValue;
		mKnownValues = knownValues;
		mValidationResults = createValidationResults(fieldName, entityName);
	}

	@Override
	public ValidationResult validate(Object value) {
		// Casts to String, so any other type fails with ClassCastException.
		return validate((String) value);
	}

	@Override
	public Set getPossibleResults() {
		return ImmutableSet.builder().addAll(mValidationResults.values()).build();
	}

	/**
	 * Blank is checked first, so it wins even over an unchanged original. A value equal to the
	 * original passes although it is in the known set: with original "Red" and known
	 * {"Red","Blue"}, "Red" gives UNIQUE and "Blue" gives DUPLICATE.
	 */
	public ValidationResult validate(String originalObject) {
		if (StringCheck.isStringBlank(originalObject)) {
			return (ValidationResult) mValidationResults.get(UniqueValueValidator.State.BLANK);
		}
		boolean valueChanged = !StringCheck.stringsEqual(mOriginalValue, originalObject);
		boolean valueIsUnknown = !mKnownValues.contains(originalObject);
		if (valueChanged && !valueIsUnknown) {
			return (ValidationResult) mValidationResults.get(UniqueValueValidator.State.DUPLICATE);
		}
		return (ValidationResult) mValidationResults.get(UniqueValueValidator.State.UNIQUE);
	}

	/**
	 * With entity "project" and field "name", the messages read "Project name cannot be empty" and
	 * "There is already a project with this name".
	 */
	public static Map createValidationResults(String fieldName, String entityName) {
		EnumMap results = Maps.newEnumMap(UniqueValueValidator.State.class);

		ValidationResultImpl currentResult = new ValidationResultImpl(false,
				String.format("%s %s cannot be empty", new Object[]{StringUtils.capitalize(entityName), fieldName}));
		results.put(UniqueValueValidator.State.BLANK, currentResult);

		ValidationResultImpl result = new ValidationResultImpl(false,
				String.format("There is already a %s with this %s", new Object[]{entityName, fieldName}));
		results.put(UniqueValueValidator.State.DUPLICATE, result);
		// Every state without a warning message is valid
		for (UniqueValueValidator.State uniqueValueState : UniqueValueValidator.State.values()) {
			// This leaves every State mapped, so get in validate never returns null.
			if (!results.containsKey(uniqueValueState)) {
				results.put(uniqueValueState, new ValidationResultImpl(true));
			}
		}
		return (Map) results;
	}

	public static enum State {
		BLANK, DUPLICATE, UNIQUE;
	}
}

/*
 * Builds a flat map of string tags describing an order, its requested procedures and the
 * dictation. A fixed list of ten Transformers, each pairing a tag name with an extractor, turns
 * the order into order-level TagDefinitions. Each requested procedure then adds six indexed tags
 * plus one per scheduled step, and five dictation tags finish the list. The list becomes a map
 * from tag name to value through the EXTRACT_KEY and EXTRACT_VALUE transformers. Names are joined
 * with "^", dates become digit strings, and because TagDefinition rejects null values most
 * extractors substitute "" for missing data.
 */
package com.syrobex.rwl.dictation.transfermanager;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistOrder.OrderProperty;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistPatient.PatientProperty;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure.RequestedProcedureProperty;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;
import com.syrobex.rwl.util.extractors.OldestDateTimeRequestedProcedureExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderDescriptionExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderExtractor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

/**
 * This class is responsible for generating the Syrobex tag: a map of order, procedure and dictation details
 * keyed by tag name. The tag carries its own version number.
 */

public class SyrobexTagGenerator
{
    /**
     * Emitted as the SyrobexTagVersion tag on every generated map.
     */
    private static final String SYROBEX_TAG_VERSION_NUMBER = "1.0";
    /**
     * Joins name components and ids in every formatted name.
     */
    private static final String ENCODING_NAME_SEPARATOR = "^";

    /**
     * EXTRACT_KEY and EXTRACT_VALUE let CollectionUtilities.createMap turn the TagDefinition list
     * into a map from description to information.
     */
    private static final Transformer EXTRACT_KEY = new Transformer()
    {
        @Override
        public Object transform( final Object tag )
        {
            return ((TagDefinition) tag).mDescription;
        }
    };

    private static final Transformer EXTRACT_VALUE = new Transformer()
    {
        @Override
        public Object transform( final Object tag )
        {
            return ((TagDefinition) tag).mInformation;
        }
    };

    /**
     * Built once when the class loads, wrapped as unmodifiable, and shared by every generateTags
     * call; its order is the order in which the basic tags are created.
     */
    private static final List BASIC_TAG_BUILDERS = buildBasicTransformers();

    /**
     * @param worklistOrder whose details will be used to create the tags.
     * @param dictatingRadiologistUsername the username of the radiologist who performed the dictation.
     * @param radiologistPersonName the name of the radiologist.
     * @param radiologistRisIdentifier a way of identifying people in RIS.
     * @param dictationDate the date that the dictation occurred.
     * @param isAddendum whether the dictation is an addendum.
     * @return a map containing all of the data that will go into the tag.
     */
    public static Map generateTags( final WorklistOrder worklistOrder,
                                    final String dictatingRadiologistUsername,
                                    final WorklistPersonName radiologistPersonName,
                                    final String radiologistRisIdentifier, final Date dictationDate,
                                    final boolean isAddendum )
    {
        final List tags = new LinkedList();

        for ( final Iterator iter = BASIC_TAG_BUILDERS.iterator(); iter.hasNext(); )
        {
            // Each transformer reads one value from the order and pairs it with its tag name; a
            // value that comes out null makes TagDefinition throw NullPointerException.
            TagDefinition modifier = (TagDefinition) ((Transformer) iter.next()).transform( worklistOrder );
            tags.add( modifier );
        }

        // Numbering is 1-based and follows the collection's iteration order, so the first
        // procedure yields ReqProcId1, ReqProcDescription1 and so on.
        int requestedProcedureIndex = 1;
        for ( WorklistRequestedProcedure requestedProcedure : (Collection<WorklistRequestedProcedure>) worklistOrder.getRequestedProcedures() )
        {
            final List requestedProcedureElements = buildRequestedProcedureElements( requestedProcedureIndex,
                                                                                     requestedProcedure, worklistOrder );
            tags.addAll( requestedProcedureElements );
            requestedProcedureIndex++;
        }

        // Formatted as id^last^first, with blank parts emptied.
        tags.add( new TagDefinition( "DictatingRadiologist",
                                     formatDictatingRadiologistNameHl7Style( radiologistPersonName,
                                                                             radiologistRisIdentifier ) ) );

        // The username is stored unchanged, so a null username throws from TagDefinition.
        tags.add( new TagDefinition( "DictatingRadiologistUsername", dictatingRadiologistUsername ) );
        tags.add( new TagDefinition( "DictationDate", formatDictationDate( dictationDate ) ) );
        // The boolean is encoded as the string "1" or "0".
        tags.add( new TagDefinition( "IsAddendum", isAddendum ? "1" : "0" ) );
        tags.add( new TagDefinition( "SyrobexTagVersion", SYROBEX_TAG_VERSION_NUMBER ) );

        return CollectionUtilities.createMap( tags, EXTRACT_KEY, EXTRACT_VALUE );
    }

    /**
     * Twelve digits in the default time zone: year, month, day, hour and minute concatenated with
     * no seconds. A new formatter is created per call.
     */
    private static String formatDictationDate( final Date date )
    {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyyMMddHHmm" );

        return simpleDateFormat.format( date );
    }

    /**
     * Gives last^first, appending ^middle only when the middle name is not blank: last L, first F
     * and middle M give L^F^M, while a blank middle gives L^F.
     */
    public static String formatPatientNameHl7Style( final WorklistPersonName personName )
    {
        return personName.getLastName() + ENCODING_NAME_SEPARATOR + personName.getFirstName()
                + ( StringCheck.isStringBlank( personName.getMiddleName() ) ? "" : ENCODING_NAME_SEPARATOR
                        + personName.getMiddleName() );
    }

    /**
     * A null id becomes "" and a null name becomes an empty WorklistPersonName before joining, so
     * the output always has id, last, first and middle separated by three "^".
     */
    public static String formatDoctorNameXcnStyle( String doctorId, WorklistPersonName doctorName )
    {
        if ( doctorId == null )
        {
            doctorId = "";
        }
        if ( doctorName == null )
        {
            doctorName = new WorklistPersonName( "", "" );
        }
        return doctorId + ENCODING_NAME_SEPARATOR + doctorName.getLastName() + ENCODING_NAME_SEPARATOR
                + doctorName.getFirstName() + ENCODING_NAME_SEPARATOR + doctorName.getMiddleName();
    }

    /**
     * Blank or null parts become "", so the output always has two separators: id D1, last L and
     * first F give D1^L^F, and a missing id gives ^L^F. personName itself must be non-null.
     */
    public static String formatDictatingRadiologistNameHl7Style( final WorklistPersonName personName,
                                                                 final String doctorId )
    {
        return getNonNullValidString( doctorId ) + ENCODING_NAME_SEPARATOR
                + getNonNullValidString( personName.getLastName() ) + ENCODING_NAME_SEPARATOR
                + getNonNullValidString( personName.getFirstName() );
    }

    private static String getNonNullValidString( final String value )
    {
        return StringCheck.isStringBlank( value ) ? "" : value;
    }

    /**
     * Tag names carry the 1-based procedure index, and step tags add "_" plus a 1-based step
     * index: the third step of procedure 2 is SchedProcStepId2_3.
     */
    private static List buildRequestedProcedureElements( final int requestedProcedureIndex,
                                                         final WorklistRequestedProcedure requestedProcedure,
                                                         final WorklistOrder order )
    {
        final List elements = new ArrayList();

        // The id is cast straight from the property with no "" fallback, so a missing id throws in
        // TagDefinition.
        elements.add( new TagDefinition( "ReqProcId" + requestedProcedureIndex,
                                         (String) requestedProcedure.getProperty( WorklistRequestedProcedure.RequestedProcedureId ) ) );

        elements.add( new TagDefinition( "ReqProcDescription" + requestedProcedureIndex, getStringProperty( requestedProcedure, WorklistRequestedProcedure.StudyDescription ) ) );

        // The referring physician is read from the order, not the procedure, so every procedure
        // repeats the same value. A new extractor is built for each procedure.
        elements.add( new TagDefinition( "ReqProcReferringPhysician" + requestedProcedureIndex,
                                         (String) buildOrderReferringDoctorNameExtractor().extractValue( order ) ) );

        elements.add( new TagDefinition( "ReqProcDateTime" + requestedProcedureIndex, getReqProcDateTime( requestedProcedure ) ) );

        elements.add( new TagDefinition( "ReqProcPriority" + requestedProcedureIndex, getReqProcPriority(requestedProcedure) ) );

        elements.add( new TagDefinition( "ReqProcDmwlBin" + requestedProcedureIndex, getStringProperty(requestedProcedure, WorklistRequestedProcedure.DicomModalityWorklistBin) ) );

        int sps = 1;
        for ( WorklistScheduledProcedureStep step : (Collection<WorklistScheduledProcedureStep>) requestedProcedure.getScheduledProcedureSteps() )
        {
            // The step id is passed without a fallback, so a null id throws in TagDefinition.
            elements.add( new TagDefinition( "SchedProcStepId" + requestedProcedureIndex + "_" + sps,
                                             step.getScheduledProcedureStepId() ) );
            sps++;
        }

        return elements;
    }

    private static String getReqProcPriority( final WorklistRequestedProcedure requestedProcedure  ) 
    {
        // Uses the code of the procedure's highest-priority key, as chosen by WorklistOrderUtils.
        return WorklistOrderUtils.getRequestedProcedureHighestPriorityKey( requestedProcedure ).getCode();
    }

    private static String getStringProperty( final WorklistRequestedProcedure requestedProcedure,
                                             RequestedProcedureProperty property )
    {
        String value = (String) requestedProcedure.getProperty( property );
        // A missing string property becomes "" so that TagDefinition accepts it.
        return ( value == null ) ? "" : value;
    }

    /**
     * Each candidate date comes from an OldestDateTimeRequestedProcedureExtractor over one step
     * field; formatStudyDate then picks among the three.
     */
    private static String getReqProcDateTime( final WorklistRequestedProcedure requestedProcedure )
    {
        final Date observationDateTime = new OldestDateTimeRequestedProcedureExtractor(
                                                                                               WorklistScheduledProcedureStep.ObservationDateTime ).extractValue( requestedProcedure );

        final Date completionDateTime = new OldestDateTimeRequestedProcedureExtractor(
                                                                                              WorklistScheduledProcedureStep.CompletionDateTime ).extractValue( requestedProcedure );

        final Date requestedDateTime = new OldestDateTimeRequestedProcedureExtractor(
                                                                                             WorklistScheduledProcedureStep.RequestedDateTime ).extractValue( requestedProcedure );

        return formatStudyDate( observationDateTime, completionDateTime, requestedDateTime );
    }

    /**
     * Preference order is observation, then completion, then requested; the first non-null date
     * wins. If all three are null the result is "", otherwise 14 digits running from year to
     * seconds, so 14:07:09 on a given day ends in 140709.
     */
    private static String formatStudyDate( final Date observationDateTime, final Date completionDateTime,
                                           final Date requestDateTime )
    {
        Date dateToUse = observationDateTime;

        if ( dateToUse == null )
        {
            dateToUse = completionDateTime;
        }

        if ( dateToUse == null )
        {
            dateToUse = requestDateTime;
        }

        if ( dateToUse == null )
        {
            return "";
        }

        final SimpleDateFormat studyDateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
        return studyDateFormat.format( dateToUse );
    }

    /**
     * The order of these calls fixes the order in which the basic tags are added to the list.
     */
    private static List buildBasicTransformers()
    {
        final ArrayList transformers = new ArrayList( 9 );
        SyrobexTagGenerator.add( transformers, "PatientId",
                                   buildNullableExtractor( buildPatientExtractor( WorklistPatient.PatientId ) ) );
        SyrobexTagGenerator.add( transformers, "PatientName",
                                   buildWorklistPatientNameExtractor( buildPatientExtractor( WorklistPatient.PatientName ) ) );
        SyrobexTagGenerator.add( transformers, "AccessionNumber",
                                   buildWorklistOrderExtractor( WorklistOrder.AccessionNumber ) );
        SyrobexTagGenerator.add( transformers, "VisitNumber",
                                   buildNullableExtractor( buildWorklistOrderExtractor( WorklistOrder.VisitNumber ) ) );
        SyrobexTagGenerator.add( transformers, "StudyDescription",
                                   buildNullableExtractor( new WorklistOrderDescriptionExtractor() ) );
        SyrobexTagGenerator.add( transformers, "ReferringPhysician", buildOrderReferringDoctorNameExtractor() );
        SyrobexTagGenerator.add( transformers, "StudyDate", buildStudyDateExtractor() );
        SyrobexTagGenerator.add( transformers, "SiteCode",
                                   buildNullableExtractor( buildWorklistOrderExtractor( WorklistOrder.OrganizationCode ) ) );
        SyrobexTagGenerator.add( transformers, "DateOfBirth", buildDateOfBirthExtractor() );
        SyrobexTagGenerator.add( transformers, "Priority", buildOrderPriorityExtractor() );
        return Collections.unmodifiableList( transformers );
    }

    private static WorklistOrderExtractor buildWorklistOrderExtractor( final OrderProperty modelProperty )
    {
        return new WorklistOrderExtractor() {
            @Override
            public Object extractValue( final WorklistOrder worklistOrder )
            {
                return worklistOrder.getProperty( modelProperty );
            }
        };
    }

    /**
     * A missing patient yields null instead of throwing; the wrappers around this extractor turn
     * that null into "".
     */
    private static WorklistOrderExtractor buildPatientExtractor( final PatientProperty modelProperty )
    {
        return new WorklistOrderExtractor() {
            @Override
            public Object extractValue( final WorklistOrder worklistOrder )
            {
                final WorklistPatient patient = worklistOrder.getPatient();
                return patient == null ? null : patient.getProperty( modelProperty );
            }
        };
    }

    /**
     * Unguarded: the order's highest-priority key must exist, and its code must be non-null for
     * TagDefinition.
     */
    private static WorklistOrderExtractor buildOrderPriorityExtractor()
    {
        return new WorklistOrderExtractor() {
            @Override
            public String extractValue( final WorklistOrder worklistOrder )
            {
                return WorklistOrderUtils.getOrderHighestPriorityKey( worklistOrder ).getCode();
            }
        };
    }

    /**
     * Applies the same observation, completion, requested fallback as for procedures, but over the
     * whole order.
     */
    private static WorklistOrderExtractor buildStudyDateExtractor()
    {
        return new WorklistOrderExtractor() {
            @Override
            public String extractValue( WorklistOrder worklistOrder )
            {
                final Date observationDateTime = new OldestDateTimeOrderExtractor(
                                                                                          WorklistScheduledProcedureStep.ObservationDateTime ).extractValue( worklistOrder );

                final Date completionDateTime = new OldestDateTimeOrderExtractor(
                                                                                         WorklistScheduledProcedureStep.CompletionDateTime ).extractValue( worklistOrder );

                final Date requestedDateTime = new OldestDateTimeOrderExtractor(
                                                                                        WorklistScheduledProcedureStep.RequestedDateTime ).extractValue( worklistOrder );

                return formatStudyDate( observationDateTime, completionDateTime, requestedDateTime );
            }
        };
    }

    private static WorklistOrderExtractor buildWorklistPatientNameExtractor( final WorklistOrderExtractor extractor )
    {
        return new WorklistOrderExtractor() {
            @Override
            public String extractValue( final WorklistOrder worklistOrder )
            {
                // A missing name becomes "", otherwise the L^F[^M] form from
                // formatPatientNameHl7Style.
                WorklistPersonName personName = (WorklistPersonName) extractor.extractValue( worklistOrder );
                return ( personName == null ) ? "" : SyrobexTagGenerator.formatPatientNameHl7Style( personName );
            }
        };
    }

    /**
     * Returns a new extractor on every call; the basic list holds one, and each requested
     * procedure builds another.
     */
    private static WorklistOrderExtractor buildOrderReferringDoctorNameExtractor()
    {
        return new WorklistOrderExtractor() {
            @Override
            public String extractValue( final WorklistOrder worklistOrder )
            {
                WorklistPersonName doctorName = (WorklistPersonName) worklistOrder.getProperty( WorklistOrder.ReferringDoctor );
                final String doctorId = (String) worklistOrder.getProperty( WorklistOrder.ReferringDoctorId );

                return SyrobexTagGenerator.formatDoctorNameXcnStyle( doctorId, doctorName );
            }
        };
    }

    /**
     * modifierToken becomes the TagDefinition description for the value the extractor returns.
     */
    private static void add( final List transformers, final String modifierToken, final WorklistOrderExtractor extractor )
    {
        transformers.add( buildMapModifier( modifierToken, extractor ) );
    }

    private static WorklistOrderExtractor buildDateOfBirthExtractor()
    {
        return new WorklistOrderExtractor() {
            @Override
            public String extractValue( final WorklistOrder worklistOrder )
            {
                String birthDateString = "";
                // This is the WorklistOrderUtils from the datamodels package, a different class
                // from the imported one; the result is an eight-digit year-month-day string, or ""
                // when there is no date.
                final Date patientDob = com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractPatientDateOfBirth( worklistOrder );
                if ( patientDob != null )
                {
                    final SimpleDateFormat patientDobFormat = new SimpleDateFormat( "yyyyMMdd" );
                    birthDateString = patientDobFormat.format( patientDob );
                }

                return birthDateString;
            }
        };
    }

    /**
     * Converts a null result to "" so TagDefinition accepts it; the cast requires the wrapped
     * extractor to return a String or null.
     */
    private static WorklistOrderExtractor buildNullableExtractor( final WorklistOrderExtractor extractor )
    {
        return new WorklistOrderExtractor() {
            @Override
            public String extractValue( final WorklistOrder worklistOrder )
            {
                final String modifiedKey = (String) extractor.extractValue( worklistOrder );
                if ( modifiedKey == null )
                {
                    return "";
                }
                else
                {
                    return modifiedKey;
                }
            }
        };
    }

    private static Transformer buildMapModifier( final String modifierToken, final WorklistOrderExtractor extractor )
    {
        return new Transformer() {
            @Override
            public Object transform( final Object input )
            {
                // The input must be a WorklistOrder and the extracted value a String, or the casts
                // throw ClassCastException.
                return new TagDefinition( modifierToken, (String) extractor.extractValue( (WorklistOrder) input ) );
            }
        };
    }

    /**
     * Immutable name/value pair whose constructor rejects null in either field; the message for a
     * null value includes the description so the failing tag can be identified.
     */
    public static class TagDefinition
    {
        public final String mDescription;
        public final String mInformation;

        public TagDefinition( final String description, final String information )
        {
            if ( description == null )
            {
                throw new NullPointerException( "description cannot be null." );
            }
            else if ( information == null )
            {
                throw new NullPointerException( "information cannot be null." + " (description is: " + description + ")." );
            }
            else
            {
                mDescription = description;
                mInformation = information;
            }
        }
    }
}

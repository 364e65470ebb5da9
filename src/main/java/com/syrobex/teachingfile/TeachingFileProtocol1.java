/*
 * Describes version 1 of the TeachingFile protocol as a single shared instance. Its constructor
 * pairs nine model classes, from teaching files, patients and search, with their transfer-object
 * classes, and gives each transfer class an extra fully qualified name through setNewClassName.
 * getServiceApi ties the protocol to TeachingFileServices and getMinorVersion reports its minor
 * version; StudyClassifierProtocol1 and TeachingFileProtocol2 follow the same pattern.
 */
package com.syrobex.teachingfile;

import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchModelProperty;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.patient.transferobject.SeriesTransferObject1;
import com.syrobex.datamodels.search.transferobject.ClauseTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchTransferObject1;
import com.syrobex.datamodels.search.transferobject.SearchModelPropertyTransferObject1;
import com.syrobex.datamodels.search.transferobject.TermTransferObject1;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.transferobject.SearchResultTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.TeachingCaseTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.TeachingCollectionTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.TeachingSearchCapabilitiesTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

/**
 * TeachingFileProtocol is the protocol definition for the "TeachingFile"
 * Service (version 1).
 *
 * It should be used when accessing the service.
 */
public class TeachingFileProtocol1 extends AbstractApplicationProtocol
{
    /**
     * Final and created when the class loads, so the private constructor's registrations run once
     * and getInstance always hands out this one object.
     */
    private static final TeachingFileProtocol1 mInstance = new TeachingFileProtocol1();
    /**
     * A compile-time constant, so its place after mInstance does not matter even though the
     * constructor runs first; the constructor does not read it anyway.
     */
    private static final String MINOR_VERSION = "8";

    /**
     * Private Constructor.  Use getInstance()
     */
    private TeachingFileProtocol1()
    {
        // Each model class is paired with a transfer class, and that transfer class is then given
        // a name under com.syrobex.serialization.transferobject, in sub-package teachingfile,
        // patient or search by its group, keeping its simple name; for example
        // TeachingCaseTransferObject1 becomes
        // com.syrobex.serialization.transferobject.teachingfile.TeachingCaseTransferObject1.
        addTransferClass(TeachingCase.class, TeachingCaseTransferObject1.class);
        setNewClassName(TeachingCaseTransferObject1.class, "com.syrobex.serialization.transferobject.teachingfile.TeachingCaseTransferObject1");
        addTransferClass(TeachingCollection.class, TeachingCollectionTransferObject1.class);
        setNewClassName(TeachingCollectionTransferObject1.class,
                        "com.syrobex.serialization.transferobject.teachingfile.TeachingCollectionTransferObject1");
        addTransferClass(SearchResult.class, SearchResultTransferObject1.class);
        setNewClassName(SearchResultTransferObject1.class,
                        "com.syrobex.serialization.transferobject.teachingfile.SearchResultTransferObject1");
        addTransferClass(TeachingSearchCapabilities.class, TeachingSearchCapabilitiesTransferObject1.class);
        setNewClassName(TeachingSearchCapabilitiesTransferObject1.class,
                        "com.syrobex.serialization.transferobject.teachingfile.TeachingSearchCapabilitiesTransferObject1");
        // Series comes from the patient model, so its transfer class is named under the patient
        // sub-package rather than teachingfile.
        addTransferClass(Series.class, SeriesTransferObject1.class);
        setNewClassName(SeriesTransferObject1.class,
                        "com.syrobex.serialization.transferobject.patient.SeriesTransferObject1");
        // Term, Clause, Match and SearchModelProperty come from the search framework; Match is the
        // parameter of searchCases and searchCollections, and all four get names under the search
        // sub-package.
        addTransferClass(Term.class, TermTransferObject1.class);
        setNewClassName(TermTransferObject1.class,
                        "com.syrobex.serialization.transferobject.search.TermTransferObject1");
        addTransferClass(Clause.class, ClauseTransferObject1.class);
        setNewClassName(ClauseTransferObject1.class,
                        "com.syrobex.serialization.transferobject.search.ClauseTransferObject1");
        addTransferClass(Match.class, MatchTransferObject1.class);
        setNewClassName(MatchTransferObject1.class,
                       "com.syrobex.serialization.transferobject.search.MatchTransferObject1");
        addTransferClass(SearchModelProperty.class, SearchModelPropertyTransferObject1.class);
        setNewClassName(SearchModelPropertyTransferObject1.class,
                        "com.syrobex.serialization.transferobject.search.SearchModelPropertyTransferObject1");
    }

    /**
     * getInstance returns the instance of TeachingFileProtocol1.
     *
     * @return TeachingFileProtocol1   static instance of TeachingFileProtocol1.
     */
    public static TeachingFileProtocol1 getInstance()
    {
        return mInstance;
    }

    /**
     * getServiceApi returns the interface for the TeachingFile Service
     *
     * @return Class    TeachingFileServices interface
     */
    @Override
    public Class getServiceApi()
    {
        return TeachingFileServices.class;
    }

    /**
     * getMinorVersion returns "8" which is the version for this protocol.
     *
     * @return String   "8" the version of this protocol.
     */
    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }
}

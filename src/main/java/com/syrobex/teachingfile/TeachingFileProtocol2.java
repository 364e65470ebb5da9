/*
 * Describes version 2 of the TeachingFile protocol as a single shared instance. It ties the
 * protocol to TeachingFileServices2, which extends TeachingFileServices, and pairs eleven model
 * classes with transfer objects: the nine that TeachingFileProtocol1 pairs, reusing the same
 * version 1 transfer classes, plus TeachingServerCapabilities and KeywordMatches. Unlike version 1
 * it gives no transfer class an extra name through setNewClassName.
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
import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.datamodels.teachingfile.transferobject.KeywordMatchesTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.SearchResultTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.TeachingCaseTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.TeachingCollectionTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.TeachingSearchCapabilitiesTransferObject1;
import com.syrobex.datamodels.teachingfile.transferobject.TeachingServerCapabilitiesTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

/**
 * TeachingFileProtocol is the protocol definition for the "TeachingFile"
 * Service (version 2).
 *
 * It should be used when accessing the service.
 */
public class TeachingFileProtocol2 extends AbstractApplicationProtocol
{
    /**
     * Final and built at class load, so the registrations run once and getInstance always returns
     * this object.
     */
    private static final TeachingFileProtocol2 mInstance = new TeachingFileProtocol2();
    /**
     * Kept apart from TeachingFileProtocol1's "8"; each protocol class reports its own minor
     * version.
     */
    private static final String MINOR_VERSION = "3";

    /**
     * Private Constructor.  Use getInstance()
     */
    private TeachingFileProtocol2()
    {
        addTransferClass(TeachingCase.class, TeachingCaseTransferObject1.class);
        addTransferClass(TeachingCollection.class, TeachingCollectionTransferObject1.class);
        addTransferClass(SearchResult.class, SearchResultTransferObject1.class);
        // TeachingServerCapabilities is the return type of getServerCapabilities in
        // TeachingFileServices2 and has no pairing in version 1.
        addTransferClass(TeachingServerCapabilities.class, TeachingServerCapabilitiesTransferObject1.class);
        addTransferClass(TeachingSearchCapabilities.class, TeachingSearchCapabilitiesTransferObject1.class);
        // KeywordMatches, returned by findKeywordMatches, is the other type registered only in
        // version 2.
        addTransferClass(KeywordMatches.class, KeywordMatchesTransferObject1.class);
        // The patient and search types from here on are paired exactly as in version 1.
        addTransferClass(Series.class, SeriesTransferObject1.class);
        addTransferClass(Term.class, TermTransferObject1.class);
        addTransferClass(Clause.class, ClauseTransferObject1.class);
        addTransferClass(Match.class, MatchTransferObject1.class);
        addTransferClass(SearchModelProperty.class, SearchModelPropertyTransferObject1.class);
    }

    /**
     * getInstance returns the instance of TeachingFileProtocol2.
     *
     * @return TeachingFileProtocol2   static instance of TeachingFileProtocol2.
     */
    public static TeachingFileProtocol2 getInstance()
    {
        return mInstance;
    }

    /**
     * getServiceApi returns the interface for the TeachingFile Service
     *
     * @return Class    TeachingFileServices2 interface
     */
    @Override
    public Class getServiceApi()
    {
        // Returns the version 2 interface; because it extends TeachingFileServices, every version
        // 1 call stays part of this API alongside the four new ones.
        return TeachingFileServices2.class;
    }

    /**
     * getMinorVersion returns "3" which is the version for this protocol.
     *
     * @return String   "3" the version of this protocol.
     */
    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }
}

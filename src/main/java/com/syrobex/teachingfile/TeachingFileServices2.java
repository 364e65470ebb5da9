package com.syrobex.teachingfile;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Set;

/**
 * This is the api for the TeachingFile Server, it may
 * change, but not within a version of the protocol.  If
 * the API is modified in any way, the version of the
 * TeachingFileProtocol must be incremented.
 */
public interface TeachingFileServices2 extends TeachingFileServices
{
    /**
     * Methods added over TeachingFileServices; any change here requires changing
     * TeachingFileProtocol2's version.
     */
    public TeachingServerCapabilities getServerCapabilities();

    /**
     * Like searchCases, but also takes a set of access levels.
     */
    public SearchResult searchCasesWithAccessLevels(Match match, Set accessLevels) throws ServiceException;
    
    /**
     * includeCases is passed on to choose whether the result also holds the collections' cases.
     */
    public SearchResult searchCollectionsWithAccessLevels(Match match, Set accessLevels, boolean includeCases) throws ServiceException;

    public KeywordMatches findKeywordMatches(String query) throws ServiceException;
}

package com.syrobex.teachingfile;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Collection;

/**
 * This is the api for the TeachingFile Server, it may
 * change, but not within a version of the protocol.  If
 * the API is modified in any way, the version of the
 * TeachingFileProtocol must be incremented.
 */
public interface TeachingFileServices
{
    /**
     * submitCase creates a new case in the list of collection
     * and the list of access levels
     *
     * @param teachingCase      TeachingCase object
     * @param collections list of TeachingCollection list
     * @param accessLevels list of String
     * @return  SearchResult    the search result for the case
     * @throws ServiceException the exception to be thrown
     */
    public SearchResult submitCase(TeachingCase teachingCase, Collection collections, Collection accessLevels)
            throws ServiceException;

    /**
     * deleteCases deletes all the cases in teachingCases list
     *
     * @param teachingCases   collection of TeachingCase objects
     * @throws ServiceException the exception to be thrown
     */
    public void deleteCases(Collection teachingCases)
            throws ServiceException;

    /**
     * getSearchCapabilities finds out the search capabilities
     *
     * @return TeachingSearchCapabilities object
     */
    public TeachingSearchCapabilities getSearchCapabilities();

    /**
     * searchCases searches for cases
     *
     * @param match (DataModels.SearchFramework.Match)
     * @return SearchResult that match the search criteria
     * @throws ServiceException the exception to be thrown
     */
    public SearchResult searchCases(Match match)
            throws ServiceException;

    /**
     * searchCollections searches for collections
     *
     * @param match (DataModels.SearchFramework.Match)
     * @return SearchResult that match the search criteria
     * @throws ServiceException the exception to be thrown
     */
    public SearchResult searchCollections(Match match)
            throws ServiceException;

    /**
     * searchCollectionsForCase searches for all the collections that
     * contain the case
     *
     * @param teachingCase TeachingCase object
     * @return SearchResult    the collections that contain the case
     * @throws ServiceException the exception to be thrown
     */
    public SearchResult searchCollectionsForCase(TeachingCase teachingCase)
            throws ServiceException;

    /**
     * submitCollection creates a new collection
     *
     * @param collection TeachingCollection object
     * @return  TeachingCollection    Teaching Collection
     * @throws ServiceException the exception to be thrown
     */
    public TeachingCollection submitCollection(TeachingCollection collection)
            throws ServiceException;
    
    /**
     * deleteCollections deletes all the collections in collections list
     *
     * @param collections   collection of TeachingCollection objects
     * @throws ServiceException the exception to be thrown
     */
    public void deleteCollections(Collection collections)
            throws ServiceException;
}

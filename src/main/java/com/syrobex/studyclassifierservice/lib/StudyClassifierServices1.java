/*
 * Declares three study classifier calls, each returning an untyped List and each able to throw
 * ServiceException.
 */
package com.syrobex.studyclassifierservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

public interface StudyClassifierServices1
{
    List getListOfConfiguredProperties() throws ServiceException;
    
    List getNormalizedBodyParts() throws ServiceException;
    
    List getNormalizedDetails() throws ServiceException;
}

/*
 * Builds client proxies for the study classifier calls declared in StudyClassifierServices1. One
 * static Service, shared by every call, is set up once with a service path, Hessian as the default
 * serialization, Hessian and Burlap as the accepted serializations, and StudyClassifierProtocol1
 * as its application protocol; createStudyClassifierClient only asks it for a proxy bound to a URL
 * and a user name and password.
 */
package com.syrobex.studyclassifierservice.lib;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;

import java.net.URL;

public class StudyClassifierClient
{
    private static final Service mService = new Service("WorklistService/WorklistService",
                                                        HessianSerializationProtocol1.getInstance(),
                                                        CollectionUtilities.finalList(new AbstractSerializationProtocol[] {
                                                                                          HessianSerializationProtocol1
                                                                                              .getInstance(),
                                                                                          BurlapSerializationProtocol1
                                                                                              .getInstance() }),
                                                        CollectionUtilities.finalList(new StudyClassifierProtocol1[] {
                                                                                          StudyClassifierProtocol1
                                                                                              .getInstance() }));


    public static StudyClassifierServices1 createStudyClassifierClient(URL url, String userName, String password)
        throws ServiceException
        {
            // The cast assumes the proxy implements StudyClassifierServices1, the interface
            // StudyClassifierProtocol1 returns from getServiceApi; otherwise it throws
            // ClassCastException.
            return (StudyClassifierServices1) mService.createProxy(url, userName, password);
        }
}

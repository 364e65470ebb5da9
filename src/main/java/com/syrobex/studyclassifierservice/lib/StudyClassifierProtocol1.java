/*
 * Describes version 1 of the study classifier protocol as one shared instance: it pairs
 * UniformStudyDescriptor with its transfer object, names StudyClassifierServices1 as the service
 * API and reports minor version "0".
 */
package com.syrobex.studyclassifierservice.lib;

import com.syrobex.datamodels.studyclassifier.UniformStudyDescriptor;
import com.syrobex.datamodels.studyclassifier.transferobject.UniformStudyDescriptorTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class StudyClassifierProtocol1 extends AbstractApplicationProtocol
{
    /**
     * Created at class load; the private constructor keeps it the only instance getInstance hands
     * out.
     */
    private static final StudyClassifierProtocol1 mInstance = new StudyClassifierProtocol1();

    private static final String MINOR_VERSION = "0";


    private StudyClassifierProtocol1()
    {
        this.addTransferClass(UniformStudyDescriptor.class, UniformStudyDescriptorTransferObject1.class);
    }


    @Override
    public Class getServiceApi()
    {
        return StudyClassifierServices1.class;
    }


    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }


    public static StudyClassifierProtocol1 getInstance()
    {
        return mInstance;
    }
}

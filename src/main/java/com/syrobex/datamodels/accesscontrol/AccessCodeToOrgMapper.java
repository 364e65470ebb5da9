package com.syrobex.datamodels.accesscontrol;

import java.io.Serializable;
import java.util.Set;

public interface AccessCodeToOrgMapper extends Serializable {

    /**
     * This mapper will take a set of access codes and return the set of organizations connected to those access codes.
     * 
     * Supports entire organization access code and sub org access codes
     * 
     * @param accessCodes
     *            that will be mapped to orgs
     * @return Set of organizations that were mapped from the given access codes.
     */
    public Set getOrganizations(Set accessCodes);
}

/*
 * Read-only view of a person's identity, contact, employment and primary RIS details, exposed
 * entirely as string getters.
 */
package com.syrobex.datamodels.user;

public interface Actor {

  String getUsername();
  String getFirstName();
  String getMiddleName();
  String getLastName();
  String getEmail();
  String getTelephone1();
  String getTelephone2();
  String getTitle();
  String getDepartment();
  String getAddress();
  String getPrimaryRisId();
  String getPrimaryRisAccessGroupName();
  String getPrimaryRisDomain();
  String getEmployeeId();
  String getHospitalId();
}

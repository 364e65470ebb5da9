/*
 * Operator codes for search fields; BEGINS_WITH's value is the shorter "BEGINS".
 */
package com.syrobex.patientsearch.lib;

public class SearchFieldOperator
{
  public static final String BEGINS_WITH = "BEGINS";
  public static final String CONTAINS = "CONTAINS";
  public static final String EQUALS = "EQUALS";
}

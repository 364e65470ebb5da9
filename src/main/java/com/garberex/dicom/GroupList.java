package com.garberex.dicom;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An entry of a dicom object. GroupList contains an internal hashtable that
 * maps a group number to a hashtable containing the elements that belong
 * to the group. GroupList allows random access to a dicom object to group and/or
 * element level and implements various helper methods.
 *
 */
public class GroupList {

  /**
   * The actual storage of the groups, keyed by group number
   */
  private IntHashtable groups = new IntHashtable();

  /**
   * Add a new element to the dataset
   * @param ddobj The new element
   */
  void push(DicomElement ddobj) {
    // Null elements and element 0 are dropped, so group length elements are never stored. When
    // addlengths is true, enumerateVRs builds them from the current lengths.
    if (ddobj == null) {
      return;
    }
    if (ddobj.element == 0) {
      return;
    }
    IntHashtable innergroup = (IntHashtable) groups.lookup(ddobj.group);
    if (innergroup == null) {
      innergroup = new IntHashtable();
      groups.putInt(ddobj.group, innergroup);
    }
    innergroup.putInt(ddobj.element, ddobj);
  }

  /**
   * Remove all elements of the data set
   */
  public void clear() {
    Object o;
    for (Enumeration e = groups.elements(); e.hasMoreElements(); ) {
      o = e.nextElement();
      ((IntHashtable) o).clear();
    }
    groups.clear();

  }

  /**
   * Returns a certain tag of the dataset
   * @param group The group number
   * @param element The element number
   * @return A reference to the corresponding DicomElement or null
   * if it is not present
   */
  DicomElement getVR(int group, int element) {

    IntHashtable innergroup = (IntHashtable) groups.lookup(group);

    if (innergroup == (IntHashtable) null) {
      return null;
    }

    return (DicomElement) innergroup.lookup(element);
  }

  /**
   * Returns a certain tag of the dataset and removes it from the dataset
   * @param group The group number
   * @param element The element number
   * @return   reference to the corresponding DicomElement or null
   * if it is not present
   */
  DicomElement removeVR(int group, int element) {
    IntHashtable innergroup = (IntHashtable) groups.lookup(group);
    if (innergroup == null) {
      return null;
    }

    return (DicomElement) innergroup.removeInt(element);
  }

  /**
   * Test for emptiness
   * @return Returns true if the dataset is empty
   */
  public boolean isEmpty() {
    return groups.isEmpty();
  }

  /**
   * Add all lengths to the elements
   *
   * @param defaultVR  Default VR (implicit, explicit)
   * @param defaultendian Default endianness (big, little)
   * @param defaultLengthField Exclude headers
   */
  private void addAllLengths(int defaultVR, boolean defaultendian,
                             boolean defaultLengthField) {
    // This runs on every enumeration and overwrites valueLength and headerLength of each stored element, so
    // enumerating changes those fields.
    for (Enumeration e = groups.keys(); e.hasMoreElements(); ) {
      Integer group = (Integer) e.nextElement();
      Enumeration ee;
      ee = ( (IntHashtable) groups.get(group)).elements();
      // group 2 (file meta information) always uses 8194
      int vr = (group.intValue() == 2) ? 8194 : defaultVR;

      while (ee.hasMoreElements()) {
        DicomElement dicomElement = (DicomElement) ee.nextElement();

        dicomElement.valueLength = ElementLengths.elementLength(dicomElement,
            vr,
            defaultendian,
            defaultLengthField);

        // The header size uses the element's own VR code together with the encoding code chosen
        // for its group.
        dicomElement.headerLength = ElementLengths.elementHeaderSize(dicomElement.val,
            dicomElement.vrCode, vr, defaultendian);
      }
    }
  }

  /**
   * Returns all elements in a vector sorted by group and element number
   * @param addlengths Add length group elements and order them right
   * @return all elements in a vector sorted by group and element number
   */
  public Enumeration enumerateVRs(boolean addlengths) {
    return enumerateVRs(addlengths, 8193, true);
  }

  /**
   * Returns the dataset as Enumeration of DicomElements
   * @param addlengths Add length group elements and order them right
   * @param defaultVR The default VR
   * @param defaultenc The default endianess
   * @return The dataset as Enumeration of DicomElements
   */
  Enumeration enumerateVRs(boolean addlengths, int defaultVR, boolean defaultenc) {
    Vector strOut = new Vector();
    Vector groupnumbers = new Vector();
    Vector elementnumbers = new Vector();
    Object o;

    // Lengths must be refreshed first, because the group length sum below reads valueLength and
    // headerLength.
    addAllLengths(defaultVR, defaultenc, addlengths);

    for (Enumeration e = groups.keys(); e.hasMoreElements(); ) {
      o = e.nextElement();
      groupnumbers.addElement(o);
    }
    groupnumbers = ArrayUtils.sortIntegers(groupnumbers);

    for (int i = 0; i < groupnumbers.size(); i++) {
      elementnumbers = new Vector();
      int gr = ( (Integer) groupnumbers.elementAt(i)).intValue();
      IntHashtable innergroup = (IntHashtable) groups.lookup(gr);
      if (addlengths) {
        int len;

        if (gr == 2) {
          defaultVR = 8194;
        }
        len = 0;

        for (Enumeration e = innergroup.elements(); e.hasMoreElements(); ) {
          DicomElement dicomElement = (DicomElement) e.nextElement();
          // Example: elements with headerLength 8 and valueLength 10, and headerLength 8 and valueLength 4, give a
          // group length of 30.
          len += dicomElement.headerLength;
          len += dicomElement.valueLength;
        }

        // group length element (gr,0000)
        strOut.addElement(new DicomElement(gr, 0, 1,
                                           new Long(len), 4));

      }

      // The group length element added above precedes these, matching its element number 0. Since
      // push never stores element 0, it appears only once.
      for (Enumeration e = innergroup.keys(); e.hasMoreElements(); ) {
        o = e.nextElement();
        elementnumbers.addElement(o);
      }
      elementnumbers = ArrayUtils.sortIntegers(elementnumbers);

      for (int j = 0; j < elementnumbers.size(); j++) {
        o = elementnumbers.elementAt(j);
        strOut.addElement(innergroup.get(o));
      }
    }
    return strOut.elements();

  }

  /**
   * Puts the elements of a group into a new DicomObject.
   * @param groupnumber The desired group
   * @return new DicomObject that contains the group
   */
  public DicomObject copyGroup(int groupnumber) {

    // The group must be present. The copy holds the same DicomElement instances, so a change to an
    // element shows in both, including lengths recomputed by an enumeration.
    DicomObject newobj = new DicomObject();
    IntHashtable innergroup = (IntHashtable) groups.lookup(groupnumber);
    Enumeration e = innergroup.keys();
    while (e.hasMoreElements()) {
      newobj.push( (DicomElement) innergroup.get(e.nextElement()));
    }
    return newobj;
  }

  /**
   * Removes a group from the the data set. As a side effect, System.gc()
   * is called to free up the memory taken by the removed group.
   * @param groupnumber The desired group
   * @return new DicomObject that contains the group or
   * null if not present
   */
  public DicomObject removeGroup(int groupnumber) {
    DicomObject newobj = new DicomObject();

    if (groups == null) {
      return null;
    }

    IntHashtable innergroup = (IntHashtable) groups.lookup(groupnumber);

    if (innergroup == null) {
      return null;
    }

    // The returned object shares the DicomElement instances of the removed group.
    Enumeration e = innergroup.keys();

    while (e.hasMoreElements()) {
      newobj.push( (DicomElement) innergroup.get(e.nextElement()));
    }
    groups.removeInt(groupnumber);

    System.gc();

    return newobj;
  }

  /**
   * Test if a certain group is present
   * @param groupnumber The group number
   * @return Returns true if the desired group is present
   */
  public boolean containsGroup(int groupnumber) {
    return groups.containsKey(groupnumber);
  }

  /**
   * Adds a group to the dataset.
   * In case there is already a group present with the same group id
   * nothing is done.
   * @param obj The group to be added. It has to be in an extra
   * DicomObject.
   */
  void addGroup(DicomObject obj) {

    // obj must be a GroupList holding one group; only its first group key is used.
    int groupnumber = ( (Integer) ( (GroupList) obj).groups.keys().nextElement()).intValue();
    if (!containsGroup(groupnumber)) {
      // The inner table is stored as is, not copied, so obj and this dataset share it afterwards.
      groups.putInt(groupnumber, ( (GroupList) obj).groups.lookup(groupnumber));

    }

  }

  /**
   * Merges a new DicomObject into the dataset. Groups that are already
   * present are left unchanged.
   * @param obj The DicomObject that contains the new groups and elements to be added
   */
  public void addGroups(DicomObject obj) {
    for (Enumeration e = ( (GroupList) obj).groups.keys(); e.hasMoreElements(); ) {
      int i = ( (Integer) e.nextElement()).intValue();
      // Going through copyGroup gives this dataset its own inner table, though the elements
      // themselves are still shared.
      addGroup(obj.copyGroup(i));
    }
  }

  /**
   * Returns the number of groups contained in the dataset
   * @return The number of groups contained in the dataset
   */
  public int numberOfGroups() {
    return groups.size();
  }

  /**
   * Returns the number of elements in all groups of the dataset
   * @return The number of elements in all groups
   */
  public int numberOfElements() {
    int numbOfTags = 0;
    for (Enumeration e = groups.elements(); e.hasMoreElements(); ) {
      // Group length elements are never stored, so they are not counted here.
      numbOfTags += ( (IntHashtable) e.nextElement()).size();

    }
    return numbOfTags;

  }

}

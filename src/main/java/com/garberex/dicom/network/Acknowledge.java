package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * An A-ASSOCIATE-AC expressed as positive "Response": the answer to each proposed presentation
 * context, kept in a list by index and in a map by context id, and the negotiated user
 * information.
 */
public class Acknowledge extends Response
{
  private String calledtitle;
  private String callingtitle;
  private ArrayList pcContexts       = new ArrayList();
  /**
   * Both hold the same PresentationContext objects: the list keeps arrival order for index access,
   * the map finds by id. A repeated pcid adds a second list entry and replaces the map entry.
   */
  private HashMap pcContextsMap      = new HashMap();
  private String implclassuid;
  private String implversionname;
  private int maxpdusize;
  /**
   * Both default to 1, one outstanding operation, until a negotiated value is set.
   */
  private int maxopinvoked           = 1;
  private int maxopperformed         = 1;
  // parallel lists with one index per abstract syntax, as in Request
  private Vector asroles             = new Vector();
  private Vector scuroles            = new Vector();
  private Vector scproles            = new Vector();
  private ExtendedNegotiation[] extendedNegotiations;

  public Acknowledge()
  {
    // Defaults that package code can replace with the peer's values.
    setImplementationClassUID(Jdt.DEFAULT_IMPLEMENTATION_CLASS_UID);
    setImplementationVersionName(Jdt.DEFAULT_IMPLEMENTATION_VERSION_NAME);
  }

  public int getType()
  {
    // 2 is the A-ASSOCIATE-AC PDU type
    return 2;
  }

  public int getMessageType()
  {
    return 1002;
  }

  public String getCalledTitle()
  {
    return calledtitle;
  }

  public String getCallingTitle()
  {
    return callingtitle;
  }

  public void setCalledTitle(String calledtitle)
  {
    this.calledtitle = calledtitle;
  }

  public void setCallingTitle(String callingtitle)
  {
    this.callingtitle = callingtitle;
  }

  public String getImplementationClassUID()
  {
    return implclassuid;
  }

  public String getImplementationVersionName()
  {
    return implversionname;
  }

  void setImplementationClassUID(String implclassuid)
  {
    this.implclassuid = implclassuid;
  }

  void setImplementationVersionName(String implversionname)
  {
    this.implversionname = implversionname;
  }

  public int getMaxPduSize()
  {
    return maxpdusize;
  }

  public void setMaxPduSize(int maxpdusize)
  {
    this.maxpdusize = maxpdusize;
  }

  public void setMaxOperationsInvoked(int maxopinvoked)
  {
    this.maxopinvoked = maxopinvoked;
  }

  public int getMaxOperationsInvoked()
  {
    return maxopinvoked;
  }

  public void setMaxOperationsPerformed(int maxopperformed)
  {
    this.maxopperformed = maxopperformed;
  }

  public int getMaxOperationsPerformed()
  {
    return maxopperformed;
  }

  /**
   * Adds the answer to one proposed presentation context.
   * @param pcid the id of the proposed context
   * @param result 0 accepted, 1 user rejection, 2 no reason, 3 abstract syntax not supported,
   * 4 transfer syntaxes not supported
   * @param transferSyntax UID constant of the accepted transfer syntax
   * @throws IllegalValueException when the transfer syntax is not in the UID constants
   */
  public void addPresentationContext(int pcid, int result, int transferSyntax)
    throws IllegalValueException
  {
    // getUIDEntry throws before anything is added, so a bad transfer syntax leaves list and map
    // unchanged.
    PresentationContext pc = new PresentationContext(pcid, result, UID.getUIDEntry(transferSyntax));
    pcContexts.add(pc);
    pcContextsMap.put(new Integer(pcid), pc);
  }

  public int getPresentationContexts()
  {
    return pcContexts.size();
  }

  public PresentationContext findPresentationContext(int pcid)
  {
    // null when no context has this id
    return (PresentationContext) pcContextsMap.get(new Integer(pcid));
  }

  public int getID(int idx)
  {
    return ((PresentationContext) pcContexts.get(idx)).getID();
  }

  public int getResult(int idx)
  {
    return ((PresentationContext) pcContexts.get(idx)).getResult();
  }

  public UIDEntry getTransferSyntax(int idx)
  {
    return ((PresentationContext) pcContexts.get(idx)).getAcceptedTS();
  }

  public ExtendedNegotiation[] getExtendedNegotiations()
  {
    return extendedNegotiations;
  }

  public void setExtendedNegotiations(ExtendedNegotiation[] extendedNegotiations)
  {
    // A null is ignored, so earlier negotiations stay.
    if (extendedNegotiations != null)
      this.extendedNegotiations = extendedNegotiations;
  }

  /**
   * @param sopcluid defined in UID constants
   * @param scu_role Request.SUPPORT_SCU_ROLE or Request.NO_SUPPORT_SCU_ROLE
   * @param scp_role Request.SUPPORT_SCP_ROLE or Request.NO_SUPPORT_SCP_ROLE
   * @throws IllegalValueException when sopcluid is not in the UID constants
   */
  public void setScuScpRoleSelection(int sopcluid, int scu_role, int scp_role)
    throws IllegalValueException
  {
    UIDEntry uid = UID.getUIDEntry(sopcluid);
    // Found by UIDEntry equality; setting a role again for the same SOP class replaces it in place
    // instead of adding a second one.
    int role_idx = asroles.indexOf(uid);

    if (role_idx != -1)
    {
      scuroles.setElementAt(new Integer(scu_role), role_idx);
      scproles.setElementAt(new Integer(scp_role), role_idx);
    }
    else
    {
      asroles.addElement(uid);
      scuroles.addElement(new Integer(scu_role));
      scproles.addElement(new Integer(scp_role));
    }
  }

  /**
   * @return the accepted SCU role, or Request.DEFAULT when none was selected
   */
  public int getScuRole(int scuuidtype) throws IllegalValueException
  {
    int idx = asroles.indexOf(UID.getUIDEntry(scuuidtype));
    // An abstract syntax with no role selection gives Request.DEFAULT, not an error.
    return (idx == -1) ? Request.DEFAULT : ((Integer) scuroles.elementAt(idx)).intValue();
  }

  /**
   * @return the accepted SCP role, or Request.DEFAULT when none was selected
   */
  public int getScpRole(int scpuidtype) throws IllegalValueException
  {
    int idx = asroles.indexOf(UID.getUIDEntry(scpuidtype));
    return (idx == -1) ? Request.DEFAULT : ((Integer) scproles.elementAt(idx)).intValue();
  }

  /**
   * roleIdx runs from 0 to getRoles() - 1 and addresses the same position in scuroles and
   * scproles.
   */
  UIDEntry getAbstractSyntaxForRole(int roleIdx)
  {
    return (UIDEntry) asroles.elementAt(roleIdx);
  }

  int getRoles()
  {
    return asroles.size();
  }

  public String toString()
  {
    // Label column width, so values line up.
    int width = 30;
    String s = "";
    s += "***************** ASSOCIATE ACKNOWLEDGE *****************" + '\n';
    s += StringTool.fstr("called title:", width) + calledtitle + '\n';
    s += StringTool.fstr("calling title:", width) + callingtitle + '\n';
    s += StringTool.fstr("implementation class UID:", width) + implclassuid + '\n';
    s += StringTool.fstr("implementation version name:", width) + implversionname + '\n';
    s += StringTool.fstr("max PDU size:", width) + maxpdusize + '\n';
    s += StringTool.fstr("max operations invoked:", width) + maxopinvoked + '\n';
    s += StringTool.fstr("max operations performed:", width) + maxopperformed + '\n';
    s += StringTool.fstr("# presentation contexts:", width) + pcContexts.size() + '\n';
    s += StringTool.fstr("nr", 5) + StringTool.fstr("pcid", 6) + StringTool.fstr("result", 8) + "transfer syntax" + '\n';
    for (int i = 0; i < getPresentationContexts(); i++)
    {
      UIDEntry ts = getTransferSyntax(i);
      s += StringTool.fstr(i + "", 5) + StringTool.fstr(getID(i) + "", 6) + StringTool.fstr(getResult(i) + "", 8)
        + (ts == null ? "" : ts.getName()) + '\n';
    }
    s += "********************************************************";
    return s;
  }
}

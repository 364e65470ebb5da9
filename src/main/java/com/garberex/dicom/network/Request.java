package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.tool.StringTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the parameters of an associate request. Presentation contexts are kept both in a list,
 * which preserves order and index, and in a map keyed by context id. The role vectors are parallel
 * lists with one index per abstract syntax.
 */
public class Request implements PduMessage, ULServiceMessage
{
  public final static int NO_SUPPORT_SCU_ROLE  = 0x00;
  public final static int SUPPORT_SCU_ROLE     = 0x01;
  public final static int NO_SUPPORT_SCP_ROLE = 0x00;
  public final static int SUPPORT_SCP_ROLE     = 0x01;
  /**
   * Returned by the role getters when no role selection was set for a syntax.
   */
  public static final int DEFAULT = -1;

  private String calledtitle;
  private String callingtitle;
  private ArrayList pcContexts       = new ArrayList();
  private HashMap pcContextsMap      = new HashMap();
  private String implclassuid;
  private String implversionname;
  /**
   * Holds one slot per presentation context, at the same index as pcContexts. A slot is null until
   * setExtendedNegotiationData fills it.
   */
  private Vector extnegdata          = new Vector();
  private int maxpdusize;
  private int maxopinvoked           = 1;
  private int maxopperformed         = 1;
  /**
   * asroles, scuroles and scproles always grow together, so index i in each refers to the same
   * abstract syntax.
   */
  private Vector asroles             = new Vector();
  private Vector scuroles            = new Vector();
  private Vector scproles            = new Vector();
  private ExtendedNegotiation[] extendedNegotiations;

  /**
   * Constructor for Request.
   */
  public Request()
  {
    setImplementationClassUID("1.2.826.0.1.3680043.2.60.0.1");
    setImplementationVersionName(Jdt.DEFAULT_IMPLEMENTATION_VERSION_NAME);
  }

  public int getType()
  {
    // Type 1 is the code PduFormatters maps to the associate request formatter.
    return 1;
  }

  public int getMessageType()
  {
    return 1001;
  }

  public String getCallingTitle()
  {
    return callingtitle;
  }

  public String getCalledTitle()
  {
    return calledtitle;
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

  /** Sets the maxopinvoked.
   * @param maxopinvoked The max nr of operations that this requestor can send without receiving a response from the acceptor for each response
   * default value = 1;
   */
  public void setMaxOperationsInvoked(int maxopinvoked)
  {
    this.maxopinvoked = maxopinvoked;
  }

  /** Gets the maxopinvoked.
   * @return Returns a int
   */
  public int getMaxOperationsInvoked()
  {
    return maxopinvoked;
  }

  /** Sets the maxopperformed.
   * @param maxopperformed The max nr of operations that this requestor will accept on performing without having sent a response for previous operations
   * default value = 1
   */
  public void setMaxOperationsPerformed(int maxopperformed)
  {
    this.maxopperformed = maxopperformed;
  }

  /** Gets the maxopperformed.
   * @return Returns a int
   */
  public int getMaxOperationsPerformed()
  {
    return maxopperformed;
  }

  /** Get proposed role for SCU of SOPclass identified by given UIDtype
   * @param scuuidtype
   * @throws IllegalValueException
   * @return int
   */
  public int getScuRole(int scuuidtype) throws IllegalValueException
  {
    // Matches through UIDEntry equality. An unknown UID type raises IllegalValueException before
    // the lookup.
    int scuidx = asroles.indexOf(UID.getUIDEntry(scuuidtype));

    if (scuidx == -1) return DEFAULT;
    else return ((Integer) scuroles.elementAt(scuidx)).intValue();
  }

  UIDEntry getAbstractSyntaxForRole(int roleIdx)
  {
    // roleIdx must be below getRoles().
    return (UIDEntry) asroles.elementAt(roleIdx);
  }

  int getRoles()
  {
    return asroles.size();
  }

  /** Get proposed role for SCP of SOPclass identified by given UIDtype
   * @param scpuidtype
   * @throws IllegalValueException
   * @return int
   */
  public int getScpRole(int scpuidtype) throws IllegalValueException
  {
    int scpidx = asroles.indexOf(UID.getUIDEntry(scpuidtype));

    if (scpidx == -1) return DEFAULT;
    else return ((Integer) scproles.elementAt(scpidx)).intValue();
  }

  public PresentationContext getPresentationContext(int i)
  {
    return (PresentationContext) pcContexts.get(i);
  }

  public PresentationContext findPresentationContext(int pcid)
  {
    // Returns null when no context has this id.
    return (PresentationContext) pcContextsMap.get(new Integer(pcid));
  }

  /**
   * Returns the pcid.
   * @return byte
   */
  public byte getPresentationContextID(int i)
  {
    // Ids above 127 come out negative. With the default odd ids, the 65th context gets id 129,
    // which returns as -127.
    return (byte) getPresentationContext(i).getID();
  }

  public int getID(int idx)
  {
    return getPresentationContext(idx).getID();
  }

  /**
   * Returns the pcs.
   * @return int
   */
  public int getPresentationContexts()
  {
    return pcContexts.size();
  }

  /**
   * @param idx
   * @return UIDEntry
   */
  public UIDEntry getAbstractSyntax(int idx)
  {
    return getPresentationContext(idx).getAbstractSyntax();
  }

  /**
   * Returns the tss.
   * @param idx
   * @return int
   */
  public int getTransferSyntaxes(int idx)
  {
    return getPresentationContext(idx).getProposedTS().size();
  }

  /**
   * Returns the ts.
   * @param idx
   * @param transidx
   * @return UIDEntry
   */
  public UIDEntry getTransferSyntax(int idx, int transidx)
  {
    return (UIDEntry) getPresentationContext(idx).getProposedTS().get(transidx);
  }

  /**
   * Returns the extnegdata.
   * @return byte[]
   */
  public byte[] getExtendedNegotiationData(int idx)
  {
    return (byte[]) extnegdata.elementAt(idx);
  }
  
  /**
   * @return the array of ExtendedNegotiation;
   */
  public ExtendedNegotiation[] getExtendedNegotiations() 
  {
  	// Null until an array has been set.
  	return extendedNegotiations;
  }
  
  /**
   * Sets the extendedNegotiations.
   * @param extendedNegotiations The extendedNegotiations to set
   */
  public void setExtendedNegotiations(ExtendedNegotiation[] extendedNegotiations) 
  {
  	// A null argument is ignored, so once an array has been set it can't be cleared here.
  	if(extendedNegotiations != null)
  		this.extendedNegotiations = extendedNegotiations;
  }

  /** Add an abstract SopClass-TransferSyntaxes combination to this Request to be sent in the A-associateRQ pdu to the listening DICOM Acceptor.
   * These combinations are offered to the DICOM Acceptor as Presentation Context Items.
   *
   * @param abstractSyntaxUIDIndex As defined in constant table in UID
   * @param supportedTSUIDIndex As defined in constant table in UID
   * @throws IllegalValueException when specified SopClassUID or TransferSyntaxUID is not found in Constants
   */
  public void addPresentationContext(int abstractSyntaxUIDIndex, int[] supportedTSUIDIndex)
    throws IllegalValueException
  {
    // Default ids are odd and follow insertion order: with 2 contexts already added, the next gets
    // 2*2+1 = 5. If this is mixed with explicit ids, a repeated id makes the map keep only the
    // latest context while the list keeps both.
    addPresentationContext(2*pcContexts.size()+1, abstractSyntaxUIDIndex, supportedTSUIDIndex);
  }

  /** Add an abstractsyntax-TransferSyntaxes combination to this Request to be sent in the A-associateRQ pdu to the listening DICOM Acceptor.
   * These combinations are offered to the DICOM Acceptor as Presentation Context Items.
   * @param pcid the pcid presentation context id as used in the dicom protocol presentation context
   *
   * @param abstractSyntaxUIDIndex as defined in UID constants
   * @param supportedTSUIDIndex as defined in UID constants
   * @throws IllegalValueException when one of the uid's is not an element in the UID constants
   */
  public void addPresentationContext(int pcid, int abstractSyntaxUIDIndex, int[] supportedTSUIDIndex)
                              throws IllegalValueException
  {

    // Every UID is resolved before anything is stored, so an unknown index leaves the request
    // unchanged.
    UIDEntry absyn = UID.getUIDEntry(abstractSyntaxUIDIndex);
    UIDEntry[] tssns = new UIDEntry[supportedTSUIDIndex.length];

    for (int i = 0; i < supportedTSUIDIndex.length; i++)
      tssns[i] = UID.getUIDEntry(supportedTSUIDIndex[i]);

    addPresentationContext(pcid, absyn, tssns);
  }

  void addPresentationContext(int pcid, UIDEntry absyn, UIDEntry[] tssns)
  {
    // The array is copied into a new list, so later writes to the caller's array don't reach the
    // context.
    PresentationContext pc = new PresentationContext(pcid, absyn, new ArrayList(Arrays.asList(tssns)));
    pcContexts.add(pc);
    pcContextsMap.put(new Integer(pc.getID()), pc);
    // This null placeholder keeps extnegdata index-aligned with pcContexts.
    extnegdata.addElement(null);
  }

  /**
   * Sets the extendedNegotiationData.
   * @param extendedNegotiationData The extendedNegotiationData to set
   * @param idx
   */
  public void setExtendedNegotiationData(int idx, byte[] extendedNegotiationData)
  {
    // idx must be an existing context index, otherwise Vector throws
    // ArrayIndexOutOfBoundsException.
    extnegdata.setElementAt(extendedNegotiationData, idx);
  }

  /**
   *
   * @param sopcluid defined in UID constants
   * @param scu_role SUPPORT_SCU_ROLE or NO_SUPPORT_SCU_ROLE
   * @param scp_role SUPPORT_SCP_ROLE or NO_SUPPORT_SCP_ROLE
   * @throws IllegalValueException
   */
  public void setScuScpRoleSelection(int sopcluid, int scu_role, int scp_role)
    throws IllegalValueException
  {
    UIDEntry uid = UID.getUIDEntry(sopcluid);
    // A syntax that is already listed gets overwritten, so each abstract syntax appears at most
    // once in asroles.
    int role_idx = asroles.indexOf(uid);

    if (role_idx != -1) // in list.
    {                 // overwrite same entry

      scuroles.setElementAt(new Integer(scu_role), role_idx);
      scproles.setElementAt(new Integer(scp_role), role_idx);
    }
    else
    {
      // add a new entry in each of the lists
      asroles.addElement(uid);
      scuroles.addElement(new Integer(scu_role));
      scproles.addElement(new Integer(scp_role));
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    int width = 30;
    String s = "";
    s += "****************** ASSOCIATE REQUEST *******************" + '\n';
    s += StringTool.fstr("called title:", width) + calledtitle + '\n';
    s += StringTool.fstr("calling title:", width) + callingtitle + '\n';
    s += StringTool.fstr("implementation class UID:", width) + implclassuid + '\n';
    s += StringTool.fstr("implementation version name:", width) + implversionname + '\n';
    s += StringTool.fstr("max PDU size:", width) + maxpdusize + '\n';
    s += StringTool.fstr("max operations invoked:", width) + maxopinvoked + '\n';
    s += StringTool.fstr("max operations performed:", width) + maxopperformed + '\n';
    s += StringTool.fstr("# presentation contexts:", width) + pcContexts.size() + '\n';
    s += StringTool.fstr("nr", 5) + StringTool.fstr("pcid", 6) + StringTool.fstr("abstract syntax", 32) +  StringTool.fstr("trasyn", 12) + StringTool.fstr("description", 55) + '\n';

    for (int i = 0; i < getPresentationContexts(); i++)
    {
      s += StringTool.fstr(i + "", 5) + StringTool.fstr(getID(i) + "", 6) + StringTool.fstr(getAbstractSyntax(i).getValue(), 32);

      String trasyns = "";

      for (int j = 0; j < getTransferSyntaxes(i); j++)
      {
        if (j > 0) trasyns += ",";

        trasyns += getTransferSyntax(i, j).getShortName();
      }

      s += StringTool.fstr(trasyns, 12) + StringTool.fstr(getAbstractSyntax(i).getName(), 55) + '\n';
    }

    s += "non-default roles set:" + '\n';
    boolean set = false;

    // A failed role lookup only prints its stack trace. The listing stops early, but the footer is
    // still appended and the text returned.
    try
    {
      for (int i = 0; i < getRoles(); i++)
      {
        UIDEntry entry = getAbstractSyntaxForRole(i);

        // Every listed syntax has explicit roles. A row is still skipped when both stored values
        // equal DEFAULT (-1).
        if ((getScpRole(entry.getConstant()) != DEFAULT) || (getScuRole(entry.getConstant()) != DEFAULT))
        {
          set = true;

          String out = "";
          out += StringTool.fstr(entry.getName() + "", 55);

          String role = "";

          // A role value other than these three adds nothing to its half, so for example the text
          // becomes "/SCP".
          if (getScuRole(entry.getConstant()) == SUPPORT_SCU_ROLE) role += "SCU";
          else if (getScuRole(entry.getConstant()) == NO_SUPPORT_SCU_ROLE) role += "NO-SCU";
          else if (getScuRole(entry.getConstant()) == DEFAULT) role += "DEFAULT";

          role += "/";

          if (getScpRole(entry.getConstant()) == SUPPORT_SCP_ROLE) role += "SCP";
          else if (getScpRole(entry.getConstant()) == NO_SUPPORT_SCP_ROLE) role += "NO-SCP";
          else if (getScpRole(entry.getConstant()) == DEFAULT) role += "DEFAULT";

          out += StringTool.fstr(role, 30);

          s += out + '\n';
        }
      }

      if (!set)
      {
        s += "none" + '\n';
      }
    }
    catch (IllegalValueException e)
    {
    	e.printStackTrace();
    }

    s += "********************************************************";
    return s;
  }
}

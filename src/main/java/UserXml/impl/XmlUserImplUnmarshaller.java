/*
 * Fills an XmlUserImpl from SAX-style events by walking a numbered state machine, held in the
 * inherited field state, from 0 up to 54. Each element gets three states. A waiting state accepts
 * the start tag and pushes its attributes, an inside state stores the text or starts a child
 * handler, and an after state accepts the matching end tag and pops those attributes. An optional
 * element is skipped by moving from its waiting state straight to the next one. Every event method
 * loops with continue, so a single event can cross several skipped states. State 54 hands every
 * event back to the parent.
 */
package UserXml.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.msv.datatype.xsd.DateTimeType;
import com.sun.xml.bind.WhiteSpaceProcessor;

import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that fills an XmlUserImpl from SAX events.
 */
public class XmlUserImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public XmlUserImplUnmarshaller(XmlUserImpl xmlUser, UnmarshallingContext context) {
        super(context, "-------------------------------------------------------");
        this.xmlUser = xmlUser;
    }

    /**
     * Starts in the given state rather than 0. An unlisted number sends element and attribute
     * events to the base class and ignores text.
     */
    public XmlUserImplUnmarshaller(XmlUserImpl xmlUser, UnmarshallingContext context, int cookie) {
        this(xmlUser, context);
        state = cookie;
    }

    public Object owner() {
        return xmlUser;
    }

    /**
     * Start tags drive most of the progress. In each waiting state, the expected name pushes its
     * attributes and moves inside the element. Optional waiting states (12, 15, 21, 24, 27, 48,
     * 51) move to the next slot on a mismatch, while required ones break to the base class.
     * Example: after firstName closes (state 12), a telephone1 start tag skips 12 to 15 to 18 and
     * is accepted there, so address and email stay null.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                // acceptedTerms may still be pending in the context; if so, it is taken and stored
                // now. Either way the machine moves to 3 to look for username.
                case  0 : 
                    attIdx = context.getAttribute("", "acceptedTerms");
                    if (attIdx >= 0) {
                        eatAcceptedTerms(context.eatAttribute(attIdx)) ;
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                case  6 :
                    if (("lastName" == ___local)&&("" == ___uri)) {
                        // Text elements push their attributes with true and containers with false.
                        // Each push is undone by popAttributes in the matching leaveElement state,
                        // so the two must stay paired.
                        context.pushAttributes(attrs, true);
                        state = 7;
                        return;
                    }
                    break;
                case  9 :
                    if (("firstName" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 10;
                        return;
                    }
                    break;
                case  3 :
                    if (("username" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 4;
                        return;
                    }
                    break;
                case  12 :
                    if (("address" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 13;
                        return;
                    }
                    // address is optional: a different start tag moves to the email slot and is
                    // checked again there.
                    state = 15;
                    continue outer;
                case  15 :
                    if (("email" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 16;
                        return;
                    }
                    state = 18;
                    continue outer;
                case  18 :
                    if (("telephone1" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 19;
                        return;
                    }
                    break;
                case  21 :
                    if (("telephone2" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 22;
                        return;
                    }
                    state = 24;
                    continue outer;
                case  24 :
                    if (("hospitalId" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 25;
                        return;
                    }
                    state = 27;
                    continue outer;
                case  27 :
                    if (("radiologistId" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 28;
                        return;
                    }
                    state = 30;
                    continue outer;
                case  30 :
                    if (("preferences" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 31;
                        return;
                    }
                    break;
                // Inside preferences, only a language start tag is accepted. It spawns the
                // preferences child with return state 32, and 32 is reached only that way, so this
                // handler resumes there to accept the closing preferences tag. Anything else here
                // goes to the base class.
                case  31 :
                    if (("language" == ___local)&&("" == ___uri)) {
                        xmlUser._Preferences = ((XmlPreferencesImpl) spawnChildFromEnterElement((XmlPreferencesImpl.class), 32, ___uri, ___local, ___qname, attrs));
                        return;
                    }
                    break;
                case  33 :
                    if (("accessibleStudies" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 34;
                        return;
                    }
                    break;
                // Both branches spawn the studies child with return state 35, so any start tag is
                // handed to it. leaveElement, attribute and text events in state 34 also spawn it,
                // so an empty accessibleStudies element still sets _AccessibleStudies.
                case  34 :
                    if (("accessionNumber" == ___local)&&("" == ___uri)) {
                        xmlUser._AccessibleStudies = ((XmlAccessibleStudiesImpl) spawnChildFromEnterElement((XmlAccessibleStudiesImpl.class), 35, ___uri, ___local, ___qname, attrs));
                        return;
                    }
                    xmlUser._AccessibleStudies = ((XmlAccessibleStudiesImpl) spawnChildFromEnterElement((XmlAccessibleStudiesImpl.class), 35, ___uri, ___local, ___qname, attrs));
                    return;
                case  36 :
                    if (("groups" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 37;
                        return;
                    }
                    break;
                // Same as state 34, for groups, returning to 38.
                case  37 :
                    if (("group" == ___local)&&("" == ___uri)) {
                        xmlUser._Groups = ((XmlGroupsImpl) spawnChildFromEnterElement((XmlGroupsImpl.class), 38, ___uri, ___local, ___qname, attrs));
                        return;
                    }
                    xmlUser._Groups = ((XmlGroupsImpl) spawnChildFromEnterElement((XmlGroupsImpl.class), 38, ___uri, ___local, ___qname, attrs));
                    return;
                case  39 :
                    if (("privileges" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 40;
                        return;
                    }
                    break;
                // Same for privileges, returning to 41. The child is created by the first
                // privilege tag or by any other event.
                case  40 :
                    if (("privilege" == ___local)&&("" == ___uri)) {
                        xmlUser._Privileges = ((XmlPrivilegesImpl) spawnChildFromEnterElement((XmlPrivilegesImpl.class), 41, ___uri, ___local, ___qname, attrs));
                        return;
                    }
                    xmlUser._Privileges = ((XmlPrivilegesImpl) spawnChildFromEnterElement((XmlPrivilegesImpl.class), 41, ___uri, ___local, ___qname, attrs));
                    return;
                case  42 :
                    if (("sites" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 43;
                        return;
                    }
                    break;
                // If the sites element has allAccessibleSites pending, it is consumed first. The
                // same start tag is then passed to context.getCurrentHandler() instead of being
                // handled in this state, because enterAttribute in state 43 spawns the sites
                // child. Without that attribute, the start tag spawns the sites child directly,
                // with return state 44.
                case  43 :
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return;
                    }
                    if (("site" == ___local)&&("" == ___uri)) {
                        xmlUser._Sites = ((XmlAccessibleSitesImpl) spawnChildFromEnterElement((XmlAccessibleSitesImpl.class), 44, ___uri, ___local, ___qname, attrs));
                        return;
                    }
                    xmlUser._Sites = ((XmlAccessibleSitesImpl) spawnChildFromEnterElement((XmlAccessibleSitesImpl.class), 44, ___uri, ___local, ___qname, attrs));
                    return;
                // sessionId pushes its attributes with true, as the text elements do, not with
                // false as the containers do.
                case  45 :
                    if (("sessionId" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 46;
                        return;
                    }
                    break;
                // Inside sessionId, a start tag is passed on only while unifiedSessionManagement
                // or timeout is pending: that attribute is consumed and the tag is re-sent to the
                // current handler. With neither pending, the tag goes to the base class.
                case  46 :
                    attIdx = context.getAttribute("", "unifiedSessionManagement");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return;
                    }
                    attIdx = context.getAttribute("", "timeout");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return;
                    }
                    break;
                // Both expiry dates are optional. A tag that matches neither passes through to 54
                // and goes to the parent.
                case  48 :
                    if (("accountExpiryDate" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 49;
                        return;
                    }
                    state = 51;
                    continue outer;
                case  51 :
                    if (("passwordExpiryDate" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, true);
                        state = 52;
                        return;
                    }
                    state = 54;
                    continue outer;
                case  54 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return;
            }
            break;
        }
        // Reached from every break, for example when a required element is missing or out of
        // order, or in a state with no start-tag case.
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    /**
     * Stored exactly as received, with no whitespace collapsing, unlike the two dates.
     */
    private void eatAcceptedTerms(String value)
        throws SAXException
    {
        try {
            xmlUser._AcceptedTerms = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Whitespace is collapsed before DateTimeType parses the text against this context, so spaces
     * around the value are accepted. If parsing throws, the exception goes to
     * handleParseConversionException.
     */
    private void eatAccountExpiryDate(String value)
        throws SAXException
    {
        try {
            xmlUser._AccountExpiryDate = ((Calendar) DateTimeType.theInstance.createJavaObject(WhiteSpaceProcessor.collapse(value), context));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Same conversion as eatAccountExpiryDate, applied to the password date.
     */
    private void eatPasswordExpiryDate(String value)
        throws SAXException
    {
        try {
            xmlUser._PasswordExpiryDate = ((Calendar) DateTimeType.theInstance.createJavaObject(WhiteSpaceProcessor.collapse(value), context));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * The plain text fields, username through radiologistId, are stored exactly as received,
     * surrounding spaces included.
     */
    private void eatUsername(String value)
        throws SAXException
    {
        try {
            xmlUser._Username = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatFirstName(String value)
        throws SAXException
    {
        try {
            xmlUser._FirstName = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatLastName(String value)
        throws SAXException
    {
        try {
            xmlUser._LastName = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatAddress(String value)
        throws SAXException
    {
        try {
            xmlUser._Address = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatEmail(String value)
        throws SAXException
    {
        try {
            xmlUser._Email = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatTelephone1(String value)
        throws SAXException
    {
        try {
            xmlUser._Telephone1 = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatTelephone2(String value)
        throws SAXException
    {
        try {
            xmlUser._Telephone2 = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatHospitalId(String value)
        throws SAXException
    {
        try {
            xmlUser._HospitalId = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatRadiologistId(String value)
        throws SAXException
    {
        try {
            xmlUser._RadiologistId = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * End tags close elements. Each after state checks the name, pops the attributes pushed on
     * entry, and moves to the next waiting state. Optional waiting states skip ahead here too.
     * Example: the user end tag right after telephone1 goes 21 to 24 to 27 to 30, which has no
     * case, so it reaches the base class because preferences is required.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                // For an empty user element, the pending acceptedTerms is still taken here. The
                // end tag then reaches the base class from state 3, because username is required.
                case  0 : 
                    attIdx = context.getAttribute("", "acceptedTerms");
                    if (attIdx >= 0) {
                        eatAcceptedTerms(context.eatAttribute(attIdx)) ;
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                // The cases are not in state order. Each after state accepts only its own
                // element's end tag and otherwise breaks to the base class.
                case  17 :
                    if (("email" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 18;
                        return;
                    }
                    break;
                case  26 :
                    if (("hospitalId" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 27;
                        return;
                    }
                    break;
                case  8 :
                    if (("lastName" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                    break;
                case  11 :
                    if (("firstName" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return;
                    }
                    break;
                case  5 :
                    if (("username" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;
                // The container end states (32, 35, 38, 41, 44) are reached only after a child has
                // handed control back in its return state.
                case  38 :
                    if (("groups" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 39;
                        return;
                    }
                    break;
                case  41 :
                    if (("privileges" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 42;
                        return;
                    }
                    break;
                case  35 :
                    if (("accessibleStudies" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 36;
                        return;
                    }
                    break;
                case  15 :
                    state = 18;
                    continue outer;
                case  50 :
                    if (("accountExpiryDate" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 51;
                        return;
                    }
                    break;
                // The session child returns here, and the end tag pops the attributes pushed in
                // state 45.
                case  47 :
                    if (("sessionId" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 48;
                        return;
                    }
                    break;
                case  12 :
                    state = 15;
                    continue outer;
                case  53 :
                    if (("passwordExpiryDate" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 54;
                        return;
                    }
                    break;
                case  20 :
                    if (("telephone1" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 21;
                        return;
                    }
                    break;
                // An end tag with no expiry dates skips both optional slots, 48 to 51 to 54, and
                // is passed to the parent.
                case  48 :
                    state = 51;
                    continue outer;
                case  23 :
                    if (("telephone2" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 24;
                        return;
                    }
                    break;
                case  51 :
                    state = 54;
                    continue outer;
                case  29 :
                    if (("radiologistId" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 30;
                        return;
                    }
                    break;
                case  32 :
                    if (("preferences" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 33;
                        return;
                    }
                    break;
                case  14 :
                    if (("address" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 15;
                        return;
                    }
                    break;
                case  44 :
                    if (("sites" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 45;
                        return;
                    }
                    break;
                case  21 :
                    state = 24;
                    continue outer;
                case  24 :
                    state = 27;
                    continue outer;
                case  27 :
                    state = 30;
                    continue outer;
                // An end tag in state 34 means accessibleStudies has no content. The child is
                // still spawned, so _AccessibleStudies is set even for an empty element; states 37
                // and 40 do the same for groups and privileges.
                case  34 :
                    xmlUser._AccessibleStudies = ((XmlAccessibleStudiesImpl) spawnChildFromLeaveElement((XmlAccessibleStudiesImpl.class), 35, ___uri, ___local, ___qname));
                    return;
                case  37 :
                    xmlUser._Groups = ((XmlGroupsImpl) spawnChildFromLeaveElement((XmlGroupsImpl.class), 38, ___uri, ___local, ___qname));
                    return;
                case  40 :
                    xmlUser._Privileges = ((XmlPrivilegesImpl) spawnChildFromLeaveElement((XmlPrivilegesImpl.class), 41, ___uri, ___local, ___qname));
                    return;
                // A pending allAccessibleSites is consumed before the end tag is re-sent to the
                // current handler. Otherwise the sites child is spawned, so an empty sites element
                // still sets _Sites.
                case  43 :
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    xmlUser._Sites = ((XmlAccessibleSitesImpl) spawnChildFromLeaveElement((XmlAccessibleSitesImpl.class), 44, ___uri, ___local, ___qname));
                    return;
                // With neither session attribute pending, the end tag does not spawn the session
                // child and goes to the base class. In this handler the session child is created
                // only by one of those attributes or by text.
                case  46 :
                    attIdx = context.getAttribute("", "unifiedSessionManagement");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    attIdx = context.getAttribute("", "timeout");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case  54 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    /**
     * In state 0, an acceptedTerms attribute moves to 1 so handleText stores its value. Any other
     * attribute moves to 3, which has no case here, so it goes to the base class.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        outer:
        while (true) {
            switch (state) {
                case  0 : 
                    if (("acceptedTerms" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return;
                    }
                    state = 3;
                    continue outer;
                case  12 :
                    state = 15;
                    continue outer;
                // Either session attribute spawns the session child with return state 47; other
                // names go to the base class.
                case  46 :
                    if (("unifiedSessionManagement" == ___local)&&("" == ___uri)) {
                        xmlUser._SessionId = ((XmlSessionIdImpl) spawnChildFromEnterAttribute((XmlSessionIdImpl.class), 47, ___uri, ___local, ___qname));
                        return;
                    }
                    if (("timeout" == ___local)&&("" == ___uri)) {
                        xmlUser._SessionId = ((XmlSessionIdImpl) spawnChildFromEnterAttribute((XmlSessionIdImpl.class), 47, ___uri, ___local, ___qname));
                        return;
                    }
                    break;
                case  15 :
                    state = 18;
                    continue outer;
                // In the container states 34, 37 and 40, any attribute is handed to a newly
                // spawned child, whatever its name.
                case  34 :
                    xmlUser._AccessibleStudies = ((XmlAccessibleStudiesImpl) spawnChildFromEnterAttribute((XmlAccessibleStudiesImpl.class), 35, ___uri, ___local, ___qname));
                    return;
                case  21 :
                    state = 24;
                    continue outer;
                // Both branches spawn the sites child, so allAccessibleSites or any other
                // attribute is given to it.
                case  43 :
                    if (("allAccessibleSites" == ___local)&&("" == ___uri)) {
                        xmlUser._Sites = ((XmlAccessibleSitesImpl) spawnChildFromEnterAttribute((XmlAccessibleSitesImpl.class), 44, ___uri, ___local, ___qname));
                        return;
                    }
                    xmlUser._Sites = ((XmlAccessibleSitesImpl) spawnChildFromEnterAttribute((XmlAccessibleSitesImpl.class), 44, ___uri, ___local, ___qname));
                    return;
                case  37 :
                    xmlUser._Groups = ((XmlGroupsImpl) spawnChildFromEnterAttribute((XmlGroupsImpl.class), 38, ___uri, ___local, ___qname));
                    return;
                case  24 :
                    state = 27;
                    continue outer;
                case  48 :
                    state = 51;
                    continue outer;
                case  51 :
                    state = 54;
                    continue outer;
                case  40 :
                    xmlUser._Privileges = ((XmlPrivilegesImpl) spawnChildFromEnterAttribute((XmlPrivilegesImpl.class), 41, ___uri, ___local, ___qname));
                    return;
                case  54 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case  27 :
                    state = 30;
                    continue outer;
            }
            break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    /**
     * Closes acceptedTerms in state 2. The other states mirror enterAttribute, spawning children
     * in 34, 37, 40 and 43 and consuming pending attributes in 43 and 46 before re-sending the
     * event.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        outer:
        while (true) {
            switch (state) {
                case  2 :
                    if (("acceptedTerms" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return;
                    }
                    break;
                case  15 :
                    state = 18;
                    continue outer;
                case  46 :
                    attIdx = context.getAttribute("", "unifiedSessionManagement");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    attIdx = context.getAttribute("", "timeout");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case  34 :
                    xmlUser._AccessibleStudies = ((XmlAccessibleStudiesImpl) spawnChildFromLeaveAttribute((XmlAccessibleStudiesImpl.class), 35, ___uri, ___local, ___qname));
                    return;
                case  12 :
                    state = 15;
                    continue outer;
                case  43 :
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx) ;
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    xmlUser._Sites = ((XmlAccessibleSitesImpl) spawnChildFromLeaveAttribute((XmlAccessibleSitesImpl.class), 44, ___uri, ___local, ___qname));
                    return;
                case  27 :
                    state = 30;
                    continue outer;
                case  48 :
                    state = 51;
                    continue outer;
                case  51 :
                    state = 54;
                    continue outer;
                case  37 :
                    xmlUser._Groups = ((XmlGroupsImpl) spawnChildFromLeaveAttribute((XmlGroupsImpl.class), 38, ___uri, ___local, ___qname));
                    return;
                case  0 :
                    attIdx = context.getAttribute("", "acceptedTerms");
                    if (attIdx >= 0) {
                        eatAcceptedTerms(context.eatAttribute(attIdx)) ;
                        state = 3;
                        continue outer;
                    }
                    state = 3;
                    continue outer;
                case  40 :
                    xmlUser._Privileges = ((XmlPrivilegesImpl) spawnChildFromLeaveAttribute((XmlPrivilegesImpl.class), 41, ___uri, ___local, ___qname));
                    return;
                case  54 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case  21 :
                    state = 24;
                    continue outer;
                case  24 :
                    state = 27;
                    continue outer;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Text is stored by the eat method for the current inside state (1, 4, 7, 10, 13, 16, 19, 22,
     * 25, 28, 49 or 52). The state then moves on so the end tag can be matched. Text in a state
     * with no case is ignored without error. Example: whitespace between username and lastName
     * arrives in state 6 and is dropped. Containers 34, 37, 40 and 43 pass their text to a newly
     * spawned child.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  13 :
                        eatAddress(value);
                        state = 14;
                        return;
                    case  12 :
                        state = 15;
                        continue outer;
                    case  49 :
                        eatAccountExpiryDate(value);
                        state = 50;
                        return;
                    case  25 :
                        eatHospitalId(value);
                        state = 26;
                        return;
                    case  15 :
                        state = 18;
                        continue outer;
                    case  37 :
                        xmlUser._Groups = ((XmlGroupsImpl) spawnChildFromText((XmlGroupsImpl.class), 38, value));
                        return;
                    // With acceptedTerms still pending, text straight after the start tag takes
                    // that attribute first, then moves to 3, where the text itself is dropped.
                    case  0 :
                        attIdx = context.getAttribute("", "acceptedTerms");
                        if (attIdx >= 0) {
                            eatAcceptedTerms(context.eatAttribute(attIdx)) ;
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  10 :
                        eatFirstName(value);
                        state = 11;
                        return;
                    case  28 :
                        eatRadiologistId(value);
                        state = 29;
                        return;
                    case  1 :
                        eatAcceptedTerms(value);
                        state = 2;
                        return;
                    case  4 :
                        eatUsername(value);
                        state = 5;
                        return;
                    case  16 :
                        eatEmail(value);
                        state = 17;
                        return;
                    // A pending session attribute is consumed first and the text is re-sent to the
                    // current handler. With none pending, the text alone spawns the session child
                    // with return state 47.
                    case  46 :
                        attIdx = context.getAttribute("", "unifiedSessionManagement");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx) ;
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        attIdx = context.getAttribute("", "timeout");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx) ;
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        xmlUser._SessionId = ((XmlSessionIdImpl) spawnChildFromText((XmlSessionIdImpl.class), 47, value));
                        return;
                    case  24 :
                        state = 27;
                        continue outer;
                    case  48 :
                        state = 51;
                        continue outer;
                    case  34 :
                        xmlUser._AccessibleStudies = ((XmlAccessibleStudiesImpl) spawnChildFromText((XmlAccessibleStudiesImpl.class), 35, value));
                        return;
                    case  19 :
                        eatTelephone1(value);
                        state = 20;
                        return;
                    case  22 :
                        eatTelephone2(value);
                        state = 23;
                        return;
                    case  51 :
                        state = 54;
                        continue outer;
                    case  43 :
                        attIdx = context.getAttribute("", "allAccessibleSites");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx) ;
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        xmlUser._Sites = ((XmlAccessibleSitesImpl) spawnChildFromText((XmlAccessibleSitesImpl.class), 44, value));
                        return;
                    case  40 :
                        xmlUser._Privileges = ((XmlPrivilegesImpl) spawnChildFromText((XmlPrivilegesImpl.class), 41, value));
                        return;
                    case  54 :
                        revertToParentFromText(value);
                        return;
                    case  7 :
                        eatLastName(value);
                        state = 8;
                        return;
                    case  52 :
                        eatPasswordExpiryDate(value);
                        state = 53;
                        return;
                    case  21 :
                        state = 24;
                        continue outer;
                    case  27 :
                        state = 30;
                        continue outer;
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * The user being filled; every eat method and every child spawn writes into its public fields,
     * and owner() returns it.
     */
    public final XmlUserImpl xmlUser;

}

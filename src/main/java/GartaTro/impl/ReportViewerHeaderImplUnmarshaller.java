/*
 * Reads a report header from SAX-style callbacks by moving an integer state from 0 to 12. Two
 * optional boolean attributes, iheMode and impressionAlertFeatureSupported, are read first from
 * the context's attributes and stored with a has_ flag. A Patient element and then an
 * OrderHeaderList element must follow. Their contents are not parsed here: inside each one, a
 * PatientImpl or OrderHeaderListImpl child handler is spawned, its result is stored on the header,
 * and control comes back at state 8 or 11. Each wrapper's start tag pushes attributes and its end
 * tag pops them, and after OrderHeaderList closes (state 12) the next event returns control to the
 * parent.
 */
package GartaTro.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Every callback loops over its switch: continue re-runs it in the new state, and break falls to
 * the base class's handling of the event, except in handleText, where break just returns.
 */
public class ReportViewerHeaderImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * The header being filled; owner() also returns it.
     */
    public final ReportViewerHeaderImpl header;

    public ReportViewerHeaderImplUnmarshaller(ReportViewerHeaderImpl header, UnmarshallingContext context) {
        super(context, "-------------");
        this.header = header;
    }

    /**
     * Resumes at startState instead of the base's initial state.
     */
    public ReportViewerHeaderImplUnmarshaller(ReportViewerHeaderImpl header, UnmarshallingContext context, int startState) {
        this(header, context);
        state = startState;
    }

    @Override
    public Object owner() {
        return header;
    }

    /**
     * Start tags: states 0 and 3 first drain the two optional attributes from the context, then
     * state 6 opens Patient and state 9 opens OrderHeaderList.
     */
    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        int idx;
        int idx1;
        while (true) {
            switch (state) {
                case 3:
                    // Both branches go to state 6 because the attribute is optional; continue lets
                    // state 6 examine the same start tag.
                    idx1 = context.getAttribute("", "impressionAlertFeatureSupported");
                    if (idx1 >= 0) {
                        eatText1(context.eatAttribute(idx1));
                        state = 6;
                        continue;
                    }
                    state = 6;
                    continue;
                case 0:
                    idx1 = context.getAttribute("", "iheMode");
                    if (idx1 >= 0) {
                        eatText0(context.eatAttribute(idx1));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
                case 6:
                    // A start tag other than Patient here breaks out to the base class.
                    if (("Patient" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 7;
                        return;
                    }
                    break;
                case 9:
                    if (("OrderHeaderList" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(attrs, false);
                        state = 10;
                        return;
                    }
                    break;
                case 12:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return;
                case 7:
                    // If the Patient element carries an id, that attribute is consumed and the
                    // element is re-sent to the context's current handler instead of being handled
                    // here, so whatever handler is active after the consumption receives it.
                    idx = context.getAttribute("", "id");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return;
                    }
                    if (("name" == ___local)&&("" == ___uri)) {
                        // Without an id, a name start tag begins the patient content. A
                        // PatientImpl child is spawned for this tag, and control comes back at
                        // state 8, where only the Patient end tag is accepted.
                        this.header._Patient = (PatientImpl) spawnChildFromEnterElement(PatientImpl.class, 8, ___uri, ___local, ___qname, attrs);
                        return;
                    }
                    break;
                case 10:
                    // numberOfOrderHeaders and then studyDateLabel are consumed the same way as
                    // Patient's id.
                    idx = context.getAttribute("", "numberOfOrderHeaders");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return;
                    }
                    idx = context.getAttribute("", "studyDateLabel");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return;
                    }
                    // Both branches spawn an OrderHeaderListImpl child returning at state 11, so
                    // any start tag inside OrderHeaderList, OrderHeader or not, is handed to that
                    // child.
                    if (("OrderHeader" == ___local)&&("" == ___uri)) {
                        this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromEnterElement(OrderHeaderListImpl.class, 11, ___uri, ___local, ___qname, attrs);
                        return;
                    }
                    this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromEnterElement(OrderHeaderListImpl.class, 11, ___uri, ___local, ___qname, attrs);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, attrs);
            return;
        }
    }

    /**
     * Collapses whitespace and then parses an XML boolean, so " true " gives true. has_IheMode is
     * set only after the parse returns, so a failed parse leaves both fields as they were and is
     * reported through handleParseConversionException.
     */
    private void eatText0(String value)
        throws SAXException
    {
        try {
            this.header._IheMode = ((boolean) DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value)));
            this.header.has_IheMode = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * Same steps as eatText0, for impressionAlertFeatureSupported and its has_ flag.
     */
    private void eatText1(String value)
        throws SAXException
    {
        try {
            this.header._ImpressionAlertFeatureSupported = ((boolean) DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value)));
            this.header.has_ImpressionAlertFeatureSupported = true;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * End tags: Patient closes at state 8 (→9) and OrderHeaderList at 11 (→12), each popping the
     * attributes its start tag pushed; in states 2 and 5 the event goes to the base.
     */
    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        int idx1;
        while (true) {
            switch (state) {
                case 2:
                case 5:
                    break;
                case 12:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case 7:
                    idx = context.getAttribute("", "id");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case 10:
                    idx1 = context.getAttribute("", "numberOfOrderHeaders");
                    if (idx1 >= 0) {
                        context.consumeAttribute(idx1);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    idx1 = context.getAttribute("", "studyDateLabel");
                    if (idx1 >= 0) {
                        context.consumeAttribute(idx1);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    // With no list attribute left, the end tag itself spawns the child, so
                    // header._OrderHeaderList is assigned even when the list held no start tags.
                    this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromLeaveElement(OrderHeaderListImpl.class, 11, ___uri, ___local, ___qname);
                    return;
                case 11:
                    if (("OrderHeaderList" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return;
                    }
                    break;
                case 8:
                    if (("Patient" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                    break;
                case 3:
                    // As in enterElement, the optional attributes are drained before the tag is
                    // matched, since an end tag can arrive while still in state 0 or 3.
                    idx1 = context.getAttribute("", "impressionAlertFeatureSupported");
                    if (idx1 >= 0) {
                        eatText1(context.eatAttribute(idx1));
                        state = 6;
                        continue;
                    }
                    state = 6;
                    continue;
                case 0:
                    idx1 = context.getAttribute("", "iheMode");
                    if (idx1 >= 0) {
                        eatText0(context.eatAttribute(idx1));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Attribute events: iheMode at state 0 goes to 1, and impressionAlertFeatureSupported at 3
     * goes to 4, where handleText stores the value. A different attribute skips forward (0→3→6)
     * with continue and reaches the base at state 6.
     */
    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case 1:
                case 4:
                    break;
                case 12:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case 7:
                    if (("id" == ___local)&&("" == ___uri)) {
                        // An id attribute on Patient starts the PatientImpl child just as a name
                        // start tag does, returning at state 8.
                        this.header._Patient = (PatientImpl) spawnChildFromEnterAttribute(PatientImpl.class, 8, ___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case 10:
                    if (("numberOfOrderHeaders" == ___local)&&("" == ___uri)) {
                        this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromEnterAttribute(OrderHeaderListImpl.class, 11, ___uri, ___local, ___qname);
                        return;
                    }
                    if (("studyDateLabel" == ___local)&&("" == ___uri)) {
                        this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromEnterAttribute(OrderHeaderListImpl.class, 11, ___uri, ___local, ___qname);
                        return;
                    }
                    // Every attribute reaching state 10, whether numberOfOrderHeaders,
                    // studyDateLabel or another, spawns the OrderHeaderListImpl child.
                    this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromEnterAttribute(OrderHeaderListImpl.class, 11, ___uri, ___local, ___qname);
                    return;
                case 3:
                    if (("impressionAlertFeatureSupported" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return;
                    }
                    state = 6;
                    continue;
                case 0:
                    if (("iheMode" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return;
                    }
                    state = 3;
                    continue;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Attribute ends: iheMode closes at 2 (→3) and impressionAlertFeatureSupported at 5 (→6). In
     * states 1 and 4 the value text has not yet arrived, so the event goes to the base.
     */
    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        while (true) {
            switch (state) {
                case 1:
                case 4:
                    break;
                case 12:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case 7:
                    idx = context.getAttribute("", "id");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case 10:
                    idx = context.getAttribute("", "numberOfOrderHeaders");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    idx = context.getAttribute("", "studyDateLabel");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    // As in leaveElement, with no list attribute left the child is spawned from
                    // this event and assigned to the header.
                    this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromLeaveAttribute(OrderHeaderListImpl.class, 11, ___uri, ___local, ___qname);
                    return;
                case 2:
                    if (("iheMode" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return;
                    }
                    break;
                case 5:
                    if (("impressionAlertFeatureSupported" == ___local)&&("" == ___uri)) {
                        state = 6;
                        return;
                    }
                    break;
                case 3:
                    idx = context.getAttribute("", "impressionAlertFeatureSupported");
                    if (idx >= 0) {
                        eatText1(context.eatAttribute(idx));
                        state = 6;
                        continue;
                    }
                    state = 6;
                    continue;
                case 0:
                    idx = context.getAttribute("", "iheMode");
                    if (idx >= 0) {
                        eatText0(context.eatAttribute(idx));
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
    }

    /**
     * Text in state 1 or 4 is the value of iheMode or impressionAlertFeatureSupported; for
     * example, "false" in state 4 sets the flag false, marks it present and moves to 5. Inside
     * Patient or OrderHeaderList, text goes to the handler left current after consuming an
     * attribute, or spawns the list child.
     */
    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (state) {
                    case 4:
                        eatText1(value);
                        state = 5;
                        return;
                    case 5:
                    case 8:
                    case 9:
                    case 11:
                        // Text is ignored in these states
                        return;
                    case 12:
                        revertToParentFromText(value);
                        return;
                    case 3:
                        int idx1 = context.getAttribute("", "impressionAlertFeatureSupported");
                        if (idx1 >= 0) {
                            eatText1(context.eatAttribute(idx1));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case 1:
                        eatText0(value);
                        state = 2;
                        return;
                    // Here break reaches a plain return instead of the base, so text in states 2
                    // and 6 is dropped.
                    case 2:
                        break;
                    case 0:
                        int idx2 = context.getAttribute("", "iheMode");
                        if (idx2 >= 0) {
                            eatText0(context.eatAttribute(idx2));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 6:
                        break;
                    case 7:
                        int idx = context.getAttribute("", "id");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        break;
                    case 10:
                        int idx3 = context.getAttribute("", "numberOfOrderHeaders");
                        if (idx3 >= 0) {
                            context.consumeAttribute(idx3);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        int idx4 = context.getAttribute("", "studyDateLabel");
                        if (idx4 >= 0) {
                            context.consumeAttribute(idx4);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        // Text directly inside OrderHeaderList, with neither list attribute
                        // pending, also spawns the child returning at 11.
                        this.header._OrderHeaderList = (OrderHeaderListImpl) spawnChildFromText(OrderHeaderListImpl.class, 11, value);
                        return;
                }
                return;
            }
        } catch (RuntimeException e) {
            // Runtime failures are reported together with the text that caused them.
            handleUnexpectedTextException(value, e);
        }
    }

}

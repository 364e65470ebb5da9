/*
 * Reads one patient record from SAX-style callbacks by walking an integer state from 0 to 12,
 * where each callback acts on the current state and moves it forward. An optional id attribute is
 * taken first. Then the name, sex and birthDate elements must arrive in that order, and their text
 * is stored on the owning PatientImpl, with birthDate whitespace-collapsed and parsed into a date.
 * Start and end tags push and pop attributes on the shared UnmarshallingContext in pairs, and once
 * birthDate closes (state 12) the next event of any kind hands control back to the parent handler.
 * Callbacks that match nothing in the current state go to the base class.
 */
package GartaTro.impl;

import XmlSchema.ReportViewer.ReportDateConverter;
import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine that fills a PatientImpl from the id attribute and the name, sex and birthDate elements.
public class PatientImplUnmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * Binds the handler to the record it fills; every value read is written straight into this
     * owner's fields.
     */
    public PatientImplUnmarshaller(PatientImpl _owner, UnmarshallingContext context) {
        super(context, "-------------");
        patient = _owner;
    }

    /**
     * Starts at the given state rather than the base's initial one, so parsing can resume partway
     * through the sequence.
     */
    public PatientImplUnmarshaller(PatientImpl _owner, UnmarshallingContext context, int cookie) {
        this(_owner, context);
        state = cookie;
    }

    public Object owner() {
        return patient;
    }

    /**
     * In state 0 the id attribute is first drained from the context, then the loop runs again so
     * that state 3 sees the same start tag.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // The loop repeats only after a break; every other case returns, so a pass through state 0
        // costs one extra iteration at most.
        do
            switch (state) {
            case 0: // '\0'
                attIdx = context.getAttribute("", "id");
                if (attIdx >= 0) {
                    // eatAttribute hands back the id value, which is stored as if it had arrived
                    // as text; both branches end in state 3 because id is optional.
                    eatText0(context.eatAttribute(attIdx));
                    state = 3;
                    break;
                }
                state = 3;
                break;

            case 3: // '\003'
                // Names are compared by reference with ==, so a match needs the same string
                // instances as these literals.
                if ("name" == ___local && "" == ___uri) {
                    // Each push here is paired with the popAttributes in leaveElement for the same
                    // element, which keeps the context's attribute stack balanced.
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return;
                } else {
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }

            case 6: // '\006'
                if ("sex" == ___local && "" == ___uri) {
                    context.pushAttributes(__atts, true);
                    state = 7;
                    return;
                } else {
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }

            case 9: // '\t'
                if ("birthDate" == ___local && "" == ___uri) {
                    context.pushAttributes(__atts, true);
                    state = 10;
                    return;
                } else {
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }

            case 12: // '\f'
                // With all three elements read, a further start tag ends this record, and the
                // parent handler re-handles it.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            default:
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        while (true);
    }

    /**
     * Stores the raw id text unchanged; any exception is routed to the conversion-error handling
     * instead of escaping.
     */
    private void eatText0(String value)
        throws SAXException
    {
        try {
            patient._Id = value;
        }
        catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * End tags close name (5→6), sex (8→9) and birthDate (11→12); the state is 5, 8 or 11 only
     * after the element's text has been read.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        do
            switch (state) {
            case 5: // '\005'
                if ("name" == ___local && "" == ___uri) {
                    context.popAttributes();
                    state = 6;
                    return;
                } else {
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                }

            case 8: // '\b'
                if ("sex" == ___local && "" == ___uri) {
                    context.popAttributes();
                    state = 9;
                    return;
                } else {
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                }

            case 11: // '\013'
                if ("birthDate" == ___local && "" == ___uri) {
                    context.popAttributes();
                    state = 12;
                    return;
                } else {
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                }

            case 0: // '\0'
                // Same optional-id step as in enterElement, reached when an end tag arrives before
                // any element was opened.
                attIdx = context.getAttribute("", "id");
                if (attIdx >= 0) {
                    eatText0(context.eatAttribute(attIdx));
                    state = 3;
                    break;
                }
                state = 3;
                break;

            case 12: // '\f'
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            default:
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        while (true);
    }

    /**
     * An id attribute moves to state 1 so its text is stored; any other attribute skips id and
     * retries in state 3, where the default case passes it to the base.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        do
            switch (state) {
            case 0: // '\0'
                if ("id" == ___local && "" == ___uri) {
                    state = 1;
                    return;
                } else {
                    state = 3;
                    break;
                }

            case 12: // '\f'
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            default:
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        while (true);
    }

    /**
     * Closing the id attribute in state 2, reached only after its text, moves on to expect the
     * name element at state 3.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        do
            switch (state) {
            case 0: // '\0'
                attIdx = context.getAttribute("", "id");
                if (attIdx >= 0) {
                    eatText0(context.eatAttribute(attIdx));
                    state = 3;
                    break;
                }
                state = 3;
                break;

            case 2: // '\002'
                if ("id" == ___local && "" == ___uri) {
                    state = 3;
                    return;
                } else {
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                }

            case 12: // '\f'
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        while (true);
    }

    /**
     * Text in states 1, 4, 7 and 10 is the value of id, name, sex or birthDate and is stored
     * before moving one state on; for example, text in state 7 is saved as the sex and the state
     * becomes 8. Text in any other state except 0 and 12 is ignored.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            do
                switch (state) {
                case 1: // '\001'
                    eatText0(value);
                    state = 2;
                    return;

                case 4: // '\004'
                    eatText1(value);
                    state = 5;
                    return;

                case 7: // '\007'
                    eatText2(value);
                    state = 8;
                    return;

                case 10: // '\n'
                    eatText3(value);
                    state = 11;
                    return;

                case 0: // '\0'
                    int attIdx = context.getAttribute("", "id");
                    if (attIdx >= 0) {
                        eatText0(context.eatAttribute(attIdx));
                        state = 3;
                        break;
                    }
                    state = 3;
                    break;

                case 12: // '\f'
                    revertToParentFromText(value);
                    return;

                default:
                    return;
                }
            while (true);
        }
        catch (RuntimeException e) {
            // Runtime failures while handling text are reported together with the offending text
            // instead of propagating.
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * Name and sex are stored exactly as given, with no whitespace processing.
     */
    private void eatText1(String value)
        throws SAXException
    {
        try {
            patient._Name = value;
        }
        catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void eatText2(String value)
        throws SAXException
    {
        try {
            patient._Sex = value;
        }
        catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * collapse trims the ends and squeezes inner whitespace runs to one space ("  a \t b " becomes
     * "a b") before parsing. A parse failure leaves _BirthDate unchanged and goes to
     * handleParseConversionException.
     */
    private void eatText3(String value)
        throws SAXException
    {
        try {
            patient._BirthDate = ReportDateConverter.parseStringToDate(WhiteSpaceProcessor.collapse(value));
        }
        catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * The record being filled; owner() returns it and the eatText methods write into it.
     */
    public final PatientImpl patient;
}

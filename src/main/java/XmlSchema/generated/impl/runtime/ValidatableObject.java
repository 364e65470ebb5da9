package XmlSchema.generated.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * A bound object that knows the schema fragment it must follow.
 */
public interface ValidatableObject extends XMLSerializable
{
    /**
     * The schema fragment a validator checks this object against.
     */
    DocumentDeclaration createRawValidator();

    Class getPrimaryInterface();
}

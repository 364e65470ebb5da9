/*
 * Pairs a code sequence with an optional operating point and classifies the code as presentation
 * optional, presentation required or not for presentation. Equality and hashing use both fields
 * and allow either to be null.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;

import java.util.Objects;

public class PresentationCode {
    private final CodeSequence codeSequence;
    private final Integer operatingPoint;

    public PresentationCode(CodeSequence codeSequence) {
        this(codeSequence, null);
    }

    public PresentationCode(CodeSequence codeSequence, Integer operatingPoint) {
        this.codeSequence = codeSequence;
        this.operatingPoint = operatingPoint;
    }

    public CodeSequence getCodeSequence() {
        return this.codeSequence;
    }

    public Integer getOperatingPoint() {
        return this.operatingPoint;
    }

    /**
     * These checks compare by reference against the CodeSequences constants, while equals uses
     * equals(). A code sequence that equals a constant but is a different instance therefore fails
     * these checks.
     */
    public boolean isPresentationOptional() {
        return this.getCodeSequence() == CodeSequences.PresentationOptional;
    }

    public boolean isPresentationRequired() {
        return this.getCodeSequence() == CodeSequences.PresentationRequired;
    }

    public boolean isNotForPresentation() {
        return this.getCodeSequence() == CodeSequences.NotForPresentation;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.codeSequence == null ? 0 : this.codeSequence.hashCode());
        // A null operating point hashes as 0, the same as operating point 0; equals still tells
        // the two apart.
        result = 31 * result + (this.operatingPoint == null ? 0 : this.operatingPoint.intValue());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            PresentationCode other = (PresentationCode) obj;
            if (this.codeSequence == null) {
                if (other.codeSequence != null) {
                    return false;
                }
            } else if (!this.codeSequence.equals(other.codeSequence)) {
                return false;
            }

            if (!Objects.equals(this.operatingPoint, other.operatingPoint)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public String toString() {
        // A null operating point prints as "null", because the %d conversion accepts null. Example
        // output: "PresentationCode [Code=..., OperatingPoint=3]".
        return String.format("%s [Code=%s, OperatingPoint=%d]", this.getClass().getSimpleName(), this.getCodeSequence(), this.getOperatingPoint());
    }
}

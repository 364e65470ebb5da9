/*
 * Immutable value object holding an order's account number, type, id and facility. equals and
 * hashCode cover all four fields and allow nulls. Two orders with the same values, including
 * matching nulls, are equal and hash alike, so they work as keys in maps and sets.
 */
package MelvaVo;

public class ViewOrder
{
    private final String accountNumber;
    private final String orderType;
    private final String orderId;
    private final String facility;
    
    public ViewOrder(final String accountNumber, final String orderType, final String orderId, final String facility) {
        this.accountNumber = accountNumber;
        this.orderType = orderType;
        this.orderId = orderId;
        this.facility = facility;
    }
    
    public String getAccountNumber() {
        return this.accountNumber;
    }
    
    public String getFacility() {
        return this.facility;
    }
    
    public String getOrderType() {
        return this.orderType;
    }
    
    public String getOrderId() {
        return this.orderId;
    }
    
    @Override
    public String toString() {
        // Example: account A1 prints as [InstantMessagingOrder acc#A1]. Facility, type and id are
        // left out, so unequal orders can print the same.
        return "[InstantMessagingOrder acc#" + this.getAccountNumber() + "]";
    }
    
    @Override
    public int hashCode() {
        int result = 1;
        // Fields are folded in the order account number, facility, order type, order id, with
        // multiplier 31 and null counted as 0. With all four null the result is 31 to the fourth
        // power, 923521.
        result = 31 * result + ((this.accountNumber == null) ? 0 : this.accountNumber.hashCode());
        result = 31 * result + ((this.facility == null) ? 0 : this.facility.hashCode());
        result = 31 * result + ((this.orderType == null) ? 0 : this.orderType.hashCode());
        result = 31 * result + ((this.orderId == null) ? 0 : this.orderId.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance is never equal to a plain ViewOrder,
        // even with the same fields.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ViewOrder other = (ViewOrder)obj;
        if (this.accountNumber == null) {
            if (other.accountNumber != null) {
                return false;
            }
        }
        else if (!this.accountNumber.equals(other.accountNumber)) {
            return false;
        }
        if (this.facility == null) {
            if (other.facility != null) {
                return false;
            }
        }
        else if (!this.facility.equals(other.facility)) {
            return false;
        }
        if (this.orderType == null) {
            if (other.orderType != null) {
                return false;
            }
        }
        else if (!this.orderType.equals(other.orderType)) {
            return false;
        }
        if (this.orderId == null) {
            if (other.orderId != null) {
                return false;
            }
        }
        else if (!this.orderId.equals(other.orderId)) {
            return false;
        }
        return true;
    }
}

/*
 * Wraps a roster contact so that two rows count as equal, and hash alike, when their contacts
 * share a bare address, even if the contact objects themselves differ.
 */
package MelvaVo;

public class RosterRow {

	private final RosterContact address;

	public RosterRow(final RosterContact jid) {
		this.address = jid;
	}

	public RosterContact getAddress() {
		return address;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final RosterRow other = (RosterRow) obj;
		if (address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!address.getBareAddress().equals(other.address.getBareAddress())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same bare-address key as equals, so equal rows hash alike; a null address
		// hashes to 31.
		result = prime * result + (address == null ? 0 : address.getBareAddress().hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "[RosterRow: " + address.getBareAddress() + "]";
	}

}

/*
 * Keys the address repository's host entries by logical address, with equality and hashing both
 * taken from that address.
 */
package dradadex.CSA;

import dradadex.I_LogicalAddress;

/**
 * The key under which the address repository files the addresses of a host
 * that are known before they are bound to the host's logical address.
 * Two keys are equal when their logical addresses are.
 */
public class CSAKey {

	private I_LogicalAddress logicalAddress;

	public CSAKey(I_LogicalAddress logicalAddress) {
		this.logicalAddress = logicalAddress;
	}

	public I_LogicalAddress getLogicalAddress() {
		return logicalAddress;
	}

	public boolean equals(Object obj) {
		// The logical address must not be null, or equals and hashCode throw. Keys with equal
		// addresses find the same hash entry.
		return obj instanceof CSAKey && logicalAddress.equals(((CSAKey) obj).logicalAddress);
	}

	public int hashCode() {
		return logicalAddress.hashCode();
	}

	public String toString() {
		return "CSAKey(" + logicalAddress + ")";
	}
}

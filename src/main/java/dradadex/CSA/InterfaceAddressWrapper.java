/*
 * Passes every call to the wrapped interface address, so the wrapper reports exactly that
 * address's substrate address, bytes, size and text.
 */
package dradadex.CSA;

import dradadex.I_InterfaceAddress;
import dradadex.address.SubstrateAddress;

/**
 * An interface address that wraps another one and stands for it.
 */
public class InterfaceAddressWrapper implements I_InterfaceAddress {

	/**
	 * Must not be null, because every method calls it without a check.
	 */
	private I_InterfaceAddress address;

	public InterfaceAddressWrapper(I_InterfaceAddress address) {
		this.address = address;
	}

	public SubstrateAddress getSubstrateAddress() {
		return address.getSubstrateAddress();
	}

	public byte[] toByteArray() {
		return address.toByteArray();
	}

	public int getSize() {
		return address.getSize();
	}

	public String toString() {
		return address.toString();
	}
}

/*
 * Pairs a substrate address with an interface id and gives the pair value equality, a text form
 * and a byte form. Equality and hashing use both parts, so two addresses with the same underlay
 * address but a different realm, protocol or id are distinct map keys even though their bytes and
 * size match.
 */
package dradadex.address;

import dradadex.I_InterfaceAddress;

/** The address of one network interface: its substrate address and its id.
 * The text form is "underlay/realm/protocol/interfaceID"; the byte form is
 * the underlay address's, since realm, protocol and id are the receiving
 * adapter's own.
 */
public class InterfaceAddress implements I_InterfaceAddress {

    private SubstrateAddress substrateAddress;
    private StringInterfaceID interfaceID;

    public InterfaceAddress( SubstrateAddress substrateAddress, StringInterfaceID interfaceID ) {
        this.substrateAddress = substrateAddress;
        this.interfaceID = interfaceID;
    }

    public SubstrateAddress getSubstrateAddress() {
        return substrateAddress;
    }

    public StringInterfaceID getInterfaceID() {
        return interfaceID;
    }

    public byte[] toByteArray() {
        return substrateAddress.getUnderlayAddress().toByteArray();
    }

    public int getSize() {
        return substrateAddress.getUnderlayAddress().getSize();
    }

    public String toString() {
        // With substrate text S and id eth0 the result is S/eth0, so the realm and protocol appear
        // in the text but not in the bytes.
        return substrateAddress + "/" + interfaceID;
    }

    public boolean equals( Object obj ) {
        if( !( obj instanceof InterfaceAddress ) ) return false;
        InterfaceAddress addr = (InterfaceAddress) obj;
        // Both parts must be equal; the hash XORs the two part hashes, so equal addresses always
        // hash alike.
        return substrateAddress.equals( addr.substrateAddress ) && interfaceID.equals( addr.interfaceID );
    }

    public int hashCode() {
        return substrateAddress.hashCode() ^ interfaceID.hashCode();
    }
}

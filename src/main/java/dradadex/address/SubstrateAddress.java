/*
 * Bundles an underlay address with a realm and a protocol name, compares by all three, and asks
 * the underlay address for the address class. The text form joins the three with '/', and
 * InterfaceAddress uses it as the front part of its own text.
 */
package dradadex.address;

import dradadex.I_UnderlayAddress;

/** A substrate address: an underlay address in an address realm, used
 * with a protocol.
 */
public class SubstrateAddress {

    private I_UnderlayAddress underlayAddress;
    private String realm;
    private String protocol;

    public SubstrateAddress( I_UnderlayAddress underlayAddress, String realm, String protocol ) {
        this.underlayAddress = underlayAddress;
        this.realm = realm;
        this.protocol = protocol;
    }

    public I_UnderlayAddress getUnderlayAddress() {
        return underlayAddress;
    }

    public String getRealm() {
        return realm;
    }

    public String getProtocol() {
        return protocol;
    }

    /** @return the address class of the underlay address */
    public I_UnderlayAddress.AddressClass getAddressClass() {
        // Asked of the underlay address on every call, so it always follows that object rather
        // than a stored copy.
        return underlayAddress.getAddressClass();
    }

    public String toString() {
        return underlayAddress + "/" + realm + "/" + protocol;
    }

    public boolean equals( Object obj ) {
        if( !( obj instanceof SubstrateAddress ) ) return false;
        SubstrateAddress addr = (SubstrateAddress) obj;
        return underlayAddress.equals( addr.underlayAddress ) && realm.equals( addr.realm )
            && protocol.equals( addr.protocol );
    }

    public int hashCode() {
        // The XOR of the three part hashes stays consistent with equals, since equal parts give
        // equal hashes.
        return underlayAddress.hashCode() ^ realm.hashCode() ^ protocol.hashCode();
    }
}

/*
 * Wraps a string id so that it compares and hashes by the string's value, which lets
 * InterfaceAddress rely on it in its own equality.
 */
package dradadex.address;

/** The id of a network interface, given as a string. */
public class StringInterfaceID {

    private String id;

    public StringInterfaceID( String id ) {
        this.id = id;
    }

    public String toString() {
        return id;
    }

    public boolean equals( Object obj ) {
        return obj instanceof StringInterfaceID && id.equals( ( (StringInterfaceID) obj ).id );
    }

    public int hashCode() {
        return id.hashCode();
    }
}

/*
 * Wraps a key string with value equality and hashing, so two HeadKey objects built from the same
 * string find the same repository entry.
 */
package dradadex.protocols.CT;

/**
 * The key of a head in the address repository, such as "1@HeadKey".
 * Equal by value.
 */
public class HeadKey
{
    private String key;

    public HeadKey(String key)
    {
        this.key = key;
    }

    public boolean equals(Object o)
    {
        return o instanceof HeadKey && key.equals(((HeadKey) o).key);
    }

    public int hashCode()
    {
        return key.hashCode();
    }

    public String toString()
    {
        return key;
    }
}

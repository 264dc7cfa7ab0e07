/*
 * Builds the XOM schema element that describes one statistic by name and type, with optional
 * occurrence bounds. It returns the element wrapped in a one-element array.
 */
package dradadex.util;

import nu.xom.Attribute;
import nu.xom.Element;

/**
 * XML helpers for the statistics tree.
 */
public class XmlUtil {

    public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /**
     * Creates the schema element that describes one statistic,
     * <code>&lt;xsd:element name="..." type="..."/&gt;</code>.
     *
     * @param name the statistic's name
     * @param type its schema type, such as "xsd:Long"
     * @param minOccurs its minOccurs attribute, or null for none
     * @param maxOccurs its maxOccurs attribute, or null for none
     * @return an array holding that one element
     */
    public static Element[] createSchemaElement( String name, String type,
                                                 String minOccurs, String maxOccurs ) {
        // The qualified name carries the xsd prefix and binds it to the schema namespace. The
        // attributes added below have no namespace.
        Element element = new Element( "xsd:element", XSD_NAMESPACE );
        element.addAttribute( new Attribute( "name", name ) );
        element.addAttribute( new Attribute( "type", type ) );
        // A null bound leaves the attribute out entirely instead of writing an empty value.
        if( minOccurs != null ) element.addAttribute( new Attribute( "minOccurs", minOccurs ) );
        if( maxOccurs != null ) element.addAttribute( new Attribute( "maxOccurs", maxOccurs ) );
        return new Element[] { element };
    }
}

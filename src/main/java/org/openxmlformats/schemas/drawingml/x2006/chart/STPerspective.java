/*
 * Represents a chart perspective value as an XMLBeans unsigned-byte schema type with no enumerated
 * tokens. The SimpleTypeFactory field fetches the compiled SchemaType from the shared type system.
 * The nested Factory class routes each newInstance, parse and validating-stream call, along with
 * that SchemaType and any XmlOptions, to a single lazily created type loader, then casts the
 * result to this interface. The cached loader is the only shared state, and the many overloads
 * differ only in where the XML comes from.
 */
package org.openxmlformats.schemas.drawingml.x2006.chart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlUnsignedByte;
import org.apache.xmlbeans.impl.schema.SimpleTypeFactory;
import org.w3c.dom.Node;

/**
 * Extending XmlUnsignedByte gives a base range of 0 to 255, which goes beyond Java's signed byte.
 * Any tighter bounds are defined by the schema type rather than here.
 */
public interface STPerspective extends XmlUnsignedByte
{
    /**
     * Because interface fields initialize in textual order, this field must come before type,
     * which reads it. The string identifies the type within TypeSystemHolder.typeSystem.
     */
    public static final SimpleTypeFactory<STPerspective> Factory =
        new SimpleTypeFactory<>(TypeSystemHolder.typeSystem,
            "stperspectivef53atype");
    /**
     * A field hides a nested class with the same simple name, so STPerspective.Factory here is the
     * SimpleTypeFactory field, not the class below.
     */
    public static final org.apache.xmlbeans.SchemaType type = STPerspective.Factory.getType();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    public static final class Factory
    {
        /**
         * Creates the instance through the SchemaType directly rather than the loader, and casts
         * the result to this interface.
         */
        public static STPerspective newValue(Object obj)
        {
            return (STPerspective)type.newValue(obj);
        }

        /**
         * Holding the loader softly lets memory pressure reclaim it. getTypeLoader checks both the
         * never-set and the cleared cases and then recreates the loader from STPerspective's class
         * loader. Because the method is synchronized, two threads cannot both rebuild and
         * overwrite the reference.
         */
        private static java.lang.ref.SoftReference<SchemaTypeLoader> typeLoader;
        private static synchronized SchemaTypeLoader getTypeLoader() {
            SchemaTypeLoader tl = null;
            if (typeLoader != null) tl = typeLoader.get();
            if (tl == null) {
                tl = XmlBeans.typeLoaderForClassLoader(STPerspective.class.getClassLoader());
                typeLoader = new java.lang.ref.SoftReference<>(tl);
            }
            return tl;
        }

        public static STPerspective newInstance() {
          // A null options argument means loader defaults; each one-argument overload passes null
          // the same way.
          return (STPerspective) getTypeLoader().newInstance(type, null);
        }

        public static STPerspective newInstance(XmlOptions options) {
          return (STPerspective) getTypeLoader().newInstance(type, options);
        }

        /** @param xmlAsString the string value to parse */
        public static STPerspective parse(String xmlAsString) throws XmlException {
            // Throws XmlException when the loader cannot read the string as this type.
            return (STPerspective)getTypeLoader().parse(xmlAsString, type, null);
        }

        public static STPerspective parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (STPerspective) getTypeLoader().parse(xmlAsString, type, options);
        }

        /** @param file the file from which to load an xml document */
        public static STPerspective parse(File file) throws XmlException, IOException {
            return (STPerspective)getTypeLoader().parse(file, type, null);
        }

        public static STPerspective parse(File file, XmlOptions options) throws XmlException, IOException {
            return (STPerspective) getTypeLoader().parse(file, type, options);
        }

        public static STPerspective parse(URL u) throws XmlException, IOException {
            // Both opening the URL and reading from it can raise IOException, separately from
            // XmlException for parse failures.
            return (STPerspective)getTypeLoader().parse(u, type, null);
        }

        public static STPerspective parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (STPerspective) getTypeLoader().parse(u, type, options);
        }

        public static STPerspective parse(InputStream is) throws XmlException, IOException {
            return (STPerspective)getTypeLoader().parse(is, type, null);
        }

        public static STPerspective parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (STPerspective) getTypeLoader().parse(is, type, options);
        }

        public static STPerspective parse(Reader r) throws XmlException, IOException {
            return (STPerspective)getTypeLoader().parse(r, type, null);
        }

        public static STPerspective parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (STPerspective) getTypeLoader().parse(r, type, options);
        }

        public static STPerspective parse(XMLStreamReader sr) throws XmlException {
            return (STPerspective)getTypeLoader().parse(sr, type, null);
        }

        public static STPerspective parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (STPerspective) getTypeLoader().parse(sr, type, options);
        }

        public static STPerspective parse(Node node) throws XmlException {
            return (STPerspective)getTypeLoader().parse(node, type, null);
        }

        public static STPerspective parse(Node node, XmlOptions options) throws XmlException {
            return (STPerspective) getTypeLoader().parse(node, type, options);
        }

        /**
         * Factory exists only to hold static methods, so it has no usable constructor.
         */
        private Factory() { } // No instance
    }
}

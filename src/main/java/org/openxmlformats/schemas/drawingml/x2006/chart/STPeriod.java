/*
 * Represents a chart period value as an XMLBeans unsigned-int schema type with no enumeration of
 * its own. The SimpleTypeFactory field looks up the compiled SchemaType in the shared type system.
 * The nested Factory class sends every creation and parse request, together with that SchemaType
 * and optional XmlOptions, to one cached type loader and casts what comes back to this interface.
 * The only shared state is that cached loader, so the overloads differ only in their input source.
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
import org.apache.xmlbeans.XmlUnsignedInt;
import org.apache.xmlbeans.impl.schema.SimpleTypeFactory;
import org.w3c.dom.Node;

/**
 * Extending XmlUnsignedInt sets a base range of 0 to 4294967295, which exceeds Java's int, so full
 * values need a long. Any narrower limits belong to the schema type, not this interface.
 */
public interface STPeriod extends XmlUnsignedInt
{
    /**
     * This field must stay above type, because interface fields initialize in order and type reads
     * this one. The string is the key for finding the type in TypeSystemHolder.typeSystem.
     */
    public static final SimpleTypeFactory<STPeriod> Factory =
        new SimpleTypeFactory<>(TypeSystemHolder.typeSystem,
            "stperiod970btype");
    /**
     * STPeriod.Factory here resolves to the SimpleTypeFactory field, because a field hides the
     * nested class of the same name.
     */
    public static final org.apache.xmlbeans.SchemaType type = STPeriod.Factory.getType();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    public static final class Factory
    {
        /**
         * Unlike the other methods, this goes straight through the SchemaType instead of the
         * cached loader.
         */
        public static STPeriod newValue(Object obj)
        {
            return (STPeriod)type.newValue(obj);
        }

        /**
         * This soft reference is the only state the Factory methods share. Once the garbage
         * collector clears it, the next call to getTypeLoader builds a fresh loader for STPeriod's
         * class loader and stores a new reference. Synchronization ensures only one caller does
         * this at a time.
         */
        private static java.lang.ref.SoftReference<SchemaTypeLoader> typeLoader;
        private static synchronized SchemaTypeLoader getTypeLoader() {
            SchemaTypeLoader tl = null;
            if (typeLoader != null) tl = typeLoader.get();
            if (tl == null) {
                tl = XmlBeans.typeLoaderForClassLoader(STPeriod.class.getClassLoader());
                typeLoader = new java.lang.ref.SoftReference<>(tl);
            }
            return tl;
        }

        public static STPeriod newInstance() {
          // Passing null for options selects the loader's defaults, which is what every overload
          // without an options argument does.
          return (STPeriod) getTypeLoader().newInstance(type, null);
        }

        public static STPeriod newInstance(XmlOptions options) {
          return (STPeriod) getTypeLoader().newInstance(type, options);
        }

        /** @param xmlAsString the string value to parse */
        public static STPeriod parse(String xmlAsString) throws XmlException {
            // Fails with XmlException if the loader cannot read the text as this type.
            return (STPeriod)getTypeLoader().parse(xmlAsString, type, null);
        }

        public static STPeriod parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (STPeriod) getTypeLoader().parse(xmlAsString, type, options);
        }

        /** @param file the file from which to load an xml document */
        public static STPeriod parse(File file) throws XmlException, IOException {
            // Reading can fail either with IOException from the file or with XmlException from
            // parsing.
            return (STPeriod)getTypeLoader().parse(file, type, null);
        }

        public static STPeriod parse(File file, XmlOptions options) throws XmlException, IOException {
            return (STPeriod) getTypeLoader().parse(file, type, options);
        }

        public static STPeriod parse(URL u) throws XmlException, IOException {
            return (STPeriod)getTypeLoader().parse(u, type, null);
        }

        public static STPeriod parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (STPeriod) getTypeLoader().parse(u, type, options);
        }

        public static STPeriod parse(InputStream is) throws XmlException, IOException {
            return (STPeriod)getTypeLoader().parse(is, type, null);
        }

        public static STPeriod parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (STPeriod) getTypeLoader().parse(is, type, options);
        }

        public static STPeriod parse(Reader r) throws XmlException, IOException {
            return (STPeriod)getTypeLoader().parse(r, type, null);
        }

        public static STPeriod parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (STPeriod) getTypeLoader().parse(r, type, options);
        }

        public static STPeriod parse(XMLStreamReader sr) throws XmlException {
            return (STPeriod)getTypeLoader().parse(sr, type, null);
        }

        public static STPeriod parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (STPeriod) getTypeLoader().parse(sr, type, options);
        }

        public static STPeriod parse(Node node) throws XmlException {
            return (STPeriod)getTypeLoader().parse(node, type, null);
        }

        public static STPeriod parse(Node node, XmlOptions options) throws XmlException {
            return (STPeriod) getTypeLoader().parse(node, type, options);
        }

        /**
         * Nothing instantiates Factory, because all of its members are static.
         */
        private Factory() { } // No instance
    }
}

/*
 * Represents a chart's page-setup orientation as an XMLBeans string type limited to three
 * enumerated tokens, each paired with a fixed int code. The SimpleTypeFactory field resolves the
 * compiled SchemaType from the shared type system. Every creation and parse method in the nested
 * Factory class hands that SchemaType to a lazily built type loader and casts the result back to
 * this interface. Enum keeps the canonical token instances in a lookup table. The interface-level
 * constants are read from that table when the interface initializes, so callers can compare values
 * by identity or by int code.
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
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.SimpleTypeFactory;
import org.w3c.dom.Node;

public interface STPageSetupOrientation extends org.apache.xmlbeans.XmlString
{
    /**
     * Interface fields initialize in textual order, so this field must stay above type, which
     * reads it. The lowercase string is the key used with TypeSystemHolder.typeSystem to find this
     * schema type.
     */
    public static final SimpleTypeFactory<STPageSetupOrientation> Factory =
        new SimpleTypeFactory<>(TypeSystemHolder.typeSystem,
            "stpagesetuporientation9caatype");
    /**
     * A field hides a nested type that has the same simple name, so STPageSetupOrientation.Factory
     * here names the SimpleTypeFactory field above, not the Factory class below. Every method of
     * that class passes this SchemaType to the loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = STPageSetupOrientation.Factory.getType();

    /**
     * Typed as the base class, so callers compare the result with DEFAULT, PORTRAIT or LANDSCAPE,
     * or switch on its intValue().
     */
    public StringEnumAbstractBase getEnumValue();

    public void setEnumValue(StringEnumAbstractBase val);

    /**
     * Only the private constructor can create instances, so the three built into table are the
     * only ones. forString and forInt look instances up rather than creating new ones.
     */
    public static final class Enum extends StringEnumAbstractBase
    {
        public static Enum forString(String s) { return (Enum)table.forString(s); }

        public static Enum forInt(int i) { return (Enum)table.forInt(i); }

        private Enum(String s, int i) { super(s, i); }

        /**
         * The codes start at 1 and follow the order of the table entries. They are package-private
         * here and are repeated on the interface for callers outside the package.
         */
        static final int INT_DEFAULT = 1;
        static final int INT_PORTRAIT = 2;
        static final int INT_LANDSCAPE = 3;

        /**
         * Maps each token to its instance in both directions. For example, forString("landscape")
         * gives the instance whose intValue() is 3, and forInt(3) gives that same instance.
         */
        public static final StringEnumAbstractBase.Table table =
            new StringEnumAbstractBase.Table(new Enum[] {new Enum("default", INT_DEFAULT), new Enum("portrait", INT_PORTRAIT), new Enum("landscape", INT_LANDSCAPE),});

        private static final long serialVersionUID = 1L;

        /**
         * Java serialization calls this after reading an instance. Looking it up again by int code
         * replaces the fresh copy with the table's instance, so == comparisons against DEFAULT,
         * PORTRAIT and LANDSCAPE still hold after a round trip.
         */
        private Object readResolve() { return forInt(intValue()); }

    }

    /**
     * These are read from Enum.table, so using them forces Enum to initialize first. Each is the
     * same object that forString later returns for its token.
     */
    public static final Enum DEFAULT = Enum.forString("default");
    public static final Enum PORTRAIT = Enum.forString("portrait");
    public static final Enum LANDSCAPE = Enum.forString("landscape");
    /**
     * These mirror the package-private codes, so a switch outside the package can use them on
     * getEnumValue().intValue().
     */
    public static final int INT_DEFAULT = Enum.INT_DEFAULT;
    public static final int INT_PORTRAIT = Enum.INT_PORTRAIT;
    public static final int INT_LANDSCAPE = Enum.INT_LANDSCAPE;

    /**
     * A factory class with static methods for creating instances of this type.
     */
    public static final class Factory
    {
        /**
         * Builds the instance through the SchemaType itself rather than the type loader, then
         * casts it to this interface.
         */
        public static STPageSetupOrientation newValue(Object obj)
        {
            return (STPageSetupOrientation)type.newValue(obj);
        }

        /**
         * The loader is held softly so it can be reclaimed under memory pressure. getTypeLoader
         * rebuilds it from this interface's class loader whenever the reference is empty or was
         * never set. The method is synchronized so concurrent callers do not race on the field.
         */
        private static java.lang.ref.SoftReference<SchemaTypeLoader> typeLoader;
        private static synchronized SchemaTypeLoader getTypeLoader() {
            SchemaTypeLoader tl = null;
            if (typeLoader != null) tl = typeLoader.get();
            if (tl == null) {
                tl = XmlBeans.typeLoaderForClassLoader(STPageSetupOrientation.class.getClassLoader());
                typeLoader = new java.lang.ref.SoftReference<>(tl);
            }
            return tl;
        }

        public static STPageSetupOrientation newInstance() {
          // Null options make the loader use its defaults, and every one-argument overload below
          // does the same.
          return (STPageSetupOrientation) getTypeLoader().newInstance(type, null);
        }

        public static STPageSetupOrientation newInstance(XmlOptions options) {
          return (STPageSetupOrientation) getTypeLoader().newInstance(type, options);
        }

        /** @param xmlAsString the string value to parse */
        public static STPageSetupOrientation parse(String xmlAsString) throws XmlException {
            // Throws XmlException when the loader cannot read the text as this type. The cast
            // relies on the loader returning an instance of type.
            return (STPageSetupOrientation)getTypeLoader().parse(xmlAsString, type, null);
        }

        public static STPageSetupOrientation parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (STPageSetupOrientation) getTypeLoader().parse(xmlAsString, type, options);
        }

        /** @param file the file from which to load an xml document */
        public static STPageSetupOrientation parse(File file) throws XmlException, IOException {
            return (STPageSetupOrientation)getTypeLoader().parse(file, type, null);
        }

        public static STPageSetupOrientation parse(File file, XmlOptions options) throws XmlException, IOException {
            return (STPageSetupOrientation) getTypeLoader().parse(file, type, options);
        }

        public static STPageSetupOrientation parse(URL u) throws XmlException, IOException {
            return (STPageSetupOrientation)getTypeLoader().parse(u, type, null);
        }

        public static STPageSetupOrientation parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (STPageSetupOrientation) getTypeLoader().parse(u, type, options);
        }

        public static STPageSetupOrientation parse(InputStream is) throws XmlException, IOException {
            return (STPageSetupOrientation)getTypeLoader().parse(is, type, null);
        }

        public static STPageSetupOrientation parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (STPageSetupOrientation) getTypeLoader().parse(is, type, options);
        }

        public static STPageSetupOrientation parse(Reader r) throws XmlException, IOException {
            return (STPageSetupOrientation)getTypeLoader().parse(r, type, null);
        }

        public static STPageSetupOrientation parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (STPageSetupOrientation) getTypeLoader().parse(r, type, options);
        }

        public static STPageSetupOrientation parse(XMLStreamReader sr) throws XmlException {
            return (STPageSetupOrientation)getTypeLoader().parse(sr, type, null);
        }

        public static STPageSetupOrientation parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (STPageSetupOrientation) getTypeLoader().parse(sr, type, options);
        }

        public static STPageSetupOrientation parse(Node node) throws XmlException {
            return (STPageSetupOrientation)getTypeLoader().parse(node, type, null);
        }

        public static STPageSetupOrientation parse(Node node, XmlOptions options) throws XmlException {
            return (STPageSetupOrientation) getTypeLoader().parse(node, type, options);
        }

        /**
         * The private constructor keeps Factory a holder for static methods only.
         */
        private Factory() { } // No instance
    }
}

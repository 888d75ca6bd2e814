/*
 * Binds a schema type that holds one float value and offers ways to create it or parse it from XML
 * sources. The interface's Factory field resolves the compiled type. The nested Factory class
 * hands that type to one cached SchemaTypeLoader for every operation, and rebuilds the loader on
 * demand whenever it is missing. The value can be read and written as a Java float or as an
 * XmlFloat.
 */
package org.openxmlformats.schemas.presentationml.x2006.main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlFloat;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.DocumentFactory;
import org.w3c.dom.Node;

public interface CTTLAnimVariantFloatVal extends XmlObject {
    /**
     * Ties the type to TypeSystemHolder.typeSystem through this handle string.
     */
    DocumentFactory<CTTLAnimVariantFloatVal> Factory = new DocumentFactory<>(
            TypeSystemHolder.typeSystem,
            "cttlanimvariantfloatval9e6etype"
    );
    /**
     * In this qualified expression Factory means the field, because Java prefers a field over the
     * member class of the same name. So type comes from the DocumentFactory.
     */
    SchemaType type = CTTLAnimVariantFloatVal.Factory.getType();

    float getVal();

    /**
     * Returns the value as an XmlFloat, where getVal returns a primitive float.
     */
    XmlFloat xgetVal();

    void setVal(float val);

    /**
     * Writes the value from an XmlFloat, where setVal takes a primitive.
     */
    void xsetVal(XmlFloat val);

	/**
	 * Static methods that never touch the Factory field. They use a loader built from the
	 * interface's class loader, and every cast assumes the loader returned this type.
	 */
	final class Factory {
        /**
         * The soft reference lets the loader be reclaimed. getTypeLoader must rebuild it whenever
         * get() yields null.
         */
        private static SoftReference<SchemaTypeLoader> typeLoader;

        private synchronized static SchemaTypeLoader getTypeLoader() {
            // Treats a null field (nothing built yet) and a cleared reference the same way.
            SchemaTypeLoader tl = typeLoader == null ? null : typeLoader.get();
            if (tl == null) {
                // Uses the class loader that loaded this interface, so the loader resolves the
                // same generated bindings.
                tl = XmlBeans.typeLoaderForClassLoader(CTTLAnimVariantFloatVal.class.getClassLoader());
                // The loader is cached and returned from the same local variable, so it cannot be
                // collected before the return. The method is synchronized, so concurrent callers
                // do not race on the field.
                typeLoader = new SoftReference<>(tl);
            }
            return tl;
        }

		private Factory() { }

		public static CTTLAnimVariantFloatVal newInstance() {
            return (CTTLAnimVariantFloatVal) getTypeLoader().newInstance(type, null);
        }

		/**
		 * Options are forwarded to the loader, while the one-argument overload passes null.
		 */
		public static CTTLAnimVariantFloatVal newInstance(XmlOptions options) {
            return (CTTLAnimVariantFloatVal) getTypeLoader().newInstance(type, options);
        }

		/**
		 * Parses the whole string against this type and reports malformed XML as an XmlException.
		 */
		public static CTTLAnimVariantFloatVal parse(String xmlAsString) throws XmlException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(xmlAsString, type, null);
        }

		public static CTTLAnimVariantFloatVal parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(xmlAsString, type, options);
        }

		public static CTTLAnimVariantFloatVal parse(File file) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(file, type, null);
        }

		public static CTTLAnimVariantFloatVal parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(file, type, options);
        }

		public static CTTLAnimVariantFloatVal parse(URL u) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(u, type, null);
        }

		public static CTTLAnimVariantFloatVal parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(u, type, options);
        }

		public static CTTLAnimVariantFloatVal parse(InputStream is) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(is, type, null);
        }

		public static CTTLAnimVariantFloatVal parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(is, type, options);
        }

		public static CTTLAnimVariantFloatVal parse(Reader r) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(r, type, null);
        }

		public static CTTLAnimVariantFloatVal parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(r, type, options);
        }

		/**
		 * The StAX and DOM overloads read sources that are already open, so they declare only
		 * XmlException.
		 */
		public static CTTLAnimVariantFloatVal parse(XMLStreamReader sr) throws XmlException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(sr, type, null);
        }

		public static CTTLAnimVariantFloatVal parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(sr, type, options);
        }

		public static CTTLAnimVariantFloatVal parse(Node node) throws XmlException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(node, type, null);
        }

		public static CTTLAnimVariantFloatVal parse(Node node, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantFloatVal) getTypeLoader().parse(node, type, options);
        }
    }
}

/*
 * Binds a schema type that carries one int value, and provides factory and parse entry points for
 * it. The interface's Factory field gets the compiled type from the shared type system. The nested
 * Factory class passes that type, together with optional options, to a single SchemaTypeLoader
 * that it creates lazily and caches softly. Accessors expose the value as a Java int or as an
 * XmlInt.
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
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.DocumentFactory;
import org.w3c.dom.Node;

public interface CTTLAnimVariantIntegerVal extends XmlObject {
    /**
     * Resolves the type through this handle string in TypeSystemHolder.typeSystem.
     */
    DocumentFactory<CTTLAnimVariantIntegerVal> Factory = new DocumentFactory<>(
            TypeSystemHolder.typeSystem,
            "cttlanimvariantintegerval6f90type"
    );
    /**
     * Factory here names the field, not the nested class, because in a qualified expression Java
     * resolves to a field first. The DocumentFactory therefore supplies type.
     */
    SchemaType type = CTTLAnimVariantIntegerVal.Factory.getType();

    int getVal();

    /**
     * Gives the value as an XmlInt, where getVal gives a 32-bit primitive.
     */
    XmlInt xgetVal();

    void setVal(int val);

    /**
     * Stores the value from an XmlInt, where setVal takes an int.
     */
    void xsetVal(XmlInt val);

	/**
	 * All methods are static and funnel through getTypeLoader. Each one passes the interface's
	 * type and casts the result back to the interface.
	 */
	final class Factory {
        /**
         * Held softly so memory pressure can release the loader. It is accessed only under the
         * class lock of getTypeLoader.
         */
        private static SoftReference<SchemaTypeLoader> typeLoader;

        private synchronized static SchemaTypeLoader getTypeLoader() {
            // Rebuilds the loader both on the first call and after the reference has been cleared.
            SchemaTypeLoader tl = typeLoader == null ? null : typeLoader.get();
            if (tl == null) {
                // Based on this interface's class loader, so the loader resolves the same
                // generated classes.
                tl = XmlBeans.typeLoaderForClassLoader(CTTLAnimVariantIntegerVal.class.getClassLoader());
                // Keeping tl as a strong local until the return means the loader just cached
                // cannot vanish before the caller receives it.
                typeLoader = new SoftReference<>(tl);
            }
            return tl;
        }

		private Factory() { }

		/**
		 * Creates a new instance of this type with no options.
		 */
		public static CTTLAnimVariantIntegerVal newInstance() {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().newInstance(type, null);
        }

		public static CTTLAnimVariantIntegerVal newInstance(XmlOptions options) {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().newInstance(type, options);
        }

		/**
		 * Parses the string against this type. Bad XML surfaces as an XmlException.
		 */
		public static CTTLAnimVariantIntegerVal parse(String xmlAsString) throws XmlException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(xmlAsString, type, null);
        }

		public static CTTLAnimVariantIntegerVal parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(xmlAsString, type, options);
        }

		/**
		 * Sources read from disk, the network, streams or readers can also fail with IOException.
		 */
		public static CTTLAnimVariantIntegerVal parse(File file) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(file, type, null);
        }

		public static CTTLAnimVariantIntegerVal parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(file, type, options);
        }

		public static CTTLAnimVariantIntegerVal parse(URL u) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(u, type, null);
        }

		public static CTTLAnimVariantIntegerVal parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(u, type, options);
        }

		public static CTTLAnimVariantIntegerVal parse(InputStream is) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(is, type, null);
        }

		public static CTTLAnimVariantIntegerVal parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(is, type, options);
        }

		public static CTTLAnimVariantIntegerVal parse(Reader r) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(r, type, null);
        }

		public static CTTLAnimVariantIntegerVal parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(r, type, options);
        }

		/**
		 * The StAX reader and DOM node forms throw only XmlException.
		 */
		public static CTTLAnimVariantIntegerVal parse(XMLStreamReader sr) throws XmlException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(sr, type, null);
        }

		public static CTTLAnimVariantIntegerVal parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(sr, type, options);
        }

		public static CTTLAnimVariantIntegerVal parse(Node node) throws XmlException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(node, type, null);
        }

		public static CTTLAnimVariantIntegerVal parse(Node node, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantIntegerVal) getTypeLoader().parse(node, type, options);
        }
    }
}

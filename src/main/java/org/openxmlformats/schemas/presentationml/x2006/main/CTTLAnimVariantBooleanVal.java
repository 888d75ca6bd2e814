/*
 * Binds a schema type that holds one boolean value and creates or parses instances of it. The
 * interface's Factory field resolves the compiled type, and the nested Factory class uses that
 * type for every operation. Each operation goes through one SchemaTypeLoader that is created
 * lazily and cached behind a soft reference. The value can be read and written as a primitive or
 * as an XmlBoolean.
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
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.DocumentFactory;
import org.w3c.dom.Node;

public interface CTTLAnimVariantBooleanVal extends XmlObject {
    /**
     * Looks the type up by this handle string in TypeSystemHolder.typeSystem rather than through a
     * class loader.
     */
    DocumentFactory<CTTLAnimVariantBooleanVal> Factory = new DocumentFactory<>(
            TypeSystemHolder.typeSystem,
            "cttlanimvariantbooleanvalbcfatype"
    );
    /**
     * Here Java resolves Factory to the field above, not to the nested class with the same name,
     * because a field wins over a member type in a qualified expression.
     */
    SchemaType type = CTTLAnimVariantBooleanVal.Factory.getType();

    boolean getVal();

    /**
     * Returns the same value as getVal, but as an XmlBoolean instead of a Java boolean.
     */
    XmlBoolean xgetVal();

    void setVal(boolean val);

    /**
     * Writes the same value as setVal, taking it from an XmlBoolean.
     */
    void xsetVal(XmlBoolean val);

	/**
	 * Every method passes the interface's type constant, so the result is bound to this schema
	 * type and then cast to the interface.
	 */
	final class Factory {
        /**
         * Held softly so the garbage collector may drop the loader under memory pressure. It is
         * read and written only inside the synchronized getTypeLoader.
         */
        private static SoftReference<SchemaTypeLoader> typeLoader;

        private synchronized static SchemaTypeLoader getTypeLoader() {
            // A null result covers two cases: the first call, when the field is still null, and a
            // loader that has been collected, when get returns null.
            SchemaTypeLoader tl = typeLoader == null ? null : typeLoader.get();
            if (tl == null) {
                tl = XmlBeans.typeLoaderForClassLoader(CTTLAnimVariantBooleanVal.class.getClassLoader());
                // The local tl keeps a strong reference until the return, so the new loader cannot
                // be cleared before the caller gets it.
                typeLoader = new SoftReference<>(tl);
            }
            return tl;
        }

		private Factory() { }

		/**
		 * Passing null options means no options are applied.
		 */
		public static CTTLAnimVariantBooleanVal newInstance() {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().newInstance(type, null);
        }

		public static CTTLAnimVariantBooleanVal newInstance(XmlOptions options) {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().newInstance(type, options);
        }

		public static CTTLAnimVariantBooleanVal parse(String xmlAsString) throws XmlException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(xmlAsString, type, null);
        }

		public static CTTLAnimVariantBooleanVal parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(xmlAsString, type, options);
        }

		/**
		 * The file, URL, stream and reader overloads add IOException for reading the source.
		 */
		public static CTTLAnimVariantBooleanVal parse(File file) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(file, type, null);
        }

		public static CTTLAnimVariantBooleanVal parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(file, type, options);
        }

		public static CTTLAnimVariantBooleanVal parse(URL u) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(u, type, null);
        }

		public static CTTLAnimVariantBooleanVal parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(u, type, options);
        }

		public static CTTLAnimVariantBooleanVal parse(InputStream is) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(is, type, null);
        }

		public static CTTLAnimVariantBooleanVal parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(is, type, options);
        }

		public static CTTLAnimVariantBooleanVal parse(Reader r) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(r, type, null);
        }

		public static CTTLAnimVariantBooleanVal parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(r, type, options);
        }

		public static CTTLAnimVariantBooleanVal parse(XMLStreamReader sr) throws XmlException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(sr, type, null);
        }

		public static CTTLAnimVariantBooleanVal parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(sr, type, options);
        }

		public static CTTLAnimVariantBooleanVal parse(Node node) throws XmlException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(node, type, null);
        }

		public static CTTLAnimVariantBooleanVal parse(Node node, XmlOptions options) throws XmlException {
            return (CTTLAnimVariantBooleanVal) getTypeLoader().parse(node, type, options);
        }
    }
}

/*
 * Finds the chartEx parts related from a Word document or from each slide of a deck and wraps each
 * part in an XWPFChartEx. The wrapper parses the part's XML once and lets callers read, replace or
 * remove the title, and load or save the embedded workbook. Every XPath query goes through select,
 * which prefixes the cx, a and r namespace declarations. Title edits stay in the parsed tree until
 * POI writes the document and calls commit. Workbook edits are written to the workbook part at
 * once by saveWorkbook, separately from the chart XML.
 */
package com.veldelin.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLRelation;
import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * 扩展图表（chartEx：树状图、旭日图、直方图、箱形图、瀑布图等）处理工具类<br/>
 * POI 没有这类图表的对象，document.getCharts() 也取不到它们。
 */
public class WordProcessXWPFChartEx {

    /** 文档或幻灯片指向扩展图表部件的关系 */
    private static final POIXMLRelation CHART_EX_RELATION = new POIXMLRelation("application/vnd.ms-office.chartex+xml",
            "http://schemas.microsoft.com/office/2014/relationships/chartEx", null) {
    };

    /**
     * Prefixed to every XPath query so that the cx, a and r prefixes used in the paths resolve to
     * the chartEx, DrawingML and relationship namespaces.
     */
    private static final String DECLARE_NAMESPACES = "declare namespace cx='http://schemas.microsoft.com/office/drawing/2014/chartex'; "
            + "declare namespace a='http://schemas.openxmlformats.org/drawingml/2006/main'; "
            + "declare namespace r='http://schemas.openxmlformats.org/officeDocument/2006/relationships' ";

    /**
     * Word文档中的全部扩展图表，按文档中的关系顺序
     */
    public static List<XWPFChartEx> getXWPFChartExList(XWPFDocument document) throws IOException, XmlException {
        // The Word document is the single parent whose relations are scanned.
        return getChartExList(Collections.singletonList(document));
    }

    /**
     * PPT全部幻灯片中的扩展图表，按幻灯片顺序
     */
    public static List<XWPFChartEx> getXWPFChartExList(XMLSlideShow ppt) throws IOException, XmlException {
        // Each slide is a parent, so charts come out slide by slide and, within a slide, in that
        // slide's relation order.
        return getChartExList(ppt.getSlides());
    }

    /**
     * Walks every relation of each parent in getRelationParts order and wraps only those whose
     * relationship type is chartEx.
     */
    private static List<XWPFChartEx> getChartExList(List<? extends POIXMLDocumentPart> parents) throws IOException, XmlException {
        List<XWPFChartEx> chartExList = new ArrayList<>();
        for (POIXMLDocumentPart parent : parents) {
            for (POIXMLDocumentPart.RelationPart relationPart : parent.getRelationParts()) {
                PackageRelationship relationship = relationPart.getRelationship();
                // Only the relationship type URI is compared; the content type held by
                // CHART_EX_RELATION plays no part in the match.
                if (CHART_EX_RELATION.getRelation().equals(relationship.getRelationshipType())) {
                    // The wrapper reuses the package part POI already loaded for this relation and
                    // parses it at once, so a malformed part throws XmlException out of the whole
                    // scan.
                    XWPFChartEx chartEx = new XWPFChartEx(parent, relationPart.getDocumentPart().getPackagePart());
                    // The chartEx takes the place of POI's generic part under the same relation id, so its commit
                    // writes the edited XML back when the document is written.
                    parent.addRelation(relationship.getId(), CHART_EX_RELATION, chartEx);
                    chartExList.add(chartEx);
                }
            }
        }
        return chartExList;
    }

    /**
     * Evaluates the path relative to the given node and returns an empty array when nothing
     * matches.
     */
    private static XmlObject[] select(XmlObject xmlObject, String path) {
        return xmlObject.selectPath(DECLARE_NAMESPACES + path);
    }

    /**
     * Replaces the whole content of the node, element or attribute, with the text; disposing the
     * cursor in finally releases it even when setting fails.
     */
    private static void setText(XmlObject xmlObject, String text) {
        XmlCursor cursor = xmlObject.newCursor();
        try {
            cursor.setTextValue(text);
        } finally {
            cursor.dispose();
        }
    }

    /**
     * Returns the node's text; this is used both for elements and for the r:id attribute.
     */
    private static String getText(XmlObject xmlObject) {
        XmlCursor cursor = xmlObject.newCursor();
        try {
            return cursor.getTextValue();
        } finally {
            cursor.dispose();
        }
    }

    /**
     * 一个扩展图表部件
     */
    public static class XWPFChartEx extends POIXMLDocumentPart {

        /** 部件的XML，其子节点为 cx:chartSpace */
        private final XmlObject chartExXmlObject;

        /**
         * Package-private, so instances come only from the scan above; the XML is parsed here once
         * and held for the life of the wrapper.
         */
        XWPFChartEx(POIXMLDocumentPart parent, PackagePart part) throws IOException, XmlException {
            super(parent, part);
            try (InputStream inputStream = part.getInputStream()) {
                chartExXmlObject = XmlObject.Factory.parse(inputStream, POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
            }
        }

        /**
         * Returns the held tree itself, so edits made through it are what commit saves.
         */
        public XmlObject getChartExXmlObject() {
            return chartExXmlObject;
        }

        /**
         * Returns an empty array when the chart has no title.
         */
        private XmlObject[] getTitleObjects() {
            return select(chartExXmlObject, "./cx:chartSpace/cx:chart/cx:title");
        }

        /**
         * 标题文本：cx:txData/cx:v 的文本，或 cx:rich 中 a:t 的拼接；没有标题时为空字符串
         */
        public String getTitle() {
            // Within a title, the first cx:v returns at once with only its text; otherwise every
            // a:t under cx:rich is appended. For example, rich runs 'Sha' and 're' give 'Share'.
            StringBuilder title = new StringBuilder();
            for (XmlObject titleObject : getTitleObjects()) {
                XmlObject[] values = select(titleObject, "./cx:tx/cx:txData/cx:v");
                if (values.length > 0) {
                    return getText(values[0]);
                }
                for (XmlObject rich : select(titleObject, "./cx:tx/cx:rich")) {
                    for (XmlObject run : select(rich, ".//a:t")) {
                        title.append(getText(run));
                    }
                }
            }
            return title.toString();
        }

        /**
         * 替换标题文本，保留格式：cx:v 的文本，cx:rich 与 cx:txPr 中第一个 a:t 的文本，其余 a:t 清空
         */
        public void setTitle(String title) {
            // Writes every place a title can hold its text, which is cx:v plus the runs of cx:rich
            // and cx:txPr; places that are absent are skipped and nothing is created.
            for (XmlObject titleObject : getTitleObjects()) {
                for (XmlObject value : select(titleObject, "./cx:tx/cx:txData/cx:v")) {
                    setText(value, title);
                }
                List<XmlObject> textBodies = new ArrayList<>();
                Collections.addAll(textBodies, select(titleObject, "./cx:tx/cx:rich"));
                Collections.addAll(textBodies, select(titleObject, "./cx:txPr"));
                for (XmlObject textBody : textBodies) {
                    XmlObject[] runs = select(textBody, ".//a:t");
                    // The first run takes the whole text and later runs are blanked, so their
                    // formatting survives. For example, runs 'Sha' and 're[x1]' set to 'Share'
                    // become 'Share' and an empty run.
                    for (int i = 0; i < runs.length; i++) {
                        setText(runs[i], i == 0 ? title : "");
                    }
                }
            }
        }

        /**
         * Deletes every cx:title element. Afterwards getTitle returns an empty string and setTitle
         * finds nothing to change.
         */
        public void removeTitle() {
            for (XmlObject titleObject : getTitleObjects()) {
                XmlCursor cursor = titleObject.newCursor();
                try {
                    cursor.removeXml();
                } finally {
                    cursor.dispose();
                }
            }
        }

        /**
         * 内嵌工作簿部件：cx:externalData 的 r:id 所指的 package 关系
         */
        private PackagePart getWorkbookPart() throws InvalidFormatException {
            // Uses the r:id of the first cx:externalData. With none, id stays null, no
            // relationship equals it and the exception below is thrown.
            XmlObject[] ids = select(chartExXmlObject, "./cx:chartSpace/cx:chartData/cx:externalData/@r:id");
            String id = ids.length > 0 ? getText(ids[0]) : null;
            // Only package relationships of the embedded-package type are searched, and the first
            // one whose id matches wins.
            for (PackageRelationship relationship : getPackagePart().getRelationshipsByType(POIXMLDocument.PACK_OBJECT_REL_TYPE)) {
                if (relationship.getId().equals(id)) {
                    return getPackagePart().getRelatedPart(relationship);
                }
            }
            throw new InvalidFormatException("扩展图表没有内嵌工作簿：" + getPackagePart().getPartName());
        }

        /**
         * Each call builds a new workbook from the part's current bytes, and the caller owns it;
         * changes reach the part only through saveWorkbook.
         */
        public XSSFWorkbook getWorkbook() throws IOException, InvalidFormatException {
            try (InputStream inputStream = getWorkbookPart().getInputStream()) {
                return new XSSFWorkbook(inputStream);
            }
        }

        /**
         * Overwrites the embedded workbook part immediately; the values cached in the chart XML
         * are not touched here.
         */
        public void saveWorkbook(XSSFWorkbook workbook) throws IOException, InvalidFormatException {
            try (OutputStream outputStream = getWorkbookPart().getOutputStream()) {
                workbook.write(outputStream);
            }
        }

        /**
         * Writes the held tree over the part, so title edits and edits made through
         * getChartExXmlObject reach the written file.
         */
        @Override
        protected void commit() throws IOException {
            try (OutputStream outputStream = getPackagePart().getOutputStream()) {
                chartExXmlObject.save(outputStream);
            }
        }
    }
}

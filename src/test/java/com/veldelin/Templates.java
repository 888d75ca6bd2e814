/*
 * Test helper that writes template .docx and .pptx files into a test's temporary folder. Each test
 * fills the template through a Builder callback, using the helpers here to add ordinary charts,
 * chartEx parts and bookmarks. run then writes the data file and calls Main with the template, the
 * data file, err.log and the folder. The tests read the template path again afterwards, so the
 * program's output is expected there, and entry and text pull single zip entries back out.
 */
package com.veldelin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.BarGrouping;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFChart;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

/**
 * Builds the templates the tests run the program on, and reads back what it wrote.
 */
final class Templates {

    private Templates() {
    }

    /**
     * Fills a new chart: the embedded sheet holds the table (header row, text categories in column
     * A), and each series reads a column, or a row when seriesInRows.
     */
    static void fillChart(XDDFChart chart, String title, BarDirection direction, boolean seriesInRows, String[][] table) throws Exception {
        // The chart's embedded workbook supplies the sheet; renaming it Sheet1 makes the series
        // cell references read Sheet1!.
        XSSFWorkbook workbook = chart.getWorkbook();
        workbook.setSheetName(0, "Sheet1");
        XSSFSheet sheet = workbook.getSheetAt(0);
        for (int r = 0; r < table.length; r++) {
            XSSFRow row = sheet.createRow(r);
            for (int c = 0; c < table[r].length; c++) {
                // The header row and column A stay text, and every other cell is parsed as a
                // number, so a non-numeric body cell throws NumberFormatException.
                if (r > 0 && c > 0) {
                    row.createCell(c).setCellValue(Double.parseDouble(table[r][c]));
                } else {
                    row.createCell(c).setCellValue(table[r][c]);
                }
            }
        }
        // Category axis at the bottom and value axis on the left; the direction set below decides
        // whether the bars are vertical or horizontal.
        XDDFBarChartData data = (XDDFBarChartData) chart.createData(ChartTypes.BAR,
                chart.createCategoryAxis(AxisPosition.BOTTOM), chart.createValueAxis(AxisPosition.LEFT));
        int lastRow = table.length - 1;
        int lastCol = table[0].length - 1;
        if (seriesInRows) {
            // With seriesInRows, each data row is one series over columns B to lastCol, with the
            // header row as categories; for example, {'', Q1, Q2, Q3} plus {North, 1, 2, 3} gives
            // one series on B2:D2.
            for (int r = 1; r <= lastRow; r++) {
                data.addSeries(XDDFDataSourcesFactory.fromStringCellRange(sheet, new CellRangeAddress(0, 0, 1, lastCol)),
                        XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(r, r, 1, lastCol)));
            }
        } else {
            // Otherwise each value column is one series. For example, SALES gives lastRow 2 and
            // lastCol 2, so two series share A2:A3 as categories and read B2:B3 and C2:C3.
            for (int c = 1; c <= lastCol; c++) {
                data.addSeries(XDDFDataSourcesFactory.fromStringCellRange(sheet, new CellRangeAddress(1, lastRow, 0, 0)),
                        XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(1, lastRow, c, c)));
            }
        }
        data.setBarDirection(direction);
        data.setBarGrouping(BarGrouping.CLUSTERED);
        chart.plot(data);
        chart.setTitleText(title);
    }

    /** Puts a bookmark holding the text old around the paragraph's end. */
    static void addBookmark(XWPFParagraph paragraph, String name, int id) {
        // Appending the start, the 'old' run and then the end, in that order, keeps the run inside
        // the bookmark; start and end share the id.
        CTBookmark start = paragraph.getCTP().addNewBookmarkStart();
        start.setName(name);
        start.setId(BigInteger.valueOf(id));
        paragraph.createRun().setText("old");
        paragraph.getCTP().addNewBookmarkEnd().setId(BigInteger.valueOf(id));
    }

    /**
     * Adds a chartEx part related from parent: title, one category and one value dimension over
     * the table's first two columns, and its embedded workbook.
     */
    static void addChartEx(PackagePart parent, String partName, String title, String[][] table) throws Exception {
        // Row r of the table becomes cache point idx r-1, with column A as the category text and
        // column B as the value text.
        StringBuilder categories = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int r = 1; r < table.length; r++) {
            categories.append("<cx:pt idx=\"").append(r - 1).append("\">").append(table[r][0]).append("</cx:pt>");
            values.append("<cx:pt idx=\"").append(r - 1).append("\">").append(table[r][1]).append("</cx:pt>");
        }
        // For a three-row table, count is 2 and the formulas end at row 3, because the last sheet
        // row number equals table.length.
        int count = table.length - 1;
        // The title goes into both cx:v and a bold a:t under cx:txPr, and externalData points at
        // rId1, the id given to the workbook relationship at the end.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<cx:chartSpace xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
                + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
                + " xmlns:cx=\"http://schemas.microsoft.com/office/drawing/2014/chartex\">"
                + "<cx:chartData><cx:externalData r:id=\"rId1\" cx:autoUpdate=\"0\"/><cx:data id=\"0\">"
                + "<cx:strDim type=\"cat\"><cx:f>Sheet1!$A$2:$A$" + table.length + "</cx:f><cx:lvl ptCount=\"" + count + "\">" + categories + "</cx:lvl></cx:strDim>"
                + "<cx:numDim type=\"size\"><cx:f>Sheet1!$B$2:$B$" + table.length + "</cx:f><cx:lvl ptCount=\"" + count + "\" formatCode=\"General\">" + values + "</cx:lvl></cx:numDim>"
                + "</cx:data></cx:chartData><cx:chart><cx:title pos=\"t\" align=\"ctr\" overlay=\"0\">"
                + "<cx:tx><cx:txData><cx:v>" + title + "</cx:v></cx:txData></cx:tx>"
                + "<cx:txPr><a:bodyPr/><a:lstStyle/><a:p><a:r><a:rPr b=\"1\"/><a:t>" + title + "</a:t></a:r></a:p></cx:txPr>"
                + "</cx:title><cx:plotArea><cx:plotAreaRegion><cx:series layoutId=\"treemap\" uniqueId=\"{00000000-0000-0000-0000-000000000001}\">"
                + "<cx:dataId val=\"0\"/></cx:series></cx:plotAreaRegion></cx:plotArea></cx:chart></cx:chartSpace>";
        PackagePartName chartExName = PackagingURIHelper.createPartName(partName);
        PackagePart chartEx = parent.getPackage().createPart(chartExName, "application/vnd.ms-office.chartex+xml");
        try (OutputStream out = chartEx.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        // The relationship type is the chartEx one that the program's scan matches on.
        parent.addRelationship(chartExName, TargetMode.INTERNAL, "http://schemas.microsoft.com/office/2014/relationships/chartEx");

        // The workbook name mirrors the chart name, so /word/charts/chartEx1.xml becomes
        // /word/embeddings/chartEx1.xlsx, which is the path the tests read back.
        PackagePartName workbookName = PackagingURIHelper.createPartName(partName.replace("/charts/", "/embeddings/").replace(".xml", ".xlsx"));
        PackagePart workbookPart = parent.getPackage().createPart(workbookName, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = workbookPart.getOutputStream()) {
            XSSFSheet sheet = workbook.createSheet("Sheet1");
            for (int r = 0; r < table.length; r++) {
                XSSFRow row = sheet.createRow(r);
                row.createCell(0).setCellValue(table[r][0]);
                // The header row stays text and data rows store column B as numbers, so column B
                // must parse as doubles.
                if (r == 0) {
                    row.createCell(1).setCellValue(table[r][1]);
                } else {
                    row.createCell(1).setCellValue(Double.parseDouble(table[r][1]));
                }
            }
            workbook.write(out);
        }
        // The fixed id rId1 matches the r:id already written into the chart XML; the
        // package-object type is the one the program searches to find the embedded workbook.
        chartEx.addRelationship(workbookName, TargetMode.INTERNAL, POIXMLDocument.PACK_OBJECT_REL_TYPE, "rId1");
    }

    /**
     * Callback that fills a new document before it is written; any exception it throws propagates
     * out of docx or pptx.
     */
    interface Builder<T> {
        void build(T document) throws Exception;
    }

    /** Builds a .docx template in dir. */
    static Path docx(Path dir, Builder<XWPFDocument> builder) throws Exception {
        // The name is fixed, so each temporary folder holds one template; the builder runs before
        // write, so everything it adds lands in the file.
        Path template = dir.resolve("template.docx");
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = Files.newOutputStream(template)) {
            builder.build(document);
            document.write(out);
        }
        return template;
    }

    /** Builds a .pptx template in dir. */
    static Path pptx(Path dir, Builder<XMLSlideShow> builder) throws Exception {
        // Same as docx, but the file is named template.pptx.
        Path template = dir.resolve("template.pptx");
        try (XMLSlideShow ppt = new XMLSlideShow(); OutputStream out = Files.newOutputStream(template)) {
            builder.build(ppt);
            ppt.write(out);
        }
        return template;
    }

    /**
     * Writes data, with ' for ", as the data file and runs the program as a user would, on the
     * template in dir, with err.log in dir as the log and dir as the folder that must exist.
     */
    static void run(Path dir, Path template, String data) throws IOException {
        Path dataFile = dir.resolve("data.txt");
        // Single quotes become double quotes so that tests can write JSON inside Java strings;
        // this also turns any apostrophe in a value into a quote.
        Files.write(dataFile, data.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Arguments in order: template, data file, log file and folder.
        Main.main(new String[]{template.toString(), dataFile.toString(), dir.resolve("err.log").toString(), dir.toString()});
    }

    /** One entry of the package the program wrote. */
    static byte[] entry(Path file, String name) throws IOException {
        try (ZipFile zip = new ZipFile(file.toFile())) {
            ZipEntry entry = zip.getEntry(name);
            // A missing entry raises an IOException naming the entry and the file, instead of
            // returning null.
            if (entry == null) {
                throw new IOException("no " + name + " in " + file);
            }
            try (InputStream in = zip.getInputStream(entry); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns a non-positive count.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
    }

    /**
     * Decodes the entry as UTF-8, the encoding the assertions compare against.
     */
    static String text(Path file, String name) throws IOException {
        return new String(entry(file, name), StandardCharsets.UTF_8);
    }
}

/*
 * Runs the program on Word and slide templates that hold generated chartEx parts, then checks each
 * part's cached values, its title and its embedded workbook. A tag such as [x1] in a title selects
 * the data entry with the same fromtext, and a filled chart loses that tag. An entry flagged
 * false, or one with no datasource, must leave its chart unchanged from cx:chartSpace on. A bad
 * value must be logged without stopping the charts that follow.
 */
package com.veldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChartExTest {

    /**
     * Template table of a header row and two categories; addChartEx takes column A as the category
     * dimension and column B as the value dimension.
     */
    private static final String[][] SHARE = {{"Part", "Share"}, {"A", "1"}, {"B", "2"}};

    /**
     * Entry [x1] has three rows, one given as a percentage; [x2] is flagged false even though it
     * carries a datasource.
     */
    private static final String DATA = "{'chartall':[{'fromtext':'[x1]','datasource':[['Part','Share'],['Red','10'],['Green','20%'],['Blue','30']]},"
            + "{'fromtext':'[x2]','dataFlag':false,'datasource':[['Part','Share'],['Red','10']]}]}";

    @TempDir
    Path dir;

    private static void assertFilled(Path file, String chartEx, String workbook) throws Exception {
        String xml = Templates.text(file, chartEx);
        assertTrue(xml.contains("<cx:lvl ptCount=\"3\"><cx:pt idx=\"0\">Red</cx:pt><cx:pt idx=\"1\">Green</cx:pt><cx:pt idx=\"2\">Blue</cx:pt>"), xml);
        // 20% is expected in the cache as 0.2, while the other values stay as given.
        assertTrue(xml.contains("<cx:lvl ptCount=\"3\" formatCode=\"General\"><cx:pt idx=\"0\">10</cx:pt><cx:pt idx=\"1\">0.2</cx:pt><cx:pt idx=\"2\">30</cx:pt>"), xml);
        // The title Share[x1] must become Share both in cx:v and in the formatted run.
        assertTrue(xml.contains("<cx:v>Share</cx:v>") && xml.contains("<a:t>Share</a:t>"), xml);
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(Templates.entry(file, workbook)))) {
            XSSFSheet sheet = book.getSheetAt(0);
            // A header plus three data rows gives a last row index of 3.
            assertEquals(3, sheet.getLastRowNum());
            assertEquals("Blue", sheet.getRow(3).getCell(0).getStringCellValue());
            assertEquals(0.2, sheet.getRow(2).getCell(1).getNumericCellValue(), 1e-9);
        }
    }

    @Test
    void wordChartExGetsTheRowsAndLosesItsTag() throws Exception {
        Path template = Templates.docx(dir, d -> {
            Templates.addChartEx(d.getPackagePart(), "/word/charts/chartEx1.xml", "Share[x1]", SHARE);
            Templates.addChartEx(d.getPackagePart(), "/word/charts/chartEx2.xml", "Left[x2]", SHARE);
        });
        String untouched = Templates.text(template, "word/charts/chartEx2.xml");
        Templates.run(dir, template, DATA);

        assertFilled(template, "word/charts/chartEx1.xml", "word/embeddings/chartEx1.xlsx");
        String left = Templates.text(template, "word/charts/chartEx2.xml");
        // Only the text from cx:chartSpace onward is compared, which leaves the XML prolog out of
        // the check.
        assertEquals(untouched.substring(untouched.indexOf("<cx:chartSpace")), left.substring(left.indexOf("<cx:chartSpace")));
    }

    @Test
    void slideChartExGetsTheRowsAndLosesItsTag() throws Exception {
        // The same check for a single slide, whose parts live under ppt/.
        Path template = Templates.pptx(dir, ppt -> Templates.addChartEx(ppt.createSlide().getPackagePart(), "/ppt/charts/chartEx1.xml", "Share[x1]", SHARE));
        Templates.run(dir, template, DATA);

        assertFilled(template, "ppt/charts/chartEx1.xml", "ppt/embeddings/chartEx1.xlsx");
    }

    @Test
    void aFailingOrEmptyEntryIsLoggedOrLeftAndTheNextChartExIsStillFilled() throws Exception {
        Path template = Templates.docx(dir, d -> {
            Templates.addChartEx(d.getPackagePart(), "/word/charts/chartEx1.xml", "Bad[x3]", SHARE);
            Templates.addChartEx(d.getPackagePart(), "/word/charts/chartEx2.xml", "Empty[x4]", SHARE);
            Templates.addChartEx(d.getPackagePart(), "/word/charts/chartEx3.xml", "Share[x1]", SHARE);
        });
        String untouched = Templates.text(template, "word/charts/chartEx2.xml");
        // Two entries are spliced in front of [x1]: [x3] has text in its value column and [x4] has
        // no datasource at all.
        Templates.run(dir, template, DATA.replace("[{", "[{'fromtext':'[x3]','datasource':[['Part','Share'],['Red','many']]},{'fromtext':'[x4]'},{"));

        assertFilled(template, "word/charts/chartEx3.xml", "word/embeddings/chartEx3.xlsx");
        String log = new String(Files.readAllBytes(dir.resolve("err.log")), StandardCharsets.UTF_8);
        // The log must name the chart's title together with the end-column message.
        assertTrue(log.contains("Bad[x3]") && log.contains("请指定终止列！"), log);
        String left = Templates.text(template, "word/charts/chartEx2.xml");
        assertEquals(untouched.substring(untouched.indexOf("<cx:chartSpace")), left.substring(left.indexOf("<cx:chartSpace")));
    }

    @Test
    void startColumnPutsTheRowsPastTheTemplateSheetRightBelowIt() throws Exception {
        Path template = Templates.pptx(dir, ppt -> Templates.addChartEx(ppt.createSlide().getPackagePart(), "/ppt/charts/chartEx1.xml", "Share[x1]", SHARE));
        // With colStar 1, four data rows go into a two-row template sheet; the sheet must end at
        // row index 4, with 30 and 40 in column B of rows 3 and 4.
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[x1]','colStar':1,'datasource':"
                + "[['Part','Share'],['Red','10'],['Green','20'],['Blue','30'],['Cyan','40']]}]}");

        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(Templates.entry(template, "ppt/embeddings/chartEx1.xlsx")))) {
            XSSFSheet sheet = book.getSheetAt(0);
            assertEquals(4, sheet.getLastRowNum());
            assertEquals(30.0, sheet.getRow(3).getCell(1).getNumericCellValue());
            assertEquals(40.0, sheet.getRow(4).getCell(1).getNumericCellValue());
        }
    }
}

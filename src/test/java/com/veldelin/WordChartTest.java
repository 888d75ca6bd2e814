/*
 * Runs the program on generated Word templates that hold ordinary charts and checks the rewritten
 * package. Each test builds a template with Templates, runs Main with a JSON data file, and then
 * inspects one or more of: the embedded sheet, the chart XML cache and title, the drawing extents
 * in document.xml, or the log. Tags such as [c1] in chart titles select the data entry whose
 * fromtext matches.
 */
package com.veldelin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.XDDFChart;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordChartTest {

    /**
     * Template table: a header with two year columns, then two regions.
     */
    private static final String[][] SALES = {{"Region", "2024", "2025"}, {"North", "10", "12"}, {"South", "8", "9"}};

    @TempDir
    Path dir;

    /**
     * A header plus count rows named N1 onward with scores 1 to count; rows(30) gives 31 rows.
     */
    private static String[][] rows(int count) {
        String[][] table = new String[count + 1][];
        table[0] = new String[]{"Name", "Score"};
        for (int i = 1; i <= count; i++) {
            table[i] = new String[]{"N" + i, String.valueOf(i)};
        }
        return table;
    }

    /**
     * Charts are indexed in getCharts order of the written document.
     */
    private static XSSFSheet sheetOf(Path docx, int chart) throws Exception {
        try (XWPFDocument document = new XWPFDocument(Files.newInputStream(docx))) {
            return document.getCharts().get(chart).getWorkbook().getSheetAt(0);
        }
    }

    @Test
    void columnChartGetsTheRowsInItsSheetAndCacheAndLosesItsTag() throws Exception {
        Path template = Templates.docx(dir, d -> Templates.fillChart(d.createChart(), "Sales[c1]", BarDirection.COL, false, SALES));
        // Four data rows replace the template's two. 20% must be stored as 0.2, the category cache
        // must gain East, and the 2025 series formula must grow to C2:C5.
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[c1]','datasource':"
                + "[['Region','2024','2025'],['North','11','13'],['South','7','20%'],['East','5','4'],['West','9','10']]}]}");

        XSSFSheet sheet = sheetOf(template, 0);
        // A header plus four rows gives a last row index of 4.
        assertEquals(4, sheet.getLastRowNum());
        assertEquals("West", sheet.getRow(4).getCell(0).getStringCellValue());
        assertEquals(9.0, sheet.getRow(4).getCell(1).getNumericCellValue());
        assertEquals(0.2, sheet.getRow(2).getCell(2).getNumericCellValue(), 1e-9);
        String chart = Templates.text(template, "word/charts/chart1.xml");
        assertTrue(chart.contains("<c:v>East</c:v>"), chart);
        assertTrue(chart.contains("<c:f>Sheet1!$C$2:$C$5</c:f>"), chart);
        // Cached numbers are written with a decimal part, so 10 appears as 10.0.
        assertTrue(chart.contains("<c:v>10.0</c:v>"), chart);
        assertTrue(chart.contains("<a:t>Sales</a:t>"), chart);
        assertFalse(chart.contains("[c1]"), chart);
    }

    @Test
    void titleMadeOnlyOfTagsIsClearedAndAutoTitleDeleted() throws Exception {
        // A title that is only the tag must become empty, with the chart's auto title marked as
        // deleted.
        Path template = Templates.docx(dir, d -> Templates.fillChart(d.createChart(), "[c1]", BarDirection.COL, false, SALES));
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[c1]','datasource':[['Region','2024','2025'],['North','1','2']]}]}");

        String chart = Templates.text(template, "word/charts/chart1.xml");
        assertFalse(chart.contains("[c1]"), chart);
        assertTrue(chart.contains("<c:autoTitleDeleted val=\"true\"/>"), chart);
    }

    @Test
    void seriesAlongRowsGetOneSeriesForEachDataRow() throws Exception {
        Path template = Templates.docx(dir, d -> Templates.fillChart(d.createChart(), "Trend[c1]", BarDirection.COL, true,
                new String[][]{{"", "Q1", "Q2", "Q3"}, {"North", "1", "2", "3"}}));
        // The template has one series along row 2. Three data rows must give three c:ser elements,
        // the last reading B4:D4.
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[c1]','datasource':"
                + "[['','Q1','Q2','Q3'],['North','4','5','6'],['South','7','8','9'],['East','1','2','3']]}]}");

        String chart = Templates.text(template, "word/charts/chart1.xml");
        // split with -1 keeps trailing pieces, so the number of pieces minus one counts the
        // occurrences.
        assertEquals(3, chart.split("<c:ser>", -1).length - 1, chart);
        assertTrue(chart.contains("<c:f>Sheet1!$B$4:$D$4</c:f>"), chart);
        assertTrue(chart.contains("<c:v>South</c:v>"), chart);
    }

    @Test
    void percentLabelsOfSeriesAlongRowsKeepTheDecimalsOfTheCachedLabel() throws Exception {
        Path template = Templates.docx(dir, d -> {
            XWPFChart chart = d.createChart();
            Templates.fillChart(chart, "Trend[c1]", BarDirection.COL, true, new String[][]{{"", "Q1", "Q2"}, {"North", "0.1", "0.2"}});
            // Labels from the cells A2:C2, cached as whole percentages.
            chart.getCTChart().getPlotArea().getBarChartArray(0).getSerArray(0).addNewExtLst().addNewExt().set(XmlObject.Factory.parse(
                    "<xml-fragment xmlns:c='http://schemas.openxmlformats.org/drawingml/2006/chart' xmlns:c15='http://schemas.microsoft.com/office/drawing/2012/chart'>"
                    + "<c15:datalabelsRange><c15:f>Sheet1!$A$2:$C$2</c15:f><c15:dlblRangeCache><c:ptCount val='3'/>"
                    + "<c:pt idx='1'><c:v>10%</c:v></c:pt></c15:dlblRangeCache></c15:datalabelsRange></xml-fragment>"));
        });
        // The cached label for 0.1 is 10%, with no decimals, so the new values 0.4 and 0.25 must
        // appear as 40% and 25%.
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[c1]','datasource':[['','Q1','Q2'],['North','0.4','0.25']]}]}");

        String chart = Templates.text(template, "word/charts/chart1.xml");
        assertTrue(chart.contains("<c:v>40%</c:v></c:pt><c:pt idx=\"2\"><c:v>25%</c:v>"), chart);
    }

    @Test
    void startColumnPutsTheRowsPastTheTemplateSheetRightBelowIt() throws Exception {
        Path template = Templates.docx(dir, d -> Templates.fillChart(d.createChart(), "Sales[c1]", BarDirection.COL, false, SALES));
        // With colStar 1, the datasource's first column lands in column B and its second in column
        // C, so rows 3 and 4 of column C hold 5 and 9.
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[c1]','colStar':1,'datasource':"
                + "[['Year','Sales'],['1','11'],['2','7'],['3','5'],['4','9']]}]}");

        XSSFSheet sheet = sheetOf(template, 0);
        assertEquals(4, sheet.getLastRowNum());
        assertEquals(5.0, sheet.getRow(3).getCell(2).getNumericCellValue());
        assertEquals(9.0, sheet.getRow(4).getCell(2).getNumericCellValue());
    }

    @Test
    void chartFlaggedWithoutDataIsDeletedAndTheOthersStay() throws Exception {
        List<String> ids = new ArrayList<>();
        Path template = Templates.docx(dir, d -> {
            // The body holds chart3.xml, chart1.xml, chart2.xml in that order.
            List<XWPFParagraph> paragraphs = Arrays.asList(d.createParagraph(), d.createParagraph(), d.createParagraph());
            // Starting place at 1 and taking place modulo 3 puts the three charts in paragraphs 1,
            // 2 and 0.
            int place = 1;
            for (String title : new String[]{"Sales[c1]", "Costs[c2]", "Stock[c3]"}) {
                XWPFChart chart = d.createChart(paragraphs.get(place++ % 3).createRun(), XDDFChart.DEFAULT_WIDTH, XDDFChart.DEFAULT_HEIGHT);
                Templates.fillChart(chart, title, BarDirection.COL, false, SALES);
                ids.add(d.getRelationId(chart));
            }
        });
        // Only [c2] has an entry, and it is flagged false; the charts without an entry must stay.
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[c2]','dataFlag':false}]}");

        String body = Templates.text(template, "word/document.xml");
        assertTrue(body.contains("r:id=\"" + ids.get(0) + "\""), body);
        assertFalse(body.contains("r:id=\"" + ids.get(1) + "\""), body);
        assertTrue(body.contains("r:id=\"" + ids.get(2) + "\""), body);
    }

    @Test
    void horizontalBarChartHeightFollowsItsCategoryCount() throws Exception {
        Path template = Templates.docx(dir, d -> {
            // Sizes are in EMU at 360000 per cm. The expected results: Wide with three categories
            // goes from 15 cm to 3 cm, Narrow at 8 cm width keeps 16 cm, Long with thirty
            // categories grows to 23.5 cm, and widths stay unchanged.
            Templates.fillChart(d.createChart(16 * 360000, 15 * 360000), "Wide[b1]", BarDirection.BAR, false, rows(1));
            Templates.fillChart(d.createChart(8 * 360000, 16 * 360000), "Narrow[b2]", BarDirection.BAR, false, rows(1));
            Templates.fillChart(d.createChart(16 * 360000, 16 * 360000), "Long[b3]", BarDirection.BAR, false, rows(1));
        });
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[b1]','datasource':[['Name','Score'],['A','1'],['B','2'],['C','3']]},"
                + "{'fromtext':'[b2]','datasource':[['Name','Score'],['A','1'],['B','2'],['C','3']]},"
                + "{'fromtext':'[b3]','datasource':" + com.alibaba.fastjson.JSON.toJSONString(rows(30)).replace('"', '\'') + "}]}");

        String body = Templates.text(template, "word/document.xml");
        assertTrue(body.contains("<wp:extent cx=\"5760000\" cy=\"1080000\"/>"), body);
        assertTrue(body.contains("<wp:extent cx=\"2880000\" cy=\"5760000\"/>"), body);
        assertTrue(body.contains("<wp:extent cx=\"5760000\" cy=\"8460000\"/>"), body);
    }

    @Test
    void missingFolderLeavesTheTemplateAsItWas() throws Exception {
        // The data file is written directly, and the folder passed does not exist; the template
        // must come out byte for byte unchanged.
        Path template = Templates.docx(dir, d -> Templates.fillChart(d.createChart(), "Sales[c1]", BarDirection.COL, false, SALES));
        byte[] before = Files.readAllBytes(template);
        Path data = dir.resolve("data.txt");
        Files.write(data, "{\"chartall\":[{\"fromtext\":\"[c1]\",\"datasource\":[[\"Region\",\"2024\",\"2025\"],[\"North\",\"1\",\"2\"]]}]}".getBytes(StandardCharsets.UTF_8));

        Main.main(new String[]{template.toString(), data.toString(), dir.resolve("err.log").toString(), dir.resolve("gone").toString()});

        assertArrayEquals(before, Files.readAllBytes(template));
    }

    @Test
    void textInAValueColumnIsLoggedAndTheNextEntryIsStillFilled() throws Exception {
        Path template = Templates.docx(dir, d -> {
            Templates.fillChart(d.createChart(), "Sales[c1]", BarDirection.COL, false, SALES);
            Templates.fillChart(d.createChart(), "Costs[c2]", BarDirection.COL, false, SALES);
        });
        // [c1] has text in a value cell, so the log must name its title and carry the end-column
        // message, while the second chart still receives 31.
        Templates.run(dir, template, "{'chartall':[{'fromtext':'[c1]','datasource':[['Region','2024','2025'],['North','many','2']]},"
                + "{'fromtext':'[c2]','datasource':[['Region','2024','2025'],['North','31','32']]}]}");

        String log = new String(Files.readAllBytes(dir.resolve("err.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("请指定终止列！"), log);
        assertTrue(log.contains("Sales[c1]"), log);
        assertEquals(31.0, sheetOf(template, 1).getRow(1).getCell(1).getNumericCellValue());
    }
}

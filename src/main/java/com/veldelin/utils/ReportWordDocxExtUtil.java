/*
 * Loads tabular data into chartex Word charts and their embedded workbooks. replaceChartData
 * matches a chart to a data entry by a bracketed tag in its title. It then rewrites the chart's
 * cached XML through changeChartExData and writes the same rows into the first sheet through
 * changeWorkbookData. Finally it saves the workbook back and strips the tag from the title. Rows
 * are string arrays: row 0 a header, column 0 a category, column 1 a value.
 */
package com.veldelin.utils;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;

public class ReportWordDocxExtUtil {

        //region workbook 处理

    /**
     * 处理workbook
     */
    private static void changeWorkbookData(XSSFWorkbook workbook, int startRow, int startCol, String endCol, List<String[]> valuesData, boolean firstColIsNum) throws Exception {
            // startRow is 1-based with 0 meaning the top, startCol a 0-based column, endCol a
            // column letter, and each array fills one row. Label cells take a number or text by
            // the cell's current type; data cells must parse as numbers.
            Sheet sheet = workbook.getSheetAt(0);
            int lastRowNum = sheet.getLastRowNum();

            int dataEndCol = 0;
            if (StringUtils.isNotBlank(endCol)) {
                // Sums code points, so one letter gives its 0-based column: "C" is 67 - 65 = 2. A
                // blank endCol leaves 0, meaning no end column.
                dataEndCol = getIntOfAscii(endCol) - 65;
            }

            int startRowIndex = 0;
            if (startRow > 0) {
                startRowIndex = startRow - 1;
            }

            int currentRowNum = startRowIndex;
            for (int i = 0; i < valuesData.size(); i++) {
                Row row;
                // An existing row is reused when within the sheet and not row 0, or whenever
                // startCol is set. Missing rows are skipped by moving currentRowNum on, so gaps
                // get no data; at the last row one is created.
                if ((currentRowNum <= lastRowNum && currentRowNum != 0) || (startCol != 0)) {
                    row = sheet.getRow(currentRowNum);
                    while (row == null) {
                        if (currentRowNum < lastRowNum) {
                            row = sheet.getRow(++currentRowNum);
                        } else {
                            row = sheet.createRow(currentRowNum);
                        }
                    }
                } else {
                    row = sheet.createRow(currentRowNum);
                }

                int currentCellNum = startCol;
                String[] values = valuesData.get(i);

                int columnLength = values.length;
                // With a start column the first value is dropped, the rest go from startCol on,
                // and firstColIsNum is forced true for later rows too.
                if (startCol > 0) { //如果存在起始列
                    firstColIsNum = true;
                    columnLength = columnLength - 1;
                }

                for (int j = 0; j < columnLength; j++) {
                    Cell cell = row.getCell(currentCellNum, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                    String val = startCol > 0 ? values[j + 1] : values[j];
                    // Label cells: the whole first array when writing starts at the top, the first
                    // written column, and, with an end column, columns past it. With endCol "C",
                    // startCol 0: column 0 is label, 1 and 2 data, 3 on label.
                    if ((startRowIndex <= 0 && i <= 0) || j <= 0 ||
                      ((dataEndCol <= 0 || ((startCol + j) > dataEndCol)) && (dataEndCol != 0))) {
                        if(firstColIsNum){
                            if (j == 0 && currentRowNum > 0) {
                                if (StringUtils.isNotBlank(val)) {
                                    cell.setCellValue(Double.parseDouble(val));
                                }
                            } else {
                                if (cell.getCellType().equals(CellType.NUMERIC)) {
                                    cell.setCellValue(Double.parseDouble(val));
                                } else {
                                    cell.setCellValue(val);
                                }
                            }
                        }
                        else{
                            if (StringUtils.isNotBlank(val)) {
                                if (cell.getCellType().equals(CellType.NUMERIC)) {
                                    cell.setCellValue(Double.parseDouble(val));
                                } else {
                                    cell.setCellValue(val);
                                }
                            } else {
                                // A blank cell in the sheet's top row gets a generated name, e.g.
                                // Column3 for j = 2.
                                if (currentRowNum == 0) {
                                    cell.setCellValue(String.format("Column%s", j+1));//字段名
                                }
                            }
                        }
                    } else {
                        if (StringUtils.isNotBlank(val)) {
                            // A formula is kept; the counter moves here since continue skips the
                            // increment at the loop's end.
                            if (cell.getCellType() == CellType.FORMULA) {
                                if (StringUtils.isNotBlank(cell.getCellFormula())) {
                                    currentCellNum++;
                                    continue;
                                }
                            }
                            try{

                                // "12.5%" is stored as 0.125. Other non-numeric text in the data
                                // range ends the call with an exception asking for an end column.
                                if (StringUtils.isNotBlank(val) && val.contains("%")) {
                                    if(val.contains("%")){
                                        cell.setCellValue(Double.parseDouble(val.replace("%", ""))/100);
                                    }
                                } else {
                                    cell.setCellValue(Double.parseDouble(val));
                                }
                            }
                            catch (NumberFormatException ex){
                                throw new Exception("请指定终止列！");
                            }
                        } else {
                            cell.setBlank();
                        }
                    }
                    currentCellNum++;
                }
                currentRowNum++;
            }
        }

    /**
     * 各字符码点之和
     */
    private static int getIntOfAscii(String str)
        {
            int v = 0;
            for( int i = 0; i < str.length(); i++ )
                v += str.codePointAt( i );
            return v;
        }

        //endregion

    //region chart 处理

    //处理所有的图表
   public static void replaceChartData(List<JSONObject> chartAllData, List<WordProcessXWPFChartEx.XWPFChartEx> xwpfChartExList, String logFilePath) {

       // A failure on one chart is printed and logged, and the loop goes on with the next chart.
       try {
           ObjectMapper objectMapper = new ObjectMapper();
           for (WordProcessXWPFChartEx.XWPFChartEx xwpfChartEx : xwpfChartExList) {
               String chartTitle = xwpfChartEx.getTitle();
             try {
               // The first bracketed tag is captured with its brackets: for "Sales [q1]"
               // matchTitle is "[q1]", so "fromtext" must include them.
               String regex = "(\\[(.*?)])";
               Pattern pattern = Pattern.compile(regex);
               Matcher matcher = pattern.matcher(chartTitle);
               if (matcher.find()) {
                   String matchTitle = matcher.group(1);
                   for (JSONObject chartData : chartAllData) {
                       if (matchTitle.equals(chartData.getString("fromtext"))) {
                           boolean dataFlag = chartData.containsKey("dataFlag") ? chartData.getBoolean("dataFlag") : true;
                           // This break ends the search for the chart: a disabled entry leaves it
                           // untouched and no later entry with the tag is tried.
                           if (!dataFlag) break;
                           int startRow = chartData.containsKey("rowStar") ? chartData.getIntValue("rowStar") : 0;
                           int startCol = chartData.containsKey("colStar") ? chartData.getIntValue("colStar") : 0;
                           String endCol = chartData.containsKey("colEnd") ? chartData.getString("colEnd") : "";

                           CollectionType listType =
                             objectMapper.getTypeFactory().constructCollectionType(ArrayList.class,
                               String[].class);

                           List<String[]> valuesData = new ArrayList<>();

                           if (StringUtils.isNotBlank(chartData.getString("datasource"))) {
                               // Jackson turns the datasource value into rows, each an array of
                               // strings.
                               valuesData =
                                 objectMapper.convertValue(chartData.get("datasource"), listType);
                           }
                           // With no rows the chart is left unchanged, as with dataFlag false.
                           if (valuesData.isEmpty()) break;

                           long chartWidth = chartData.containsKey("chartWidth") ? chartData.getLongValue(
                             "chartWidth") : 0;
                           long chartHeight = chartData.containsKey("chartHeight") ?
                             chartData.getLongValue("chartHeight") : 0;

                           int tableCol = chartData.containsKey("tableCol") ? chartData.getIntValue(
                             "tableCol") : 0;

                           int dataLabelCol = chartData.containsKey("dataLabelCol") ?
                             chartData.getIntValue("dataLabelCol") : 0;

                           //处理chartEx
                           changeChartExData(xwpfChartEx, valuesData);

                           //处理workbook数据
                           XSSFWorkbook workbook = xwpfChartEx.getWorkbook();
                           // The chart XML is rewritten first, then the workbook gets the same
                           // rows and is saved into the chart before closing.
                           changeWorkbookData(workbook, startRow, startCol, endCol, valuesData, false);
                           xwpfChartEx.saveWorkbook(workbook);
                           workbook.close();

                           // Removes every tag: "Sales [q1]" leaves "Sales ", kept as the title,
                           // while "[q1]" alone leaves blank and the title is removed.
                           String finalTitle = chartTitle.replaceAll(regex, "");

                           if (StringUtils.isNotBlank(finalTitle)) {
                               xwpfChartEx.setTitle(finalTitle);
                           } else {
                               xwpfChartEx.removeTitle();
                           }

                           break;
                       }
                   }
               }
             } catch (Exception ex) {
               System.out.printf("error\t%s\t%s%n", chartTitle, ex.getMessage());
               WriteLogs.writeErrLog(logFilePath, String.format("error\t%s\t%s\n%s", chartTitle, ex.getMessage(), Arrays.toString(ex.getStackTrace())));
             }
           }
       } catch (Exception ex) {
           ex.printStackTrace();
       }
   }

    /**
      * 更改图表信息
      */
    private static void changeChartExData(WordProcessXWPFChartEx.XWPFChartEx xwpfChartEx, List<String[]> valuesData) {

             // Each selectChildren(...)[0] needs the element to exist; a missing one throws and
             // the caller's per-chart catch logs it.
             XmlObject xmlObject=xwpfChartEx.getChartExXmlObject();
             XmlObject chartDataXmlObject = xmlObject.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2014/chartex", "chartSpace", "cx"))[0]
                      .selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2014/chartex", "chartData", "cx"))[0]
                      .selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2014/chartex", "data", "cx"))[0];

             // The existing value level's number format is carried over to the new level, so the
             // attribute must be present.
             XmlObject formatCodeNode = chartDataXmlObject.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2014/chartex", "numDim", "cx"))[0]
                      .selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2014/chartex", "lvl", "cx"))[0].selectAttribute(new QName("formatCode"));
             String formatCode = ((XmlAnyTypeImpl)formatCodeNode).getStringValue();

             // Row 0 is the header in sheet row 1, so data maps to rows 2 to size: four arrays
             // give $A$2:$A$4, ptCount 3, point indexes 0 to 2.
             String categoryRangeXml = String.format("Sheet1!$A$2:$A$%s", valuesData.size());
             String valueDataRangeXml = String.format("Sheet1!$B$2:$B$%s", valuesData.size());
             String categoryDataXml = "";
             String valueDataXml = "";
            for (int i = 1; i < valuesData.size(); i++) {
                 categoryDataXml = categoryDataXml + "<cx:pt idx=\"" + (i - 1) + "\">" + StringEscapeUtils.escapeXml10(valuesData.get(i)[0]) + "</cx:pt>";
                 String value = valuesData.get(i)[1];
                 // "50%" becomes "0.5", as in the workbook's data cells. Each row after the header
                 // needs at least two entries.
                 if(value.contains("%")){
                   value = String.valueOf(Double.parseDouble(value.replace("%", ""))/100);
                 }
                 valueDataXml = valueDataXml + "<cx:pt idx=\"" + (i - 1) + "\">" + StringEscapeUtils.escapeXml10(value) + "</cx:pt>";
             }

             // Text is XML-escaped, and quotes in formatCode become &quot; to fit the
             // double-quoted attribute.
             String chartDataXmlContent = "<xml-fragment id=\"0\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:cx=\"http://schemas.microsoft.com/office/drawing/2014/chartex\">" +
                      "      <cx:strDim type=\"cat\">" +
                      "        <cx:f>" + categoryRangeXml + "</cx:f>" +
                      "        <cx:lvl ptCount=\"" + (valuesData.size() - 1) + "\">" + categoryDataXml + "        </cx:lvl>" +
                      "      </cx:strDim>" +
                      "      <cx:numDim type=\"size\">" +
                      "        <cx:f>" + valueDataRangeXml + "</cx:f>" +
                      "        <cx:lvl ptCount=\"" + (valuesData.size() - 1) + "\" formatCode=\"" + formatCode.replace("\"", "&quot;") + "\">" + valueDataXml + "        </cx:lvl>" +
                      "      </cx:numDim>" +
                      "    </xml-fragment>";

              XmlCursor chartDataXmlCursor = chartDataXmlObject.newCursor();
              try {
                  // Old children are removed and the parsed fragment set as new content; the
                  // cursor is disposed in finally.
                  chartDataXmlCursor.removeXmlContents();
                  chartDataXmlObject.set(XmlObject.Factory.parse(chartDataXmlContent));
              } catch (XmlException e) {
                  e.printStackTrace();
              }finally {
                  chartDataXmlCursor.dispose();
              }
    }

    //endregion

}

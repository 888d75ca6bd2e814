/*
 * Fills chart data into an Office template and saves the result over the template file. main
 * collects four paths (template, JSON data file, log file, a folder that must exist) from
 * arguments or standard input, reads the data file and calls replaceChartData. PowerPoint files go
 * to ChartReplacePPT. Other files are opened with POI: each "chartall" entry is matched to a chart
 * by a bracketed tag in its title, then either filled through ReportWordDocxUtil or marked for
 * removal. After that come extended charts, then bookmarks through CustomReplaceBookMark, then one
 * dom4j pass over the body XML that deletes marked charts, replaces bookmarks and resizes bar
 * charts before the file is written. updatePageNumberInTableContent is a separate, deprecated
 * routine that writes page numbers computed by Aspose layout into field results.
 */
package com.veldelin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aspose.words.Bookmark;
import com.aspose.words.LayoutCollector;
import com.aspose.words.Section;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.veldelin.model.ChartUpdateResultModel;
import com.veldelin.model.UpdateChartHeightModel;
import com.veldelin.ppt.ChartReplacePPT;
import com.veldelin.utils.CustomReplaceBookMark;
import com.veldelin.utils.ReportWordDocxExtUtil;
import com.veldelin.utils.ReportWordDocxUtil;
import com.veldelin.utils.WordProcessXWPFChartEx;
import com.veldelin.utils.WriteLogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.output.StringBuilderWriter;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.util.Units;
import org.apache.poi.xddf.usermodel.text.XDDFTextParagraph;
import org.apache.poi.xddf.usermodel.text.XDDFTextRun;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;

/**
 * Has only static members and no fields, so each step passes its state as parameters and locals.
 */
public class Main {

    /**
     * Arguments are positional: template, data file, log file, folder to check. A missing argument
     * takes a fixed default, so the stdin prompts below only run when an argument is given but
     * blank, for example an empty string.
     */
    public static void main(String[] args) {
        String tempFilePath=args.length>0?args[0]:"E:\\Document\\V3数据分析系统\\20250910\\1.docx";
        String datafile=args.length>1?args[1]:"E:\\Document\\V3数据分析系统\\20250910\\1.txt";
        String logFile=args.length>2?args[2]:"E:\\Document\\V3数据分析系统\\20250910\\1.log";
        String validExistFolder=args.length>3?args[3]:"E:\\";

        // Scanner.next reads one whitespace-delimited token, so a path typed with spaces is cut at
        // the first space.
        if(StringUtils.isBlank(tempFilePath)){
            System.out.println("请输入模板文件路径：");
            Scanner scan = new Scanner(System.in);
            if(scan.hasNext()){
                tempFilePath = scan.next();
            }
        }
        if(StringUtils.isBlank(datafile)){
            System.out.println("请输入数据文件路径：");
            Scanner scan = new Scanner(System.in);
            if(scan.hasNext()){
                datafile = scan.next();
            }
        }
        if(StringUtils.isBlank(logFile)){
            System.out.println("请输入日志输出文件路径：");
            Scanner scan = new Scanner(System.in);
            if(scan.hasNext()){
                logFile = scan.next();
            }
        }

        if(StringUtils.isBlank(validExistFolder)){
            System.out.println("请输入验证存在的目录地址：");
            Scanner scan = new Scanner(System.in);
            if(scan.hasNext()){
                validExistFolder = scan.next();
            }
        }
        // An unreadable data file gives back whatever was read before the error, which may be
        // empty; the JSON parse in replaceChartData then decides what happens.
        String fileJsonContent = readFileContent(datafile);

        replaceChartData(tempFilePath, fileJsonContent, logFile, validExistFolder);

    }

    /**
     * Reads with FileReader in the platform default charset and joins lines with no separator, so
     * line breaks inside JSON strings are lost. On IOException the trace is printed and the
     * partial text is returned instead of throwing; the second close in finally has no effect on a
     * reader that is already closed.
     */
    public static String readFileContent(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        StringBuffer sbf = new StringBuffer();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempStr;
            while ((tempStr = reader.readLine()) != null) {
                sbf.append(tempStr);
            }
            reader.close();
            return sbf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sbf.toString();
    }

    /**
     * 	步骤：
     * ppt 替换或者word替换
     * @param filePath 模板文件路径
     * @param jsonDataString Json文件数据
     * @param logFilePath 日志文件路径
     * @param validExistFolderPath 需要存在的目录路径，不存在时终止处理
     */
    public static void replaceChartData(String filePath, String jsonDataString, String logFilePath, String validExistFolderPath) {
        // 调用另外一个类进行处理
        if (filePath.toLowerCase().endsWith(".ppt") || filePath.toLowerCase().endsWith(".pptx")) {
            // The extension test ignores case. Every other extension, .doc included, goes to the
            // Word branch and must be an OOXML package that XWPFDocument can open.
            ChartReplacePPT.replace(filePath, jsonDataString, logFilePath, validExistFolderPath);
        } else {
            //word 和doc处理
            FileOutputStream fileOutputStream = null;
            XWPFDocument document = null;
            XSSFWorkbook workbook = null;
            try (FileInputStream fileInputStream = new FileInputStream(filePath);) {
                // Expected shape: a top-level object with a "chartall" array of chart entries, an
                // optional boolean "isLockCharts" (false when absent) and an optional
                // "discription" array used for bookmarks.
                JSONObject jsonData = JSON.parseObject(jsonDataString);
                ObjectMapper objectMapper = new ObjectMapper();
                CollectionType jsonListType = objectMapper
                        .getTypeFactory()
                        .constructCollectionType(ArrayList.class, JSONObject.class);
                List<JSONObject> chartAllData = objectMapper.convertValue(jsonData.get("chartall"), jsonListType);
                boolean isLockCharts = jsonData.containsKey("isLockCharts") ? jsonData.getBooleanValue("isLockCharts") : false;

                // These ZipSecureFile settings are static, so they hold for every later POI open
                // in this JVM, including the reload below. A ratio of 0 turns off the
                // compression-ratio check, and the file-count limit is raised so packages with
                // many chart parts open.
                ZipSecureFile.setMinInflateRatio(0);
                ZipSecureFile.setMaxFileCount(10000);
                document = new XWPFDocument(fileInputStream);
                // 列表记录需要删除的图表
                List<Integer> willRemoveChartIndexList = new ArrayList<>();
                // Maps a body chart index to its full title text; it is used only to name deleted
                // charts in the console output.
                Map<Integer,String> willRemoveChartIndexMap = new HashMap<>(); //用于打印日志
                // 列表记录条形图高度更新的图表
                List<UpdateChartHeightModel> updateChartHeightList = new ArrayList<>();

                MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
                System.out.println("begin:*********************************************");
                MemoryUsage memoryUsage = memoryMXBean.getHeapMemoryUsage();
                // Heap figures are converted from bytes to MB by two integer divisions, so
                // fractions are dropped.
                System.out.println(String.format("内存共分配: %s M", memoryUsage.getInit() / 1024 / 1024));
                System.out.println(String.format("内存最大可用: %s M", memoryUsage.getMax() / 1024 / 1024));
                //计时添加
                long startTime = System.currentTimeMillis();

                // The index i over this list is not the body order used for deletion; body
                // positions are found separately by relation id.
                List<XWPFChart> chartList = document.getCharts();
                File validExistFolderObj = new File(validExistFolderPath);

                // Each data entry scans the charts in order and binds to the first chart whose
                // title carries a matching tag, so the work is entries times charts. Entries
                // without a match leave the document unchanged.
                for (JSONObject chartData : chartAllData) {
                    String title = chartData.getString("fromtext");
                    System.out.println("开始处理：" + title);
                    long time1 = System.currentTimeMillis();
                    for (int i = 0; i < chartList.size(); i++) {

                        //验证目录不存在时，不保存文档，直接结束处理
                        if(!validExistFolderObj.exists()){ return;}
                        XWPFChart xwpfChart = chartList.get(i);
                        // A chart without a title can never match, so it is neither filled nor
                        // removed.
                        if (xwpfChart.getTitle() == null) {
                            System.out.println("图表题为空，跳过！");
                            continue;
                        }
                        //此处通过获取标题寻找
                        //通过全部的文本段拿取到标题，然后拼接获取完整的标题
                        AtomicReference<String> chartTitle = new AtomicReference<>();
                        chartTitle.set("");
                        try {
                            boolean isBreak = false;
                            List<XDDFTextParagraph> xddfTextParagraphList = xwpfChart.getTitle().getBody().getParagraphs();
                            if (xddfTextParagraphList.size() > 0) {
                                xddfTextParagraphList.forEach(xddfTextParagraph -> {
                                    List<XDDFTextRun> xddfTextRunList = xddfTextParagraph.getTextRuns();
                                    xddfTextRunList.forEach(xddfTextRun -> {
                                        chartTitle.set(chartTitle.get() + xddfTextRun.getText());
                                    });
                                });
                                // group(1) keeps the brackets, so "fromtext" has to include them.
                                // For the title "Sales [s1] by year", find yields "[s1]", which
                                // matches only when fromtext is "[s1]". A title with several tags
                                // tests each tag in turn.
                                String regex = "(\\[(.*?)])";
                                Pattern pattern = Pattern.compile(regex);
                                Matcher matcher = pattern.matcher(chartTitle.get());
                                while (matcher.find()) {
                                    String chartTitleBookmark = matcher.group(1);
                                    if (Objects.equals(chartTitleBookmark, title)) {
                                        // dataFlag defaults to true. When it is false, the
                                        // continue below only moves on to the next tag, so the
                                        // chart loop keeps going and a later chart with the same
                                        // tag can also be marked. The title of a marked chart
                                        // keeps its tag.
                                        boolean dataFlag = chartData.containsKey("dataFlag")?chartData.getBoolean("dataFlag"):true;
                                        //如果含有此标志，并且为false，则后面处理完后，删除
                                        //dataFlag:true表示有数据，false表示无数据
                                        if(!dataFlag){
                                            //如果没有数据，获取图表在文档中的顺序，然后用于判断是第几张图表
                                            // The chart's position among the body's c:chart
                                            // elements is that of the one whose r:id is the
                                            // chart's relation id; a chart the body does not
                                            // hold, such as one in a header, is not marked.
                                            String chartRelationId = document.getRelationId(xwpfChart);
                                            // The selectPath query returns r:id values of every
                                            // c:chart under the body in document order, nested
                                            // ones included. The dom4j query "//c:chart" later
                                            // walks the same body in the same order, and the
                                            // recorded index is only valid because both orders
                                            // agree.
                                            XmlObject[] bodyChartIdList = document.getDocument().getBody().selectPath("declare namespace c='http://schemas.openxmlformats.org/drawingml/2006/chart' declare namespace r='http://schemas.openxmlformats.org/officeDocument/2006/relationships' .//c:chart/@r:id");
                                            for (int chartIndex = 0; chartIndex < bodyChartIdList.length; chartIndex++) {
                                                if (Objects.equals(((SimpleValue) bodyChartIdList[chartIndex]).getStringValue(), chartRelationId)) {
                                                    willRemoveChartIndexList.add(chartIndex); //正文中图表的下标
                                                    willRemoveChartIndexMap.put(chartIndex, chartTitle.get());
                                                }
                                            }
                                            continue;
                                        }
                                        // Start row and column default to 0 and the end column to
                                        // "". colTitle is false only when the value is the string
                                        // "false"; any other value, a JSON boolean included,
                                        // leaves it true.
                                        int startRow = chartData.containsKey("rowStar") ? chartData.getIntValue("rowStar") : 0;
                                        int startCol = chartData.containsKey("colStar") ? chartData.getIntValue("colStar") : 0;
                                        String endCol = chartData.containsKey("colEnd") ? chartData.getString("colEnd") : "";
                                        boolean colTitle = !chartData.containsKey("colTitle") || !Objects.equals(chartData.get("colTitle"), "false");
                                        CollectionType listType = objectMapper
                                                .getTypeFactory()
                                                .constructCollectionType(ArrayList.class, String[].class);
                                        List<String[]> valuesData = new ArrayList<>();


                                        // getString returns the array as JSON text, so a missing
                                        // or blank datasource leaves an empty row list. Otherwise
                                        // each row becomes a String array.
                                        if (StringUtils.isNotBlank(chartData.getString("datasource"))) {
                                            valuesData = objectMapper.convertValue(chartData.get("datasource"), listType);
                                        }

                                        // Missing size, table-column and label-column settings are
                                        // passed as 0; what 0 means is decided inside
                                        // ReportWordDocxUtil.replaceChartData.
                                        long chartWidth = chartData.containsKey("chartWidth") ? chartData.getLongValue("chartWidth") : 0;
                                        long chartHeight = chartData.containsKey("chartHeight") ? chartData.getLongValue("chartHeight") : 0;
                                        int tableCol = chartData.containsKey("tableCol") ? chartData.getIntValue("tableCol") : 0;
                                        int dataLabelCol = chartData.containsKey("dataLabelCol") ? chartData.getIntValue("dataLabelCol") : 0;
                                        ChartUpdateResultModel result = ReportWordDocxUtil.replaceChartData(title
                                                , logFilePath, xwpfChart, workbook,
                                                startRow, startCol, endCol, valuesData,
                                                chartWidth, chartHeight, tableCol, dataLabelCol, colTitle, isLockCharts
                                        );
                                        // 条形图
                                        if (result.isBarChartType()) {
                                            // Bar charts are only recorded here. Their wp:extent
                                            // is changed later in the dom4j pass, keyed by the
                                            // relation id stored below.
                                            UpdateChartHeightModel updateChartHeightModel = new UpdateChartHeightModel();
                                            String rId = document.getRelationId(xwpfChart);
                                            // 默认23.5厘米
                                            long height = 8460000L;
                                            // 分类少于23个时，每个分类1厘米
                                            int categoryCount = result.getCategoryCount();
                                            // Units.EMU_PER_CENTIMETER is 360000, so the default
                                            // 8460000 is 23.5 cm. With 10 categories the height is
                                            // 3600000 EMU (10 cm); with 22 it is 7920000 (22 cm);
                                            // with 23 or more the 23.5 cm default stays.
                                            if(categoryCount < 23) height = Units.EMU_PER_CENTIMETER * categoryCount;
                                            updateChartHeightModel.setChartTitle(title);
                                            updateChartHeightModel.setHeight(height);
                                            updateChartHeightModel.setRId(rId);
                                            updateChartHeightList.add(updateChartHeightModel);
                                        }
                                        // groupCount counts the pattern's capture groups, two
                                        // here, not the matches, so this branch runs for every
                                        // matched chart. replaceAll removes every bracketed tag:
                                        // "Sales [s1] by year" becomes "Sales  by year". A title
                                        // that was only tags is blanked and autoTitleDeleted is
                                        // set so no title shows.
                                        if (matcher.groupCount() > 0) {
                                            String finalTitle = chartTitle.get().replaceAll(regex, "");
                                            if (StringUtils.isNotBlank(finalTitle)) {
                                                xwpfChart.setTitleText(finalTitle);
                                            } else {
                                                xwpfChart.setTitleText("");
                                                xwpfChart.setAutoTitleDeleted(true);
                                            }
                                        }
                                        // isBreak carries the inner break out of the tag loop so
                                        // the chart loop stops at the first filled chart. The
                                        // continue after it means the "not found" message below
                                        // prints only for a chart whose title has no paragraphs.
                                        isBreak = true;
                                        break;
                                    }
                                }
                                if (isBreak) {
                                    break;
                                }
                                continue;
                            }
                            System.out.println(String.format("没有找到图%s，跳过！", title));
                        } catch (Exception ex) {
                            // A failure on one chart is written to the console and the log, and
                            // the loop moves on to the next chart and entry.
                            System.out.printf("error\t%s\t%s%n", chartTitle.get(), ex.getMessage());
                            WriteLogs.writeErrLog(logFilePath, String.format("error\t%s\t%s\n%s", chartTitle.get(), ex.getMessage(), Arrays.toString(ex.getStackTrace())));
                        }
                    }
                    long time2 = System.currentTimeMillis();
                    memoryUsage = memoryMXBean.getHeapMemoryUsage();
                    long usedMemorySize = memoryUsage.getUsed();
                    // Elapsed time is reported in whole seconds, so anything under one second
                    // shows as 0.
                    System.out.printf("success\t%s , use time %sS,memoryUsed:%sm %n", title, (time2 - time1) / 1000, usedMemorySize / 1024 / 1024);
                    // The limit is 512,000,000 bytes, which the message rounds to 500M. It is
                    // checked once per data entry, after all charts have been scanned for that
                    // entry.
                    if (usedMemorySize > 512000000L) {
                        System.out.println("内存使用超过500M,进行回收……");
                        // The template path is both input and output, so the file is overwritten
                        // in place before the run ends. Reloading it releases the memory held by
                        // the old document, and chartList is re-read so later lookups use the
                        // new instance.
                        fileOutputStream = new FileOutputStream(filePath);
                        document.write(fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The workbook is closed with the document so a reload does not keep both
                        // in memory.
                        document.close();
                        if (workbook != null) {
                            workbook.close();
                        }
                        Runtime.getRuntime().gc();
                        try (FileInputStream tempFileInputStream = new FileInputStream(filePath);) {
                            document = new XWPFDocument(tempFileInputStream);
                            chartList = document.getCharts();
                        }
                    }

                }
                // 处理扩展图表
                List<WordProcessXWPFChartEx.XWPFChartEx> xwpfChartExList = WordProcessXWPFChartEx.getXWPFChartExList(document);
                if(xwpfChartExList.size() > 0) {
                    ReportWordDocxExtUtil.replaceChartData(chartAllData, xwpfChartExList, logFilePath);
                    System.out.println("扩展图表替换完成");
                }
                //计时结束 计时到此结束->计算
                long timeReplace = System.currentTimeMillis();
                System.out.println(String.format("replace chart data,used time:%sS", (timeReplace - startTime) / 1000));
                List<JSONObject> bookMarksData = new ArrayList<>();
                // The key is spelled "discription", and a blank or missing value leaves the
                // bookmark list empty. The same list feeds both bookmark passes.
                if (StringUtils.isNotBlank(jsonData.getString("discription"))) {
                    bookMarksData = objectMapper.convertValue(jsonData.get("discription"), jsonListType);
                }
                // This first bookmark pass works on the POI document. The dom4j pass below runs a
                // second replacement, customReplaceBookMark, on the serialized body when the list
                // is not empty.
                CustomReplaceBookMark.replaceBookMark(document, bookMarksData);
                //替换完书签删除图表
                //删除图表
                //删除时，从后面开始，从大向小删除；否则删一个，下面的就上去了
                if (willRemoveChartIndexList.size() > 0 || bookMarksData.size() > 0 || updateChartHeightList.size() > 0) {
                    // Maps the prefixes used in XPath expressions to the DrawingML,
                    // WordprocessingML, drawing-placement and chart namespaces.
                    Map uris = new HashMap<>();
                    uris.put("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
                    uris.put("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
                    uris.put("wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
                    uris.put("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");

                    org.dom4j.Document doc = DocumentHelper.parseText(document.getDocument().getBody().xmlText());
                    org.dom4j.XPath xpathChart = doc.createXPath("//c:chart");
                    xpathChart.setNamespaceURIs(uris);
                    boolean isSave = false;
                    //获取全部的图标
                    List<Node> chartElementList = xpathChart.selectNodes(doc);
                    if (willRemoveChartIndexList.size() > 0)
                    {
                        //会批量删除图表
                        Collections.sort(willRemoveChartIndexList, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer o1, Integer o2) {
                                //向后排序，先删最大的，避免图顺位错乱
                                return o2 - o1;
                            }
                        });
                        for (int chartIndex : willRemoveChartIndexList) {
                            // Indices at or beyond the number of parsed chart nodes are skipped
                            // instead of failing.
                            if (chartElementList.size() > chartIndex)
                            {
                                System.out.println(String.format("delete chart:%s",willRemoveChartIndexMap.get(chartIndex)));

                                // The c:chart element sits at w:r/w:drawing/wp:inline or
                                // wp:anchor/a:graphic/a:graphicData/c:chart, so five steps up
                                // reach the w:r run holding the drawing. Only that run is removed,
                                // and the paragraph around it stays.
                                Element element = (Element) chartElementList.get(chartIndex).getParent().getParent().getParent().getParent().getParent();
                                //是否为顶级元素
                                if (element.getParent() != null) { //为null，说明为最外层元素
                                    if (!isSave) {
                                        isSave = true;
                                    }
                                    element.getParent().remove(element);
                                }

                            }
                        }
                    }

                    boolean isUpdated = false;
                    if (bookMarksData.size() > 0) {
                        // The returned flag tells whether the bookmark pass changed the parsed
                        // body, and so whether a write-back is needed.
                        isUpdated = CustomReplaceBookMark.customReplaceBookMark(doc, uris, bookMarksData);
                    }

                    // 更新图表高度
                    boolean isUpdateBarHeight = false;
                    if (!updateChartHeightList.isEmpty()) {
                        // updateBarChartHeight always returns true, so any recorded bar chart
                        // forces a write-back even when every chart was skipped for size.
                        isUpdateBarHeight = updateBarChartHeight(chartElementList, updateChartHeightList);
                    }

                    if (isSave||isUpdated||isUpdateBarHeight) {
                        //删掉图以后再替换文档
                        try (StringWriter sw = new StringWriter();) {
                            doc.write(sw);
                            CTBody makeBody = CTBody.Factory.parse(sw.toString());
                            sw.flush();
                            sw.close();
                            document.getDocument().getBody().set(makeBody);
                        }
                    }
                }
                // The output goes to the template path, so the input template is replaced by the
                // filled document.
                fileOutputStream = new FileOutputStream(filePath);
                document.write(fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                document.close();
                if (workbook != null) {
                    workbook.close();
                }
                long timeReplaceBookmark  = System.currentTimeMillis();
                System.out.println(String.format("replace bookmark and delete chart,used time :%sS", (timeReplaceBookmark - timeReplace) / 1000));
                System.out.println(String.format("total,used time :%sS", (System.currentTimeMillis() - startTime) / 1000));
            } catch (Exception ex) {
                ex.printStackTrace();
                if (StringUtils.isNotBlank(logFilePath)) {
                    WriteLogs.writeErrLog(logFilePath, ex.getMessage());
                } else {
                    ex.printStackTrace();
                }
            } finally {
                // The finally block closes the stream and document again; this covers the paths
                // where an exception left them open.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (document != null) {
                    try {
                        document.close();
                        if (workbook != null) {
                            workbook.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 更新图表的条形图高度<br/>
     * 更新完高度，需要将整个doc.xml更新掉。
     * @param chartElementList 文档中全部的图表节点
     * @param updateChartHeightList 需要更新高度的图表
     * @return 总是返回true
     */
    private static boolean updateBarChartHeight(List<Node> chartElementList, List<UpdateChartHeightModel> updateChartHeightList) {
        // Works directly on the parsed dom4j nodes, so it must run before the tree is written
        // back; it changes only the cy attribute of each matched chart's wp:extent.
        System.out.println("更新条形图高度：begin");
        if(!updateChartHeightList.isEmpty() && !chartElementList.isEmpty()) {
            for (Node node : chartElementList) {
                // The chart's id attribute is compared with the relation id recorded in the main
                // loop. Every record is checked against every chart node, so if two records share
                // an id, the last one wins.
                String chartId = ((DefaultElement) node).attributeValue("id");
                for (UpdateChartHeightModel updateChartHeightModel : updateChartHeightList) {
                    // 选择需要处理
                    //取高和宽：wp:extent,宽：cx 高：cy
                    if(chartId.equals(updateChartHeightModel.getRId())) {
                        // Three steps up from c:chart reach wp:inline or wp:anchor, whose
                        // wp:extent child holds the displayed width cx and height cy in EMU.
                        Node extentNode = node.getParent().getParent().getParent().selectSingleNode("wp:extent");
                        // Integer division gives whole centimetres: cx 5760720 gives 16 cm and is
                        // kept, while cx 3200000 gives 8 cm and the chart is skipped.
                        long width = Long.parseLong(((DefaultElement) extentNode).attributeValue("cx"))/Units.EMU_PER_CENTIMETER;
                        // 宽度小于9厘米的不更新
                        if (width < 9) {
                            System.out.println("【" + updateChartHeightModel.getChartTitle() + "】宽度“" + width + "”小于9厘米，不更新！");
                            continue;
                        }
                        // Height is truncated the same way: cy 5000000 gives 13 cm and is skipped,
                        // while cy 5400000 gives 15 cm and is resized. The check uses the chart's
                        // current height, not the new one.
                        long height = Long.parseLong(((DefaultElement) extentNode).attributeValue("cy"))/Units.EMU_PER_CENTIMETER;
                        // 针对低矮的图表，低于15厘米的不更新
                        if (height < 15) {
                            System.out.println("【" + updateChartHeightModel.getChartTitle() + "】高度“" + height + "”小于15厘米，不更新！");
                            continue;
                        }
                        // 高度最大为23.5厘米
                        long newHeightValue = updateChartHeightModel.getHeight();
                        // Heights computed in the main loop are at most 8460000 EMU, so this cap
                        // only limits other values. Anything above 23.5 cm is set to exactly
                        // 8460000.
                        if((double)newHeightValue/Units.EMU_PER_CENTIMETER > 23.5) {
                            newHeightValue = 8460000;
                        }
                        String newHeight = String.valueOf(newHeightValue);
                        ((DefaultElement) extentNode).setAttributeValue("cy", newHeight);
                        System.out.println("【" + updateChartHeightModel.getChartTitle() + "】 高度修改为【" + newHeight + "】,更新成功！");
                    }
                }
            }
        }
        System.out.println("更新条形图高度：end");
        // The result does not depend on whether any extent changed.
        return true;
    }

    /**
     * Loads the same file with Aspose to get page layout and collects every bookmark by name
     * across all sections. Each non-blank w:instrText field code is then resolved to a bookmark
     * page, and the number is written into the last w:t of the field's paragraph. The body is
     * written back and the file is overwritten.
     */
    @Deprecated
    private static void updatePageNumberInTableContent(String filePath) {
        long time1 = System.currentTimeMillis();
        try (FileInputStream fileInputStream = new FileInputStream(filePath);
             XWPFDocument xwpfDocument = new XWPFDocument(fileInputStream)
        ) {
            // The stream can be closed early because XWPFDocument has already read the whole
            // package; try-with-resources closes it again without effect.
            fileInputStream.close();//关闭资源
            com.aspose.words.Document doc = new com.aspose.words.Document(filePath);
            LayoutCollector layoutCollector = new LayoutCollector(doc);
            Map uris = new HashMap<>();
            uris.put("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
            uris.put("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
            uris.put("wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
            uris.put("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
            // setSaveOuter keeps the w:body element itself in the text, so the parsed root is the
            // body and carries its namespace declarations.
            Document doc4j = DocumentHelper.parseText(xwpfDocument.getDocument().getBody().xmlText(new XmlOptions().setSaveOuter()));
            Map<String, Bookmark> mapBMS = new HashMap<>();
            for (Section section : doc.getSections()) {
                for (Bookmark bookmark : section.getRange().getBookmarks()) {
                    mapBMS.put(bookmark.getName(), bookmark);
                }
            }
            doc.cleanup();//清空文档缓存，节省内存
            doc = null;//ps:这一步易忽略，资源释放
            //获取内存在使用情况
            MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();


            Iterator<Node> pageNumberNodesIterator = doc4j.selectNodes("//w:r/w:instrText").stream().iterator();
            int startIndex = 0;
            boolean isGC = false;
            while (pageNumberNodesIterator.hasNext()) {
                Node node = pageNumberNodesIterator.next();
                if (StringUtils.isBlank(node.getText())) {
                    continue;
                }
                // The field code is split on single spaces and the third token is taken. For "
                // PAGEREF _Toc1 \h " the leading space gives an empty first token, so the name
                // "_Toc1" is at index 2.
                String bookmarkName = node.getText().split(" ")[2];
                Bookmark bm = mapBMS.get(bookmarkName);
                if (bm == null) {
                    continue;
                }
                // getEndPageIndex gives the page on which the bookmark start ends in Aspose's
                // layout, counted from the start of the document.
                int pageNumber = layoutCollector.getEndPageIndex(bm.getBookmarkStart());

                // Pages are rebased so the first resolved bookmark shows 1. If it is on page 3,
                // startIndex becomes 2, and a later bookmark on page 7 shows 5.
                if (startIndex == 0) {
                    startIndex = pageNumber - 1;
                    pageNumber = 1;
                } else {
                    pageNumber = pageNumber - startIndex;
                }
                // node's parent is the w:r and its parent the w:p. The last text run of that
                // paragraph receives the number.
                List<Node> tNodeList = node.getParent().getParent().selectNodes("w:r/w:t");
                System.out.println(bm.getText() + "\t页码\t" + pageNumber);
                tNodeList.get(tNodeList.size() - 1).setText(String.valueOf(pageNumber));
                // isGC limits the explicit collection to one per call, once usage passes
                // 512,000,000 bytes.
                if (!isGC) {
                    MemoryUsage memoryUsage = memoryMXBean.getHeapMemoryUsage();
                    long usedMemorySize = memoryUsage.getUsed();
                    if (usedMemorySize > 512000000L) {
                        System.out.println("内存使用超过500M,进行回收……");
                        Runtime.getRuntime().gc();
                        isGC = true;
                    }
                }
            }
            try (StringBuilderWriter stringBuilderWriter = new StringBuilderWriter(); ) {
                doc4j.write(stringBuilderWriter);
                // The text is already in the writer, so clearing the dom4j tree first lets its
                // memory go before the CTBody parse.
                doc4j.clearContent();
                CTBody makeBody = CTBody.Factory.parse(stringBuilderWriter.toString());
                stringBuilderWriter.flush();
                stringBuilderWriter.close();
                xwpfDocument.getDocument().getBody().set(makeBody);
            }
            // The file is overwritten with the updated body.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            xwpfDocument.write(fileOutputStream);
            xwpfDocument.close();//关闭资源
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception ex) {
            // Any failure is only printed, and the timing message below still prints "success".
            ex.printStackTrace();
        }
        long time2 = System.currentTimeMillis();
        System.out.printf("success , custom replace page numbers, use time %sS%n", (time2 - time1) / 1000);
    }
}

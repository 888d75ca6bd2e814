/*
 * Fills the charts of a PowerPoint file with data from a JSON string and writes the result back
 * over the same file. replace opens the slideshow and collects its charts with getAllChartList,
 * which uses dealShapeChart to descend into group shapes. For each entry of the "chartall" array
 * it looks for a chart whose title holds a bracketed token equal to the entry's "fromtext". A
 * matched chart either gets new data from ReportWordDocxUtil.replaceChartData and loses the token
 * from its title, or, when "dataFlag" is false, is recorded and later removed from its slide by
 * removeShapeChart. When heap use grows large, the file is saved and reopened between entries and
 * the chart list is rebuilt.
 */
package com.veldelin.ppt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.veldelin.utils.ReportWordDocxExtUtil;
import com.veldelin.utils.ReportWordDocxUtil;
import com.veldelin.utils.WordProcessXWPFChartEx;
import com.veldelin.utils.WriteLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.xddf.usermodel.text.XDDFTextParagraph;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFChart;
import org.apache.poi.xslf.usermodel.XSLFGraphicFrame;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFShapeContainer;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @Description 替换ppt文件图表数据
 */
public class ChartReplacePPT {


    /**
     * @param filePath 需要替换的文档路径
     */
    public static void replace(String filePath, String jsonDataString, String logFilePath, String validExistFolderPath) {

        // Any exception that escapes the per-chart handling, including file, JSON or write errors,
        // ends up in the outer catch at the bottom, so the file is only rewritten if every step
        // before the final write succeeded.
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            try (XMLSlideShow pptOpened = new XMLSlideShow(fileInputStream)) {
                XMLSlideShow ppt = pptOpened;
                XSSFWorkbook workbook = null;
                JSONObject jsonObject = JSON.parseObject(jsonDataString);
                ObjectMapper objectMapper = new ObjectMapper();
                CollectionType listType = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, JSONObject.class);
                // Each element of "chartall" describes one chart lookup; its keys are read below,
                // and a missing optional key keeps the default set beside it.
                List<JSONObject> jsonAllObjectlist = objectMapper.convertValue(jsonObject.get("chartall"), listType);
                boolean isLockCharts = false;
                if (jsonObject.containsKey("isLockCharts")) {
                    isLockCharts = jsonObject.getBooleanValue("isLockCharts");
                }
                // POI's minimum inflate ratio check is set to zero for the zip reads that follow,
                // such as a reopened slideshow or chart workbooks.
                ZipSecureFile.setMinInflateRatio(0);
                // The list keeps the order in which charts were marked for deletion, and the map
                // keeps each marked index's full title for the delete message.
                List<Integer> willRemoveChartIndexList = new ArrayList<>();
                Map<Integer, String> willRemoveChartIndexMap = new HashMap<>();

                MemoryMXBean memoryManagementMXBean = ManagementFactory.getMemoryMXBean();
                System.out.println("begin:*********************************************");
                MemoryUsage memoryUsage = memoryManagementMXBean.getHeapMemoryUsage();
                long initTotalMemorySize = memoryUsage.getInit();
                long maxMemory = memoryUsage.getMax();
                System.out.println(String.format("内存共分配: %s M", initTotalMemorySize / (1024 * 1024)));
                // MemoryUsage.getMax returns -1 when no limit is defined, which this integer
                // division prints as 0.
                System.out.println(String.format("内存最大可用: %s M", maxMemory / (1024 * 1024)));
                long timeEnterChart = System.currentTimeMillis();

                List<XSLFChart> chartList = getAllChartList(ppt.getSlides());

                // The folder is checked again before every chart, not once, so removing it while
                // the run is in progress stops the work.
                File validExistFolder = new File(validExistFolderPath);
                for (JSONObject jsonRow : jsonAllObjectlist) {
                    String title = jsonRow.getString("fromtext");
                    long startTime = System.currentTimeMillis();

                    // Charts are scanned in slide order, and a data entry fills only the first
                    // chart whose title matches, because isBreak then ends this loop.
                    for(int i=0;i< chartList.size();i++){
                        // 校验目录不存在时终止处理，不写回文件
                        if(!validExistFolder.exists())
                        {
                            // Returning here skips the final write, so the file on disk keeps its
                            // content, apart from anything a memory flush below already saved.
                            return;
                        }
                        XSLFChart chart=chartList.get(i);
                        if (chart.getTitle() == null) {
                            System.out.println("图表题为空，跳过！");
                            continue;
                        }

                        Pattern pattern = null;
                        Matcher matcher = null;
                        // AtomicReference is used because the lambda below must append to the
                        // title, and a captured local String cannot be reassigned.
                        AtomicReference<String> chartTitle = new AtomicReference<>("");
                        try {
                            boolean isBreak = false;
                            List<XDDFTextParagraph> xddfTextParagraphList = chart.getTitle().getBody().getParagraphs();
                            if (xddfTextParagraphList.size() > 0) {
                                // The text of every run in every paragraph is joined with no
                                // separator, so a title split over several runs still yields one
                                // string to search.
                                xddfTextParagraphList.forEach(xddfTextParagraph -> xddfTextParagraph.getTextRuns().forEach(xddfTextRun -> chartTitle.set(chartTitle.get() + xddfTextRun.getText())));
                                // Group 1 is the whole bracketed token with its brackets, for
                                // example "[sales]" in the title "Revenue [sales]", so "fromtext"
                                // must hold the brackets as well.
                                String regex = "(\\[(.*?)])";
                                pattern = Pattern.compile(regex);
                                matcher = pattern.matcher(chartTitle.get());
                                while (matcher.find()) {
                                    String chartTitleBookmark = matcher.group(1);
                                    if (Objects.equals(chartTitleBookmark, title)) {
                                        boolean dataFlag = true;
                                        if (jsonRow.containsKey("dataFlag")) {
                                            dataFlag = jsonRow.getBoolean("dataFlag");
                                        }
                                        // A false dataFlag does not stop the search: continue
                                        // moves to the next token, isBreak stays false, and every
                                        // later chart with a matching title is marked too.
                                        if (!dataFlag) {
                                            //记录待删除图表的索引
                                            // The index is the chart's position in chartList, and
                                            // the chart is removed from its slide once every
                                            // entry is done.
                                            willRemoveChartIndexList.add(i);
                                            willRemoveChartIndexMap.put(i, chartTitle.get());
                                            continue;
                                        }
                                        int rowStar = 0;
                                        if (jsonRow.containsKey("rowStar")) {
                                            rowStar = jsonRow.getIntValue("rowStar");
                                        }
                                        int colStar = 0;
                                        if (jsonRow.containsKey("colStar")) {
                                            colStar = jsonRow.getIntValue("colStar");
                                        }
                                        String colEnd = "";
                                        if (jsonRow.containsKey("colEnd")) {
                                            colEnd = jsonRow.getString("colEnd");
                                        }
                                        boolean colTitle = true;
                                        if (jsonRow.containsKey("colTitle")) {
                                            // colTitle is switched off only when the stored value
                                            // is the string "false"; any other value, including a
                                            // JSON boolean, leaves it on.
                                            colTitle = !Objects.equals(jsonRow.get("colTitle"), "false");
                                        }

                                        CollectionType listTypeDatasource = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, String[].class);
                                        List<String[]> datasource = new ArrayList<>();
                                        // A blank or missing "datasource" leaves an empty list,
                                        // and otherwise each row becomes a String array.
                                        if (StringUtils.isNotBlank(jsonRow.getString("datasource"))){
                                            datasource = objectMapper.convertValue(jsonRow.get("datasource"), listTypeDatasource);
                                        }
                                        long chartWidth = 0L;
                                        if (jsonRow.containsKey("chartWidth")) {
                                            chartWidth = jsonRow.getLongValue("chartWidth");
                                        }
                                        long chartHeight = 0L;
                                        if (jsonRow.containsKey("chartHeight")) {
                                            chartHeight = jsonRow.getLongValue("chartHeight");
                                        }
                                        int tableCol = 0;
                                        if (jsonRow.containsKey("tableCol")) {
                                            tableCol = jsonRow.getIntValue("tableCol");
                                        }
                                        int dataLabelCol = 0;
                                        if (jsonRow.containsKey("dataLabelCol")) {
                                            dataLabelCol = jsonRow.getIntValue("dataLabelCol");
                                        }
                                        //替换数据
                                        ReportWordDocxUtil.replaceChartData(title,logFilePath, chart, workbook, rowStar, colStar, colEnd, datasource, chartWidth, chartHeight, tableCol, dataLabelCol, colTitle, isLockCharts);

                                        //去掉标题的书签
                                        if (matcher.groupCount() > 0) {
                                            // groupCount is the number of groups in the pattern,
                                            // two here, so this branch runs after every match. All
                                            // tokens are stripped: "Revenue [sales]" becomes
                                            // "Revenue ", which is set as the title, while
                                            // "[sales]" alone leaves a blank title and the
                                            // automatic title is marked deleted.
                                            final String finalTitle = chartTitle.get().replaceAll(regex, "");
                                            if (StringUtils.isNotBlank(finalTitle)) {
                                                chart.setTitleText(finalTitle);
                                            } else {
                                                chart.setTitleText("");
                                                chart.setAutoTitleDeleted(true);
                                            }
                                        }
                                        // isBreak carries the match out of the while loop so that
                                        // the break below also leaves the chart loop.
                                        isBreak = true;
                                        break;
                                    }
                                }
                            } else {
                                System.out.println(String.format("没有找到图%s，跳过！", title));
                            }

                            if (isBreak) {
                                break;
                            }
                        } catch (Exception ex) {
                            // A failure on one chart is printed and logged, and the scan goes on
                            // with the next chart for the same entry.
                            System.out.printf("error\t%s\t%s%n", chartTitle.get(), ex.getMessage());
                            WriteLogs.writeErrLog(logFilePath, String.format("error\t%s\t%s\n%s", chartTitle.get(), ex.getMessage(), Arrays.toString(ex.getStackTrace())));
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    memoryUsage = memoryManagementMXBean.getHeapMemoryUsage();
                    long usedMemorySize = memoryUsage.getUsed();
                    // Seconds are whole numbers from integer division, so 1999 ms prints as 1.
                    System.out.printf("success\t%s , use time %sS,memoryUsed:%sm %n", title, (endTime - startTime) / 1000, usedMemorySize/1024/1024);
                    // 512000000 bytes is about 488 MiB; above that, the document is saved to
                    // filePath, closed, garbage-collected and reopened.
                    if(usedMemorySize>512000000){
                        System.out.println("内存使用超过500M,进行回收……");
                        try (OutputStream fileOutputStream = new FileOutputStream(filePath)) {
                            ppt.write(fileOutputStream);
                        }
                        ppt.close();
                        if (workbook != null) {
                            workbook.close();
                        }
                        Runtime.getRuntime().gc();

                        try (FileInputStream fileInputStreamNew = new FileInputStream(filePath)) {
                            ppt = new XMLSlideShow(fileInputStreamNew);
                            // Later entries and the deletion step read this rebuilt list, so
                            // stored indices point into the chart list of the reopened slideshow.
                            chartList = getAllChartList(ppt.getSlides());
                        }
                    }
                }

                //扩展图表
                List<WordProcessXWPFChartEx.XWPFChartEx> xwpfChartExList = WordProcessXWPFChartEx.getXWPFChartExList(ppt);
                // The extended step runs only when the helper finds such charts, and it receives
                // the whole entry list rather than the matched entries.
                if (xwpfChartExList.size() > 0) {
                    ReportWordDocxExtUtil.replaceChartData(jsonAllObjectlist, xwpfChartExList, logFilePath);
                    System.out.println("扩展图表替换完成");
                }

                long endTime = System.currentTimeMillis();
                System.out.println(String.format("replace chart data,used time:%sS", (endTime - timeEnterChart) / 1000));
                //删除无数据的图表
                for (int chartIndex : willRemoveChartIndexList) {
                    System.out.println(String.format("delete chart:%s", willRemoveChartIndexMap.get(chartIndex)));
                    for (XSLFSlide slide : ppt.getSlides()) {
                        // Charts are matched by object identity, and every slide is walked because
                        // the list does not record which slide a chart came from.
                        removeShapeChart(slide, chartList.get(chartIndex));
                    }
                }
                // Replace the document.
                try (OutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    // The output overwrites the input path, so the original content is replaced.
                    ppt.write(fileOutputStream);
                    fileOutputStream.close();
                    if (workbook != null) {
                        workbook.close();
                    }
                    ppt.close();
                }
                long timeReplaceBookmark = System.currentTimeMillis();
                System.out.println(String.format("replace bookmark and delete chart,used time :%sS", (timeReplaceBookmark - endTime) / 1000));
                System.out.println(String.format("total,used time :%sS", (System.currentTimeMillis() - timeEnterChart) / 1000));

            }
        } catch (Exception ex) {
            if (StringUtils.isNotBlank(logFilePath)) {
                WriteLogs.writeErrLog(logFilePath, ex.getMessage());
            } else {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each top-level shape goes to dealShapeChart, which recurses into groups, so charts nested in
     * groups are found as well.
     */
    private static List<XSLFChart> getAllChartList(List<XSLFSlide> slideList) {
        List<XSLFChart> chartList = new ArrayList<>();
        for (XSLFSlide slide : slideList) {
            for (XSLFShape shape : slide.getShapes()) {
                //查找图表
                dealShapeChart(shape,chartList);
            }
        }
        // distinct drops duplicates by equals and keeps the first-seen order, which is the order
        // that chart indices refer to.
        chartList = chartList.stream().distinct().collect(Collectors.toList());
        return chartList;
    }
    private static void removeShapeChart(XSLFShapeContainer container, XSLFChart chart) {
        // Group shapes are walked as in dealShapeChart, and each frame showing the chart is removed.
        for (XSLFShape shape : new ArrayList<>(container.getShapes())) {
            // The shape list is copied first because removeShape changes the container while the
            // loop is running.
            if (shape instanceof XSLFGraphicFrame && ((XSLFGraphicFrame) shape).getChart() == chart) {
                container.removeShape(shape);
            } else if (shape instanceof XSLFGroupShape) {
                removeShapeChart((XSLFGroupShape) shape, chart);
            }
        }
    }
    /**
     * Charts are appended to the shared list in shape order, and frames without a chart and any
     * other shapes are ignored.
     */
    private static void dealShapeChart(XSLFShape shape,List<XSLFChart> chartList) {
        if(shape instanceof XSLFGraphicFrame&& ((XSLFGraphicFrame) shape).hasChart()){
            XSLFGraphicFrame gfx = (XSLFGraphicFrame) shape;
            // 获取图表对象
            XSLFChart xslfChart = gfx.getChart();
            chartList.add(xslfChart);
        }else if(shape instanceof XSLFGroupShape){
            XSLFGroupShape groupShape = (XSLFGroupShape) shape;
            List<XSLFShape> shapes = groupShape.getShapes();
            // The recursion has no depth limit, so groups nested at any depth are searched.
            for(XSLFShape s:shapes){
                dealShapeChart(s,chartList);
            }
        }
    }
}

/*
 * Writes new table data into the workbook embedded in a Word chart and points the chart's series
 * at the rewritten cells. replaceChartData drives the flow. It optionally drops the first value of
 * each input row and checks whether cell A2 is numeric. It then has changeWorkbookData write the
 * rows into the first sheet. For each chart data group it trims, rebinds or rebuilds series,
 * depending on whether series run along rows or down columns, and refreshes legend titles and
 * data-label range caches. Label caches are rebuilt as text by fillStringCacheByFormatCode or
 * fillPercentStringCache, warnings are appended to a log file by writeErrLog, and the returned
 * model carries category count, series count and a bar-chart flag.
 */
package com.veldelin.utils;

import com.veldelin.model.ChartUpdateResultModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.BarGrouping;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFChart;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlString;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTStrData;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTStrVal;

/**
 * Word文档内嵌入图表修改图表数据工具类
 */
public class ReportWordDocxUtil {
	

	/**
	 * 替换图表数据
	 *
	 * @param xddfChart      图表数据
	 * @param wb             Excel工作簿
	 * @param startRow       数据开始行
	 * @param startCol       数据开始列
	 * @param endCol         数据结束列
	 * @param valuesData     数据列表
	 * @param chartWidth     图表宽度(EMU:(1厘米=360000EMU))
	 * @param chartHeight    图表高度(EMU:(1厘米=360000EMU))
	 * @param logFilePath    log文件位置
	 * @param chartTitle    组件自定义名
	 * @param isLockCharts 图表是否锁定
	 * @param colTitle 图表是否以标题行作为图例
	 */
	@SuppressWarnings("unchecked")
	public static ChartUpdateResultModel replaceChartData(String chartTitle,String logFilePath,
														  XDDFChart xddfChart, XSSFWorkbook wb, int startRow
			, int startCol, String endCol, List<String[]> valuesData, long chartWidth, long chartHeight
			, int tableCol, int dataLabelCol, boolean colTitle, boolean isLockCharts) throws Exception {

		// The result collects category count, series count and the bar flag across all groups; the
		// counts are only set in the non-exchanged branch and end up holding the last processed
		// value.
		ChartUpdateResultModel result = new ChartUpdateResultModel();

		//数据第一列为图例时，处理不需要的数据
		if (colTitle == false) {
			// Each row is replaced in the caller's list by a copy without its first element, so
			// ["x","1","2"] becomes ["1","2"] and the caller sees the trimmed rows afterwards.
			for (int i = 0; i < valuesData.size(); i++) {
				String[] arr = valuesData.get(i);
				String[] temp = new String[arr.length - 1];
				System.arraycopy(arr, 1, temp, 0, temp.length);
				valuesData.set(i, temp);
			}
		}
		boolean firstColIsNum = false;

		// The wb argument is overwritten with the chart's own workbook, so every write below goes
		// to the workbook embedded in the chart.
		wb = xddfChart.getWorkbook();
		XSSFSheet sheet = wb.getSheetAt(0);
		//获取A2的值是否为文本
		XSSFRow secondRow = sheet.getRow(1);
		// Category type is decided from cell A2 alone: numeric or formula means numeric
		// categories, any other type or a missing row or cell leaves it false.
		if (secondRow != null) {
			XSSFCell cell = secondRow.getCell(0);
			if (cell != null) {
				CellType cellType = cell.getCellType();
				if (cellType == CellType.NUMERIC || cellType == CellType.FORMULA) {
					firstColIsNum = true;
				} else {
					firstColIsNum = false;
				}
			}
		}

		// The sheet must hold the new values before series are rebound, because the data sources
		// created below read their points from these cells.
		changeWorkbookData(wb, startRow, startCol, endCol, valuesData, firstColIsNum
				, chartTitle, logFilePath, colTitle);
		XSSFSheet xssfSheet = wb.getSheetAt(0);

		// Size is changed only for Word charts and only for positive values; zero or a negative
		// value keeps the current size.
		if ((chartWidth > 0) && (xddfChart instanceof XWPFChart)) {
			((XWPFChart) xddfChart).setChartWidth(chartWidth);
		}
		if ((chartHeight > 0) && (xddfChart instanceof XWPFChart)) {
			((XWPFChart) xddfChart).setChartHeight(chartHeight);
		}
		List<XDDFChartData> chartDataList = xddfChart.getChartSeries();
		// A chart without any data group cannot be updated, so the call fails instead of returning
		// an empty result.
		if (chartDataList == null || chartDataList.isEmpty()) {
			throw new Exception("无法获取图标系列！");
		} else {

			CTChart ctChart = xddfChart.getCTChart();
			// && binds tighter than ||, so this is true when the plot area exists and is not nil,
			// or when the title overlay is set; it gates every series title update below.
			boolean isHasLegend = ctChart.getPlotArea() != null && !ctChart.getPlotArea().isNil() || xddfChart.getTitleOverlay();

			// 获取内存管理的MemoryMXBean
			MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();

			// XPath prefix declarations binding c and c15 for the query on the next line.
			String declareNameSpaces = "declare namespace c='http://schemas.openxmlformats.org/drawingml/2006/chart'; declare namespace c15='http://schemas.microsoft.com/office/drawing/2012/chart' ";

			/** 开始处理图表数据**/
			XmlObject[] dataLabelRangeObjects = xddfChart.getCTChart().selectPath(declareNameSpaces + ".//c:ext[c15:datalabelsRange]");
			// Data-label range extensions are matched to series by position: the i-th c15
			// extension found in the chart feeds series i.
			boolean isRefreshDataLabel = dataLabelRangeObjects.length > 0;

			for (XDDFChartData chartData : chartDataList) {

				int realSeriesLastIndex;
				int existSeriesCount = chartData.getSeriesCount();
				int existSeriesLastIndex = existSeriesCount - 1;
				//图表数据是否行列互换根据原始数据源来识别
				if (checkIsExchangeRowColumn(chartData)) {
					/**行列互换**/
					//每一个Difference都是一列，数据中只有第一行作为标题其余列作为X轴，那么每一个Difference对应一行数据,各个Difference取的数据应该错位一行，否则缺失第一个数值
					//实际图表系列数
					realSeriesLastIndex = valuesData.size() - 2;
					//如果现有序列数比实际数值系列数多，需要删除一些序列
					if (existSeriesLastIndex > realSeriesLastIndex) {
						// In the exchanged layout each data row after the header is one series, so
						// 4 input rows (header plus 3) give last index 2; surplus series are
						// removed from the end so the remaining indexes stay contiguous.
						for (int i = existSeriesLastIndex; i > realSeriesLastIndex; i--) {
							chartData.removeSeries(i);
						}
					}

					//数值序列小于X轴序列
					if (existSeriesLastIndex >= realSeriesLastIndex) {
						// Existing series keep the top-left cell of their ranges and are stretched
						// to the new column count; with 5 values per row every range ends at
						// column 4.
						for (int i = 0; i <= realSeriesLastIndex; i++) {
							/** 处理类别 **/
							//数值区域左上角坐标
							XDDFChartData.Series series = chartData.getSeries(i);
							// CellRangeAddress takes (firstRow, lastRow, firstCol, lastCol):
							// categories end on row 0, the header row.
							int seriesCategoryStartRow = CellRangeAddress.valueOf(series.getCategoryData().getDataRangeReference()).getFirstRow();
							int seriesCategoryStartCol = CellRangeAddress.valueOf(series.getCategoryData().getDataRangeReference()).getFirstColumn();
							XDDFDataSource<?> replaceCategories;
							if (firstColIsNum) {
								replaceCategories = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(seriesCategoryStartRow,
										0, seriesCategoryStartCol, valuesData.get(0).length - 1));
							} else {
								replaceCategories = XDDFDataSourcesFactory.fromStringCellRange(xssfSheet, new CellRangeAddress(seriesCategoryStartRow,
										0, seriesCategoryStartCol, valuesData.get(0).length - 1));

							}
							/** 处理数值 **/
							int seriesDataValueStartRow = CellRangeAddress.valueOf(series.getValuesData().getDataRangeReference()).getFirstRow();
							int seriesDataValueStartCol = CellRangeAddress.valueOf(series.getValuesData().getDataRangeReference()).getFirstColumn();
							// Series i reads row i+1, because row 0 of the sheet is the header.
							XDDFNumericalDataSource<Double> replaceValues = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(seriesDataValueStartRow,
									i + 1, seriesDataValueStartCol, valuesData.get(0).length - 1));
							// The series' existing number format is carried over to the new source
							// so labels and axes keep their formatting.
							if(StringUtils.isNotBlank(series.getValuesData().getFormatCode())) {
								replaceValues.setFormatCode(series.getValuesData().getFormatCode());
							}
							series.replaceData(replaceCategories, replaceValues);

							updateLegendAndDataLabelsOfExchangedSeries(chartTitle, logFilePath, isHasLegend, xssfSheet, i, series, isRefreshDataLabel, dataLabelRangeObjects);
						}
					}else {
						// The format of series 0 is saved before all series are removed, so the
						// rebuilt series can reuse it. They are then recreated from a fixed
						// layout: categories in row 0, columns 1 to n-1, and series i in row i+1
						// over the same columns.
						String dataFormatCode = chartData.getSeries(0).getValuesData().getFormatCode();
						//数值序列大于X轴序列，现有序列数小于实际数值系列数，全部删除并按照X轴数据个数重新生成图表序列，特殊踩坑！
						xddfChart.getChartSeries().clear();
						for (int i = chartData.getSeriesCount() - 1; i >= 0; i--) {
							chartData.removeSeries(i);
						}
						//图像数据应该以第一行是标题，第二行为标题的规则
						for (int i = 0; i <= realSeriesLastIndex; i++) {
							XDDFDataSource<?> replaceCategories;
							if (firstColIsNum) {
								replaceCategories = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet
										, new CellRangeAddress(0, 0, 1, valuesData.get(0).length - 1));

							} else {
								replaceCategories = XDDFDataSourcesFactory.fromStringCellRange(xssfSheet
										, new CellRangeAddress(0, 0, 1, valuesData.get(0).length - 1));
							}
							XDDFNumericalDataSource<Double> replaceValues = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet
									, new CellRangeAddress(i + 1, i + 1, 1, valuesData.get(0).length - 1));
							if(StringUtils.isNotBlank(dataFormatCode)) {
								replaceValues.setFormatCode(dataFormatCode);
							}
							// addSeries creates a fresh series, which the helper then titles and
							// gives a label cache.
							XDDFChartData.Series series = chartData.addSeries(replaceCategories, replaceValues);

							updateLegendAndDataLabelsOfExchangedSeries(chartTitle, logFilePath, isHasLegend, xssfSheet, i, series, isRefreshDataLabel, dataLabelRangeObjects);
						}
					}
				} else {
					/**正常数据源**/
					if (StringUtils.isNotBlank(endCol)) {
						// endCol is a column letter: getIntOfAscii("C") is 67, minus 65 gives
						// column index 2, and one more is subtracted because column A holds
						// categories, so the last series index is 1.
						realSeriesLastIndex = getIntOfAscii(endCol) - 65 - 1;
					} else {
						if (!firstColIsNum) {
							// With text categories every column after the first is a series, so 4
							// columns give last index 2.
							realSeriesLastIndex = valuesData.get(0).length - 2;
						} else {
							//否则以原始图表系列数为基准
							realSeriesLastIndex = existSeriesLastIndex;
						}
					}
					// Surplus series are removed; when fewer exist than the data needs, the index
					// is capped to the existing count, so only existing series are rebound.
					if (existSeriesLastIndex > realSeriesLastIndex) {
						for (int i = existSeriesLastIndex; i > realSeriesLastIndex; i--) {
							chartData.removeSeries(i);
						}
					} else {
						realSeriesLastIndex = existSeriesLastIndex;
					}
					for (int i = 0; i <= realSeriesLastIndex; i++) {
						XDDFDataSource<?> replaceCategories;
						// With a non-zero startCol each series is rebound to exactly its current
						// ranges, so only cell contents change, not the range sizes.
						if (startCol > 0) {
							XDDFChartData.Series series = chartData.getSeries(i);
							XDDFNumericalDataSource<Double> replaceValues = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, CellRangeAddress.valueOf(series.getValuesData().getDataRangeReference()));
							if (firstColIsNum) {
								replaceCategories = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, CellRangeAddress.valueOf(series.getCategoryData().getDataRangeReference()));
							} else {
								replaceCategories = XDDFDataSourcesFactory.fromStringCellRange(xssfSheet, CellRangeAddress.valueOf(series.getCategoryData().getDataRangeReference()));
							}
							series.replaceData(replaceCategories, replaceValues);
						} else {
							if (i <= existSeriesLastIndex) {
								XDDFChartData.Series series = chartData.getSeries(i);
								// Example for the branches below: with 6 input rows, startRow 0
								// and categories starting at row 1, the category range covers rows
								// 1 to 5.
								int seriesCategoryStartRow = CellRangeAddress.valueOf(series.getCategoryData().getDataRangeReference()).getFirstRow();
								int seriesCategoryStartCol = CellRangeAddress.valueOf(series.getCategoryData().getDataRangeReference()).getFirstColumn();
								//填写Y轴数据
								//图表中对series的类别数据进行了修改，箱线图样式，处理为：类别横跨2列，值纵跨2列
								//普通图表的值不会占用2列
								//饼图的值为常量
								if (seriesCategoryStartRow > 1) {
									//覆盖最后一行类别
									seriesCategoryStartRow = valuesData.size() - 1;
									// Categories that start below row 1 are moved to the last data
									// row (input size minus 1) and span startRow more rows in one
									// column; with 6 rows and startRow 0 that is row 5 only.
									replaceCategories = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(seriesCategoryStartRow, seriesCategoryStartRow + startRow, seriesCategoryStartCol, seriesCategoryStartCol));
								} else if (!firstColIsNum && (seriesCategoryStartCol < 1)) {
									// Text categories in column A run from their first row through
									// startRow plus input size minus 2 rows further down.
									replaceCategories = XDDFDataSourcesFactory.fromStringCellRange(xssfSheet, new CellRangeAddress(seriesCategoryStartRow, seriesCategoryStartRow + startRow + valuesData.size() - 2, seriesCategoryStartCol, seriesCategoryStartCol));
								} else {
									replaceCategories = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(seriesCategoryStartRow, seriesCategoryStartRow + startRow + valuesData.size() - 2, seriesCategoryStartCol, seriesCategoryStartCol));
								}

								//填写X轴数据
								int seriesDataValueStartRow = CellRangeAddress.valueOf(series.getValuesData().getDataRangeReference()).getFirstRow();
								int seriesDataValueStartCol = CellRangeAddress.valueOf(series.getValuesData().getDataRangeReference()).getFirstColumn();
								XDDFNumericalDataSource<Double> replaceValues = null;
								// When values and categories both start below row 1, values shrink
								// to the single cell on the last data row, and the legend title
								// comes from two columns right of the category column on that row.
								if ((seriesDataValueStartRow > 1) && (seriesCategoryStartRow > 1)) {
									//覆盖最后一行类别
									seriesDataValueStartRow = valuesData.size() - 1;
									replaceValues = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(seriesDataValueStartRow, seriesDataValueStartRow, seriesDataValueStartCol, seriesDataValueStartCol));
									//更新图例
									if (isHasLegend) {
										XSSFRow row = xssfSheet.getRow(seriesCategoryStartRow);
										if (row != null) {
											XSSFCell titleCell = row.getCell(seriesCategoryStartCol + 2);
											if (titleCell != null) {
												series.setTitle(titleCell.getStringCellValue(), new CellReference(
														xssfSheet.getSheetName(), seriesCategoryStartRow, seriesCategoryStartCol + 2, true, true));
											}
										}
									}
								} else {
									// Otherwise the value column spans input size minus 1 rows
									// from its first row, and the title is read from header row 0
									// of the same column.
									replaceValues = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(seriesDataValueStartRow, seriesDataValueStartRow + valuesData.size() - 2, seriesDataValueStartCol, seriesDataValueStartCol));
									//更新图例
									if (isHasLegend) {
										// Assumes header row 0 exists; only a missing cell is
										// tolerated.
										XSSFCell titleCell = xssfSheet.getRow(0).getCell(seriesDataValueStartCol);
										if (titleCell != null) {
											series.setTitle(titleCell.getStringCellValue(), new CellReference(
													xssfSheet.getSheetName(), 0, seriesDataValueStartCol, true, true));
										}
									}
								}
								if(StringUtils.isNotBlank(series.getValuesData().getFormatCode())) {
									replaceValues.setFormatCode(series.getValuesData().getFormatCode());
								}
								series.replaceData(replaceCategories, replaceValues);
							} else {
								//针对没有的Y轴赋值
								if (firstColIsNum) {
									replaceCategories = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(1, startRow + valuesData.size() - 2, 0, 0));
								} else {
									replaceCategories = XDDFDataSourcesFactory.fromStringCellRange(xssfSheet, new CellRangeAddress(1, startRow + valuesData.size() - 2, 0, 0));
								}
								XDDFNumericalDataSource<Double> replaceValues = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, new CellRangeAddress(1, valuesData.size() - 1, 1 + i, 1 + i));
								chartData.addSeries(replaceCategories, replaceValues);
							}
						}
						// Category count comes from the last source built, so it is overwritten on
						// every loop step and every group.
						result.setCategoryCount(replaceCategories.getPointCount());
						result.setSeriesCount(realSeriesLastIndex + 1);

						// Data labels are refreshed the same way as in the exchanged helper,
						// except that a non-numeric first cell makes the source a text range.
						if (isRefreshDataLabel && dataLabelRangeObjects.length > i) {
							//更新数据标签
							XmlObject ext = dataLabelRangeObjects[i];

							XmlObject[] datalabelsRanges = ext.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2012/chart", "datalabelsRange", "c15"));
							// Only the first datalabelsRange and its first formula are used; the
							// formula text is parsed as a plain cell range, and its first row must
							// exist on the sheet.
							XmlObject dataLabelsRange = datalabelsRanges[0];
							XmlObject[] formulas = dataLabelsRange.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2012/chart", "f", "c15"));
							XmlObject formula = formulas[0];
							XDDFDataSource<?> dataLabelsRangeSource = null;

							CellRangeAddress valueCellRangeAddress = CellRangeAddress.valueOf(((XmlString) formula).getStringValue());
							Cell firstDataCell = xssfSheet.getRow(valueCellRangeAddress.getFirstRow()).getCell(valueCellRangeAddress.getFirstColumn());
							String dataFormatCode = "";
							// The first cell decides the whole range: numeric with a non-blank
							// format gives a formatted numeric source, anything else a string
							// source.
							if (firstDataCell != null && firstDataCell.getCellType().equals(CellType.NUMERIC)
									&& StringUtils.isNotBlank(firstDataCell.getCellStyle().getDataFormatString())) {
								dataFormatCode = firstDataCell.getCellStyle().getDataFormatString();
								//记录带“_)”的数据格式，有可能会混入空格，因会结果不同。
								if (dataFormatCode.contains("_)")) {
									writeErrLog(logFilePath, "图“" + chartTitle + "”存在数据格式为：" + dataFormatCode + "，请确认！");
								}
								dataLabelsRangeSource = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, valueCellRangeAddress);
								((XDDFNumericalDataSource<?>) dataLabelsRangeSource).setFormatCode(dataFormatCode);
							} else {
								//否则以普通string格式处理
								dataLabelsRangeSource = XDDFDataSourcesFactory.fromStringCellRange(xssfSheet, valueCellRangeAddress);
							}

							XmlObject[] dlblRangeCaches = dataLabelsRange.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2012/chart", "dlblRangeCache", "c15"));
							XmlObject dlblRangeCache = dlblRangeCaches[0];

							XmlObject[] oldValRangeCaches = dlblRangeCache.selectChildren(new QName("http://schemas.openxmlformats.org/drawingml/2006/chart", "pt", "c"));

							// The first cached label value is read before the cache is wiped,
							// because it is the only sign of whether the labels were shown as
							// percentages; the cache must hold at least one pt with a v child.
							XmlObject valItem = oldValRangeCaches[0].selectChildren(new QName("http://schemas.openxmlformats.org/drawingml/2006/chart", "v", "c"))[0];
							String v0 = ((XmlString) valItem).getStringValue();

							// The cursor empties the cache element and is disposed in finally even
							// if removal fails.
							XmlCursor xmlCursor = dlblRangeCache.newCursor();
							try {
								xmlCursor.removeXmlContents();
							} finally {
								xmlCursor.dispose();
							}
							CTStrData cache = CTStrData.Factory.newInstance();
							// Order of choice: an explicit cell format wins, then a percent sign
							// in the old first label, then plain text of the points.
							if(StringUtils.isNotBlank(dataFormatCode)) {
								fillStringCacheByFormatCode(cache, (XDDFNumericalDataSource<?>) dataLabelsRangeSource, dataFormatCode );
							}else if (v0.contains("%")) {
								v0 = v0.replace("%", "");
								// This is the number of digits after the point. For example,
								// "12.34%" becomes "12.34", giving 5 - 2 - 1 = 2 decimals, and
								// "12%" gives 0.
								int decimalCount = v0.contains(".") ? v0.length() - v0.indexOf(".") - 1 : 0;

								fillPercentStringCache(cache, dataLabelsRangeSource, decimalCount);
							} else {
								dataLabelsRangeSource.fillStringCache(cache);
							}
							// set replaces the old cache element's contents with the rebuilt one.
							dlblRangeCache.set(cache);
						}
					}
				}
				//柱状图标题必填
				if ((chartData instanceof XDDFBarChartData) && !result.isBarChartType()) {
					// The bar flag is set at most once: a horizontal bar group qualifies when it
					// is not clustered, or when it is clustered with a single series.
					XDDFBarChartData barChartData = (XDDFBarChartData) chartData;
					//横向的柱状图
					if (barChartData.getBarDirection().equals(BarDirection.BAR)) {
						if (!barChartData.getBarGrouping().equals(BarGrouping.CLUSTERED) || result.getSeriesCount() == 1) {
							result.setBarChartType(true);
						}
					}
				}

				// plot writes the group's changed series and caches back to the chart XML, so it
				// must follow all changes to the group.
				xddfChart.plot(chartData);

				MemoryUsage memoryUsage = memoryMXBean.getHeapMemoryUsage();
				// 获取堆内存的使用量（以字节为单位）
				long usedMemorySize = memoryUsage.getUsed();

				// Heap use is checked after each group, and a collection is requested when it
				// exceeds the fixed byte threshold.
				if (usedMemorySize > 809200000L) {
					System.out.println("内存使用超过800M,进行回收……");
					Runtime.getRuntime().gc();
				}
			}

			//是否锁定图表
			if (isLockCharts) {
				// Clearing the external id removes the chart's reference to its external data
				// part; the plotted values stay in the chart.
				xddfChart.setExternalId(null);
				System.out.println("图表锁定成功！");
				writeErrLog(logFilePath, "图表锁定成功！");
			}
			return result;
		}
	}

	/**
	 * Refreshes one series of the exchanged layout: its legend title from column A of row i+1, and
	 * its label cache from the i-th c15 range extension. The label source is always numeric here,
	 * and a cell format is applied only when the first cell is numeric with a non-blank format.
	 */
	private static void updateLegendAndDataLabelsOfExchangedSeries(String chartTitle, String logFilePath, boolean isHasLegend, XSSFSheet xssfSheet, int i, XDDFChartData.Series series, boolean isRefreshDataLabel, XmlObject[] dataLabelRangeObjects) {
		//更新图例
		if (isHasLegend) {
			// Row i+1 holds series i because row 0 is the header; cell 0 of that row is assumed
			// present.
			XSSFRow row = xssfSheet.getRow(i + 1);
			if (row != null) {
				series.setTitle(row.getCell(0).getStringCellValue(), new CellReference(
						xssfSheet.getSheetName(), i + 1, 0, true, true));
			}
		}

		if (isRefreshDataLabel && dataLabelRangeObjects.length > i) {
			//更新数据标签
			XmlObject ext = dataLabelRangeObjects[i];

			XmlObject[] datalabelsRanges = ext.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2012/chart", "datalabelsRange", "c15"));
			XmlObject dataLabelsRange = datalabelsRanges[0];
			XmlObject[] formulas = dataLabelsRange.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2012/chart", "f", "c15"));
			XmlObject formula = formulas[0];
			// The formula is parsed twice, once for the source and once to locate the first data
			// cell whose format is checked.
			XDDFNumericalDataSource<?> dataLabelsRangeSource = XDDFDataSourcesFactory.fromNumericCellRange(xssfSheet, CellRangeAddress.valueOf(((XmlString) formula).getStringValue()));

			CellRangeAddress valueCellRangeAddress = CellRangeAddress.valueOf(((XmlString) formula).getStringValue());
			Cell firstDataCell = xssfSheet.getRow(valueCellRangeAddress.getFirstRow()).getCell(valueCellRangeAddress.getFirstColumn());
			String dataFormatCode = "";
			if (firstDataCell != null && firstDataCell.getCellType().equals(CellType.NUMERIC)) {
				if (StringUtils.isNotBlank(firstDataCell.getCellStyle().getDataFormatString())) {
					dataFormatCode = firstDataCell.getCellStyle().getDataFormatString();
					dataLabelsRangeSource.setFormatCode(dataFormatCode);

					//记录带“_)”的数据格式，有可能会混入空格，因会结果不同。
					if (dataFormatCode.contains("_)")) {
						writeErrLog(logFilePath, "图“" + chartTitle + "”存在数据格式为：" + dataFormatCode + "，请确认！");
					}
				}
			}

			XmlObject[] dlblRangeCaches = dataLabelsRange.selectChildren(new QName("http://schemas.microsoft.com/office/drawing/2012/chart", "dlblRangeCache", "c15"));
			XmlObject dlblRangeCache = dlblRangeCaches[0];

			XmlObject[] oldValRangeCaches = dlblRangeCache.selectChildren(new QName("http://schemas.openxmlformats.org/drawingml/2006/chart", "pt", "c"));

			// The first cached point must exist; v0 decides the percent case below.
			XmlObject valItem = oldValRangeCaches[0].selectChildren(new QName("http://schemas.openxmlformats.org/drawingml/2006/chart", "v", "c"))[0];
			String v0 = ((XmlString) valItem).getStringValue();

			XmlCursor xmlCursor = dlblRangeCache.newCursor();
			try {
				xmlCursor.removeXmlContents();
			} finally {
				xmlCursor.dispose();
			}
			CTStrData cache = CTStrData.Factory.newInstance();
			if(StringUtils.isNotBlank(dataFormatCode)) {
				// A format from the cell takes priority over the percent guess made from the old
				// cache.
				fillStringCacheByFormatCode(cache, dataLabelsRangeSource, dataFormatCode );
			}else if (v0.contains("%")) {
				v0 = v0.replace("%", "");
				int decimalCount = v0.contains(".") ? v0.length() - v0.indexOf(".") - 1 : 0;

				fillPercentStringCache(cache, dataLabelsRangeSource, decimalCount);
			} else {
				dataLabelsRangeSource.fillStringCache(cache);
			}
			dlblRangeCache.set(cache);
		}
	}

	/**
	 * Rebuilds a string cache by formatting each non-null point with a DecimalFormat built from
	 * the cell format after double quotes are stripped. With format 0.00, the value 2.5 becomes
	 * "2.50". Null points get no pt element, but ptCount still counts them, so the missing idx
	 * values mark gaps.
	 */
	private static void fillStringCacheByFormatCode(CTStrData cache,
			XDDFNumericalDataSource<?> xddfDataSource, String dataFormatCode) {
		dataFormatCode = dataFormatCode.replace("\"", "");
		// Passing null clears all existing pt elements before new ones are added.
		cache.setPtArray(null);
		int numOfPoints = xddfDataSource.getPointCount();
		int effectiveNumOfPoints = 0;
		for (int i = 0; i < numOfPoints; i++) {
			Object value = xddfDataSource.getPointAt(i);
			if (value != null) {
				CTStrVal ctStrVal = cache.addNewPt();
				ctStrVal.setIdx(i);
				// A pattern DecimalFormat cannot parse throws IllegalArgumentException, which is
				// not caught here.
				DecimalFormat decimalFormat=new DecimalFormat(dataFormatCode);
				String val = decimalFormat.format(value);
				ctStrVal.setV(val);
				effectiveNumOfPoints++;
			}
		}
		// With no non-null points ptCount is removed; otherwise it is set to the full point count,
		// nulls included.
		if (effectiveNumOfPoints == 0) {
			if (cache.isSetPtCount()) {
				cache.unsetPtCount();
			}
		} else {
			if (cache.isSetPtCount()) {
				cache.getPtCount().setVal(numOfPoints);
			} else {
				cache.addNewPtCount().setVal(numOfPoints);
			}
		}		
	}

	/**
	 * 检查图表数据是否行列互换
	 *
	 * @return 是否行列互换
	 */
	private static boolean checkIsExchangeRowColumn(XDDFChartData chartData) {
		// Only series 0 is inspected; a series without value data is treated as the normal layout.
		XDDFChartData.Series series = chartData.getSeries(0);
		if (series.getValuesData() == null) {
			return false;
		} else {
			String dataRange = series.getValuesData().getDataRangeReference();
			// "Sheet1!" is stripped, then the range is split at ':'. For "$B$2:$B$6" the parts are
			// "$B$2" and "$B$6"; splitting each on '$' gives ["", "B", "2"], so index 1 is the
			// column letter.
			String[] cellRanges = dataRange.replace("Sheet1!", "").split("[:]");

			if (cellRanges.length > 1) {
				// Different start and end columns mean the values run along a row, which is the
				// exchanged layout; "$B$2:$E$2" returns true.
				return !Objects.equals(cellRanges[0].split("[$]")[1], cellRanges[1].split("[$]")[1]);
			} else {
				// A single-cell range is decided by comparing series 0 and 1: "Sheet1!$B$2" split
				// on '$' gives column B at index 1, and the same column for both means each series
				// sits in its own row.
				if (chartData.getSeriesCount() > 1) {
					XDDFChartData.Series series1 = chartData.getSeries(0);
					XDDFChartData.Series series2 = chartData.getSeries(1);

					String dataRange1 = series1.getValuesData().getDataRangeReference();
					String dataRange2 = series2.getValuesData().getDataRangeReference();

					return Objects.equals(dataRange1.split("[$]")[1], dataRange2.split("[$]")[1]);
				}
			}
			return false;
		}
	}

	private static void changeWorkbookData(XSSFWorkbook wb, int startRow, int startCol, String endCol, List<String[]> valuesData
			, boolean firstColIsNum, String chartTitle, String logFilePath, boolean colTitle) throws Exception {
		// Writes the input rows into the first sheet, starting at row startRow-1 and column
		// startCol, and first checks whether header changes break formulas in row 1.
		Sheet sheet = wb.getSheetAt(0);
		int lastRowNum = sheet.getLastRowNum();

		//最大列
		int dataEndCol = 0;
		if (StringUtils.isNotBlank(endCol)) {
			// Zero-based index of the last data column; 0 means no limit.
			dataEndCol = getIntOfAscii(endCol) - 65;
		}
		int startRowIndex = 0;
		// startRow is one-based, so both 0 and 1 map to row index 0.
		if (startRow > 0) {
			startRowIndex = startRow - 1;
		}

		try {
			// The formula check only runs when writing starts at the header row.
			if (startRowIndex == 0) {
				/** 起始行为0时，核验因原始数据的表头删除带来的公式与原始数据不一致的情况  并提示 **/
				Row secondRow = sheet.getRow(1);
				if (secondRow != null) {
					//如果第一行数据带有公式，取出引用的列名，
					Map<Integer, String> formulaMap = new HashMap<>();

					Iterator<Cell> cellIterator = secondRow.cellIterator();
					// The counter counts iterated cells from 1, not their real column indexes, so
					// gaps in row 1 shift the numbering; counting stops past dataEndCol.
					AtomicInteger indexCell = new AtomicInteger(1);
					while (cellIterator.hasNext()) {
						//如果确定了最大列，超过的列不再检查
						int currentCellIndex = indexCell.getAndIncrement();
						if (dataEndCol > 0 && currentCellIndex > dataEndCol) {
							break;
						}
						Cell cell = cellIterator.next();


						if (cell.getCellType().equals(CellType.FORMULA) && StringUtils.isNotBlank(cell.getCellFormula())) {
							formulaMap.put(currentCellIndex, cell.getCellFormula());
						}
					}
					//如果公式中引用了列名，非必须列，判断是否存在于表头，
					if (formulaMap.size() > 0) {
						//第一行取数据，判断是否存在公式引用的列名，无引用则不处理
						Row firstRow = sheet.getRow(0);

						//验证表头名称是否变更导致的公式不实用
						// 列号与必须存在的名称
						Map<Integer, String> mapFormulaMustHasHeader = new HashMap<>();
						// For each formula, every header of row 0 that appears in it as "[name]"
						// is recorded, and a later match replaces an earlier one for the same
						// column.
						for (int key : formulaMap.keySet()) {
							cellIterator = firstRow.cellIterator();
							while (cellIterator.hasNext()) {
								Cell cell = cellIterator.next();
								String oldHeaderName = cell.getStringCellValue();

								if (StringUtils.isNotBlank(oldHeaderName)) {
									//校验含有公式并引用的才理解为必须的
									if (formulaMap.get(key).contains(String.format("[%s]", oldHeaderName))) {
										mapFormulaMustHasHeader.put(key, oldHeaderName);
									}
								}
							}
						}

						String[] newHeaderArr = valuesData.get(0);
						for (int mustHasHeaderIndex : mapFormulaMustHasHeader.keySet()) {
							// A referenced header missing from the new header row is only logged;
							// writing still goes ahead.
							if (Arrays.stream(newHeaderArr).noneMatch(t -> t.equals(mapFormulaMustHasHeader.get(mustHasHeaderIndex)))) {
								String msg = String.format("%s 第%s列的公式中引用的表头【%s】与所给数据表头不一致，请确认！", chartTitle, mustHasHeaderIndex, mapFormulaMustHasHeader.get(mustHasHeaderIndex));
								writeErrLog(logFilePath, msg);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure in the header check is logged with the chart title, and the data is
			// still written.
			writeErrLog(logFilePath, String.format("%s error:%s", chartTitle, ex.getMessage()));
		}

		int currentRowNum = startRowIndex;
		for (int i = 0; i < valuesData.size(); i++) {

			//用于控制列数不一致时的赋空值
			int templateTitleRowColumnCount = 0;

			Row row;
			// && binds tighter than ||: existing rows other than row 0 are reused, and any
			// non-zero startCol reuses rows too; otherwise a row is created at this index.
			if (currentRowNum <= lastRowNum && currentRowNum != 0 || startCol != 0) {
				row = sheet.getRow(currentRowNum);
				// A missing row makes the write position move to the next existing row, so later
				// input rows shift down with it; once at or past the last row a new row is
				// created.
				while (row == null) {
					if (currentRowNum >= lastRowNum) {
						row = sheet.createRow(currentRowNum);
					} else {
						row = sheet.getRow(++currentRowNum);
					}
				}
			} else {
				//若为0行，取列数，用于数据表与模版表不一致的处理
				if (currentRowNum == 0) {
					// The template header's cell count is kept so that surplus old header cells
					// can be overwritten; with 5 template cells and 3 new headers, columns 3 and 4
					// are given a blank value.
					templateTitleRowColumnCount = sheet.getRow(0).getPhysicalNumberOfCells();
				}
				row = sheet.createRow(currentRowNum);
			}
			int currentCellNum = startCol;

			String[] values = valuesData.get(i);

			//用于控制列数不一致时的赋空值
			int columnLength = values.length;
			if (currentRowNum == 0 && templateTitleRowColumnCount > columnLength) {
				columnLength = templateTitleRowColumnCount;
			}

			for (int j = 0; j < columnLength; j++) {
				Cell cell = row.getCell(currentCellNum, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
				String val = "";

				//用于控制列数不一致时的赋空值
				if (currentRowNum == 0) {
					if (j > values.length - 1) {
						val = "";
					} else {
						val = values[j];
					}
				} else {
					val = values[j];
				}

				//用于控制列数不一致时的赋空值
				//后半部分条件是控制第一列为随机数时，不会被清空
				if ((startRowIndex > 0 || i > 0) && (j > 0) && (((dataEndCol > 0 && startCol + j <= dataEndCol)) || (dataEndCol == 0))) {
					if (StringUtils.isNotBlank(val)) {
						//公式没必要更改
						if (cell.getCellType().equals(CellType.FORMULA) && StringUtils.isNotBlank(cell.getCellFormula())) {
							currentCellNum++;
							continue;
						}
						try {
							if (StringUtils.isNotBlank(val)) {
								if (val.contains("%")) {
									//百分比统一除以100
									cell.setCellValue(Double.parseDouble(val.replace("%", "")) / 100);
								} else {
									cell.setCellValue(Double.parseDouble(val));
								}
							} else {
								cell.setCellValue(0);
							}
						} catch (NumberFormatException ex) {
							// Text that does not parse in a numeric column aborts the whole update
							// with a message asking for an end column.
							throw new Exception("请指定终止列！");
						}
					} else {
						// A blank value clears the cell instead of writing 0.
						cell.setBlank();
					}
					currentCellNum++;
				} else {
					//用于第一个单元格为有效数据的情况下进行赋值
					if (firstColIsNum) {
						// In numeric-category mode the first column of data rows is parsed as a
						// number, and blank becomes 0.
						if (j == 0 && currentRowNum > 0) {
							//index列
							if (StringUtils.isNotBlank(val)) {
								cell.setCellValue(Double.parseDouble(val));
							} else {
								cell.setCellValue(0);
							}
						} else {
							//有效数据列
							//首行内容不确定
							if (cell.getCellType().equals(CellType.NUMERIC)) {
								cell.setCellValue(Double.parseDouble(val));
							} else {
								if (StringUtils.isNotBlank(val)) {
									cell.setCellValue(val);
								} else {
									cell.setCellValue(" ");
								}
							}
						}
					} else {
						//有效数据的单元格为文本域。
						if (StringUtils.isNotBlank(val)) {
							// Numeric cells take numbers, with percentages divided by 100; other
							// cells keep the text.
							if (cell.getCellType().equals(CellType.NUMERIC)) {
								if (val.contains("%")) {
									cell.setCellValue(Double.parseDouble(val.replace("%", "")) / 100);
								} else {
									cell.setCellValue(Double.parseDouble(val));
								}
							} else {
								cell.setCellValue(val);
							}
						} else {
							//增加对数据为空的判断
							if (currentRowNum == 0) {
								//实例为空格时 直接赋空格
								if (StringUtils.isWhitespace(val)) {
									//为两个以上空格时也赋空格
									if (StringUtils.length(val) > 0) {
										// On the header row a whitespace value is written as is,
										// and an empty one becomes a single space.
										cell.setCellValue(val);
									} else {
										cell.setCellValue(" ");
									}
								} else {
									// Only a null header reaches this line, since empty and
									// whitespace strings are handled above; a null in the third
									// column becomes "Column3".
									cell.setCellValue(String.format("Column%s", j + 1));
								}
							}
						}
					}
					currentCellNum++;
				}
			}

			currentRowNum++;
		}
	}

	/**
	 * Sums the code points of every character; callers subtract 65, so one uppercase letter maps
	 * to its zero-based column ("A" gives 0).
	 */
	private static int getIntOfAscii(String str) {
		int v = 0;

		for (int i = 0; i < str.length(); i++) {
			v += str.codePointAt(i);
		}

		return v;
	}

	@SuppressWarnings("deprecation")
	private static void fillPercentStringCache(CTStrData cache, XDDFDataSource<?> xddfDataSource, int decimalCount) {
		cache.setPtArray(null);
		int numOfPoints = xddfDataSource.getPointCount();
		int effectiveNumOfPoints = 0;
		for (int i = 0; i < numOfPoints; i++) {
			Object value = xddfDataSource.getPointAt(i);
			if (value != null) {
				CTStrVal ctStrVal = cache.addNewPt();
				ctStrVal.setIdx(i);
				String val;
				try {
					// The point is scaled by 100 and printed with decimalCount digits: 0.1234 with
					// 2 gives "12.34%". A point that is not a Double fails the cast and is written
					// with String.valueOf.
					val = (String.format("%." + decimalCount + "f", (double) value * 100)) + "%";
				} catch (Exception exception) {
					val = String.valueOf(value);
				}

				ctStrVal.setV(val);
				effectiveNumOfPoints++;
			}
		}
		if (effectiveNumOfPoints == 0) {
			if (cache.isSetPtCount()) {
				cache.unsetPtCount();
			}
		} else {
			if (cache.isSetPtCount()) {
				cache.getPtCount().setVal(numOfPoints);
			} else {
				cache.addNewPtCount().setVal(numOfPoints);
			}
		}
	}

	static void writeErrLog(String logFilePath, String errMsg) {
		FileWriter fw = null;
		try {
			// The file is opened in append mode; if it cannot be opened, the stack trace is
			// printed and the message is dropped.
			File f = new File(logFilePath);
			fw = new FileWriter(f, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 日志文件无法打开时不写日志
		if (fw == null) {
			return;
		}
		PrintWriter pw = new PrintWriter(fw);
		// Each entry is one line: timestamp, a tab, then the message.
		pw.println(StringDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") + "\t" + errMsg);
		pw.flush();

		try {
			fw.flush();
			pw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String StringDateFormat(Date date, String format) {
		// A new formatter is built on every call; an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat mt = new SimpleDateFormat(format);
		return mt.format(date);
	}

	public boolean isBarChart = false;
}

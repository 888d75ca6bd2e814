/*
 * Plain mutable holder for the outcome of replacing one chart's data: a flag marking a horizontal
 * bar chart whose height is to be adjusted, plus the category and series counts. The three fields
 * start as false, zero and zero until set.
 */
package com.veldelin.model;

/**
 * 图表数据替换结果
 */
public class ChartUpdateResultModel {

    /** 是否为需要调整高度的横向条形图 */
    private boolean barChartType = false;
    /** 分类个数 */
    private int categoryCount = 0;
    /** 系列个数 */
    private int seriesCount = 0;

    public boolean isBarChartType() {
        return barChartType;
    }

    public void setBarChartType(boolean barChartType) {
        this.barChartType = barChartType;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public int getSeriesCount() {
        return seriesCount;
    }

    public void setSeriesCount(int seriesCount) {
        this.seriesCount = seriesCount;
    }
}

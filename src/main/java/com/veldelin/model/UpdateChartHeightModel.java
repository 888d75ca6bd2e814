/*
 * Plain mutable holder describing one bar chart to resize: the tag text that identifies it, its
 * relation id in the document and the height to give it. The fields start as null, zero and null
 * until set.
 */
package com.veldelin.model;

/**
 * 需要更新高度的条形图
 */
public class UpdateChartHeightModel {

    /** 图表标识（fromtext） */
    private String chartTitle;
    /** 新高度(EMU:(1厘米=360000EMU)) */
    private long height;
    /** 图表在文档中的关系ID */
    private String rId;

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public String getRId() {
        return rId;
    }

    public void setRId(String rId) {
        this.rId = rId;
    }
}

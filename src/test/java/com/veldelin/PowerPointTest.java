/*
 * Checks slide charts. The chart tagged [p1] gets a third category, loses its tag and, because
 * isLockCharts is true, has its external data link emptied. The chart whose entry has dataFlag
 * false must be gone from the slide, so its relation id no longer appears in the slide XML.
 */
package com.veldelin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xslf.usermodel.XSLFChart;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PowerPointTest {

    @TempDir
    Path dir;

    @Test
    void slideChartGetsTheRowsAndLosesItsTagAndItsLink() throws Exception {
        List<String> ids = new ArrayList<>();
        Path template = Templates.pptx(dir, ppt -> {
            XSLFSlide slide = ppt.createSlide();
            for (String title : new String[]{"Revenue[p1]", "Cost[p2]"}) {
                XSLFChart chart = ppt.createChart(slide);
                Templates.fillChart(chart, title, BarDirection.COL, false, new String[][]{{"Quarter", "2025"}, {"Q1", "1"}, {"Q2", "2"}});
                slide.addChart(chart, new Rectangle2D.Double(0, 0, 400, 300));
                // The relation ids are kept so that the slide XML can be searched for each chart's
                // reference after the run.
                ids.add(slide.getRelationId(chart));
            }
        });
        Templates.run(dir, template, "{'isLockCharts':true,'chartall':[{'fromtext':'[p1]','datasource':"
                + "[['Quarter','2025'],['Q1','5'],['Q2','6'],['Q3','7']]},{'fromtext':'[p2]','dataFlag':false}]}");

        String chart = Templates.text(template, "ppt/charts/chart1.xml");
        assertTrue(chart.contains("<c:v>Q3</c:v>"), chart);
        // The new value 7 shows in the cache as 7.0, and Q3 extends the categories from two to
        // three.
        assertTrue(chart.contains("<c:v>7.0</c:v>"), chart);
        assertTrue(chart.contains("<a:t>Revenue</a:t>"), chart);
        assertFalse(chart.contains("[p1]"), chart);
        assertTrue(chart.contains("<c:externalData r:id=\"\"/>"), chart);
        String slide = Templates.text(template, "ppt/slides/slide1.xml");
        assertTrue(slide.contains("r:id=\"" + ids.get(0) + "\""), slide);
        assertFalse(slide.contains("r:id=\"" + ids.get(1) + "\""), slide);
    }
}

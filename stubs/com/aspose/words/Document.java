/*
 * Stand-in, not the real library: the page-layout engine that Main.updatePageNumberInTableContent
 * (deprecated, called by nothing) was written against is not served by any registry here and is
 * not rebuilt. Only the members that method uses are here; it holds no document model, and what
 * needs page layout throws UnsupportedOperationException. See README.md.
 */
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class Document {

    private final List<Section> sections = new ArrayList<>();

    /** The file is not read: the stand-in has no document model. */
    public Document(String fileName) {
    }

    public List<Section> getSections() {
        return sections;
    }

    public void cleanup() {
        sections.clear();
    }
}

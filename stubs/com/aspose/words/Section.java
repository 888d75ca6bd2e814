/*
 * Stand-in, not the real library: the page-layout engine that Main.updatePageNumberInTableContent
 * (deprecated, called by nothing) was written against is not served by any registry here and is
 * not rebuilt. Only the members that method uses are here; it holds no document model, and what
 * needs page layout throws UnsupportedOperationException. See README.md.
 */
package com.aspose.words;

public class Section {

    private final Range range = new Range();

    public Range getRange() {
        return range;
    }
}

/*
 * Stand-in, not the real library: the page-layout engine that Main.updatePageNumberInTableContent
 * (deprecated, called by nothing) was written against is not served by any registry here and is
 * not rebuilt. Only the members that method uses are here; it holds no document model, and what
 * needs page layout throws UnsupportedOperationException. See README.md.
 */
package com.aspose.words;

public class LayoutCollector {

    public LayoutCollector(Document document) {
    }

    /** The page a node ends on is known only after page layout, which the stand-in does not do. */
    public int getEndPageIndex(Object node) {
        throw new UnsupportedOperationException("page layout is not available: the page-layout library is a stand-in (stubs/)");
    }
}

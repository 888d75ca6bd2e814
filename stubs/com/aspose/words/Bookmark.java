/*
 * Stand-in, not the real library: the page-layout engine that Main.updatePageNumberInTableContent
 * (deprecated, called by nothing) was written against is not served by any registry here and is
 * not rebuilt. Only the members that method uses are here; it holds no document model, and what
 * needs page layout throws UnsupportedOperationException. See README.md.
 */
package com.aspose.words;

public class Bookmark {

    private final String name;
    private final Object bookmarkStart;
    private final String text;

    public Bookmark(String name, Object bookmarkStart, String text) {
        this.name = name;
        this.bookmarkStart = bookmarkStart;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public Object getBookmarkStart() {
        return bookmarkStart;
    }

    public String getText() {
        return text;
    }
}

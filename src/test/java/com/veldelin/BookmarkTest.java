/*
 * Checks that bookmark text from the data file fills bookmarks both in the body and in a header. A
 * plain value must sit right after bookmarkStart, and a value containing a newline must come out
 * as separate paragraphs.
 */
package com.veldelin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookmarkTest {

    @TempDir
    Path dir;

    @Test
    void bookmarksInTheBodyAndInAHeaderGetTheirText() throws Exception {
        Path template = Templates.docx(dir, d -> {
            Templates.addBookmark(d.createParagraph(), "author", 1);
            Templates.addBookmark(d.createParagraph(), "summary", 2);
            Templates.addBookmark(d.createHeader(HeaderFooterType.DEFAULT).createParagraph(), "company", 3);
        });
        // Three bookmarks with ids 1 to 3 each start with 'old'; the escaped \n becomes a newline
        // once the JSON is parsed.
        Templates.run(dir, template, "{'chartall':[],'discription':[{'bookMark':'author','text':'Jane Doe'},"
                + "{'bookMark':'summary','text':'first line\\nsecond line'},{'bookMark':'company','text':'Acme'}]}");

        String body = Templates.text(template, "word/document.xml");
        assertTrue(body.contains("w:name=\"author\" w:id=\"1\"/><w:r><w:t>Jane Doe</w:t></w:r>"), body);
        // The two lines are expected as two sibling paragraphs, each with a single run.
        assertTrue(body.contains("<w:p><w:r><w:t>first line</w:t></w:r></w:p><w:p><w:r><w:t>second line</w:t></w:r></w:p>"), body);
        String header = Templates.text(template, "word/header1.xml");
        assertTrue(header.contains("<w:t>Acme</w:t></w:r><w:bookmarkEnd"), header);
    }
}

/*
 * Writes text into Word bookmarks, either in a dom4j tree of WordprocessingML or through Apache
 * POI's XWPF model. Each entry is a JSONObject whose "bookMark" names the bookmark and whose
 * "text" holds the new content. The dom4j path adds a run after the bookmark start, or replaces
 * the bookmark's paragraph with one paragraph per line. The POI path swaps the content between a
 * bookmark start and the next bookmark end for a new run.
 */
package com.veldelin.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFEndnote;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

public class CustomReplaceBookMark {

    /**
     * 替换书签文本
     */
    public static boolean customReplaceBookMark(Document doc, Map uris, List<JSONObject> bookMarkData) {
        // uris must bind the w prefix used in the XPath. Only the first bookmarkStart with the
        // name is used, and absent bookmarks are skipped. The result is true once any entry's
        // bookmark is found, whatever follows.
        boolean isUpdate = false;
        for (JSONObject data : bookMarkData) {
            String key = data.getString("bookMark");
            // 书签名作为 XPath 变量传入，避免拼接到表达式中
            XPath xpathBookmark = doc.createXPath("//w:bookmarkStart[@w:name=$bookMarkName]");
            xpathBookmark.setNamespaceURIs(uris);
            SimpleVariableContext variableContext = new SimpleVariableContext();
            variableContext.setVariableValue("bookMarkName", String.valueOf(key));
            xpathBookmark.setVariableContext(variableContext);
            Node bookmarkStartNode = xpathBookmark.selectSingleNode(doc);
            if (bookmarkStartNode != null) {
                if (!isUpdate) {
                    isUpdate = true;
                }

                // Both a literal backslash-n pair and a real newline start a new line, so "x"
                // newline "y" gives ["x","y"]. "text" must not be null, as split is called on it.
                String[] arrText = data.getString("text").split("\\\\n");
                List<String> textList = new ArrayList<>();
                for (int i = 0; i < arrText.length; i++) {
                    textList.addAll(Stream.of(arrText[i].split("[\n]")).collect(Collectors.toList()));
                }
                if (textList.size() > 1) {
                    // elementList is dom4j's live child list of the element holding the bookmark's
                    // paragraph, so writing into it changes the tree. The bookmark's paragraph,
                    // bookmarkStart included, is replaced.
                    List<Element> elementList = bookmarkStartNode.getParent().getParent().elements();
                    Node paragraphCssNode = bookmarkStartNode.getParent().selectSingleNode("./w:pPr");
                    int bookmarkPIndex = elementList.indexOf(bookmarkStartNode.getParent());
                    // Lines go from last to first: the last replaces the paragraph at
                    // bookmarkPIndex and each earlier one is inserted at that index. For A, B, C:
                    // C replaces it, B goes before C, then A before B.
                    for (int i = textList.size() - 1; i >= 0; i--) {
                        Element elementP = DocumentHelper.createElement("w:p");
                        // Each new paragraph copies the old w:pPr, and its run copies the w:rPr
                        // found inside that w:pPr.
                        if (paragraphCssNode != null) {
                            elementP.add((Node) paragraphCssNode.clone());
                        }
                        Element element = DocumentHelper.createElement("w:r");
                        Node txtCssNode = paragraphCssNode != null ? paragraphCssNode.selectSingleNode("./w:rPr") : null;
                        if (txtCssNode != null) {
                            element.add((Node) txtCssNode.clone());
                        }
                        Element txtElement = DocumentHelper.createElement("w:t");
                        txtElement.setText(textList.get(i));
                        element.add(txtElement);
                        elementP.add(element);
                        if (i == textList.size() - 1) {
                            elementList.set(bookmarkPIndex, elementP);
                        } else {
                            elementList.add(bookmarkPIndex, elementP);
                        }
                    }
                } else {
                    // One line: a single run with the whole text goes right after bookmarkStart,
                    // and content already after the bookmark stays.
                    Element element = DocumentHelper.createElement("w:r");
                    Element txtElement = DocumentHelper.createElement("w:t");
                    txtElement.setText(data.getString("text"));

                    Node paragraphCssNode = bookmarkStartNode.getParent().selectSingleNode("./w:pPr/w:rPr");
                    if (paragraphCssNode != null) {
                        element.add((Node) paragraphCssNode.clone());
                    }
                    element.add(txtElement);
                    List<Element> elementList = bookmarkStartNode.getParent().elements();
                    elementList.add(elementList.indexOf(bookmarkStartNode) + 1, element);
                }
            }
        }
        return isUpdate;
    }

    /**
     * Works in place. Each matched entry is removed from bookMarksData, so the caller's list
     * shrinks and a later bookmark with the same name finds nothing. Body paragraphs are not
     * searched.
     */
    public static void replaceBookMark(XWPFDocument document, List<JSONObject> bookMarksData) {
        if (bookMarksData.size() <= 0) return;
        List<XWPFParagraph> paragraphList = new ArrayList<>();
        List<XWPFHeader> headerList = document.getHeaderList();
        for (XWPFHeader xwpfHeader : headerList) {
            paragraphList.addAll(xwpfHeader.getListParagraph());
        }

        List<XWPFFooter> footerList = document.getFooterList();
        for (XWPFFooter xwpfFooter : footerList) {
            paragraphList.addAll(xwpfFooter.getListParagraph());
        }

        List<XWPFFootnote> footnoteList = document.getFootnotes();
        for (XWPFFootnote footnote : footnoteList) {
            paragraphList.addAll(footnote.getParagraphs());
        }

        List<XWPFEndnote> endnoteList = document.getEndnotes();
        for (XWPFEndnote xwpfEndnote : endnoteList) {
            paragraphList.addAll(xwpfEndnote.getParagraphs());
        }

        for (XWPFParagraph xwpfParagraph : paragraphList) {
            CTP ctp = xwpfParagraph.getCTP();
            // Read before any run is added, so the new text takes the look of the paragraph's
            // previous last run.
            CTRPr runRPr = null;
            if (xwpfParagraph.getRuns().size() > 0) {
                runRPr = xwpfParagraph.getRuns().get(xwpfParagraph.getRuns().size() - 1).getCTR().getRPr();
            }
            for (int bookmarkIndex = 0; bookmarkIndex < ctp.sizeOfBookmarkStartArray(); bookmarkIndex++) {
                CTBookmark bookmark = ctp.getBookmarkStartArray(bookmarkIndex);
                System.out.println(String.format("bookmark name:%s", bookmark.getName()));
                Optional<JSONObject> data = bookMarksData.stream().filter(t -> Objects.equals(bookmark.getName(), t.getString("bookMark"))).findFirst();
                if (data.isPresent()) {
                    bookMarksData.remove(data.get());
                    XWPFRun run = xwpfParagraph.createRun();
                    String val = data.get().getString("text");
                    run.setText(val);

                    org.w3c.dom.Node firstNode = bookmark.getDomNode();
                    org.w3c.dom.Node nextNode = firstNode.getNextSibling();
                    // Deletes each sibling after bookmarkStart up to the first w:bookmarkEnd,
                    // whichever bookmark it closes. Without one, the run createRun just appended
                    // at the paragraph's end is deleted too and nextNode ends null.
                    while (nextNode != null) {
                        String nodeName = nextNode.getNodeName();
                        if (nodeName.equals("w:bookmarkEnd")) break;
                        org.w3c.dom.Node delNode = nextNode;
                        nextNode = nextNode.getNextSibling();
                        ctp.getDomNode().removeChild(delNode);
                    }

                    if (runRPr != null) {
                        run.getCTR().setRPr(runRPr);
                    }
                    // insertBefore moves the run's node: before the bookmarkEnd, inside the
                    // bookmark, or else before the bookmarkStart.
                    if (nextNode == null) {
                        ctp.getDomNode().insertBefore(run.getCTR().getDomNode(), firstNode);
                    } else {
                        ctp.getDomNode().insertBefore(run.getCTR().getDomNode(), nextNode);
                    }
                }
            }
        }
    }
}

/*
 * Parses XML text into a DOM Document and reads elements from it: the direct children of a tag
 * name, trimmed text, and attributes as boolean or int. The readers give null, an empty list,
 * false or 0 for a null element or a bad value instead of throwing.
 */
package com.melsanex.common.util;

import com.melsanex.common.MWException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads XML text and walks its elements.
 */
public class XmlUtil {
  /** Parses XML text; bad text throws an MWException with the parser's message. */
  public static Document parse(String xml) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Any DOCTYPE makes the parse fail, and entity references are left unexpanded.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      f.setExpandEntityReferences(false);
      return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      // Every failure, a rejected DOCTYPE or a null text included, comes out as an MWException
      // that keeps only the message.
      throw new MWException("XmlUtil::parse() " + e.getMessage());
    }
  }

  /** The first child element of parent with the tag name, or null. */
  public static Element getChild(String name, Element parent) {
    if (parent == null) return null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && n.getNodeName().equals(name)) return (Element)n;
    return null;
  }

  /** The child elements of parent with the tag name, in document order. */
  public static List<Element> getChildren(String name, Element parent) {
    List<Element> list = new ArrayList<>();
    if (parent == null) return list;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && n.getNodeName().equals(name)) list.add((Element)n);
    return list;
  }

  /** The element's text, trimmed; null for no element. */
  public static String getText(Element el) {
    return el == null ? null : el.getTextContent().trim();
  }

  /** The attribute read as a boolean; a missing attribute is false. */
  public static boolean getBoolean(String name, Element el) {
    // getAttribute gives "" for a missing attribute, so only "true" in any case reads true; "1" or
    // "yes" read false.
    return el != null && "true".equalsIgnoreCase(el.getAttribute(name).trim());
  }

  /** The attribute read as a number; a missing or bad one is 0. */
  public static int getInt(String name, Element el) {
    if (el == null) return 0;
    try {
      // A missing attribute gives "", which fails to parse and reads 0; " 7 " is trimmed and reads
      // 7.
      return Integer.parseInt(el.getAttribute(name).trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}

/*
 * Checks that an element with text and a child writes the text first, then the child, each
 * followed by a newline.
 */
package com.sap.vmc.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLNodeTest {

  @Test
  public void anElementWithTextAndChildrenIsWrittenWithBoth() {
    XMLNode node = new XMLNode("a");
    node.addCData("text");
    node.addChild(new XMLNode("b"));
    assertEquals("<a>text\n<b/>\n</a>\n", node.toString());
  }
}

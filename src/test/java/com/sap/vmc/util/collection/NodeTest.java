/*
 * Checks the tree structure Node: that a clone's children change apart from the original, how a
 * removed child becomes its own root, how absolute paths match from the root, and how merge copies
 * properties. Each test builds a fresh tree with tree().
 */
package com.sap.vmc.util.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeTest {

  /** root with children a and b; a has child c. */
  private static Node tree() {
    Node root = new Node("root");
    Node a = new Node("a");
    root.addChild(a);
    root.addChild(new Node("b"));
    a.addChild(new Node("c"));
    return root;
  }

  @Test
  public void childrenOfACloneChangeApartFromTheOriginal() {
    Node root = tree();
    Node b = root.getChild("b");
    // After changing the copy, the original still has two children with b at index 1 and root as
    // b's parent, while the copy's a keeps its child c.
    Node copy = (Node) root.clone();
    copy.addChild(new Node("d"));
    copy.removeChild(copy.getChild("b"));
    assertEquals(2, root.getNumChildren());
    assertSame(b, root.getChild(1));
    assertSame(root, b.getParent());
    assertEquals("c", copy.getChild("a").getChild(0).getName());
  }

  @Test
  public void aRemovedChildIsARootOfItsOwn() {
    Node root = tree();
    Node a = root.getChild("a");
    Node b = root.getChild("b");
    // removeChild by index returns the removed node; removeChild by node returns true.
    assertSame(a, root.removeChild(0));
    assertTrue(root.removeChild(b));
    assertTrue(a.isRoot());
    assertSame(a, a.getChild(0).findRoot());
    // Once removed, b is its own root, so its absolute path is just "/b".
    assertEquals("/b", b.getAbsolutePath().toString());
  }

  @Test
  public void aPathWhoseFirstElementIsNotTheRootMatchesNothing() {
    Node root = tree();
    // An absolute path must start with the root's name "root", even when searched from a.
    assertEquals(0, root.getChild("a").findNodes("/other/a/c").size());
    assertEquals(1, root.getChild("a").findNodes("/root/a/c").size());
  }

  @Test
  public void deletingByAPathWhoseFirstElementIsNotThisNodeDeletesNothing() {
    Node root = tree();
    // The relative path must start with this node's name; "other" does not match "root".
    assertFalse(root.deleteNode("other/b"));
    assertEquals(2, root.getNumChildren());
  }

  @Test
  public void mergeCopiesPropertiesToANodeWithoutAny() {
    Node root = tree();
    Node other = tree();
    other.getChild("b").addProperty("k", "v");
    // b in the root tree had no properties, so it takes k=v from other's b.
    root.merge(other);
    assertEquals("v", root.getChild("b").getProperty("k"));
  }
}

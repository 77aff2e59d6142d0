/*
 * Gathers errors and warnings as flat TreeNode entries and, on request, groups them under a root
 * node for display. Kind 2 marks an error and kind 1 a warning. The Args variants use the XML text
 * of an XmlElement2 as the message.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProblemCollector {
   private List entries = new ArrayList();

   public void addError(String title, String msg) {
      TreeNode node = new TreeNode(2, title, msg);
      entries.add(node);
   }

   public void addErrorArgs(String title, XmlElement2 xe2) {
      TreeNode node = new TreeNode(2, title, xe2.toXml(0));
      entries.add(node);
   }

   public void addWarning(String title, String msg) {
      TreeNode node = new TreeNode(1, title, msg);
      entries.add(node);
   }

   public void addWarningArgs(String title, XmlElement2 xe2) {
      TreeNode node = new TreeNode(1, title, xe2.toXml(0));
      entries.add(node);
   }

   public void clear() {
      entries.clear();
   }

   /**
    * Returns null when nothing was collected. Each group title is rewritten with the real count,
    * so three errors give "Errors (3)". A group with no entries is left off the root, so the root
    * holds one or two groups. Every call builds new group nodes around the same entry nodes.
    */
   public TreeNode buildTree() {
      if (entries == null || entries.isEmpty()) {
         return null;
      }

      TreeNode root = new TreeNode(0, "root", "");
      TreeNode errors = new TreeNode(2, "Errors (1)", "");
      errors.setFlagged(true);
      TreeNode warnings = new TreeNode(1, "Warnings (1)", "");
      warnings.setFlagged(true);
      Iterator iter = entries.iterator();

      while (iter.hasNext()) {
         TreeNode node = (TreeNode) iter.next();
         if (node.getKind() == 2) {
            errors.addChild(node);
         } else if (node.getKind() == 1) {
            warnings.addChild(node);
         }
      }
	
      int cnt = errors.getChildCount();
      if (cnt > 0) {
         errors.setName(new StringBuffer("Errors (").append(cnt).append(")").toString());
         root.addChild(errors);
      }
      
      cnt = warnings.getChildCount();
      if (cnt > 0) {
         warnings.setName(new StringBuffer("Warnings (").append(cnt).append(")").toString());
         root.addChild(warnings);
      }
      
      return root;
   }
}

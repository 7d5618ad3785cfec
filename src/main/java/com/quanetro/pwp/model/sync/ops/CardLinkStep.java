/*
 * Builds the counterpart of an entry in a second model and makes the two agree. execute numbers
 * the entry's children, has the callee model clone the entry from targetImpl, maps the category
 * references between the two filter lists, stamps revisions on both trees and flushes both.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.model.RecordView;
import com.quanetro.pwp.model.sync.SyncGroup;
import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.model.sync.SyncSettings;
import com.quanetro.pwp.util.IntHolder;
import com.quanetro.pwp.util.IntList;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;
import java.util.Vector;

// copies an entry and its children from one model into the other
public class CardLinkStep extends MergeStep
{
   private SyncSettings target;
   private RecordView targetImpl;
   private RecordView callee;
   
   public CardLinkStep(SyncSettings target, RecordView targetImpl, RecordView callee, int lastSync, int newSync, Logger context)
   {
      super(lastSync, newSync, context);
      this.target = target;
      this.targetImpl = targetImpl;
      this.callee = callee;
   }
   
   /**
    * Numbering starts one above the largest child count, per computeNextId, and the same holder is
    * handed to each child's writeRecord in list order.
    */
   private void assignIds(RecordView uiModel, SyncSettings entry) throws IOException
   {
      Vector<SyncGroup> childList;
      
      childList = uiModel.getChildRecords(entry);
      IntHolder nextRecId = new IntHolder(computeNextId(childList));
      
      for (int i = 0 ; i < childList.size() ; i++)
      {
         SyncGroup record = (SyncGroup)childList.elementAt(i);
         record.writeRecord(nextRecId);
      }
   }
   
   @Override
   public void execute() throws IOException
   {
      SyncSettings other;
      Vector<SyncRevision> toLabels;
      Vector<SyncRevision> fromLabels;
      IntList fromRefs;
      IntList toRefs;
      
      // 1st: assign IDs to the children
      assignIds(targetImpl, target);
      
      // 2nd: create matching hierarchy
      other = callee.cloneEntryFrom(targetImpl, target);
      
      // 3rd: map category references
      toLabels = targetImpl.getFilters();
      fromLabels = callee.getFilters();
      
      // The source refs index targetImpl's filters and are passed as the from-labels, with
      // callee's filters as the to-labels, so each ref becomes the callee index whose chunk10
      // value matches.
      fromRefs = target.getChunk18().readDocument();
      toRefs = other.getChunk18().readDocument();
      copyCategoryRefs(fromRefs, toRefs, toLabels, fromLabels);
      // The clone's category document is rewritten only when the mapped list differs from the
      // source list.
      if (!fromRefs.equals(toRefs))
      {
         other.getChunk18().writeDocument(toRefs);
      }
      
      // 4th: push version numbers
      if (target.getRevision() == 0)
         setStyleRecursively(targetImpl, target, upperBound);
      // The clone's tree always gets upperBound as revision, while the original tree gets it only
      // when its revision was zero.
      setStyleRecursively(callee, other, upperBound);
      setSpacingRecursively(targetImpl, target, upperBound);
      setSpacingRecursively(callee, other, upperBound);
      
      // 5th: save
      saveChildren(targetImpl, target);
      saveChildren(callee, other);
   }
}

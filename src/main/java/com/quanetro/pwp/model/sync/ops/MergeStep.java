/*
 * Shared helpers for steps that merge an entry between two models. Category references are lists
 * of indices into a model's filter list and are carried across by matching chunk10 values; the
 * other helpers apply a revision, forced or if-unset stamp, or a flush, to an entry and each
 * record getChildRecords returns for it.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.model.RecordView;
import com.quanetro.pwp.model.sync.SyncGroup;
import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.model.sync.SyncSettings;
import com.quanetro.pwp.util.IntList;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;
import java.util.Vector;

public abstract class MergeStep extends SyncStep
{
   public MergeStep(int lowerBound, int upperBound, Logger context)
   {
      super(lowerBound, upperBound, context);
   }
   
   /**
    * Resizes toRefs to fromRefs' length and fills each slot with the first toLabels index whose
    * chunk10 value equals that of the referenced fromLabel; fromRefs [2] with fromLabels[2]
    * holding 40 and toLabels[1] holding 40 gives toRefs [1]. A slot with no match keeps whatever
    * setSize left there.
    */
   public void copyCategoryRefs(IntList fromRefs, IntList toRefs, Vector<SyncRevision> fromLabels, Vector<SyncRevision> toLabels) throws IOException
   {
      SyncRevision fromLabel;
      SyncRevision toLabel;
      
      toRefs.setSize(fromRefs.size());
      // A list holding only -1 is copied as that single -1 without any label lookup.
      if (fromRefs.size() == 1 && fromRefs.get(0) == -1)
         toRefs.setAt(-1, 0);
      else
      {
         for (int i = 0 ; i < fromRefs.size() ; i++)
         {
            int guid;
            
            fromLabel = (SyncRevision)fromLabels.elementAt(fromRefs.get(i));
            guid = fromLabel.getChunk10Value();
            
            for (int j = 0 ; j < toLabels.size() ; j++)
            {
               toLabel = (SyncRevision)toLabels.elementAt(j);
               if (toLabel.getChunk10Value() == guid)
               {
                  toRefs.setAt(j, i);
                  break;
               }
            }
         }
      }
   }
   
   // pushes changes to entry and all children
   public void saveChildren(RecordView uiModel, SyncSettings entry) throws IOException
   {
      Vector<SyncGroup> childList;
      
      // The entry is flushed before its children, and only the list getChildRecords returns is
      // walked, with no further descent.
      entry.flush();
      childList = uiModel.getChildRecords(entry);
      for (int i = 0 ; i < childList.size() ; i++)
      {
         SyncGroup record = (SyncGroup)childList.elementAt(i);
         record.flush();
      }
   }
   
   /**
    * Overwrites the revision of the entry and its direct children with bound; setAlignRecursively
    * applies setForced and setSpacingRecursively setIfUnset to the same records.
    */
   public void setStyleRecursively(RecordView uiModel, SyncSettings entry, int bound) throws IOException
   {
      Vector<SyncGroup> childList;
      
      entry.setRevision(bound);
      childList = uiModel.getChildRecords(entry);
      for (int i = 0 ; i < childList.size() ; i++)
      {
         SyncGroup record = (SyncGroup)childList.elementAt(i);
         record.setRevision(bound);
      }
   }
   
   /**
    * Adds to toRefs, without duplicates, the toLabels index of every label fromRefs points at,
    * matched by chunk10 value; unlike copyCategoryRefs it keeps existing entries, so the result is
    * a union.
    */
   public void mergeCardCategories(IntList fromRefs, IntList toRefs, Vector<SyncRevision> fromLabels, Vector<SyncRevision> toLabels) throws IOException
   {
      SyncRevision fromLabel;
      
      if (fromRefs.size() != 1 || fromRefs.get(0) != -1) // not all
      {
         for (int i = 0 ; i < fromRefs.size() ; i++)
            {
            int guid;
            
            fromLabel = (SyncRevision)fromLabels.elementAt(fromRefs.get(i));
            guid = fromLabel.getChunk10Value();
            
            int j;
            for (j = 0 ; j < toLabels.size() ; j++)
               {
               if (((SyncRevision)toLabels.elementAt(j)).getChunk10Value() == guid)
                  {
                  if (!toRefs.contains(j)) // might be in there already
                  {
                     toRefs.add(j);
                  }
                  break;
                  }
               }
            // j reaches toLabels.size() only when no label matched; that label is logged at level
            // 3 and skipped.
            if (j == toLabels.size()) // not found
               context.logMessage(3, "Category merge missed in mergeCardCategories");
            }
         // When toRefs holds -1 beside other entries, remove(-1) is applied to it.
         if (toRefs.contains(-1) && toRefs.size() > 1)
            toRefs.remove(-1);
      }
   }
   
   // pushes changes to entry and all children
   public void setAlignRecursively(RecordView uiModel, SyncSettings entry, int bound) throws IOException
   {
      Vector<SyncGroup> childList;
      
      entry.setForced(bound);
      childList = uiModel.getChildRecords(entry);
      for (int i = 0 ; i < childList.size() ; i++)
      {
         SyncGroup record = (SyncGroup)childList.elementAt(i);
         record.setForced(bound);
      }
   }
   
   // pushes changes to entry and all children
   public void setSpacingRecursively(RecordView uiModel, SyncSettings entry, int bound) throws IOException
   {
      Vector<SyncGroup> childList;
      
      entry.setIfUnset(bound);
      childList = uiModel.getChildRecords(entry);
      for (int i = 0 ; i < childList.size() ; i++)
      {
         SyncGroup record = (SyncGroup)childList.elementAt(i);
         record.setIfUnset(bound);
      }
   }
}

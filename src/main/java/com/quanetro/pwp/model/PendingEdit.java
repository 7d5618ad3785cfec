/*
 * Holds an unsaved new card: its draft, new Guid and template Guid.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.card.Card;

class PendingEdit {
   final DataModel owner;
   Guid originalId;
   Guid newId;
   Card draft;
   
   PendingEdit(DataModel owner) {
      this.owner = owner;
   }
}

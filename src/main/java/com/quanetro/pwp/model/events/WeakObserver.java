/*
 * Weak reference to a Guid whose equality compares referents by identity, so a reference holding
 * null matches any entry whose referent is null or has been cleared.
 */
package com.quanetro.pwp.model.events;

import com.quanetro.pwp.model.Guid;

import java.lang.ref.WeakReference;

class WeakObserver extends WeakReference<Guid>
{
   final WeakObserverRegistry owner;
   
   public WeakObserver(WeakObserverRegistry owner, Guid guid)
   {
      super(guid);
      this.owner = owner;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      boolean matched = false;
      
      // A null argument fails on get() and any non-WeakObserver fails the cast; both land in the
      // empty catch and give false.
      try {
         WeakObserver other = (WeakObserver) obj;
         matched = (other.get() == this.get());
      }
      catch (Throwable ex)
      {
      }
      return matched;
   }
   
   @Override
   public int hashCode()
   {
      throw new UnsupportedOperationException();
   }
}

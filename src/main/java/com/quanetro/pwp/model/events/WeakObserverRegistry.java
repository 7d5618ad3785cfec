/*
 * Shared single-instance registry that holds Guids weakly and queues pairs of source and target
 * Guids. flush first drops cleared references, then for every queued pair has each live registered
 * Guid that equals the source copy from the target, and finally empties both queues. register,
 * addPair and flush are synchronized on that one instance, so queuing and flushing never
 * interleave.
 */
package com.quanetro.pwp.model.events;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.Guid;

import java.util.Vector;

public class WeakObserverRegistry
{
   private static WeakObserverRegistry instance = new WeakObserverRegistry();

   private Vector<WeakObserver> observers;
   /**
    * Holds null, so under WeakObserver.equals it matches every cleared slot; indexOf and remove
    * use it to find those slots.
    */
   private WeakObserver probe;
   private Vector<Guid> sources;
   private Vector<Guid> targets;
   
   private WeakObserverRegistry()
   {
      observers = new Vector<WeakObserver>();
      probe = new WeakObserver(this, null);
      sources = new Vector<Guid>();
      targets = new Vector<Guid>();
   }
   
   public static WeakObserverRegistry getInstance()
   {
      return instance;
   }
   
   public synchronized void register(Guid guid)
   {
      int i;
      WeakObserver obsRef;
      
      // A cleared slot is reused when one exists, so the vector need not grow for each
      // registration.
      i = observers.indexOf(probe);
      if (i >= 0)
      {
         obsRef = new WeakObserver(this, guid);
         observers.setElementAt(obsRef, i);
      }
      else
      {
         obsRef = new WeakObserver(this, guid);
         observers.add(obsRef);
      }
   }
   
   public synchronized void addPair(Guid source, Guid target)
   {
      sources.addElement(source);
      targets.addElement(target);
   }
   
   public synchronized void flush()
   {
      int i;
      int j;
      int n;
      int m;
      Guid source;
      Guid target;
      
      // Sources and targets are paired by position, so unequal sizes fail the flush with
      // PWPException before anything is copied.
      if (sources.size() != targets.size())
         throw new PWPException(4009);
      
      // Each remove deletes one cleared entry and returns true, so the loop stops once none is
      // left.
      while (observers.remove(probe))
         ; // delete the other copies
      n = sources.size();
      m = observers.size();
      for (i = 0 ; i < n ; i++)
      {
         for (j = 0 ; j < m ; j++)
         {
            WeakObserver ref = (WeakObserver)observers.elementAt(j);
            source = (Guid)ref.get();
            if (source == null)
               ; // referent already collected
            else 
            {
               target = (Guid)targets.elementAt(i);
               if (source.equals(sources.elementAt(i)))
                  source.copyFrom(target);
            }
         }
      }
      sources.removeAllElements();
      targets.removeAllElements();
   }
}

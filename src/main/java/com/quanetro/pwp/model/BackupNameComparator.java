/*
 * Orders backup file names by the number before the first dot, smallest first, so 3.bak.cmp sorts
 * before 20.bak.cmp, where plain string order would put it after.
 */
package com.quanetro.pwp.model;

import java.util.Comparator;

class BackupNameComparator implements Comparator {
   final DataModel owner;
   
   BackupNameComparator(DataModel owner) {
      this.owner = owner;
   }
   
   public int compareBackupNames(String first, String second) {
      String firstDate = first.substring(0, first.indexOf('.'));
      String secondDate = second.substring(0, second.indexOf('.'));
      return ((Long.parseLong(firstDate) < Long.parseLong(secondDate))
              ? -1 : 1);
   }

   @Override
   public int compare(Object first, Object second) {
      return compareBackupNames((String)first, (String)second);
   }
}

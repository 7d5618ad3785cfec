/*
 * Accepts only file names ending in .cmp, whatever the directory; scanBackupFiles uses it to find
 * backups.
 */
package com.quanetro.pwp.model;

import java.io.File;
import java.io.FilenameFilter;

class CmpFileFilter implements FilenameFilter {
   final DataModel owner;
   
   CmpFileFilter(DataModel owner) {
      this.owner = owner;
   }

   @Override
   public boolean accept(File dir, String filename) {
      return (filename.endsWith(".cmp"));
   }
}

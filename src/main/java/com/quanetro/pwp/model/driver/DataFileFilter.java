/*
 * Filename filter that rejects names ending in .work, .log, .validate or .save.pdb and names
 * starting with LOCAL_SYNC or REMOTE_SYNC, and accepts all others.
 */
package com.quanetro.pwp.model.driver;

import java.io.File;
import java.io.FilenameFilter;

class DataFileFilter
	implements FilenameFilter {
	final TechTool tool;

	DataFileFilter(TechTool t) {
		tool = t;
	}

	public boolean accept(File dir, String filename)
	{
		// Only the name is checked, so folders can pass; e.g. "notes.pdb" is accepted and
		// "db.save.pdb" is rejected.
		if ((filename.endsWith(".work")) || (filename.endsWith(".log")) ||
				(filename.endsWith(".validate")) || (filename.endsWith(".save.pdb")) ||
				(filename.startsWith("LOCAL_SYNC")) || (filename.startsWith("REMOTE_SYNC")))
			return false;
		
		else
			return true;
	}
}

/*
 * Gives every RandomFile call directly to RandomAccessFile, with no window, so each read or write
 * goes straight to the file; sync forces the descriptor.
 */
package com.quanetro.pwp.model.store;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile already supplies every RandomFile method except sync.
 */
class PlainRandomFile extends RandomAccessFile implements RandomFile {

	public PlainRandomFile(File f, String mode) throws FileNotFoundException {
		super(f, mode);
	}

	@Override
	public void sync() throws IOException {
		getFD().sync();
	}

}

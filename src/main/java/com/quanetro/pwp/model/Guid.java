/*
 * Holds a 128-bit identifier as a 32-bit field, two 16-bit fields and an 8-byte node, and converts
 * it to and from a 16-byte form. fromBytes decodes the numeric fields little-endian. newGuid fills
 * the fields from CPU time, random numbers and the wall clock, while zero and isZero build and
 * test the all-zero value. equals compares field by field, but hashCode throws, so instances
 * cannot serve as keys in hash-based collections.
 */
package com.quanetro.pwp.model;

import android.os.Process;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.util.LittleEndianOutputStream;

import java.util.Arrays;
import java.util.Random;

public final class Guid {

	int timeLow;
	short timeMid;
	short timeHigh;
	byte[] node;
	
	
	private Guid(int timeLow, short timeMid, short timeHigh, byte[] node) {
		this.timeLow = timeLow;
		this.timeMid = timeMid;
		this.timeHigh = timeHigh;
		this.node = node;
	}
	
	public static Guid newGuid() {

		// Only the low 32 bits of the elapsed CPU time in milliseconds are kept.
		int timeLow = (int) Process.getElapsedCpuTime();
		short timeMid = (short) (new Random().nextInt() % 0x10000);
		short timeHigh = (short) (new Random().nextInt() % 0x10000);

		long time = System.currentTimeMillis();
		
		// The node holds the millisecond clock big-endian, so node[7] is its lowest byte.
		byte[] node = new byte[] {
				(byte) (time >> 56),
				(byte) (time >> 48),
				(byte) (time >> 40),
				(byte) (time >> 32),
				(byte) (time >> 24),
				(byte) (time >> 16),
				(byte) (time >> 8),
				(byte) time
		};

		// replace a zero leading byte with a random one
		if (node[0] == 0) {
			node[0] = (byte) (new Random().nextInt() % 0x100);
		}
		
		// replace a zero second byte with a random one
		if (node[1] == 0) {
			node[1] = (byte) (new Random().nextInt() % 0x100);
		}
		
		return new Guid(timeLow, timeMid, timeHigh, node);
	}
	
	public static Guid fromBytes(byte[] b) {
		
		// b must hold at least 16 bytes, because bytes 8 to 15 become the node. Example: bytes 01
		// 00 00 00 give timeLow 1.
		final int timeLow = (((int)b[0 + 0]) & 0x000000FF)
				| (int)((b[0 + 1] << 8) & 0x0000FF00)
				| (int)((b[0 + 2] << 16) & 0x00FF0000)
				| (int)((b[0 + 3] << 24) & 0xFF000000);
		
		final short timeMid = (short)((b[4 + 0] & 0xFF) | b[4 + 1] << 8);
		
		final short timeHigh = (short)((b[6 + 0] & 0xFF) | b[6 + 1] << 8);
		
		final byte[] node = new byte[8];
		
		System.arraycopy(b, 8, node, 0, 8);
		
		return new Guid(timeLow, timeMid, timeHigh, node);
		
	}
	
	/**
	 * Writes the fields in the same order fromBytes reads them, giving 16 bytes; any failure
	 * surfaces as an unchecked PWPException.
	 */
	public static byte[] toBytes(Guid g) {
		try {
			LittleEndianOutputStream out = new LittleEndianOutputStream(0x10);

			out.writeInt(g.timeLow);
			out.writeShort(g.timeMid);
			out.writeShort(g.timeHigh);
			out.write(g.node);

			return out.toByteArray();
		} catch (Throwable t) {
			throw new PWPException(t);
		}
	}
	
	public static Guid zero() {
		return new Guid(0, (short)0, (short)0, new byte[8]);
		
	}
	
	/***
	 * Determines if the GUID is empty.
	 * 
	 * @param g GUID to test
	 * @return Boolean true if the GUID is "empty" or "zero", false otherwise
	 */
	public static boolean isZero(Guid g) {
		// The comparison runs on the serialized bytes, so it covers the node as well as the
		// numeric fields.
		byte[] gBytes = Guid.toBytes(g);
		byte[] zBytes = Guid.toBytes(Guid.zero());
		
		for (int i = 0; i < gBytes.length; i++) {
			if (gBytes[i] != zBytes[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	public void copyFrom(Guid other) {
		this.timeLow = other.timeLow;
		this.timeMid = other.timeMid;
		this.timeHigh = other.timeHigh;
		
		// Copies into this Guid's own node array instead of sharing other's, so later changes to
		// one Guid do not reach the other.
		System.arraycopy(other.node, 0, this.node, 0, this.node.length);
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		
		if (obj instanceof Guid) {
			Guid other = (Guid) obj;
			if (
				other.timeLow == this.timeLow &&
				other.timeMid == this.timeMid &&
				other.timeHigh == this.timeHigh) {
				
				result = Arrays.equals(other.node, this.node);
			}
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toString() {
		
		// Each argument is boxed at its own width, so a negative value prints as unsigned within
		// that width: timeMid -1 prints as ffff and a node byte -1 as ff. This keeps every group
		// at a fixed number of digits.
		return String.format(
			"%08x-%04x-%04x-%02x%02x%02x%02x%02x%02x%02x%02x",
			
			this.timeLow,
			this.timeMid,
			this.timeHigh,
			this.node[0],
			this.node[1],
			this.node[2],
			this.node[3],
			this.node[4],
			this.node[5],
			this.node[6],
			this.node[7]
		);
		
	}

}

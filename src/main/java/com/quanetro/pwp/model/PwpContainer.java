/*
 * Parses a type-1 object whose body is a 16-bit child count followed by packed child objects, each
 * loaded as a PwpObject window over this container. Child offsets are relative to the container,
 * so inserting bytes shifts every child at or after the insertion point. addChild appends a
 * freshly encoded object and rewrites the count. The other methods walk the children to assign,
 * clear or query the ints at positions 4 and 8 of data children, and pass cipher changes and
 * dirty-flag clearing down to them.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;
import com.quanetro.pwp.util.IntHolder;

import java.io.IOException;
import java.util.Vector;

public class PwpContainer extends PwpObject {
	
	private int childCount = 0;
	private Vector<PwpObject> children = null;
	
	/**
	 * Gives each data child whose int at position 4 is still 0 the next number from the holder.
	 * Example: with value 7 and two unset children, they get 7 and 8 and the holder ends at 9.
	 */
	public void assignIds(IntHolder nextAvailable) throws IOException {
		
		final int LENGTH = children.size();
		
		for (int i = 0; i < LENGTH; i++) {
			if (children.elementAt(i).hasData() && children.elementAt(i).getIntAt4() == 0) {
				children.elementAt(i).setIntAt4(nextAvailable.value++);
			}
		}
	}
	
	@Override
	public void setEncryption(AesCipher cipher) throws IOException {
		
		final int LENGTH = this.children.size();
		
		for (int i = 0; i < LENGTH; i++) {
			this.children.elementAt(i).setEncryption(cipher);
		}
		
		// Children are re-encrypted before the field is replaced; addChild later uses this cipher
		// to encode new string objects.
		this.cipher = cipher;
	}
	
	@Override
	protected void load(PwpStream stream, int offset, AesCipher cipher) throws IOException {
		
		super.load(stream, offset, cipher);
		
		// type 1 is the container object
		if (this.getObjectType() != 1) {
			throw new PWPException(3004);
		}
		
		// Position 4 is just past the 4-byte header and holds the child count, so the first child
		// starts right after it, at 6.
		this.seek(8 - 4);
		
		this.childCount = this.readShort();
		this.children = new Vector<PwpObject>(this.childCount);
		
		int object_offset = 4 + 2;
		
		for (int i = 0; i < childCount; i++) {
			final PwpObject child = new PwpObject();
			
			// load reads the child's header from this container's current position, which is why
			// the loop seeks to each next offset afterwards.
			child.load(this, object_offset, cipher);
			
			this.children.addElement(child);
			
			// getLength covers header plus body, so children are packed back to back. Example: a
			// first child with body length 12 spans 16 bytes, so the second starts at 6 + 16 = 22.
			object_offset = object_offset + child.getLength();
			
			this.seek(object_offset);
		}
	}
	
	@Override
	public void insertBytes(int size) throws IOException {
		super.insertBytes(size);
		
		for (int i = 0; i < this.children.size(); i++) {
			// super.insertBytes returns to the insertion point, so position() here selects the
			// children at or after it.
			this.children.elementAt(i).shiftOffset(this.position(), size);
		}
	}
	
	@Override
	public void clearDirty() throws IOException {
		super.clearDirty();
		
		for (int i = 0; i < this.children.size(); i++) {
			this.children.elementAt(i).clearDirty();
		}
		
	}
	
	/**
	 * Returns 0 when no child carries data; otherwise it returns the largest int found at position
	 * 4.
	 */
	public int getMaxChildValue() throws IOException {
		int max = 0;
		
		final int LENGTH = this.children.size();
		
		for (int i = 0; i < LENGTH; i++) {
			if (this.children.elementAt(i).hasData() == false) {
				continue;
			}
			
			max = Math.max(max, this.children.elementAt(i).getIntAt4());
		}
		
		return max; 
	}
	
	public PwpObject getChildByType(int type) {
		for (int i = 0; i < this.children.size(); i++) {
			if (this.children.elementAt(i).getObjectType() == type) {
				return this.children.elementAt(i);
			}
		}
		
		throw new PWPException(3005);
	}

	
	public void clearChildValues() throws IOException {
		
		final int LENGTH = this.children.size();
		
		for (int i=0; i < LENGTH; i++) {	
			if (this.children.elementAt(i).hasData() == false) {
				continue;
			}
			
			this.children.elementAt(i).setIntAt8(0);
		}
		
	}
	
	/**
	 * Stamps every data child with value at offset 8, or with onlyUnset those still at 0.
	 */
	public void setChildValues(int value, boolean onlyUnset) throws IOException {
		for (PwpObject child : this.children) {
			if (child.hasData() && (!onlyUnset || child.getOffsetInt() == 0)) {
				child.setIntAt8(value);
			}
		}
	}
	
	public boolean hasChildType(int type) {
		
		final int LENGTH = this.children.size();
		
		for (int i = 0; i < LENGTH; i++) {
			if (this.children.elementAt(i).getObjectType() == type) {
				return true;
			}
		}
		
		return false;
	}
	
	public PwpObject addChild(int type) throws IOException {
		
		final byte[] newObject = PwpObject.encodeObject(type, this.cipher);

		// getLength is the container's full size, so the new object lands after the last child.
		final int insertion_point = this.getLength();

		this.seek(insertion_point);
		this.insertBytes(newObject.length);
		this.writeBytes(newObject);
		
		// Seeking back lets load read the header that was just written.
		this.seek(insertion_point);
		
		final PwpObject child = new PwpObject();
		child.load(this, insertion_point, this.cipher);
		this.children.addElement(child);
		
		// Rewrites the count short at position 4 to include the new child.
		this.seek(8 - 4);
		this.writeShort(++this.childCount);
		
		this.markDirty();
		
		return child;
	}
	
	/**
	 * Zeroes both the int at 8 and the int at 4 of every data child, so a later assignIds numbers
	 * them all afresh.
	 */
	public void resetChildIds() throws IOException {	
		
		final int LENGTH = this.children.size();
		
		for (int i = 0; i < LENGTH; i++) {
			
			final PwpObject curObj = this.children.elementAt(i);
			
			if (curObj.hasData() == false) {
				continue;
			}
			
			curObj.setIntAt8(0);
			curObj.setIntAt4(0);
		}
	}
}

/*
 * Reads and edits one typed object inside a parent stream. The object is a 4-byte header (type
 * byte, flags byte and 16-bit little-endian body length) followed by a body whose layout depends
 * on the type. Types for which hasData is true carry two ints at positions 4 and 8 before their
 * value at 12, while the others put their value right at 4. Typed getters and setters check the
 * type, seek to the value and, when flag bit 0 is set, encrypt or decrypt strings. Setters that
 * change size call insertBytes, which keeps length, limit and the stored header length in step.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.LittleEndianOutputStream;

import java.io.IOException;

public class PwpObject extends ChildStream {
	
	protected int objectType;
	
	protected int flags;
	protected int length;
	
	/**
	 * This is the same stream as the inherited parent; insertBytes and markDirty reach the parent
	 * through it.
	 */
	private PwpStream stream;
	
	protected AesCipher cipher;
	
	/**
	 * The stored length covers the body only, so with useExtra it is dataLen plus the two zero
	 * ints. Example: a 4-byte value with useExtra stores 12.
	 */
	private static final void writeHeader(int type, int dataLen, boolean useExtra, boolean usesCrypt, LittleEndianOutputStream out) {
		int realLength = useExtra ? dataLen + 8 : dataLen;
		int crypt = usesCrypt ? 1 : 0;
		
		out.writeByte(type);
		out.writeByte(crypt);
		out.writeShort(realLength);
		
		if (useExtra) {
			out.writeInt(0);
			out.writeInt(0);
		}
	}
	
	/**
	 * Each case writes the layout that the matching getter checks. Type 5, for example, gives 16
	 * bytes: a header with length 12, two zero ints, then a zero value. cipher is used only for
	 * types 2, 3, 9, 10 and 11, and unknown types raise 3004.
	 */
	static final byte[] encodeObject(int objectType, AesCipher cipher) throws IOException {
		LittleEndianOutputStream out = new LittleEndianOutputStream();
		
		switch(objectType) {
		case 12:
			byte[] bytes = new byte[16];
			writeHeader(objectType, bytes.length, true, false, out);
			out.write(bytes);
			break;
				
		case 4:
			byte[] guid = Guid.toBytes(Guid.zero());
			writeHeader(objectType, guid.length, true, false, out);
			out.write(guid);
			break;
			
		case 20:
			byte[] bytes64 = new byte[64];
			writeHeader(objectType, bytes64.length, false, false, out);
			out.write(bytes64);
			break;
	
		case 17:
			writeHeader(objectType, 2, true, false, out);
			out.writeShort(0);
			break;
		
		case 5:
		case 14:
		case 19:
			writeHeader(objectType, 4, true, false, out);
			out.writeInt(0);
			break;
			
		case 6:
		case 8:
		case 15:
		case 16:
			writeHeader(objectType, 4, false, false, out);
			out.writeInt(0);
			break;
		
		case 2:
		case 3:
		case 9:
		case 10:
		case 11:
			// String objects start as an encrypted empty string with flag bit 0 set, so later
			// reads decrypt them.
			final byte[] empty_string_bytes = encryptEmpty(cipher);
			writeHeader(objectType, empty_string_bytes.length, true, true, out);
			out.write(empty_string_bytes);
			break;
			
		case 1:
			writeHeader(objectType, 2, false, false, out);
			out.writeShort(0);
			break;
			
		// Type 18 gets only the header and the two ints, leaving a zero-length value.
		case 18:
			writeHeader(objectType, 0, true, false, out);
			break;
		
		default:
			throw new PWPException(3004);
		}
		
		return out.toByteArray();
	}
	
	private static final byte[] encryptEmpty(AesCipher cipher) {
		try {
			return cipher.encrypt("".getBytes("UTF-8"));
		} catch (Throwable t) {
			throw new PWPException(t);
		}
	}
	
	/***
	 * 
	 * @return object type
	 */
	public final int getObjectType() {
		return this.objectType;
	}
	
	public final void setIntValue(int val) throws IOException {
		this.setIntValue(val, true);
	}
	
	/**
	 * Types 5, 14 and 19 keep the int at 12, after the two header ints, while 6, 8, 15 and 16 keep
	 * it at 4. Any other type raises 3004.
	 */
	public final void setIntValue(int val, boolean markDirtyParents) throws IOException {

		switch (this.objectType) {
			
		case 5:
		case 14:
		case 19:
			
			this.seek(8 + 4);
			this.writeInt(val);
			
			if (markDirtyParents) {
				this.markDirty();
			}
			break;
			
		case 6:
		case 8:
		case 15:
		case 16:
			this.seek(4);
			this.writeInt(val);
			
			if (markDirtyParents) {
				this.markDirty();
			}
			break;
			
		default:
			throw new PWPException(3004);
		}
		
	}
	
	/**
	 * Types outside the string set are left alone even when flag bit 0 is set. The plaintext is
	 * read with the old cipher before the swap and rewritten without marking anything dirty.
	 */
	public void setEncryption(AesCipher cipher) throws IOException {
		// flag bit 0: value is encrypted
		if((this.flags & 1) == 0) {
			return;
		}
		
		switch (this.objectType) {
		case 2:
		case 3:
		case 9:
		case 10:
		case 11:
		case 18:
		
			//Re-encrypt the value with the new key
			String tmp_secret = this.getString();
			this.cipher = cipher;
			this.setStringValue(tmp_secret, false);
			break;
		}
	}
	
	/***
	 * Copy another object's value into this object
	 * @param other the object to copy from
	 * @param markDirtyParents true if the parent objects should be marked as dirty
	 * @throws IOException
	 */
	public final void copyValueFrom(PwpObject other, boolean markDirtyParents) throws IOException {
		
		// A type mismatch raises 3004. So does any type other than strings 2, 3, 9, 10 and 11,
		// short 17, and ints 14 and 19.
		if(other.objectType != this.objectType) {
			throw new PWPException(3004);
		}
		
		switch (this.objectType) {
		case 2:
		case 3:
		case 9:
		case 10:
		case 11:
			this.setStringValue(other.getString(), markDirtyParents);
			break;
			
		case 17:
			this.setShortValue(other.getShort(), markDirtyParents);
			break;
		
		case 14:	
		case 19:
			this.setIntValue(other.getInt(), markDirtyParents);
			break;
		
		default:
			throw new PWPException(3004);
		}
	}
	
	/**
	 * Reads the header at the stream's current position, so the caller must already have seeked to
	 * offset. The window spans length + 4 bytes so that it includes the header.
	 */
	protected void load(PwpStream stream, int offset, AesCipher cipher) throws IOException {
		
		byte[] headerBytes = new byte[4];
		
		this.cipher = cipher;
		this.stream = stream;
		
		stream.readBytes(headerBytes);
		
		// header: type, flags, 16-bit little-endian length
		this.objectType = (int)((headerBytes[0] ) & 0x000000FF);
		this.flags = (int)((headerBytes[1] ) & 0xFF);
		// Example: header bytes 0C 00 give length 12.
		this.length = (int)(headerBytes[2] & 0x000000FF | (headerBytes[3] << 8) & 0x0000FF00 );
		
		this.attach(stream, offset, this.length + 4);
	}
	
	public final void setStringValue(String value) throws IOException {
		this.setStringValue(value, true);
	}
	
	public final void setStringValue(String value, boolean markDirtyParents) throws IOException {
		
		switch (this.objectType) {
		case 2:
		case 3:
		case 9:
		case 10:
		case 11:
		case 18:
			byte[] tossThis = value.getBytes("UTF-8");
			
			//check for encryption
			if((this.flags & 1) != 0) {
				tossThis = this.cipher.encrypt(tossThis);
			}
			
			// The stored length includes the two header ints, so the value occupies length - 8
			// bytes from position 12. Example: with length 24 and a 32-byte encrypted value, 16
			// bytes are inserted at 12, length becomes 40, and then all 32 bytes are written.
			final int oldLength = this.length - 8;
			final int newLength = tossThis.length;
			
			this.seek(8 + 4);
			
			//if length has changed then
			if(oldLength != newLength) {
				// A negative difference removes bytes, and insertBytes refuses if fewer bytes
				// remain ahead than are removed.
				this.insertBytes(newLength - oldLength);
			}
			
			this.writeBytes(tossThis);
			
			if (markDirtyParents) {
				this.markDirty();
			}
			
			break;
			
		default:
			throw new PWPException(3004);
		}
	}
	
	public final void setBytesValue(byte[] data, boolean markDirtyParents) throws IOException {

		switch (this.objectType) {
			
		case 4:
		case 12:	
			final int oldLength = this.length - 8;
			final int newLength = data.length;
			
			this.seek(8 + 4);
			
			//if length has changed then
			if(oldLength != newLength) {
				this.insertBytes(newLength - oldLength);
			}
			
			this.writeBytes(data);
			
			if (markDirtyParents) {
				this.markDirty();
			}
			
			break;
			
		case 20:
			// Type 20 has no header ints, so its whole body is the value and starts at 4.
			final int oldLeght = this.length;
			final int newLeght = data.length;
			
			this.seek(0 + 4);
			
			//if length has changed then
			if(oldLeght != newLeght) {
				this.insertBytes(newLeght - oldLeght);
			}
			
			this.writeBytes(data);
			
			if (markDirtyParents) {
				this.markDirty();
			}
			
			break;
			
		default:
			throw new PWPException(3004);
		}
		
	}
	
	public final void setShortValue(int value, boolean markDirtyParents) throws IOException {

		switch (this.objectType) {
			
		case 17:
			
			this.seek(8 + 4);
			this.writeShort(value);
			
			if (markDirtyParents) {
				this.markDirty();
			}
			return;
		default:
			throw new PWPException(3004);
		}
	}
	
	public final boolean isDirty() {
		// flag bit 1: object is dirty
		return (this.flags & 2) != 0;
	}
	
	public final void setBytesValue(byte[] data) throws IOException {
		this.setBytesValue(data, true);
	}
	
	/**
	 * True for exactly the types that encodeObject writes with the two extra ints, so the
	 * accessors for positions 4 and 8 only accept these types.
	 */
	public final boolean hasData() {
		switch (this.objectType) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 9:
		case 10:
		case 11:
		case 12:
		case 14:
		case 17:
		case 18:
		case 19:
			return true;
			
		default:
			return false;
		}
	}
	
	public final String getString() throws IOException {
		
		switch (this.objectType) {
		case 2:
		case 3:
		case 9:
		case 10:
		case 11:
		case 18:		
			byte[] tmpData = new byte[this.length - 8];
			
			this.seek(8 + 4);
			
			this.readBytes(tmpData);
			
			//check for encryption
			if((this.flags & 1) != 0) {
				tmpData = this.cipher.decrypt(tmpData);
			}
			
			// The decrypted bytes are cut to the length AndroidUtils.cStringLength reports before
			// they are decoded as UTF-8.
			final int clength = AndroidUtils.cStringLength(tmpData);

			return new String(tmpData, 0, clength, "UTF-8");

		default:
			throw new PWPException(3004);
		}
	}
	
	public final int getInt() throws IOException {
		
		switch (this.objectType) {
			
		case 5:
		case 14:
		case 19:	
			// The length must be exactly the two header ints plus a 4-byte int, and an encrypted
			// int is refused with 3007.
			if(this.length != 8 + 4) {
				throw new PWPException(3006);
			}
			
			if((this.flags & 1) != 0) {
				throw new PWPException(3007);
			}
			
			this.seek(8 + 4);
			return this.readInt();
			
		case 6:
		case 8:
		case 15:
		case 16:
			if(this.length != 4) {
				throw new PWPException(3006);
			}
			
			if((this.flags & 1) != 0) {
				throw new PWPException(3007);
			}
			
			this.seek(4);
			return this.readInt();

		default:
			throw new PWPException(3004);
		}
	}
	
	public final int getShort() throws IOException {

		switch (this.objectType) {
			
		case 17:
			
			if(this.length != 8 + 2) {
				throw new PWPException(3006);
			}
			
			if((this.flags & 1) != 0) {
				throw new PWPException(3007);
			}
			
			this.seek(8 + 4);
			return this.readShort();

		default:
			throw new PWPException(3004);
		}
	}
	
	
	
	
	
	
	/**
	 * Saves the position and passes the size change to the parent. It then grows limit and length
	 * by size, rewrites the length short at position 2 and returns to the saved position. A
	 * negative size must fit between the current position and limit.
	 */
	@Override
	public void insertBytes(int size) throws IOException {
		final int currentOffset = this.position();
		
		if (size < 0) {
			this.checkAvailable(Math.abs(size));
		}
		
		this.stream.insertBytes(size);
		this.limit += size;
		this.length += size;
		
		this.seek(2);
		this.writeShort(this.length);
		this.seek(currentOffset);
	}
	

	
	public final byte[] getBytes() throws IOException {
		
		byte[] tmpData;

		switch (this.objectType) {
		
		case 4:
		case 12:
			if((this.flags & 1) != 0) {
				throw new PWPException(3007);
			}
			
			this.seek(8 + 4);
			
			tmpData = new byte[this.length - 8];
			
			this.readBytes(tmpData);

			break;
			
		case 20:
			
			if((this.flags & 1) != 0) {
				throw new PWPException(3007);
			}
			
			this.seek(0 + 4);
			
			tmpData = new byte[this.length];
			
			this.readBytes(tmpData);
			break;

		default:
			throw new PWPException(3004);
		}

		return tmpData;
	}
	
	/**
	 * Reads the int at position 8, the slot setIntAt8 writes; PwpContainer.setChildValues uses it
	 * to find unset children.
	 */
	public final int getOffsetInt() throws IOException {
		if (!this.hasData()) {
			throw new PWPException(3020);
		}
		this.seek(4 + 4);
		
		return this.readInt();
	}
	
	public final void setShortValue(int value ) throws IOException {
		this.setShortValue(value, true);
	}
	
	public final int getIntAt4() throws IOException {
		if (!this.hasData()) {
			throw new PWPException(3020);
		}
		this.seek(4);
		
		return this.readInt();
	}
	
	/**
	 * Writes the int without marking anything dirty, unlike the typed setters.
	 */
	public final void setIntAt8(int value) throws IOException {
		if (!this.hasData()) {
			throw new PWPException(3020);
		}
		this.seek(4 + 4);
		
		this.writeInt(value);
	}
	
	/**
	 * Writes only when the bit is set, and, unlike markDirty, leaves the parent stream's state
	 * alone.
	 */
	public void clearDirty() throws IOException {
		if (this.isDirty()) {
			this.flags = this.flags & ~2;
			this.seek(1);
			this.writeByte(this.flags);
		}
	}
	
	public final void setIntAt4(int value) throws IOException {
		if (!this.hasData()) {
			throw new PWPException(3020);
		}
		this.seek(4);
		
		this.writeInt(value);
	}
	
	/**
	 * Marks the parent first so the change reaches the outermost stream. An object that is already
	 * dirty skips all of it, which stops repeated propagation.
	 */
	@Override
	public void markDirty()  throws IOException {
		if ((this.flags & 2) == 0) {
			this.stream.markDirty();
			
			this.flags = this.flags | 2;
			
			this.seek(1);
			this.writeByte(this.flags);
		}
	}
}

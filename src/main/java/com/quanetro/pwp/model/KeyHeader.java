/*
 * Caches the key header in fields filled by init, and each setter updates both the cached value
 * and the bytes at its offset. The flag word at 80 holds bits 0x01 (dirty), 0x04 (password dirty),
 * 0x08 (sort field titles), 0x10 (sort categories), 0x20 (sort cards) and 0x40 (sort templates).
 * The flag setters and clearers write only when the bit actually changes, so repeated calls cost
 * nothing.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.crypto.AesCipher;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Layout: 64 username bytes at 0, a 16-byte legacy checksum at 64, flags at 80 and the sync count
 * at 84, 88 bytes in all. Version 7+ adds a 64-byte checksum at 88 and 16 salt bytes at 152, for
 * 168 bytes.
 */
class KeyHeader extends DbObject
{
	private byte [] usernameBytes = new byte[64];
	private byte [] legacyChecksumBytes = new byte[16];
	private byte [] checksumBytes = new byte[64];
	private byte [] saltBytes = new byte[16];
	private int syncCount;
	private int flags;

	/**
	 * Sixteen bytes, the same size as the salt field.
	 */
	static byte [] randomBytes()
	{
		byte [] result = new byte[16];
		new SecureRandom().nextBytes(result);
		return result;
	}
	
	KeyHeader()
	{
	}
	
	void setSyncCount(int ver) throws IOException
	{
		// The sync count may only stay the same or rise. Lower values throw 4006, and an equal value
		// writes nothing.
		if (ver < syncCount)
			throw new PWPException(4006);
		if (syncCount != ver)
		{
			syncCount = ver;
			seek(84);
			writeInt(syncCount);
		}
	}
	
	@Override
	void setCrypto(AesCipher crypto) throws IOException
	{
		super.setCrypto(crypto);
	}
	
	@Override
	void init(Database owner, int type, int pos, AesCipher crypto) throws IOException
	{
		super.init(owner, type, pos, crypto);
		
		readBytes(usernameBytes);
		readBytes(legacyChecksumBytes);
		flags = readInt();
		syncCount = readInt();
		// Older headers stop at 88 bytes and leave both arrays zeroed.
		if (database.isVersion7Plus())
		{
			readBytes(checksumBytes);
			readBytes(saltBytes);
		}
	}
	
	void setKey(byte [] checksum, byte [] salt) throws IOException
	{
		if (database.isVersion7Plus())
		{
			if (checksum.length != 64)
				throw new PWPException(1003);
			// An 88-byte header grows by 80 bytes to 168 (88 + 64 + 16) so that the checksum and
			// salt fit; any other length except 168 throws 3026.
			if (getLength() == 88)
			{
				seek(getLength());
				insertBytes(80);
			}
			else if (getLength() != 168)
				throw new PWPException(3026);

			Arrays.fill(this.checksumBytes, (byte)0);
			System.arraycopy(checksum, 0, this.checksumBytes, 0, checksum.length);
			// The salt is zero-padded when it is shorter than 16 bytes, and one longer than 16
			// makes arraycopy throw.
			Arrays.fill(this.saltBytes, (byte)0);
			System.arraycopy(salt, 0, this.saltBytes, 0, salt.length);
			seek(88);
			writeBytes(this.checksumBytes);
			seek(152);
			writeBytes(this.saltBytes);

			// the legacy key field is cleared
			Arrays.fill(this.legacyChecksumBytes, (byte)0);
			seek(64);
			writeBytes(this.legacyChecksumBytes);
		}
		else
		{
			if (checksum.length != 16)
				throw new PWPException(1004);
			Arrays.fill(this.legacyChecksumBytes, (byte)0);
			System.arraycopy(checksum, 0, this.legacyChecksumBytes, 0, checksum.length);
			seek(64);
			writeBytes(this.legacyChecksumBytes);
		}
	}
	
	byte [] getUsernameBytes()
	{
		return usernameBytes;
	}
	
	byte [] getChecksumBytes()
	{
		// Returns the cached array itself, chosen by the file format.
		return database.isVersion7Plus() ? checksumBytes : legacyChecksumBytes;
	}
	
	void setSortTemplates() throws IOException
	{
		if ((flags & 0x40) == 0)
		{
			flags |= 0x40;
			seek(80);
			writeInt(flags);
		}
	}
	
	byte [] getSaltBytes()
	{
		// Older formats have no salt and return null.
		return database.isVersion7Plus() ? saltBytes : null;
	}
	
	boolean isDirty()
	{
		return (flags & 0x01) != 0;
	}
	
	void setDirty() throws IOException
	{
		if ((flags & 0x01) == 0)
		{
			flags |= 0x01;
			seek(80);
			writeInt(flags);
		}
	}
	
	void clearDirty() throws IOException
	{
		if (isDirty())
		{
			// Only bit 0x01 is cleared; the other flags are kept.
			flags &= ~0x01;
			seek(80);
			writeInt(flags);
		}
	}
	
	int getSyncCount()
	{
		return syncCount;
	}
	
	void resetSyncCount() throws IOException
	{
		// Unlike setSyncCount, this may lower the count, and it writes only when the value is not
		// already 1.
		if (syncCount != 1)
		{
			syncCount = 1;
			seek(84);
			writeInt(syncCount);
		}
	}
	
	boolean isPasswordDirty()
	{
		return (flags & 0x04) != 0;
	}
	
	void setPasswordDirty() throws IOException
	{
		if ((flags & 0x04) == 0)
		{
			flags |= 0x04;
			seek(80);
			writeInt(flags);
		}
	}
	
	void clearPasswordDirty() throws IOException
	{
		if (isPasswordDirty())
		{
			flags &= ~0x04;
			seek(80);
			writeInt(flags);
		}
	}
	
	boolean isSortCategories()
	{
		return (flags & 0x10) != 0;
	}
	
	void setSortCategories() throws IOException
	{
		if ((flags & 0x10) == 0)
		{
			flags |= 0x10;
			seek(80);
			writeInt(flags);
		}
	}
	
	boolean isSortCards()
	{
		return (flags & 0x20) != 0;
	}
	
	void setSortCards() throws IOException
	{
		if ((flags & 0x20) == 0)
		{
			flags |= 0x20;
			seek(80);
			writeInt(flags);
		}
	}
	
	boolean isSortTemplates()
	{
		return (flags & 0x40) != 0;
	}
	
	boolean isSortFieldTitles()
	{
		return (flags & 0x08) != 0;
	}
}

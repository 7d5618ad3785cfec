/*
 * A keyed, versioned byte payload, compared by key, version and array contents.
 */
package com.quanetro.pwp.model;

import java.util.Arrays;

class VersionedBlob
{
    public Guid key;
    public int version;
    public byte[] data;

    public boolean equals(Object o)
    {
    	boolean eq = true;
    	
    	if (!key.equals(((VersionedBlob)o).key))
    	{
    		eq = false;
    	}
    	else if (((VersionedBlob)o).version != version)
    	{
    		eq = false;
    	}
    	else
    	{
    		// Arrays.equals compares contents, so two distinct arrays holding the same bytes are
    		// equal.
    		return Arrays.equals(((VersionedBlob)o).data, data);
    	}

    	return eq;
    }
    
    public int hashCode()
    {
    	throw new UnsupportedOperationException();
    }
}

/*
 * A record's field: its name, value and start and end positions, compared on all four.
 */
package com.quanetro.pwp.model;

class RecordField
{
    String name;
    String value;
    int start;
    int end;

    /**
     * Expects o to be a non-null RecordField; any other argument throws from the cast or the field
     * access.
     */
    public boolean equals (Object o)
    {
    	boolean eq = true;
    	
    	if (!name.equals(((RecordField)o).name))
    	{
    		eq = false;
    	}
    	else if (!value.equals(((RecordField)o).value))
    	{
    		eq = false;
    	}
    	else if (start != ((RecordField)o).start)
    	{
    		eq = false;
    	}
    	else
    	{
    		eq = end == ((RecordField)o).end;
    	}

    	return eq;
    }
    
    public int hashCode()
    {
    	// Throws on every call, so instances cannot serve as keys in hash-based collections.
    	throw new UnsupportedOperationException();
    }
}

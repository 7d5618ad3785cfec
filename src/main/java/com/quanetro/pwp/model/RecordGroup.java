/*
 * Named group of record fields with a Guid key; two groups are equal when the key, the name and
 * each field match in order.
 */
package com.quanetro.pwp.model;

class RecordGroup
{
    Guid key;
    String name;
    RecordField[] fields;
	
	public boolean equals (Object o)
	{
		boolean eq = true;
		
		if (!key.equals(((RecordGroup)o).key))
		{
			eq = false;
		}
		else if (!name.equals(((RecordGroup)o).name))
		{
			eq = false;
		}
		else if (fields.length != ((RecordGroup)o).fields.length)
		{
			eq = false;
		}
		else
		{
			// Fields are compared pairwise by position, so the same fields in a different order
			// are not equal.
			for (int i = 0; i < fields.length; i++)
			{
				if (!fields[i].equals(((RecordGroup)o).fields[i]))
				{
					eq = false;
					break;
				}
			}
		}
		
		return eq;
	}
	
    public int hashCode()
    {
    	// Throws on every call, so groups cannot be used in hash-based collections.
    	throw new UnsupportedOperationException();
    }
}

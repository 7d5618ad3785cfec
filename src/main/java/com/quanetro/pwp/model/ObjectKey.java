/*
 * Groups a record's name, Guid, record id, category ids, version and revision. equals requires all
 * six to match, while hashCode throws, so keys cannot be used in hash-based collections.
 */
package com.quanetro.pwp.model;

import java.util.Arrays;

class ObjectKey {
	
	String name;
	Guid guid;
	int recordId;
	int[] categoryIds;
	int version;
	int revision;
	
	@Override
	public boolean equals(Object obj) {

		ObjectKey key = (ObjectKey) obj;
		
		return
			this.recordId == key.recordId &&
			this.version == key.version &&
			this.revision == key.revision &&
			this.name.equals(key.name) &&
			this.guid.equals(key.guid) &&
			Arrays.equals(this.categoryIds, key.categoryIds);
		
	}
	
	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}
	
}

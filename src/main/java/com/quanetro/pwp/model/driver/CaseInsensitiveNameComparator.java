/*
 * Orders Category objects alphabetically by name with case ignored, for callers that need a raw,
 * untyped Comparator.
 */
package com.quanetro.pwp.model.driver;

import java.util.Comparator;

import com.quanetro.pwp.card.Category;

class CaseInsensitiveNameComparator implements Comparator
{
	final ModelDriver driver;
	
	CaseInsensitiveNameComparator(ModelDriver driver) {
		this.driver = driver;
	}
	
    public int compareByName(Category cat1, Category cat2)
    {
        return cat1.getName().compareToIgnoreCase(cat2.getName());
    }

	@Override
	public int compare(Object object1, Object object2) {
		return compareByName((Category)object1, (Category)object2);
	}

}

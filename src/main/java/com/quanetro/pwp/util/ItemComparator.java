/*
 * Orders Card objects by title, ignoring case, by delegating to CaseInsensitiveComparator. The raw
 * compare casts both arguments to Card.
 */
package com.quanetro.pwp.util;

import com.quanetro.pwp.card.Card;

import java.util.Comparator;

public class ItemComparator implements Comparator
{
    public int compareItems(Card x, Card y)
    {
		CaseInsensitiveComparator cmp = new CaseInsensitiveComparator();
		String xt = x.getTitle();
		String yt = y.getTitle();
		int n = cmp.compareIgnoreCase(xt, yt);
		return n;
	}

	@Override
	public int compare(Object x, Object y) {
		return compareItems( (Card) x, (Card) y);
	}
}

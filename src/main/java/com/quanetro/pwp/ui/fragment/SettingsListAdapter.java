/*
 * Adapter for the settings list that interleaves section headers with setting items. The
 * constructor merges the owner's items and headers into one list of titles, in which each header's
 * value is its position. getView builds a section row when a position matches a header and an item
 * row otherwise. An item row maps back to its item by subtracting the headers above it. Item rows
 * open their setting when clicked, and on tablets the selected one is highlighted.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.SettingsItem;
import com.quanetro.pwp.util.TextIntPair;

import java.util.ArrayList;

class SettingsListAdapter extends ArrayAdapter<String> {

	final SettingsListFragment owner;
	private ArrayList<String> sectionTitles;
	private String[]          itemKeys;

	public SettingsListAdapter(final SettingsListFragment fragment, Context context ) {
		super(context, android.R.layout.simple_list_item_1);
		
		owner = fragment;
		
		this.sectionTitles = new ArrayList<String>();
		// Counts the headers added so far, so i + skipped is the merged position of the next
		// entry. For example, headers at 0 and 3 with items A to D give: header, A, B, header, C,
		// D.
		int skipped = 0;
		
		for( int i = 0; i < fragment.items.size(); i++ ) {
			
			String title = ((SettingsItem) fragment.items.get( i )).title;

			for( TextIntPair header:fragment.headers) {
				
				if( header.value == i + skipped ) {
					
					// Add positional header indices
					
					sectionTitles.add( header.text );
					skipped++;
					// At most one header is placed before each item.
					break;
				}
			}

			// Add items
			
			sectionTitles.add( title );
		}

		// Header texts, in the order of the owner's headers.
		itemKeys = new String[fragment.headers.size()];
		
		for( int i = 0; i < fragment.headers.size(); i++ ) {
			
			itemKeys[i] = ((TextIntPair) fragment.headers.get( i )).text;
		}
		
		return;
	}

	public View createSectionView(int position) {

		LayoutInflater li = (LayoutInflater) owner.getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View v = li.inflate(R.layout.card_list_section_header, null);
		v.setClickable(false);
		v.setFocusable(false);
		((TextView) v).setText(sectionTitles.get(position).toString());

		return v;
	}

	//----------------------------------------------------------------------------------------
	//
	//  findItemByName()
	//
	//  Search for item by name in settings list
	//
	//----------------------------------------------------------------------------------------
	public SettingsItem findItemByName(String name) {
		SettingsItem result = null;
		for (SettingsItem sv : owner.items) {
			// Compares references. This matches because the titles in the merged list are the same
			// String objects taken from owner.items. Returns null when no title matches.
			if (name == sv.title) {
				result = sv;
				break;
			}
		}
		return result;
	}

	public View createItemView(int position) {

		LayoutInflater li = (LayoutInflater) owner.getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View v = li.inflate(R.layout.settings_list_item, null);
		String title = sectionTitles.get(position);
		SettingsItem item = findItemByName( title );
		
		TextView titleText = (TextView) v.findViewById(R.id.setting_title);
		titleText.setText( item.title );
		
		TextView subtitleText = (TextView) v.findViewById(R.id.setting_subtitle);
		subtitleText.setText( item.summary );
		
		// Count the headers above this position to find the item index
		
		int offset = 0;
		
		// With headers at 0 and 3, position 4 has two headers before it, so it maps to item index
		// 2, which is C.
		for( TextIntPair header:owner.headers ) {
			
			if( header.value < position ) {
				offset += 1;
			}
		}
		
		// On tablets, the row whose guid equals the owner's selection gets the selector and the
		// owner's typeface, and its position is recorded as the scroll position.
		if( owner.getMainActivity().isTablet() && owner.selected == owner.items.get( position - offset ).guid ) {

			View selector = v.findViewById(R.id.item_tablet_selector);
			
			selector.setVisibility( View.VISIBLE );
			titleText.setTypeface( owner.typeface );
			owner.scrollPosition = position;

		}
		
		v.setClickable(true);
		v.setFocusable(true);
		v.setOnClickListener( new SettingRowClickListener( this, title ) );

		// Add long-click handler to store items.
		
		if( owner.isStoreSetting( title ) ) {
			
			// Only store settings get the owner's long-click listener.
			v.setOnLongClickListener( owner.longClickListener );
		}

		return v;
	}

	@Override
	public int getCount() {

		return sectionTitles.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		boolean isSection = false;
		
		for( TextIntPair header:owner.headers ) {
			
			if( header.value == position ) {
				
				isSection = true;
			}
		}
		
		// A new view is inflated on every call; convertView is never reused.
		return (isSection) ? createSectionView(position) : createItemView(position);
	}

	@Override
	public int getViewTypeCount() {

		// Two view types, headers and items, as soon as any title exists.
		return sectionTitles.size() > 0 ? 2 : 1;
	}
}

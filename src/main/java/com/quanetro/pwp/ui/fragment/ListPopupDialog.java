/*
 * Builds an AlertDialog holding a list of strings and places it next to an anchor view. showList
 * first inflates the list. When there is no title, it sizes the list to its widest entry. It then
 * builds the dialog without dimming, positions it from option bits, and hands it to the base class
 * with setDialog. setDimmed can turn dimming on or off afterwards.
 */
package com.quanetro.pwp.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

public class ListPopupDialog extends BaseDialogFragment {

	/**
	 * Set by showList from the DaggerActivity singleton.
	 */
	private DaggerActivity activity;
	/**
	 * Set in showList before measureMaxWidth runs, because measureMaxWidth inflates through it.
	 */
	LayoutInflater    inflater;
	
	
	/**
	 * Measures each entry with the paint of a throwaway item row, so the widths match the row's
	 * text style. Returns the largest width truncated to an int, or 0 for an empty array.
	 */
	private int measureMaxWidth( String[] values ) {
		
		View                 row = inflater.inflate( R.layout.label_popup_item, null );
		TextView             test = (TextView) row.findViewById( R.id.label_popup_item_text );
		
		float result = 0;
		
		for( int i = 0; i < values.length; i++ ) {
			
			float width = test.getPaint().measureText( values[i] );

			if( width > result ) {

				result = width;
			}
		}
		
		return (int) result;
	}
	
	
	private void positionDialog( View anchor, int options, int width, AlertDialog dialog ) {
		
		int[] offsets = new int[2];
		
		anchor.getLocationInWindow( offsets );
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		
		// Bit 0x10 centres the dialog and ignores all the other bits.
		if( (options & 0x10) != 0 ) {

			lp.gravity = Gravity.CENTER;
			
		} else {

			// Top-left gravity makes x and y offsets from the window's corner. Bit 4 lines up the
			// left edges and bit 8 the right edges. For example, an anchor at x 300 that is 200
			// wide, with a list 150 wide, gives x 350.
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			
			// Adjust horizontal
			
			if( (options & 4) != 0 ) {

				lp.x = offsets[0];
				
			} else if( (options & 8) != 0 ) {
				
				lp.x = offsets[0] + anchor.getWidth() - width;
			}
			
			// Adjust vertical
			
			if( (options & 2) != 0 ) {
				
				// Bit 2 lines up the dialog's top with the anchor's top, and bit 1 with the
				// anchor's bottom. Both subtract the toolbar top from the anchor's position in the
				// window.
				lp.y = offsets[1] - AndroidUtils.getToolbarTop();
				
			} else if( (options & 1) != 0 ) {
				
				lp.y = offsets[1] - AndroidUtils.getToolbarTop() + anchor.getHeight();
			}
		}

		return;
	}

	/**
	 * Builds a popup list of the given entries positioned relative to the anchor.
	 */
	public ListPopupDialog showList( String[] entries, String title, View anchor, int options, AdapterView.OnItemClickListener listener ) {


		activity = DaggerActivity.getInstance();
		inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
        View               root = (View) inflater.inflate( R.layout.label_popup_list, null );
        ListView           list = (ListView) root.findViewById( R.id.label_popup_list_list );

        list.setAdapter( new ListPopupAdapter( this, entries ) );
        list.setOnItemClickListener( listener );

        // Without a title, size the list to its widest entry
        
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        
        // With a title, the layout's own width stays. Without one, the widest entry plus 25 dp
        // sets the width, and that width also drives right alignment.
        lp.width = (title == null) ?
        		measureMaxWidth( entries ) + AndroidUtils.dpToPx( 25 ): lp.width;
        	
        list.setLayoutParams( lp );
        
        // Add the list as the view and show it
        
        AlertDialog.Builder builder = new AlertDialog.Builder( DaggerActivity.getInstance(), 
        		(title != null) ? R.style.MaterialDialog: R.style.MaterialDialog_NoMargin );

        builder.setView( root );

        AlertDialog dialog = builder.create();

    	dialog.setCanceledOnTouchOutside( true );
    	// The dialog starts undimmed; setDimmed can add dimming later.
    	dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );

    	dialog.setTitle( title );
    	
        positionDialog( anchor, options, lp.width, dialog );
		
		// showList builds and stores the dialog but does not show it.
		setDialog( dialog );
		
		return this;
	}

	/**
	 * Dims the background when passed true.
	 */
	public void setDimmed( boolean dimmed ) {
		
		// Adds or clears FLAG_DIM_BEHIND on the base class's dialog field.
		if( !dimmed ) {
			
			dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
			
		} else {

			dialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		}
		
		return;
	}
}

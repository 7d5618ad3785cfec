/*
 * List adapter that builds one row view per label up front, inflating each from the file item
 * layout and adding padding to it. It then serves those same views for their positions. Because
 * rows are prebuilt and never recycled, the item count always equals the number of labels given.
 */
package com.quanetro.pwp.model.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetro.pwp.ui.android.R;

class FileListAdapter
  extends BaseAdapter
{
  /**
   * One prebuilt row per label, indexed by list position.
   */
  private View[] itemViews;
  
  public FileListAdapter(Context ctx, String[] chooserStrings, FileItemClickListener callback)
  {
    LayoutInflater layoutInflater = LayoutInflater.from(ctx);
    
    itemViews = new View[chooserStrings.length];
    for (int idx = 0; idx < itemViews.length; idx++)
    {
      itemViews[idx] = layoutInflater.inflate(R.layout.model_driver_file_item, null);
      TextView textView = (TextView)itemViews[idx].findViewById(R.id.driver_list_itemtext_id);
      textView.setText(chooserStrings[idx]);
      
      // Adds 5 px on the left and right and 10 px on the top and bottom to whatever padding the
      // layout already defines.
      itemViews[idx].setPadding(itemViews[idx].getPaddingLeft() + 5, itemViews[idx].getPaddingTop() + 10, itemViews[idx].getPaddingRight() + 5, itemViews[idx].getPaddingBottom() + 10);
    }
  }
  
  public int getCount()
  {
    return this.itemViews.length;
  }
  
  public Object getItem(int position)
  {
    return this.itemViews[position];
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  /**
   * convertView is ignored and the prebuilt row is returned, so each position always shows the
   * same view object.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
    return this.itemViews[position];
  }
}

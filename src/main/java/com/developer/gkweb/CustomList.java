/*
 * List adapter that draws each ListItem as a list_single row, showing its title, description and
 * image resource.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.gkweb.utility.ListItem;

import java.util.ArrayList;

public class CustomList extends ArrayAdapter<ListItem>{
    private final Activity context;
    private final ArrayList<ListItem> itemsArrayList;
    /**
     * The context must be an Activity, because the constructor casts it; any other Context throws
     * ClassCastException.
     */
    public CustomList(Context context,  ArrayList<ListItem> itemsArrayList) {
        super(context, R.layout.list_single, itemsArrayList);
        this.context = (Activity) context;
        this.itemsArrayList = itemsArrayList;
     
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Builds a fresh row on every call, ignoring the recycled view, and fills it from the item
        // at position in the list given to the constructor.
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false attaches the row to nothing while still using the parent's layout
        // parameters; the list attaches the returned row itself.
        View rowView = inflater.inflate(R.layout.list_single, parent, false);
       
        // Get icon, title & description views from the rowView
       
        TextView txt = (TextView) rowView.findViewById(R.id.txt);
        TextView tvDescription = (TextView) rowView.findViewById(R.id.tvDescription);
        ImageView img = (ImageView) rowView.findViewById(R.id.img);
      
        // Set the texts and the icon
       
         txt.setText(itemsArrayList.get(position).getTitle());
         tvDescription.setText(itemsArrayList.get(position).getDescription());
         img.setImageResource(itemsArrayList.get(position).getImageid());
      
        return rowView;
    }
}

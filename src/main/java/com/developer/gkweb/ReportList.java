/*
 * Adapts a list of ReportListItem objects to a ListView by inflating the list_report layout for
 * each position. It fills four text fields from the item at that position: date-time, mobile
 * number, status and message. A new row view is built on every call.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.developer.gkweb.utility.ReportListItem;

import java.util.ArrayList;

public class ReportList extends ArrayAdapter<ReportListItem>{
    private final Activity context;
    private final ArrayList<ReportListItem> itemsArrayList;

    public ReportList(Context context,  ArrayList<ReportListItem> itemsArrayList) {

        super(context, R.layout.list_report, itemsArrayList);

        // The Context is cast to Activity, so passing any other Context throws ClassCastException.
        this.context = (Activity) context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view argument is never reused. attachToRoot false lets the parent supply
        // layout params without adding the row to it.
        View listItem = inflater.inflate(R.layout.list_report, parent, false);
        
        
        TextView deliveryDate = (TextView) listItem.findViewById(R.id.deliveryDate);

        TextView mobileNumber = (TextView) listItem.findViewById(R.id.tvToMobileNum);

        TextView status = (TextView) listItem.findViewById(R.id.tvStatus);

        TextView message = (TextView) listItem.findViewById(R.id.tvReportMessage);

        // Reads the same list object that was given to super, so both see any items added to it.
        deliveryDate.setText(itemsArrayList.get(position).getDateTime());
        mobileNumber.setText(itemsArrayList.get(position).getMobileNumber());
        status.setText(itemsArrayList.get(position).getStatus()); 
        message.setText(itemsArrayList.get(position).getMessage());
      
        return listItem;
    }
}

/*
 * List adapter presenting an array of DbExtItem as rows with code, optional barcode and full
 * description; the barcode screen uses it for its pick list. Rows are inflated once and then
 * recycled, with their TextView lookups kept in each row's tag.
 */
package com.brivirel.android.erp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MyCustomBaseAdapter extends BaseAdapter {
    private DbExtItem[] list;
    private LayoutInflater mInflater;

    /**
     * The array is kept as given; getCount reads its length, so it must be non-null.
     */
    public MyCustomBaseAdapter(Context context, DbExtItem[] items) {
    	list = items;
        mInflater = LayoutInflater.from(context);
    }
	
    public int getCount() {
		return list.length;
    }

	public Object getItem(int position) {
		return list[position];
	}

	public long getItemId(int position) {
		// The row id is the item's own getId value.
		return list[position].getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_row, null);
            holder = new ViewHolder();

            holder.codeText = (TextView) convertView.findViewById(R.id.codeText);
            holder.barcodeLabel = (TextView) convertView.findViewById(R.id.shelfLabel);
            holder.barcodeText = (TextView) convertView.findViewById(R.id.barcodeText);
            holder.descText = (TextView) convertView.findViewById(R.id.descText);

            convertView.setTag(holder);
        } else 
            holder = (ViewHolder) convertView.getTag();

        // Recycled rows are refilled on every call, so UpdateItem must set every text and
        // visibility.
        UpdateItem(holder, list[position]);
        
        return convertView;
	}
	
    static class ViewHolder {
        TextView codeText, barcodeLabel, barcodeText, descText;
    }

	public void UpdateItem(ViewHolder vh, DbExtItem item) {
		// A null entry blanks the texts but leaves the visibilities as they were.
		if (item == null) {
	    	vh.codeText.setText("");
	    	vh.barcodeText.setText("");
	    	vh.descText.setText("");
		}
		else {
			DbBarcode code = item.getBarcode();
	    	vh.codeText.setText(item.getCode1());
	    	// Barcode text and its label are hidden together when the item has no barcode and made
	    	// visible otherwise, since a recycled row may still carry the hidden state.
	    	if (code == null) {
				vh.barcodeText.setText("");
				vh.barcodeText.setVisibility(View.GONE);
				vh.barcodeLabel.setVisibility(View.GONE);
	    	}
	    	else {
				vh.barcodeText.setText(code.getBarcode());
				vh.barcodeText.setVisibility(View.VISIBLE);	
				vh.barcodeLabel.setVisibility(View.VISIBLE);	
	    	}
			vh.descText.setText(item.getFullDescription());
		}
	}
	
}

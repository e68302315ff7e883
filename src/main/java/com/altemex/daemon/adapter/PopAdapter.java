/*
 * Lists the numbers of a PhoneNumberInfo list in pop_item rows, one number per row. Each inflated
 * row keeps its only text view in a holder stored as the view's tag, so rebinding a recycled row
 * skips the lookup and just replaces the text.
 */
package com.altemex.daemon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altemex.daemon.R;
import com.altemex.daemon.model.PhoneNumberInfo;

import java.util.List;

public class PopAdapter  extends BaseAdapter {
    Context context;

    List<PhoneNumberInfo> phoneNumbers;

    public PopAdapter(Context context, List<PhoneNumberInfo> phoneNumbers) {
        this.context = context;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public int getCount() {
        // The list is read live, so the count follows any change made through the reference passed
        // in.
        return phoneNumbers.size();
    }

    @Override
    public Object getItem(int position) {

        return phoneNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	PopViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_item, null);
            viewHolder = new PopViewHolder();
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.text_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PopViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled row shows only the current number.
        viewHolder.numberText.setText(phoneNumbers.get(position).getNumber());

        return convertView;

    }

    private class PopViewHolder {

        TextView numberText;
    }

}

/*
 * Shows each PhoneNumberInfo of a list as one row of the more_call_item layout, with its number in
 * a single text view. A row's text view is found once when the row is inflated, kept in a holder
 * set as the view's tag, and reused when the list hands the row back.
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

public class PhoneNumAdapter extends BaseAdapter {
    Context context;

    List<PhoneNumberInfo> phoneNumbers;

    public PhoneNumAdapter(Context context, List<PhoneNumberInfo> phoneNumbers) {
        this.context = context;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public int getCount() {
        return phoneNumbers.size();
    }

    @Override
    public Object getItem(int position) {

        return phoneNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions, so they follow list order rather than the entries themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhoneNumViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.more_call_item, null);
            viewHolder = new PhoneNumViewHolder();
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.text_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhoneNumViewHolder) convertView.getTag();
        }

        // Written on every call, so a recycled row never keeps an older number.
        viewHolder.numberText.setText(phoneNumbers.get(position).getNumber());

        return convertView;

    }

    private class PhoneNumViewHolder {

        TextView numberText;
    }

}

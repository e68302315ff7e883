/*
 * Binds a list of Alarm objects to list rows, each showing repeat text, time, an optional tip and
 * an on/off toggle. getView inflates a row only when no recycled view is offered, looks up its
 * four child views once into a holder stored as the view's tag, and on every call rewrites all
 * four from the alarm at that position.
 */
package com.altemex.daemon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altemex.daemon.R;
import com.altemex.daemon.model.Alarm;

import java.util.List;

/**
 * Silences Android lint's WrongViewCast check on the findViewById casts in getView.
 */
@SuppressLint("WrongViewCast")
public class AlarmAdapter extends BaseAdapter {

    Context context;
    List<Alarm> alarms;

    public AlarmAdapter(Context context, List<Alarm> alarms) {
        super();
        this.context = context;
        this.alarms = alarms;
    }

    @Override
    public int getCount() {

        return alarms.size();
    }

    @Override
    public Object getItem(int position) {

        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is just the position, so ids shift when alarms are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlarmViewHolder viewHolder = null;
        // convertView is null only for a fresh row; a recycled row already carries its holder as
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alarm_item, null);
            viewHolder = new AlarmViewHolder();
            viewHolder.repeat = (TextView) convertView.findViewById(R.id.text_repeat);
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.tip = (TextView) convertView.findViewById(R.id.text_tip);
            viewHolder.toggle = (ToggleButton) convertView.findViewById(R.id.toggle_open);

            viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlarmViewHolder) convertView.getTag();
        }

        viewHolder.repeat.setText(alarms.get(position).getRepeat());
        viewHolder.time.setText(alarms.get(position).getTime());
        // An empty or null tip hides the view with GONE, so it takes no space; the else branch is
        // needed because a recycled row may still show the previous alarm's tip.
        if (!TextUtils.isEmpty(alarms.get(position).getTip())) {
            viewHolder.tip.setVisibility(View.VISIBLE);
            viewHolder.tip.setText(alarms.get(position).getTip());
        } else {
            viewHolder.tip.setVisibility(View.GONE);
        }
        // Only an open value of exactly 1 checks the toggle; 0 or any other number leaves it
        // unchecked, and both branches set it so no recycled state survives.
        if (alarms.get(position).getOpen() == 1) {
            viewHolder.toggle.setChecked(true);
        } else {
            viewHolder.toggle.setChecked(false);
        }

        return convertView;

    }

    private class AlarmViewHolder {
        TextView repeat;
        TextView time;
        TextView tip;
        ToggleButton toggle;
    }

}

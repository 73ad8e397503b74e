/*
 * Adapts a list of CallRecord objects to a ListView of call_list_row rows and reuses recycled row
 * views; updateList replaces the list and redraws.
 */
package com.dorbevik.calls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbevik.calls.R;
import com.dorbevik.calls.model.CallRecord;

import java.util.List;

/**
 * Rows of the call log: name, number, time and duration.
 */
public class CallsListAdapter extends BaseAdapter {

    private final Context context;
    private List<CallRecord> list;

    public CallsListAdapter(Context context, List<CallRecord> list) {
        this.context = context;
        this.list = list;
    }

    public void updateList(List<CallRecord> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay the same across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; a reused row has all four fields
        // overwritten, so no stale text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.call_list_row, parent, false);
        }
        CallRecord record = list.get(position);
        ((TextView) convertView.findViewById(R.id.call_name)).setText(record.getName());
        ((TextView) convertView.findViewById(R.id.call_number)).setText(record.getNumber());
        ((TextView) convertView.findViewById(R.id.call_time)).setText(record.getTime());
        ((TextView) convertView.findViewById(R.id.call_duration)).setText(record.getDuration() + "s");
        // Duration appears in raw seconds: 125 shows as "125s", and a call logged before its end
        // was recorded shows "0s".
        return convertView;
    }
}

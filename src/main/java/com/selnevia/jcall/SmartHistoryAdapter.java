/*
 * Supplies call-history rows to a list view from a HistoryManager, showing either the full history
 * or the smart list depending on the mode. The constructor and reload() build a fresh
 * HistoryManager and then go through setMode(), which picks the list and tells the view to
 * refresh. getCount, getItem and getView all read that one list field. getView fills each row with
 * a name, a number, a today/yesterday/date label, a time and a call-type icon. getItem fills in a
 * missing name from contacts and returns a contact object instead of the history entry.
 */
package com.selnevia.jcall;

import android.content.Context;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevia.jcall.contacts.ContactsManager;
import com.selnevia.jcall.history.HistoryInfo;
import com.selnevia.jcall.history.HistoryManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SmartHistoryAdapter extends BaseAdapter {

    private class ViewHolder {
        public ImageView statusIcon;
        public TextView dateLabel;
        public TextView timeLabel;
        public TextView numberLabel;
        public TextView nameLabel;
    }

    /**
     * Mode values that setMode accepts; any other value leaves the current list unchanged but
     * still triggers a refresh.
     */
    public static int MODE_ALL = 0;
    public static int MODE_SMART = 1;

    final Context context;
    HistoryManager historyManager;
    List<HistoryInfo> list;
    /**
     * Last mode passed to setMode; reload() reapplies it so that a reload keeps the current view.
     */
    int mode;

    public SmartHistoryAdapter(Context context)
    {
        this.context = context;
        // Smart mode is the default, and it must be set before reload() because reload passes this
        // field to setMode.
        this.mode = MODE_SMART;
        reload();
    }

    public void reload() {
        // The manager is replaced on every reload, and the list is then re-read from the new
        // manager through setMode.
        historyManager = new HistoryManager(context).load();
        setMode(mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
        if(mode == MODE_ALL) {
            list = historyManager.getHistoryList();

        } else if(mode == MODE_SMART) {
            list = historyManager.getSmartList();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as when no mode has matched yet, counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        HistoryInfo h = list.get(position);
        // The name lookup is lazy and is cached on the entry: the resolved name is written back
        // into the HistoryInfo, so later calls skip the contacts query unless the lookup gave back
        // null or an empty string.
        if(h.name == null || h.name.isEmpty()) {
            h.name = ContactsManager.defaultManager(context).getNameForPhoneNumber(h.number);
        }
        return h.toContactInfo();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        HistoryInfo info = list.get(position);
        // View-holder pattern: a new row is inflated only when no recycled view is offered, and
        // the holder caching the child views rides in the view tag so recycled rows skip
        // findViewById.
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_history, null);

            holder = new ViewHolder();
            holder.nameLabel = view.findViewById(R.id.nameLabel);
            holder.numberLabel = view.findViewById(R.id.numberLabel);
            holder.dateLabel = view.findViewById(R.id.dateLabel);
            holder.timeLabel = view.findViewById(R.id.timeLabel);
            holder.statusIcon = view.findViewById(R.id.statusIcon);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        if(info.name == null) {
            ContactsManager.defaultManager(context).getNameForPhoneNumber(info.number);
        }
        // HistoryInfo resolves its own display name, using the manager passed in.
        holder.nameLabel.setText(info.getDisplayName(context, historyManager));
        holder.numberLabel.setText(info.getDisplayNumber(context));

        // Entries 0 and 1 days before today get localized words; every other count, including a
        // negative one for a future date, uses the date-format string resource. For example, a
        // call at 23:50 yesterday viewed at 00:10 today gives 1, because both times are truncated
        // to midnight first.
        long days = deltaDays(info.date);
        if(days == 0) {
            holder.dateLabel.setText(R.string.today);
        } else if(days == 1) {
            holder.dateLabel.setText(R.string.yesterday);
        } else {
            holder.dateLabel.setText(DateFormat.format(context.getText(R.string.history_date_format), info.date));
        }

        // The time pattern comes from a string resource, so it can vary with the locale.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.history_time_format));
        holder.timeLabel.setText(format.format(info.date));

        // Call types other than these three leave whatever icon a recycled row last showed.
        switch(info.callType) {
            case CallLog.Calls.INCOMING_TYPE:
                holder.statusIcon.setImageResource(R.drawable.ic_call_in);
                break;

            case CallLog.Calls.OUTGOING_TYPE:
                holder.statusIcon.setImageResource(R.drawable.ic_call_out);
                break;

            case CallLog.Calls.MISSED_TYPE:
                holder.statusIcon.setImageResource(R.drawable.ic_call_none);
                break;
        }

        return view;
    }

    /**
     * Counts calendar days between today and date by truncating both to local midnight and
     * dividing the millisecond gap by 86,400,000, rounded so that a 23- or 25-hour day across a
     * daylight-saving change still counts as one; the time of day within each day is ignored.
     */
    long deltaDays(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date today = cal.getTime();

        // This reuses the same Calendar; today has already been copied out as a Date, so
        // overwriting the Calendar here does not change it.
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date givenDate = cal.getTime();

        return Math.round((today.getTime() - givenDate.getTime()) / (86400 * 1000.0));
    }
}

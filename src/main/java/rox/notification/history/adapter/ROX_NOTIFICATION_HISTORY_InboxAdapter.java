/*
 * Shows notification records as list rows with the source app's icon, a title, the text, a 12-hour
 * time with lowercase am/pm, and a header line only on records flagged as headers. getView
 * inflates a row or reuses one, caching its views in a ViewHolder tag. setData then binds every
 * field for the position. Each bind sets a visible or gone state for the header, so recycled rows
 * never carry over another record's header.
 */
package rox.notification.history.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rox.notification.history.R;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_InboxDetail;

public class ROX_NOTIFICATION_HISTORY_InboxAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list object itself; the adapter only reads it and never adds or removes
     * entries.
     */
    private ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails = new ArrayList<>();

    /**
     * Both faces are loaded from assets once here. Title text uses the regular face, and the text,
     * header and time lines use the light one.
     */
    private Typeface montserratLight, montserratRegular;

    public ROX_NOTIFICATION_HISTORY_InboxAdapter(Context context,
            ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails) {
        this.context = context;
        this.inboxDetails = inboxDetails;

        montserratLight = Typeface.createFromAsset(context.getAssets(), "MontserratLight.otf");

        montserratRegular = Typeface.createFromAsset(context.getAssets(), "MontserratRegular.otf");

    }

    @Override
    public int getCount() {
        return inboxDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return inboxDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh holder is only used when a row is inflated; recycled rows use the one in their
        // tag instead.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notification, null);

            setView(convertView, holder);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setData(position, holder);

        return convertView;
    }

    private void setView(View convertView, ViewHolder holder) {

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources()
                        .getDisplayMetrics()));

        // Views are found once per inflated row and kept in the holder, so later binds skip the
        // view lookups.
        holder.img_app = (ImageView) convertView.findViewById(R.id.img_app);

        holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        holder.txt_title.setTypeface(montserratRegular);

        holder.txt_text = (TextView) convertView.findViewById(R.id.txt_text);
        holder.txt_text.setTypeface(montserratLight);

        holder.txt_header = (TextView) convertView.findViewById(R.id.txt_header);
        holder.txt_header.setTypeface(montserratLight);

        holder.txt_notification_time = (TextView) convertView.findViewById(R.id.txt_notification_time);
        holder.txt_notification_time.setTypeface(montserratLight);

    }

    private void setData(int position, ViewHolder holder) {

        try {
            // A missing package gets the default icon, not the one from the row's previous use,
            // and the rest of the row is still bound.
            holder.img_app.setImageDrawable(context.getPackageManager().getApplicationIcon(
                    inboxDetails.get(position).getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.img_app.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
        }
        holder.txt_title.setText(inboxDetails.get(position).getTitle());
        holder.txt_text.setText(inboxDetails.get(position).getText());

        Calendar calendar = Calendar.getInstance();
        // The record's time is taken as epoch milliseconds in the device's default time zone.
        calendar.setTimeInMillis(inboxDetails.get(position).getTime());

        // "hh:mm a" gives a 12-hour time with a zero-padded hour; 14:05 formats as "02:05 PM",
        // which the replace calls turn into "02:05 pm". Only the English markers "AM" and "PM" are
        // lowered.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String dateString = sdf.format(calendar.getTime());
        holder.txt_notification_time.setText(dateString.replace("AM", "am").replace("PM", "pm"));

        // The header is shown only on flagged records, e.g. the first entry of a group. Other rows
        // set it to GONE so they take no space for it.
        if (inboxDetails.get(position).isHeader()) {
            holder.txt_header.setVisibility(View.VISIBLE);
            holder.txt_header.setText(inboxDetails.get(position).getHeader());
        } else {
            holder.txt_header.setVisibility(View.GONE);
        }

    }

    class ViewHolder {
        ImageView img_app;
        TextView txt_title, txt_notification_time, txt_text, txt_header;
    }
}

/*
 * Shows notification records as fixed 60dp list rows with the source app's icon, a title, the text
 * and a 12-hour time with lowercase am/pm. The header view is always hidden. getView inflates a
 * row, sizes it and caches its views in a ViewHolder tag, or reuses a recycled row's holder.
 * setData then binds the fields for the position. The row layout is the same one used by the
 * grouped inbox list.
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

public class ROX_NOTIFICATION_HISTORY_InboxAdapterDetail extends BaseAdapter {

    private Context context;
    /**
     * The adapter keeps the caller's list object and only reads from it.
     */
    private ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails = new ArrayList<>();

    /**
     * Each face is loaded from assets once per adapter instead of once per row.
     */
    private Typeface montserratLight, montserratRegular;

    public ROX_NOTIFICATION_HISTORY_InboxAdapterDetail(Context context,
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

        // Only used for newly inflated rows; recycled rows swap in their cached holder.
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

        // Rows are fixed at 60dp, e.g. 60 × density 3.0 = 180 px, with the int cast dropping any
        // fraction.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources()
                        .getDisplayMetrics()));
        convertView.setLayoutParams(params);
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
            // When the package is missing, the exception's stack trace is printed and the title,
            // text and time below are still bound.
            holder.img_app.setImageDrawable(context.getPackageManager().getApplicationIcon(
                    inboxDetails.get(position).getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        // The time is read as epoch milliseconds and shown in the device's default time zone.
        calendar.setTimeInMillis(inboxDetails.get(position).getTime());
        holder.txt_title.setText(inboxDetails.get(position).getTitle());
        holder.txt_text.setText(inboxDetails.get(position).getText());

        // For 09:30 this gives "09:30 AM", which the replace calls change to "09:30 am"; only
        // English markers are lowered.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String dateString = sdf.format(calendar.getTime());
        holder.txt_notification_time.setText(dateString.replace("AM", "am").replace("PM", "pm"));
        // Every row hides the header line, whatever the record's header flag says.
        holder.txt_header.setVisibility(View.GONE);

    }

    class ViewHolder {
        ImageView img_app;
        TextView txt_title, txt_notification_time, txt_text, txt_header;
    }
}

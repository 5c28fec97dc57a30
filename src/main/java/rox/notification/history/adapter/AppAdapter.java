/*
 * Binds a list of installed-application records to 60dp-tall list rows that show each app's label
 * and icon. getView inflates a row and caches its two views in a ViewHolder stored as the row's
 * tag, or takes that holder back from a recycled row. setData then fills the holder for the
 * requested position. getItem returns the package name rather than the record, and each item id is
 * simply its position.
 */
package rox.notification.history.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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

import java.util.ArrayList;

import rox.notification.history.R;

public class AppAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> excludedApps;
    /**
     * The adapter holds the caller's list object itself, so the caller's later changes show up
     * after the next refresh of the list.
     */
    ArrayList<ApplicationInfo> apps = new ArrayList<>();
    /**
     * Loaded from the app's assets once per adapter and shared by every row, rather than read
     * again for each inflated view.
     */
    private Typeface montserratRegular;

    public AppAdapter(ArrayList<ApplicationInfo> apps, Context context) {
        super();
        this.apps = apps;
        this.context = context;

        this.montserratRegular = Typeface.createFromAsset(context.getAssets(), "MontserratRegular.otf");
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public String getItem(int position) {
        return apps.get(position).packageName;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The new holder is only used when a row is inflated; a recycled row replaces it with the
        // holder already cached in its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_apps, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // If the package was uninstalled, the icon lookup throws after the label is set, and
            // the row gets the default icon instead of the one it last showed.
            setData(position, holder);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.img_app.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
        }
        return convertView;
    }

    class ViewHolder {
        TextView txt_name;
        ImageView img_app;
    }

    private void setView(View view, ViewHolder holder) {
        // The row height is converted from 60dp to pixels for the current screen, e.g. 60 ×
        // density 2.0 = 120 px, with the int cast dropping any fraction.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics())));
        holder.txt_name = (TextView) view.findViewById(R.id.txt_title);
        holder.txt_name.setTypeface(montserratRegular);

        holder.img_app = (ImageView) view.findViewById(R.id.img_app);
    }

    private void setData(int position, ViewHolder holder) throws PackageManager.NameNotFoundException {
        // The label is set before the icon lookup, which is the call that can throw for a missing
        // package.
        holder.txt_name.setText(apps.get(position).loadLabel(context.getPackageManager()));
        holder.img_app.setImageDrawable(context.getPackageManager().getApplicationIcon(
                apps.get(position).packageName));
    }
}

/*
 * Shows note groups as fixed-size grid cells, each with a name, the app icon found from the
 * group's package, a notification count, and delete and rename buttons. getView inflates or
 * recycles a cell and caches its views in a ViewHolder tag, then setData binds the data and
 * rebinds both button listeners to the cell's current position. Delete opens a confirm dialog that
 * removes the group from the database by package name and from the in-memory list by position.
 * Rename opens a dialog, saves the trimmed name, then reloads the whole list from the database.
 * Each of these actions opens its own database connection and closes it when done.
 */
package rox.notification.history.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import rox.notification.history.R;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.Group;

public class GroupAppAdapter extends BaseAdapter {
    Context context;
    /**
     * After a rename this field points to a fresh list from the database, so from then on the
     * caller's original list no longer backs the grid.
     */
    ArrayList<Group> apps = new ArrayList<>();
    private Typeface montserratRegular;

    public GroupAppAdapter(ArrayList<Group> apps, Context context) {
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
    public Group getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is only kept when a cell is inflated; a recycled cell swaps in the holder
        // cached in its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_group_apps, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // setData handles a package that is gone itself, so the listeners and the count of a
        // recycled cell are always set for this group.
        setData(position, holder);
        return convertView;
    }

    class ViewHolder {
        TextView txt_name;
        ImageView img_app;
        TextView txt_notification_count;
        ImageView img_delete_group;
        ImageView img_rename_group;
    }

    private void setView(View view, ViewHolder holder) {
        // Cell size is half of 320dp by half of 280dp, i.e. 160dp by 140dp, converted to pixels
        // before halving. For example, at density 1.5 it is 480/2 = 240 px wide and 420/2 = 210 px
        // tall.
        view.setLayoutParams(new AbsListView.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                320, context.getResources().getDisplayMetrics()) / 2, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 280, context.getResources().getDisplayMetrics()) / 2));
        holder.txt_name = (TextView) view.findViewById(R.id.txt_title);
        holder.txt_notification_count = (TextView) view.findViewById(R.id.txt_notification_count);
        holder.txt_name.setTypeface(montserratRegular);
        holder.txt_notification_count.setTypeface(montserratRegular);

        holder.img_app = (ImageView) view.findViewById(R.id.img_app);
        holder.img_delete_group = (ImageView) view.findViewById(R.id.img_delete_group);
        holder.img_rename_group = (ImageView) view.findViewById(R.id.img_rename_group);

    }

    /**
     * Called for every bind, including on recycled cells, so the listeners made here always
     * capture the position the cell now shows. They read the apps field when clicked, not when
     * bound.
     */
    private void setData(final int position, ViewHolder holder) {
        holder.txt_name.setText(apps.get(position).getName());
        try {
            holder.img_app.setImageDrawable(context.getPackageManager().getApplicationIcon(
                    apps.get(position).getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled app gets the default icon instead of the cell's previous one.
            holder.img_app.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
        }

        holder.img_delete_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click builds a new dialog with no title and a transparent window
                // background, so only the layout's own drawing is visible.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_delete_groups);

                TextView txt_heading = (TextView) dialog.findViewById(R.id.edt_group);
                txt_heading.setTypeface(montserratRegular);

                TextView txt_header = (TextView) dialog.findViewById(R.id.txt_header);
                txt_header.setTypeface(montserratRegular);

                TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                txt_ok.setTypeface(montserratRegular);
                TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                txt_cancel.setTypeface(montserratRegular);

                txt_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(context);
                        database.open();
                        // The group is deleted from the database by its package name, read from
                        // the list before it is removed. Swapping these two steps would delete the
                        // group that moved into this position.
                        database.removeGroup(apps.get(position).getPackageName());
                        apps.remove(position);
                        database.close();
                        // Triggers a rebind of every visible cell, so cells after the removed one
                        // get listeners holding their new, shifted positions.
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        holder.img_rename_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_rename_group);

                final EditText edt_group = (EditText) dialog.findViewById(R.id.edt_group);
                edt_group.setTypeface(montserratRegular);
                edt_group.setText(apps.get(position).getName());

                TextView txt_header = (TextView) dialog.findViewById(R.id.txt_header);
                txt_header.setTypeface(montserratRegular);

                TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                txt_ok.setTypeface(montserratRegular);
                TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                txt_cancel.setTypeface(montserratRegular);

                txt_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rejects a name that is empty or only whitespace; for example "   " trims
                        // to length 0 and shows the toast, leaving the dialog open.
                        if (edt_group.getText().toString() == null
                                || edt_group.getText().toString().trim().length() <= 0) {
                            Toast.makeText(context, "Invalid Group Name", Toast.LENGTH_SHORT).show();
                        } else {
                            ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(context);
                            database.open();
                            // The name is stored trimmed, so " Work " is saved as "Work".
                            database.renameGroup(apps.get(position).getPackageName(), edt_group.getText().toString()
                                    .trim());
                            // The list is reloaded rather than patched in place, so the grid shows
                            // the order and counts the database now returns.
                            apps = database.getAllGroups();
                            notifyDataSetChanged();
                            database.close();
                            dialog.dismiss();
                        }
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                dialog.show();

            }
        });

        // The count is turned into a String first, because TextView.setText(int) would treat the
        // number as a resource id.
        holder.txt_notification_count.setText("" + apps.get(position).getCount());

    }
}

/*
 * Lists apps with a checkbox that toggles each AppItem's selected flag, the flag AdapterSection
 * turns into badge view types 4 and 5. Turning a badge off is always allowed. Turning one on needs
 * READ_CALL_LOG for the phone app, READ_SMS for the messages app, nothing more for other app
 * entries, and notification access for entries that are not apps. If the permission is missing,
 * the matching request screen opens and the item stays unselected. Every click on a bound row sets
 * MainActivity.needsRecreate.
 */
package com.ixtelix.ui.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.BadgeHelper;
import com.ixtelix.helpers.PermissionHelper;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.PermissionsActivity;
import com.ixtelix.ui.customviews.CustomCheckBoxPrefs;

import java.util.ArrayList;

public class BadgesAdapter extends RecyclerView.Adapter {
    /**
     * The list passed in is kept and edited in place, not copied.
     */
    private ArrayList<AppItem> apps;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BadgeAppHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BadgesAdapter(ArrayList<AppItem> apps) {
        this.apps = apps;
    }

    public BadgeAppHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_item_badges_apps, parent, false);

        return new BadgeAppHolder(view);
    }

    public void bindItem(BadgeAppHolder holder, int position) {
        holder.label.setText(apps.get(position).label);
        Picasso.with(holder.icon.getContext())
                .load(Uri.parse(apps.get(position).iconUri))
                .into(holder.icon);
        // The AppItem is stored on the checkbox so onClick can change the item directly, without
        // looking up its position.
        holder.checkBox.setChecked(apps.get(position).selected);
        holder.checkBox.setTag(R.string.tag_item_click, apps.get(position) );
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class BadgeAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        private ImageView icon;
        private CustomCheckBoxPrefs checkBox;

        public BadgeAppHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.appName);
            icon = (ImageView) view.findViewById(R.id.appIcon);
            checkBox = (CustomCheckBoxPrefs) view.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // Clicks on unbound holders are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The application context serves the string lookups and the notification-access
                // calls.
                Context context = view.getContext().getApplicationContext();
                AppItem item = (AppItem)view.getTag(R.string.tag_item_click);
                // Only switching a badge on needs a check. The else branch switches it off
                // unconditionally.
                if (!item.selected) {
                    if (item.isAppEntry) {
                        if (item.packageName.equals(context.getString(R.string.appPhone))) {
                            if (PermissionHelper.hasPermission(Manifest.permission.READ_CALL_LOG)) {
                                item.selected = true;
                            }else{
                                // If the permission is missing, request code 4 is launched and the
                                // item stays unselected. This cast requires the view's context to
                                // be an Activity.
                                PermissionsActivity.launch((Activity)view.getContext(), 4,Manifest.permission.READ_CALL_LOG);
                            }
                        }else
                        if (item.packageName.equals(context.getString(R.string.appMessages))) {
                            if (PermissionHelper.hasPermission(Manifest.permission.READ_SMS)) {
                                item.selected = true;
                            }else{
                                // Same flow as the phone app, using request code 5 and READ_SMS.
                                PermissionsActivity.launch((Activity)view.getContext(), 5, Manifest.permission.READ_SMS);
                            }
                        } else {
                            item.selected = true;
                        }
                    } else {
                        if (BadgeHelper.isNotificationAccessEnabled(context)) {
                            item.selected = true;
                        } else {
                            // Without notification access, its settings are opened and the item
                            // stays unselected.
                            BadgeHelper.openNotificationAccess(context);
                        }
                    }
                } else {
                    item.selected = false;
                }

                // Set after every bound click, even when a permission request left the item
                // unchanged.
                MainActivity.needsRecreate = true;
            }
        }

    }
}

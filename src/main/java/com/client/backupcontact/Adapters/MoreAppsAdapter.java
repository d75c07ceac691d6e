/*
 * Shows a list of other apps, with each row holding a name and an icon from MoreAppsData, and
 * reuses rows through a ViewHolder stored as the view's tag.
 */
package com.client.backupcontact.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.backupcontact.DataModel.MoreAppsData;
import com.client.backupcontact.R;

import java.util.ArrayList;

public class MoreAppsAdapter extends BaseAdapter
{
    Context context;
    ArrayList<MoreAppsData> moreAppsDataArrayList;
    LayoutInflater inflater;

    /**
     * Holds the item from the latest getView call; each call sets it again first.
     */
    MoreAppsData moreAppsData;

    private class ViewHolder
    {
        TextView appName;
        ImageView appImage;

        public ViewHolder(View view)
        {
            appName = view.findViewById(R.id.app_name);
            appImage = view.findViewById(R.id.app_image);
        }
    }

    public MoreAppsAdapter(Context context, ArrayList<MoreAppsData> moreAppsDataArrayList)
    {
        this.context = context;
        this.moreAppsDataArrayList = moreAppsDataArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return moreAppsDataArrayList.size();
    }

    @Override
    public MoreAppsData getItem(int i)
    {
        return moreAppsDataArrayList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;

        moreAppsData = moreAppsDataArrayList.get(i);
        if (view == null)
        {
            view = inflater.inflate(R.layout.more_apps_item_view, viewGroup, false);

            holder = new ViewHolder(view);

            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }

        // getAppImage must give a drawable resource name in this app's package; for example,
        // "ic_info" resolves to that drawable's id, and an unknown name gives 0.
        final int id = context.getResources().getIdentifier(moreAppsData.getAppImage(), "drawable", context.getPackageName());

        holder.appImage.setImageResource(id);
        // The selected state lets a TextView that is set to marquee ellipsizing scroll a long
        // name.
        holder.appName.setSelected(true);
        holder.appName.setText(moreAppsData.getAppName());

        return view;
    }
}

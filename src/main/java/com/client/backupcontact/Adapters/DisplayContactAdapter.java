/*
 * Feeds a ListView of contacts and draws each DisplayContact as a row with its name, plus a letter
 * header and a tick image unless value is true; it also supports searching by name. getView reads
 * contactDatas, which both the filter and updateData replace, while orig keeps the full list so
 * each search starts from every contact rather than from the last result. Row taps and long
 * presses go to the hosting Fragment when that Fragment implements OnItemClickListener. After any
 * swap of the list, notifyDataSetChanged makes the ListView ask for its rows again.
 */
package com.client.backupcontact.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.backupcontact.DataModel.DisplayContact;
import com.client.backupcontact.R;

import java.util.ArrayList;
import java.util.List;


public class DisplayContactAdapter extends BaseAdapter implements Filterable
{
    /**
     * Used only to get the LayoutInflater when a row is first built in getView.
     */
    private Context context;
    private List<DisplayContact> contactDatas;
    private OnItemClickListener listener;
    DisplayContact model;
    /**
     * Returned by getViewTypeCount; it starts at 1 and changes only through setTotalcount.
     */
    private int totalcount = 1;
    /**
     * Header text of the row drawn last; getView sets it from each contact before using it, so its
     * starting value never reaches the screen.
     */
    private String alphabet = "#";
    /**
     * Holds the full list captured the first time a filter runs or given to updateData, so that
     * later filters search every contact and not just the previous results.
     */
    private List<DisplayContact> orig;
    /**
     * True hides the letter header and skips the header, tick and click setup for every row; it is
     * fixed for the adapter's whole life.
     */
    Boolean value;


    public interface OnItemClickListener
    {
        /**
         * Called with the row layout, the contact at that position and the position, for both a
         * tap and a long press.
         */
        void onLayoutClick(View view, DisplayContact model, int pos);
    }

    public void setTotalcount(int totalcount)
    {
        this.totalcount = totalcount;
    }

    /**
     * A Fragment that is no OnItemClickListener gets no row click handlers, so taps and long
     * presses reach the list view's own item listeners.
     */
    public DisplayContactAdapter(Fragment context, Context c, ArrayList<DisplayContact> contactDatas, Boolean value)
    {
        this.context = c;
        listener = context instanceof OnItemClickListener ? (OnItemClickListener) context : null;
        this.contactDatas = contactDatas;
        this.value = value;
    }

    @Override
    public int getCount()
    {
        return contactDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contactDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        // ListView reads this count when the adapter is attached, so setTotalcount has to be
        // called before then.
        return totalcount;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list that is shown; orig becomes this list, so a later filter searches it.
     */
    public void updateData(List<DisplayContact> contactDatas)
    {
        this.contactDatas = contactDatas;
        orig = contactDatas;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        private LinearLayout lin_allcontact, lin_contact_alphabet;
        private TextView txt_contact_name, txt_contact_alphabet;
        private ImageView img_select;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.all_contact_show, parent, false);
            holder = new ViewHolder();

            holder.lin_allcontact = convertView.findViewById(R.id.lin_contact);
            holder.lin_allcontact.setTag(position);

            holder.txt_contact_name = convertView.findViewById(R.id.txt_contact_name);
            holder.txt_contact_alphabet = convertView.findViewById(R.id.txt_contact_alphabet);
            holder.lin_contact_alphabet = convertView.findViewById(R.id.lin_contact_alphabet);

            // When value is true the letter header is hidden for good, and the blocks below that
            // set header, tick and click handlers never run.
            if (value)
            {
                holder.lin_contact_alphabet.setVisibility(View.GONE);
            } else
            {
                holder.lin_contact_alphabet.setVisibility(View.VISIBLE);
            }
            holder.img_select = convertView.findViewById(R.id.img_select);


            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // position indexes the current contactDatas, which after a search holds only the matches.
        final DisplayContact contact = contactDatas.get(position);

        // An empty name shows as "No Name"; getName is expected to return a non-null string here.
        if (contact.getName().equalsIgnoreCase(""))
        {
            holder.txt_contact_name.setText("No Name");
        } else
        {
            holder.txt_contact_name.setText(contact.getName());
        }

        if (!value)
        {
            // An alphabet of "0" hides this row's header; any other value shows upper-cased, so
            // "a" shows as "A".
            alphabet = contact.getAlphabet().toUpperCase();
            if (alphabet.equalsIgnoreCase("0"))
            {
                holder.lin_contact_alphabet.setVisibility(View.GONE);
            } else
            {
                holder.lin_contact_alphabet.setVisibility(View.VISIBLE);
            }
            holder.txt_contact_alphabet.setText(alphabet);
            // Tick 0 picks the empty circle and 1 the filled one; any other value leaves whatever
            // image a recycled row already had.
            if (contactDatas.get(position).getTick() == 0)
            {
                holder.img_select.setImageResource(R.drawable.new_round_unselect_black);
            } else if (contactDatas.get(position).getTick() == 1)
            {
                holder.img_select.setImageResource(R.drawable.new_round_select_black);
            }
        }

        // Handlers are set again on each call, so a recycled row reports the position it now shows
        // and not the one it was built for.
        if (!value && listener != null)
        {
            holder.lin_allcontact.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DisplayContact model = contactDatas.get(position);
                    listener.onLayoutClick(v, model, position);
                }
            });


            holder.lin_allcontact.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    DisplayContact model = contactDatas.get(position);
                    listener.onLayoutClick(v, model, position);
                    // Returning false leaves the long press unconsumed by this handler.
                    return false;
                }
            });

        }

        return convertView;
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results)
            {
                // Runs on the UI thread after performFiltering; the result list becomes what
                // getCount and getView read.
                contactDatas = (ArrayList<DisplayContact>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Runs on a worker thread. An empty constraint matches every contact, since each
                // name contains the empty string; "an" keeps both "Dan" and "ANNA" because both
                // sides are lower-cased.
                FilterResults oReturn = new FilterResults();
                constraint.toString().toLowerCase();
                int count = contactDatas.size();

                ArrayList<DisplayContact> nRetList = new ArrayList<DisplayContact>();
                if (orig == null)
                {
                    // The first search saves the list shown at that moment as the full set, so
                    // typing "a" and then "ab" still scans every contact in orig and not only the
                    // matches for "a".
                    orig = contactDatas;
                }
                if (constraint != null)
                {
                    if (orig != null && orig.size() > 0)
                    {
                        for (final DisplayContact g : orig)
                        {
                            if (g.getName().toLowerCase()
                                    .contains(constraint.toString().toLowerCase()))
                            {
                                nRetList.add(g);
                            }

                        }
                    }

                    oReturn.values = nRetList;

                }
                return oReturn;

            }
        };
    }

}

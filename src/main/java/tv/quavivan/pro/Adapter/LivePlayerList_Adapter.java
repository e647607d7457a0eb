/*
 * Lists channel names in a ListView-style adapter with a name search. items is the list shown, and
 * allItems is the full list; both start as the list given to the superclass. ItemFilter builds a
 * new list from allItems, and publishResults swaps items to it. getView, getCount and getItem all
 * read items, so the rows follow the latest search.
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.androidapp.R;

public class LivePlayerList_Adapter extends ArrayAdapter {

    public ArrayList<ChannelsSearchModel> items, allItems;
    public Context context;
    public ItemFilter filter;
    /**
     * The raw list is stored unchecked; its items must be ChannelsSearchModel for getView and the
     * filter to read name.
     */
    public LivePlayerList_Adapter(Context context, ArrayList arrayList) {
        super(context, R.layout.movie_item_mobile,arrayList);
        this.context = context;
        this.items = arrayList;
        this.allItems = arrayList;
    }


    @Override
    public Filter getFilter() {
        if(filter == null)
        {
            filter = new ItemFilter();
        }
        return filter;
    }

    public class ItemFilter extends Filter
    {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {


            // Lowercased contains matching: an empty constraint keeps every item, and a null
            // constraint would throw here.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Searches always start from allItems, so a shorter query widens the results again.
            final ArrayList<ChannelsSearchModel> list = allItems;

            int count = list.size();
            final ArrayList<ChannelsSearchModel> nlist = new ArrayList<ChannelsSearchModel>(count);

            ChannelsSearchModel filterableString ;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.name.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Only items changes; allItems and the superclass's list keep the full set.
            items = (ArrayList<ChannelsSearchModel>) results.values;
            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        item = inflater.inflate(R.layout.movie_item_mobile, parent, false);


        TextView label = (TextView) item.findViewById(R.id.label);
        label.setText(items.get(position).name);
        return item;
    }

    @Override
    public int getCount() {
        // Counts the current items, so the list shows only search matches after filtering.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
}

/*
 * Feeds movie names to an ArrayAdapter-backed list and supports searching them by name. allItems
 * holds every movie, items holds what the current query shows, and getCount, getItem and getView
 * all read items. ItemFilter keeps the movies whose lowercased name contains the lowercased query,
 * and publishResults swaps that list into items and refreshes the view.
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

import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.androidapp.R;

public class MoviesAdapter extends ArrayAdapter {

    public Context context;
    public ArrayList<MoviesSearchModel> items;
    public ArrayList<MoviesSearchModel> allItems;
    public ItemFilter filter;


    /**
     * The list also goes to the superclass, but the overrides below read items, so the rows shown
     * are decided by items alone.
     */
    public MoviesAdapter(Context context, ArrayList arrayList) {
        super(context, R.layout.movie_item_mobile, arrayList);
        this.context = context;
        items = arrayList;
        allItems = items;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row view is inflated on each call, and only its label text is set.
        View rowView = inflater.inflate(R.layout.movie_item_mobile, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.label);

        textView.setText(items.get(i).name);

        return rowView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    public class ItemFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence filterString) {

            // A query such as star keeps Star Trek, since star is in its lowercased name; an empty
            // query keeps every movie.
            String filterPattern = filterString.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Each search scans the full allItems list, so a shorter query can bring back movies
            // that a longer one hid.
            final ArrayList<MoviesSearchModel> list = allItems;

            int count = list.size();
            final ArrayList<MoviesSearchModel> nlist = new ArrayList<>();

            MoviesSearchModel filterableString ;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.name.toLowerCase().contains(filterPattern)) {
                    nlist.add(filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {

            // Only items changes; allItems keeps the full list for the next query.
            items = (ArrayList<MoviesSearchModel>) results.values;
            notifyDataSetChanged();
        }
    }



}

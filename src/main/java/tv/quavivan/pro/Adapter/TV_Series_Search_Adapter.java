/*
 * Search results for TV series, with live filtering by name. allItems keeps the full list and
 * items is what the rows show. ItemFilter matches names against allItems, ignoring case, and swaps
 * in a new items list. A click stores the selected entry and the current items in Global, then
 * opens series detail in the Vod_Activity returned by searchFragment.e().
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.Search_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.androidapp.R;

public class TV_Series_Search_Adapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Starts as the same list object as allItems. After the first filter result it is a separate
     * ArrayList holding only the matches.
     */
    public ArrayList<SeasoSearchModel> items;
    /**
     * Assigned only in the constructor. Each filter pass searches this full list, so earlier
     * queries never narrow later ones.
     */
    public ArrayList<SeasoSearchModel> allItems;
    /**
     * getFilter creates this on first use and then returns the same instance.
     */
    public Filter filter;
    public Context context;
    public Search_Fragment searchFragment;

    public TV_Series_Search_Adapter(Search_Fragment searchFragment, Context context, ArrayList<SeasoSearchModel> SeasoSearchModels) {
        this.context = context;
        this.items = SeasoSearchModels;
        this.allItems = SeasoSearchModels;
        this.searchFragment = searchFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyChatViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Global.mobileLayout picks the layout. Both layouts must contain movie_name and movie_preview,
        // because the holder looks them up by id.
        if (Global.mobileLayout) {
            View v = inflater.inflate(R.layout.vod_mobile_item, parent, false);
            vh = new MyChatViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.vertical_recycker_layout, parent, false);
            vh = new MyChatViewHolder(v);
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MyChatViewHolder) holder).nameText.setText(this.items.get(position).name);
        Glide.with(this.context)
                .load(this.items.get(position).cover)
                .into(((MyChatViewHolder) holder).previewImage);
        ((MyChatViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Global.seasonCache gets the filtered list on screen, not allItems.
                Global.seasonSearch = items.get(position);
                Global.seasonCache = items;
                ((Vod_Activity) TV_Series_Search_Adapter.this.searchFragment.e()).openSeriesDetail();
            }
        });
    }



    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ItemFilter();
        }
        return this.filter;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }



    public class ItemFilter extends Filter {
        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lowercased, so the search ignores case. For example, "abc" matches
            // the name "XAbCy". An empty constraint matches every item, because every string
            // contains "". A null constraint throws NullPointerException.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            ArrayList<SeasoSearchModel> filteredItems = new ArrayList();
            for (SeasoSearchModel item : TV_Series_Search_Adapter.this.allItems) {
                // An item with a null name throws NullPointerException and stops the filter pass.
                if (item.name.toLowerCase().contains(filterString)) {
                    filteredItems.add(item);
                }
            }
            results.count = filteredItems.size();
            // values carries the new list to publishResults, and count holds its size.
            results.values = filteredItems;
            return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs performFiltering on a worker thread and publishResults on the UI
            // thread. This means items is only replaced on the UI thread, where the rows are
            // bound.
            TV_Series_Search_Adapter.this.items = (ArrayList) results.values;
            // The whole list may change, so every row is rebound.
            notifyDataSetChanged();
        }
    }


    public static class MyChatViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public TextView nameText;

        public MyChatViewHolder(final View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.movie_name);
            this.previewImage = itemView.findViewById(R.id.movie_preview);
        }
    }
}

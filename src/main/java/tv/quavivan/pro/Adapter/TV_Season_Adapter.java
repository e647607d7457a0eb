/*
 * Lists the seasons of a series by name, using the category-item layout. A click stores the chosen
 * SeasoSearchModel and the whole seasons list in Global, then asks the hosting Vod_Activity to
 * open the series detail.
 */
package tv.quavivan.pro.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.SeriesDetail_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.androidapp.R;

public class TV_Season_Adapter extends RecyclerView.Adapter {
    /**
     * The row count comes from this list. A click stores this same list object in
     * Global.seasonCache, so later changes to it show up there too.
     */
    public ArrayList<SeasoSearchModel> seasons;
    public SeriesDetail_Fragment seriesDetailFragment;

    public TV_Season_Adapter(ArrayList<SeasoSearchModel> seasons, SeriesDetail_Fragment seriesDetailFragment) {
        this.seasons = seasons;
        this.seriesDetailFragment = seriesDetailFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_category_item, parent, false);
        return new MyChatViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MyChatViewHolder) holder).categoryText.setText(this.seasons.get(position).name);
        ((MyChatViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both Global fields are set before openSeriesDetail is called. The value from
                // seriesDetailFragment.getActivity() must be a Vod_Activity, or the cast throws.
                Global.seasonSearch = seasons.get(position);
                // This is the adapter's own list reference, not a copy.
                Global.seasonCache = seasons;
                ((Vod_Activity) seriesDetailFragment.getActivity()).openSeriesDetail();
            }
        });
    }



    @Override
    public final int getItemCount() {
        return this.seasons.size();
    }

    public static class MyChatViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryText;

        public MyChatViewHolder(View itemView) {
            super(itemView);
            // Looks up the category id, which must exist in recycler_category_item or setText in
            // onBindViewHolder throws NullPointerException.
            this.categoryText = itemView.findViewById(R.id.category);
        }
    }
}

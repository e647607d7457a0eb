/*
 * Category strip for the TV series screen. A click on the "Favorites" entry rebuilds the
 * fragment's seriesList from the stored Realm_Fvrt_Season records and shows them with a
 * Season_Fvrt_Adapter, with no network load. Any other entry calls loadSeries with its categoryId.
 * Both paths record the choice in Global.liveCategory ("fvrtseason" or "tv_series") and
 * Global.vodCategoryDetail, and both end with refreshVodActivity. The favorites path writes
 * straight into the fragment's seriesList, verticalRecycler and loadingBar, so those must already
 * exist when a click arrives.
 */
package tv.quavivan.pro.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import io.realm.Realm;

import tv.quavivan.pro.Fragment.TV_Series_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.Realm_Fvrt_Season;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.Models.VodCategoryDetail;
import tv.quavivan.pro.androidapp.R;

public class TV_Series_Hor_Adapter extends RecyclerView.Adapter {
    public ArrayList<VodCategoryDetail> categories;
    public TV_Series_Fragment seriesFragment;

    public TV_Series_Hor_Adapter(ArrayList<VodCategoryDetail> categories, TV_Series_Fragment seriesFragment) {
        this.categories = categories;
        this.seriesFragment = seriesFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_category_item, parent, false);
        return new MyChatViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
        ((MyChatViewHolder) holder).categoryText.setText(this.categories.get(position).categoryName);
        ((MyChatViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match ignores case, so "favorites" or "FAVORITES" also takes this branch. A
                // null categoryName throws NullPointerException here.
                if (categories.get(position).categoryName.equalsIgnoreCase("Favorites")) {
                    // The list is cleared first so the favorites replace the earlier rows instead
                    // of being appended to them.
                    seriesFragment.seriesList.clear();
                    if (seriesFragment.seriesRequest != null) seriesFragment.seriesRequest.cancel(); // a category still loading is not shown over them
                    Realm realm = Realm.getDefaultInstance();
                    // Each record is copied field by field into a plain SeasoSearchModel, so
                    // seriesList keeps no Realm objects and stays usable after realm.close below.
                    Iterator it = realm.where(Realm_Fvrt_Season.class).d().iterator();
                    while (it.hasNext()) {
                        Realm_Fvrt_Season fvrt_stream = (Realm_Fvrt_Season) it.next();
                        SeasoSearchModel item = new SeasoSearchModel();
                        item.num = fvrt_stream.getNum();
                        item.name = fvrt_stream.getName();
                        item.seriesId = fvrt_stream.getSeriesId();
                        item.cover = fvrt_stream.getCover();
                        item.plot = fvrt_stream.getPlot();
                        item.cast = fvrt_stream.getCast();
                        item.director = fvrt_stream.getDirector();
                        item.genre = fvrt_stream.getGenre();
                        item.releaseDate = fvrt_stream.getReleaseDate();
                        item.lastModified = fvrt_stream.getLastModified();
                        item.rating = fvrt_stream.getRating();
                        item.rating5Based = fvrt_stream.getRating5Based();
                        item.youtubeTrailer = fvrt_stream.getYoutubeTrailer();
                        item.episodeRunTime = fvrt_stream.getEpisodeRunTime();
                        item.categoryId = fvrt_stream.getCategoryId();
                        item.backdropPath = fvrt_stream.getBackdropPath();
                        seriesFragment.seriesList.add(item);
                    }
                    // Closing waits until the loop has read every record's fields.
                    realm.close();
                    // A new adapter is built on each Favorites click from the refilled seriesList,
                    // with seriesFragment.e() as its second argument.
                    Season_Fvrt_Adapter adapter = new Season_Fvrt_Adapter(seriesFragment, seriesFragment.e(), seriesFragment.seriesList);
                    seriesFragment.verticalRecycler.setAdapter(adapter);
                    // Nothing is loaded from the network on this path, so focus moves to the list
                    // and the loading bar is hidden right away.
                    seriesFragment.verticalRecycler.requestFocus();
                    seriesFragment.loadingBar.setVisibility(View.GONE);
                    Global.liveCategory = "fvrtseason";
                    Global.vodCategoryDetail = categories.get(position);
                } else {
                    // Every other category clears favorites mode and leaves filling the list to
                    // loadSeries.
                    Global.liveCategory = "tv_series";
                    Global.vodCategoryDetail = TV_Series_Hor_Adapter.this.categories.get(position);
                    TV_Series_Hor_Adapter.this.seriesFragment.loadSeries(TV_Series_Hor_Adapter.this.categories.get(position).categoryId);
                }
                // This runs after either branch, once Global has been updated.
                TV_Series_Hor_Adapter.this.seriesFragment.refreshVodActivity();
            }
        });
    }



    @Override
    public final int getItemCount() {
        return categories.size();
    }


    public static class MyChatViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryText;

        public MyChatViewHolder(View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.category);
        }
    }
}

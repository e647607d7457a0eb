/*
 * Shows category names as text rows and, on a click, drives the owning Live_Fragment. A click on a
 * row named "Favorites" (in any letter case) clears the fragment's lists and rebuilds its channel
 * list from stored Realm_fvrt_channals records, then shows it through a new Live_Fvrt_Adapter. Any
 * other row makes the fragment load streams for that row's categoryId. Both paths record the
 * chosen category and a mode string in Global before calling fragment.refreshHeader.
 */
package tv.quavivan.pro.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tv.quavivan.pro.Fragment.Live_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.RealmController;
import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.Models.Realm_fvrt_channals;
import tv.quavivan.pro.Models.VodCategoryDetail;
import tv.quavivan.pro.androidapp.R;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * The rows shown; a row's position indexes straight into this list, and getItemCount returns
     * its size.
     */
    public ArrayList<VodCategoryDetail> categories;
    /**
     * The click handler works directly on this fragment's public lists, recycler view, loading bar
     * and methods.
     */
    public Live_Fragment fragment;
    public CategoryAdapter(ArrayList<VodCategoryDetail> categories, Live_Fragment fragment) {
        this.categories = categories;
        this.fragment = fragment;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout and one view type, so viewType is ignored; attachToRoot is
        // false because RecyclerView attaches the row itself.
        View itemView  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_category_item, parent, false);
        return new MyChatViewHolder(itemView);
    }

    public static class MyChatViewHolder extends RecyclerView.ViewHolder{
        public TextView categoryText;
        public MyChatViewHolder(View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.category);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns MyChatViewHolder.
        MyChatViewHolder vh = (MyChatViewHolder) holder;
        vh.categoryText.setText(categories.get(position).categoryName);

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The match is on the display name and ignores case, so "FAVORITES" also takes
                    // this branch.
                    if (categories.get(position).categoryName.equalsIgnoreCase("Favorites")){

                        // Both lists are emptied before the loop below refills them, so repeated
                        // clicks do not pile up duplicate entries.
                        fragment.favorites.clear();
                        if (fragment.streamRequest != null) fragment.streamRequest.cancel(); // as in loadStreams
                        fragment.channels.clear();
                        Activity activity = fragment.e();
                        // Creates the shared RealmController on first use, so the query below has
                        // an instance to read from.
                        if (RealmController.instance == null) {
                            activity.getApplication();
                            RealmController.instance = new RealmController();
                        }
                        // Rebuild the channel list from the stored favorites
                        for (Realm_fvrt_channals favorite : RealmController.instance.realm.n(Realm_fvrt_channals.class).d()) {
                            fragment.favorites.add(favorite);
                            // Each stored favorite is copied field by field into a new
                            // ChannelsSearchModel, the type that fragment.channels holds.
                            ChannelsSearchModel model = new ChannelsSearchModel();
                            model.name = favorite.getName();
                            model.num = favorite.getNum();
                            model.streamType = favorite.getStreamType();
                            model.streamId = favorite.getStreamId();
                            model.streamIcon = favorite.getStreamIcon();
                            model.epgChannelId = favorite.getEpgChannelId();
                            model.added = favorite.getAdded();
                            model.categoryId = favorite.getCategoryId();
                            model.customSid = favorite.getCustomSid();
                            model.tvArchive = favorite.getTvArchive();
                            model.directSource = favorite.getDirectSource();
                            model.tvArchiveDuration = favorite.getTvArchiveDuration();
                            fragment.channels.add(model);
                        }



                        // The new adapter wraps fragment.channels itself, so the recycler shows
                        // the list just filled.
                        Live_Fvrt_Adapter liveFvrtAdapter = new Live_Fvrt_Adapter(
                                fragment.e(),fragment.channels
                        );
                        fragment.channelRecycler.setAdapter(liveFvrtAdapter);
                        fragment.loadingBar.setVisibility(View.GONE);

                        // Global.channelResults now refers to the same list object as
                        // fragment.channels, not to a snapshot of it.
                        Global.channelResults = fragment.channels;
                        // This value differs from the "livetv" set on the other branch, so readers
                        // of Global.liveCategory can tell the two sources apart.
                        Global.liveCategory="fvrtlivetv";

                        Global.vodCategoryDetail = categories.get(position);
                    }else{
                    fragment.loadStreams(categories.get(position).categoryId);
                    Global.liveCategory="livetv";
                    Global.vodCategoryDetail = categories.get(position);}
                    // Runs after Global has been updated on both branches, so the header sees the
                    // new category.
                    fragment.refreshHeader();
                }
            });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }



}

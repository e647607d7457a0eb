/*
 * Shows the saved favourite live channels in a RecyclerView and lets the viewer search them, play
 * one, or drop one from the favourites. onCreateViewHolder picks a phone or TV row layout from
 * Global.mobileLayout. onBindViewHolder fills each row and attaches click, long-click and key
 * listeners to it. The adapter keeps two lists: allItems is the full set and items is what is on
 * screen. ItemFilter builds a fresh list from allItems, and publishResults swaps that list into
 * items. A removal reads the row's stream id, queries Realm with it, drops the entry from the
 * lists and rebinds everything, while a click hands allItems to Global and opens ExoLivePlayer.
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import tv.quavivan.pro.Activites.ExoLivePlayer;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.ChannelsSearchModel;
import tv.quavivan.pro.Models.Realm_fvrt_channals;
import tv.quavivan.pro.androidapp.R;

public class Live_Fvrt_Adapter extends RecyclerView.Adapter implements Filterable {

    public Context context;
    /**
     * Rows currently on screen; getItemCount and every listener index into this list by position.
     */
    public ArrayList<ChannelsSearchModel> items;
    /**
     * Full favourites list; every search starts from it, and a click hands it to the player.
     */
    public ArrayList<ChannelsSearchModel> allItems;
    /**
     * Created on the first getFilter call and reused for every later query.
     */
    public Filter filter;

    /**
     * items and allItems start as the same list object. Once a filter result is published,
     * a removal is made in both lists.
     */
    public Live_Fvrt_Adapter(Context context, ArrayList<ChannelsSearchModel> list) {
        this.context = context;
        this.items = list;
        allItems = items;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder builds only MyChatViewHolder instances.
        final MyChatViewHolder holder = (MyChatViewHolder) viewHolder;

        holder.nameView.setText(items.get(position).name);

        // Glide shows no_icon in the preview until the streamIcon image has loaded.
        Glide.with(context).load(items.get(position).streamIcon).placeholder(R.drawable.no_icon).into(holder.previewView);

        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down is acted on, so one press removes one entry; key-up and every
                // other key reach return false, leaving D-pad navigation to the system.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {

                        // Key "1" removes the channel from the favorites
                        case KeyEvent.KEYCODE_1:
                            Realm realm = Realm.getDefaultInstance();
                            // The stream id is read before items.remove, so the query matches this
                            // row's channel; after the removal the same position would name the
                            // next entry.
                            RealmQuery<Realm_fvrt_channals> rowQuery =
                                    realm.where(Realm_fvrt_channals.class).c("stream_id", items.get(position).streamId);
                            final RealmResults<Realm_fvrt_channals> rows = rowQuery.d();
                            // Without this step, a channel removed during a search would come back
                            // the next time the filter runs over allItems.
                            if (allItems != items) allItems.remove(items.get(position)); // a search's list is a copy
                            items.remove(position);
                            // The results found above are handed to a Realm.Transaction before the
                            // Realm instance is closed.
                            realm.i(new Realm.Transaction() {
                                @Override
                                public void execute() {
                                    rows.c();
                                }
                            });
                            realm.close();
                            Toast.makeText(context, "Removes from favorite", Toast.LENGTH_SHORT).show();
                            // A full rebind also renews the position each row's listeners
                            // captured, and every row after the removed one moves up by one.
                            notifyDataSetChanged();
                            return true;

                    }
                }
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen channel is placed in Global before the player activity starts.
                Global.channelsSearch = items.get(position);

                Intent mainIntent = new Intent(context, ExoLivePlayer.class);
                mainIntent.putExtra("stream_id", items.get(position).streamId);
                mainIntent.putExtra("type", "livetv");
                mainIntent.putExtra("isfvrt", false);
                Global.channelResults = allItems; // the player zaps through the favourites
                // The index is the channel's place in allItems, not on screen: if a search shows
                // only the fourth favourite, at position 0, the index is 3.
                mainIntent.putExtra("index", allItems.indexOf(items.get(position)));
                context.startActivity(mainIntent);
            }
        });

        // Long-press runs the same removal as key 1, and returning true keeps the ordinary click
        // from following.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Realm realm = Realm.getDefaultInstance();
                RealmQuery<Realm_fvrt_channals> rowQuery =
                        realm.where(Realm_fvrt_channals.class).c("stream_id", items.get(position).streamId);
                final RealmResults<Realm_fvrt_channals> rows = rowQuery.d();
                if (allItems != items) allItems.remove(items.get(position)); // a search's list is a copy
                items.remove(position);
                realm.i(new Realm.Transaction() {
                    @Override
                    public void execute() {
                        rows.c();
                    }
                });
                realm.close();
                Toast.makeText(context, "Removes from favorite", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();

                return true;
            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Both layouts must contain movie_name and movie_preview, because MyChatViewHolder looks
        // those ids up.
        if (Global.mobileLayout) {
            View v1 = inflater.inflate(R.layout.live_mobile_item, parent, false);
            holder = new MyChatViewHolder(v1);
        } else {
            View v1 = inflater.inflate(R.layout.live_vertical_item, parent, false);
            holder = new MyChatViewHolder(v1);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }


    public static class MyChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView previewView;

        public MyChatViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.movie_name);
            previewView = (ImageView) itemView.findViewById(R.id.movie_preview);
        }
    }

    public class ItemFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence filterString) {

            // Matching is a case-insensitive substring test: the pattern news against BBC News
            // compares with bbc news, so that channel is kept.
            String filterPattern = filterString.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Reading allItems, not items, means widening a query, such as from new back to ne,
            // brings back channels the earlier query hid.
            final ArrayList<ChannelsSearchModel> list = allItems;


            int count = list.size();
            // Even an empty pattern, which every name contains, yields this new list, so items and
            // allItems stop being the same object.
            final ArrayList<ChannelsSearchModel> nlist = new ArrayList<>();

            ChannelsSearchModel filterableString ;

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

            // Filter delivers publishResults on the UI thread; only items is replaced, and
            // allItems keeps the full set.
            items = (ArrayList<ChannelsSearchModel>) results.values;
            notifyDataSetChanged();
        }
    }
}

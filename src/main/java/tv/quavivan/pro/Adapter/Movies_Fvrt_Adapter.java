/*
 * Shows the saved favourite movies in a RecyclerView and lets the viewer search them, play one, or
 * drop one from the favourites. onCreateViewHolder picks a phone or TV layout from
 * Global.mobileLayout, and onBindViewHolder fills each row and attaches the click, long-click and
 * key listeners. allItems holds every favourite and items holds what is on screen. ItemFilter
 * builds a new list from allItems, and publishResults puts that list into items. Removal looks up
 * the movie's stream_id in Realm, drops the entry from the lists and rebinds; a click stores the
 * movie in Global and opens ExoVideoPlayer with its stream id and container extension.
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

import tv.quavivan.pro.Activites.ExoVideoPlayer;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.Realm_Fvrt_Movies;
import tv.quavivan.pro.androidapp.R;

public class Movies_Fvrt_Adapter extends RecyclerView.Adapter implements Filterable {

    public Context context;
    /**
     * Rows on screen; the listeners index into this list with their bound position.
     */
    public ArrayList<MoviesSearchModel> items;
    /**
     * Full favourites list, the source of every search.
     */
    public ArrayList<MoviesSearchModel> allItems;
    /**
     * Built lazily by getFilter and reused across queries.
     */
    public Filter filter;

    /**
     * items and allItems share one list until a filter result is published. Removals made after
     * that are made in both.
     */
    public Movies_Fvrt_Adapter(Context context, ArrayList<MoviesSearchModel> list) {
        this.context = context;
        this.items = list;
        allItems = items;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // onCreateViewHolder only ever creates MyChatViewHolder, so this cast holds.
        final MyChatViewHolder holder = (MyChatViewHolder) viewHolder;

        holder.nameView.setText(items.get(position).name);

        // The no_poster placeholder shows until the stream_icon image loads.
        Glide.with(context).load(items.get(position).stream_icon).placeholder(R.drawable.no_poster).into(holder.previewView);

        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acting on key-down alone keeps one press from removing twice; other keys return
                // false so focus navigation still works.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {

                        // Key "1" removes the movie from the favorites
                        case KeyEvent.KEYCODE_1:

                            Realm realm = Realm.getDefaultInstance();

                            // stream_id must be read before items.remove, since afterwards this
                            // position points at the following movie.
                            RealmQuery<Realm_Fvrt_Movies> query = realm.where(Realm_Fvrt_Movies.class).c("stream_id", items.get(position).stream_id);
                            final RealmResults<Realm_Fvrt_Movies> results = query.d();

                            // If the entry were left in allItems during a search, it would
                            // reappear the next time the filter runs.
                            if (allItems != items) allItems.remove(items.get(position)); // a search's list is a copy
                            items.remove(position);
                            // The Realm results are handed to a transaction, then the instance
                            // opened above is closed.
                            realm.i(new Realm.Transaction() {
                                @Override
                                public void execute() {
                                    results.c();
                                }
                            });
                            realm.close();

                            Toast.makeText(context, "Removes from favorite", Toast.LENGTH_SHORT).show();
                            // Rebinding all rows gives their listeners fresh positions; every row
                            // after the removed one moves up by one.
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

                // The selected movie is put in Global before ExoVideoPlayer starts.
                Global.moviesSearch = items.get(position);

                Intent mainIntent = new Intent(context, ExoVideoPlayer.class);
                mainIntent.putExtra("stream_id", items.get(position).stream_id);
                // The container extension travels with the stream id under the key
                // Container_extension.
                mainIntent.putExtra("Container_extension", items.get(position).container_extension);
                mainIntent.putExtra("type", "movies");
                // isfvrtmovie is true here, and unlike the live-channel adapter, no list or index
                // is passed on.
                mainIntent.putExtra("isfvrtmovie", true);
                context.startActivity(mainIntent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press repeats the key-1 removal; returning true stops a normal click from
                // following.
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<Realm_Fvrt_Movies> query = realm.where(Realm_Fvrt_Movies.class).c("stream_id", items.get(position).stream_id);

                final RealmResults<Realm_Fvrt_Movies> results = query.d();
                if (allItems != items) allItems.remove(items.get(position)); // a search's list is a copy
                items.remove(position);
                realm.i(new Realm.Transaction() {
                    @Override
                    public void execute() {

                        results.c();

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

        // Both layouts need views with ids movie_name and movie_preview, which MyChatViewHolder
        // looks up.
        if (Global.mobileLayout) {

            View v1 = inflater.inflate(R.layout.vod_mobile_item, parent, false);
            holder = new Movies_Fvrt_Adapter.MyChatViewHolder(v1);

        } else {

            View v1 = inflater.inflate(R.layout.vertical_recycker_layout, parent, false);
            holder = new Movies_Fvrt_Adapter.MyChatViewHolder(v1);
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
            filter = new Movies_Fvrt_Adapter.ItemFilter();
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

            // Names and query are lowercased before the substring test, so Matrix matches the
            // query MAT.
            String filterPattern = filterString.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Every query filters the full allItems, so narrowing and widening a search both work
            // from the complete set.
            final ArrayList<MoviesSearchModel> list = allItems;


            int count = list.size();
            // A fresh list is returned even when every movie matches, so items and allItems become
            // separate lists after any search.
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

            // Runs on the UI thread; items is replaced while allItems still holds everything.
            items = (ArrayList<MoviesSearchModel>) results.values;
            notifyDataSetChanged();
        }
    }
}

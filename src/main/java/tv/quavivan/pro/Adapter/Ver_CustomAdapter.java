/*
 * Binds a list of movies to a RecyclerView for the VOD screen, lets the user filter it by name,
 * and toggles each movie as a favourite stored in Realm. Two lists are kept: allMovies holds the
 * full list from the constructor and is what the filter searches, while movies holds what is on
 * screen and is replaced by each filter result. Tapping a row puts the movie and the shown list in
 * Global and asks the fragment's Vod_Activity to show a MovieDetail_Fragment. Pressing 0 or
 * long-pressing a row stores a Realm_Fvrt_Movies copy if none has that stream_id, and otherwise
 * passes the stored match to a Realm transaction and reports the removal.
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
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
import java.util.List;
import java.util.Objects;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.MovieDetail_Fragment;
import tv.quavivan.pro.Fragment.Vod_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.MoviesSearchModel;
import tv.quavivan.pro.Models.Realm_Fvrt_Movies;
import tv.quavivan.pro.androidapp.R;

public class Ver_CustomAdapter extends RecyclerView.Adapter implements Filterable {
    public Context context;
    public Vod_Fragment fragment;
    public ArrayList<MoviesSearchModel> movies;
    /**
     * Starts as the same list object as movies; publishResults never writes it, so every filter
     * pass searches the full list.
     */
    public ArrayList<MoviesSearchModel> allMovies;
    public Filter filter;

    public Ver_CustomAdapter(Vod_Fragment fragment, Context context, ArrayList<MoviesSearchModel> movies) {
        this.context = context;
        this.movies = movies;
        this.allMovies = movies;
        this.fragment=fragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (Global.mobileLayout) {
            View view = layoutInflater.inflate(R.layout.vod_mobile_item, parent, false);
            return new MyChatViewHolder(view);

        } else {
            View view = layoutInflater.inflate(R.layout.vertical_recycker_layout, parent, false);
            return new MyChatViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyChatViewHolder viewHolder = (MyChatViewHolder) holder;
        viewHolder.name.setText(movies.get(position).name);
        Glide.with(context).load(movies.get(position).stream_icon).placeholder(R.drawable.no_poster).into(viewHolder.poster);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen movie and the current, possibly filtered, list go into Global before
                // the detail fragment is created.
                Global.moviesSearch = movies.get(position);
                Global.moviesResults = movies;
                Objects.requireNonNull((Vod_Activity) fragment.e()).showFragment(new MovieDetail_Fragment());

            }
        });



        // The "0" key toggles the movie in the favourites.
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down of 0 is handled; its key-up and every other key return false, so
                // default focus navigation and key handling still run.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_0) {
                        Realm realm = Realm.j();
                        RealmQuery<Realm_Fvrt_Movies> realmQuery = realm.n(Realm_Fvrt_Movies.class);
                        // The lookup uses stream_id alone, so two list entries with the same
                        // stream_id toggle one shared favourite.
                        realmQuery.c("stream_id", movies.get(position).stream_id);
                        final RealmResults<Realm_Fvrt_Movies> results = realmQuery.d();
                        // No stored match means the movie is not yet a favourite; its fields are
                        // copied one by one into a new Realm_Fvrt_Movies rather than storing the
                        // list entry itself.
                        if (results.isEmpty()) {
                            Realm_Fvrt_Movies item = new Realm_Fvrt_Movies();
                            item.name=movies.get(position).name;
                            item.num=movies.get(position).num;
                            item.stream_type =movies.get(position).stream_type;
                            item.stream_id =movies.get(position).stream_id;
                            item.stream_icon=movies.get(position).stream_icon;
                            item.rating=movies.get(position).rating;
                            item.rating_5based =movies.get(position).rating_5based;
                            item.container_extension = movies.get(position).container_extension;
                            item.added =movies.get(position).added;
                            item.custom_sid =movies.get(position).custom_sid;
                            item.category_id =movies.get(position).category_id;

                            realm.f();
                            realm.h(item);
                            realm.g();
                            Toast.makeText(context, "Added to favorite", Toast.LENGTH_SHORT).show();
                        } else {
                            // The movie stays in this list (Latest or its category); only the
                            // favourite goes.

                            realm.i(new Realm.Transaction() {
                                @Override
                                public void execute() {
                                    results.c();
                                }
                            });
                            Toast.makeText(context, "Removes from favorite", Toast.LENGTH_SHORT).show();

                        }
                        // The realm is closed on both branches before returning true, which
                        // consumes the key press.
                        realm.close();
                        return true;
                    }
                }
                return false;
            }
        });

        // A long press runs the same toggle as the 0 key; returning true consumes it, so the click
        // listener does not also open the detail screen.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Realm realm = Realm.j();
                RealmQuery<Realm_Fvrt_Movies> realmQuery = realm.n(Realm_Fvrt_Movies.class);
                realmQuery.c("stream_id", movies.get(position).stream_id);
                final RealmResults<Realm_Fvrt_Movies> results = realmQuery.d();
                if (results.isEmpty()) {
                    Realm_Fvrt_Movies item = new Realm_Fvrt_Movies();
                    item.name=movies.get(position).name;
                    item.num=movies.get(position).num;
                    item.stream_type =movies.get(position).stream_type;
                    item.stream_id =movies.get(position).stream_id;
                    item.stream_icon=movies.get(position).stream_icon;
                    item.rating=movies.get(position).rating;
                    item.rating_5based =movies.get(position).rating_5based;
                    item.container_extension = movies.get(position).container_extension;
                    item.added =movies.get(position).added;
                    item.custom_sid =movies.get(position).custom_sid;
                    item.category_id =movies.get(position).category_id;

                    realm.f();
                    realm.h(item);
                    realm.g();
                    Toast.makeText(context, "Added to favorite", Toast.LENGTH_SHORT).show();
                } else {

                    realm.i(new Realm.Transaction() {
                        @Override
                        public void execute() {
                            results.c();
                        }
                    });
                    Toast.makeText(context, "Removes from favorite", Toast.LENGTH_SHORT).show();

                }
                realm.close();
                return true;
            }
        });

    }

    @Override
    public final int getItemCount() {
        // Counts the shown list, so after filtering this is the number of matches rather than the
        // full catalogue.
        return movies.size();
    }




    @Override
    public final Filter getFilter() {
        // The filter is created on first request and the same instance is returned afterwards.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    public static class MyChatViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView poster;

        public MyChatViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.movie_name);
            poster = (ImageView) itemView.findViewById(R.id.movie_preview);
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only the publish step touches movies and the adapter.
     */
    public class ItemFilter extends Filter {
        @Override
        public final FilterResults performFiltering(CharSequence constraint) {

            // Case-insensitive substring match: the query "MAN" becomes "man" and keeps "Batman"
            // and "Manhattan"; an empty query keeps every movie, because every name contains "".
            // The constraint must not be null, since it is dereferenced here.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Filtering always starts from the full list, so widening the query after narrowing it
            // brings back earlier matches.
            final List<MoviesSearchModel> list = allMovies;

            int count = list.size();
            final ArrayList<MoviesSearchModel> nlist = new ArrayList<>();
            MoviesSearchModel filterableString;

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
        public final void publishResults(CharSequence constraint, FilterResults results) {
            // movies now points to a new list, no longer the same object as allMovies, while
            // allMovies still holds the full list.
            movies = (ArrayList<MoviesSearchModel>) results.values;
            notifyDataSetChanged();

        }

    }




}

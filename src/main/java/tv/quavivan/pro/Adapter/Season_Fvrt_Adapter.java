/*
 * Shows the saved favourite series in a RecyclerView and lets the viewer open a series or drop it
 * from the favourites. onCreateViewHolder picks a phone or TV layout from Global.mobileLayout, and
 * onBindViewHolder sets the name and cover and attaches click, key and long-click listeners. A
 * click places the series and the whole list in Global, then asks the hosting Vod_Activity to open
 * the series detail. Removal queries Realm with the row's seriesId, removes the entry from items
 * and rebinds. Unlike the movie and channel adapters, this one has no search, so a single list
 * serves every purpose.
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import tv.quavivan.pro.Activites.Vod_Activity;
import tv.quavivan.pro.Fragment.TV_Series_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.Realm_Fvrt_Season;
import tv.quavivan.pro.Models.SeasoSearchModel;
import tv.quavivan.pro.androidapp.R;

public class Season_Fvrt_Adapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The only list; what is shown and what is removed from are the same object.
     */
    public ArrayList<SeasoSearchModel> items;
    /**
     * Used on click to reach the Vod_Activity that opens the series detail.
     */
    public TV_Series_Fragment seriesFragment;

    public Season_Fvrt_Adapter(TV_Series_Fragment seriesFragment, Context context, ArrayList<SeasoSearchModel> list) {
        this.context = context;
        this.items = list;
        this.seriesFragment = seriesFragment;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast relies on onCreateViewHolder producing only MyChatViewHolder.
        final MyChatViewHolder holder = (MyChatViewHolder) viewHolder;

        holder.nameView.setText(items.get(position).name);

        // Glide shows no_poster while the cover image loads.
        Glide.with(context).load(items.get(position).cover).placeholder(R.drawable.no_poster).into(holder.previewView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both Global fields are set before openSeriesDetail runs.
                Global.seasonSearch = items.get(position);
                // seasonCache receives this same list object, not a copy, so later removals here
                // also show there.
                Global.seasonCache = items;
                ((Vod_Activity) seriesFragment.e()).openSeriesDetail();

            }
        });

        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down is handled, so one press acts once; other keys return false and
                // keep their normal meaning.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {

                        // Key "1" removes the series from the favorites
                        case KeyEvent.KEYCODE_1:
                            Realm realm = Realm.getDefaultInstance();
                            // The query takes the seriesId before items.remove runs; after the
                            // removal this position would name a different series.
                            RealmQuery<Realm_Fvrt_Season> rowQuery =
                                    realm.where(Realm_Fvrt_Season.class).b( items.get(position).seriesId);
                            final RealmResults<Realm_Fvrt_Season> rows = rowQuery.d();
                            items.remove(position);
                            // The results found above are passed into a Realm.Transaction, and the
                            // instance is then closed.
                            realm.i(new Realm.Transaction() {
                                @Override
                                public void execute() {
                                    rows.c();
                                }
                            });
                            realm.close();
                            Toast.makeText(context, "Removes from favorite", Toast.LENGTH_SHORT).show();
                            // A full rebind also refreshes the positions that every row's
                            // listeners captured.
                            notifyDataSetChanged();
                            return true;

                    }
                }
                return false;
            }
        });

        // Long-press performs the same removal as key 1; returning true consumes the gesture, so
        // no click follows.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Realm realm = Realm.getDefaultInstance();
                RealmQuery<Realm_Fvrt_Season> rowQuery =
                        realm.where(Realm_Fvrt_Season.class).b( items.get(position).seriesId);
                final RealmResults<Realm_Fvrt_Season> rows = rowQuery.d();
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

        // Both layouts must contain movie_name and movie_preview for MyChatViewHolder to find.
        if (Global.mobileLayout) {
            View v1 = inflater.inflate(R.layout.vod_mobile_item, parent, false);
            holder = new Season_Fvrt_Adapter.MyChatViewHolder(v1);

        } else {
            View v1 = inflater.inflate(R.layout.vertical_recycker_layout, parent, false);
            holder = new Season_Fvrt_Adapter.MyChatViewHolder(v1);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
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

}

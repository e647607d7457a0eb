/*
 * Grid of series for one category. Each row shows the name and cover, with no_poster shown while
 * the cover loads. A click stores the item and the list in Global and opens series detail through
 * the Vod_Activity from seriesFragment.e(). Key "1" and long-press run the same favorite toggle:
 * the item's seriesId is looked up among Realm_Fvrt_Season records, a copy of the item is stored
 * if nothing matches, and the matches are removed otherwise. The two toggle bodies are identical,
 * so a change to one must be made in both.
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

public class TV_Series_Ver_Adapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * The list passed in is kept by reference and is also the one stored in Global.seasonCache on
     * click.
     */
    public ArrayList<SeasoSearchModel> items;
    public TV_Series_Fragment seriesFragment;

    public TV_Series_Ver_Adapter(TV_Series_Fragment seriesFragment, Context context, ArrayList<SeasoSearchModel> SeasoSearchModels) {
        this.context = context;
        this.items = SeasoSearchModels;
        this.seriesFragment = seriesFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyChatViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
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
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,  final int position) {
        ((MyChatViewHolder) holder).nameText.setText(this.items.get(position).name);
        Glide.with(this.context)
                .load(this.items.get(position).cover)
                .placeholder(R.drawable.no_poster).into(((MyChatViewHolder) holder).previewImage);
        ((MyChatViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                Global.seasonSearch = items.get(position);
                Global.seasonCache = items;
                ((Vod_Activity) TV_Series_Ver_Adapter.this.seriesFragment.e()).openSeriesDetail();
            }
        });
        // Key "1" toggles the favorite state
        ((MyChatViewHolder) holder).itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key press (key-down) toggles. Returning false
                // leaves key-up and every other key to normal handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_1) {
                    return false;
                }
                // Each toggle opens its own Realm instance and closes it before returning.
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<Realm_Fvrt_Season> exist = realm.where(Realm_Fvrt_Season.class);
                exist.b(items.get(position).seriesId);
                // Declared final so the Transaction's execute below can read it. Whether it is
                // empty picks the branch.
                final RealmResults result = exist.d();
                // An empty result adds a new record built from this item. Otherwise the item is
                // kept in items and the matched records are deleted in a transaction.
                if (result.isEmpty()) {
                    // All sixteen fields are copied here. The Favorites branch of
                    // TV_Series_Hor_Adapter copies the same fields back into SeasoSearchModel, so
                    // a field added here must be added there as well.
                    Realm_Fvrt_Season fvrt_stream = new Realm_Fvrt_Season();
                    fvrt_stream.num = items.get(position).num;
                    fvrt_stream.name = items.get(position).name;
                    fvrt_stream.seriesId = items.get(position).seriesId;
                    fvrt_stream.cover = items.get(position).cover;
                    fvrt_stream.plot = items.get(position).plot;
                    fvrt_stream.cast = items.get(position).cast;
                    fvrt_stream.director = items.get(position).director;
                    fvrt_stream.genre = items.get(position).genre;
                    fvrt_stream.releaseDate = items.get(position).releaseDate;
                    fvrt_stream.lastModified = items.get(position).lastModified;
                    fvrt_stream.rating = items.get(position).rating;
                    fvrt_stream.rating5Based = items.get(position).rating5Based;
                    fvrt_stream.youtubeTrailer = items.get(position).youtubeTrailer;
                    fvrt_stream.episodeRunTime = items.get(position).episodeRunTime;
                    fvrt_stream.categoryId = items.get(position).categoryId;
                    fvrt_stream.backdropPath = items.get(position).backdropPath;
                    realm.f();
                    realm.h(fvrt_stream);
                    realm.g();
                    Toast.makeText(TV_Series_Ver_Adapter.this.context, "Added to favorite", Toast.LENGTH_SHORT).show();
                } else {
                    // The entry stays in the list: taking it out would move each later row by
                    // one.
                    realm.i(new Realm.Transaction() {
                        @Override
                        public void execute() {
                            result.c();
                        }
                    });
                    Toast.makeText(TV_Series_Ver_Adapter.this.context, "Removes from favorite", Toast.LENGTH_SHORT).show();
                }
                // This runs on both branches, after the toast.
                realm.close();
                // Returning true consumes the key-down of "1", so nothing else handles that press.
                return true;
            }
        });
        ((MyChatViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
            // Same toggle as the key-"1" handler above.
            @Override
            public boolean onLongClick(View v) {
                Realm realm = Realm.getDefaultInstance();
                RealmQuery<Realm_Fvrt_Season> exist = realm.where(Realm_Fvrt_Season.class);
                exist.b(items.get(position).seriesId);
                final RealmResults result = exist.d();
                if (result.isEmpty()) {
                    Realm_Fvrt_Season fvrt_stream = new Realm_Fvrt_Season();
                    fvrt_stream.num = items.get(position).num;
                    fvrt_stream.name = items.get(position).name;
                    fvrt_stream.seriesId = items.get(position).seriesId;
                    fvrt_stream.cover = items.get(position).cover;
                    fvrt_stream.plot = items.get(position).plot;
                    fvrt_stream.cast = items.get(position).cast;
                    fvrt_stream.director = items.get(position).director;
                    fvrt_stream.genre = items.get(position).genre;
                    fvrt_stream.releaseDate = items.get(position).releaseDate;
                    fvrt_stream.lastModified = items.get(position).lastModified;
                    fvrt_stream.rating = items.get(position).rating;
                    fvrt_stream.rating5Based = items.get(position).rating5Based;
                    fvrt_stream.youtubeTrailer = items.get(position).youtubeTrailer;
                    fvrt_stream.episodeRunTime = items.get(position).episodeRunTime;
                    fvrt_stream.categoryId = items.get(position).categoryId;
                    fvrt_stream.backdropPath = items.get(position).backdropPath;
                    realm.f();
                    realm.h(fvrt_stream);
                    realm.g();
                    Toast.makeText(TV_Series_Ver_Adapter.this.context, "Added to favorite", Toast.LENGTH_SHORT).show();
                } else {
                    realm.i(new Realm.Transaction() {
                        @Override
                        public void execute() {
                            result.c();
                        }
                    });
                    Toast.makeText(TV_Series_Ver_Adapter.this.context, "Removes from favorite", Toast.LENGTH_SHORT).show();
                }
                realm.close();
                // Returning true marks the long-press as handled, so Android does not also fire
                // the click listener and open series detail.
                return true;
            }
        });
    }



    @Override
    public final int getItemCount() {
        return this.items.size();
    }


    /**
     * Both row layouts chosen in onCreateViewHolder must contain movie_name and movie_preview, or
     * binding throws NullPointerException.
     */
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

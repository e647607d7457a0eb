/*
 * Shows live channels in a RecyclerView with a name search, opens the player on a click, and can
 * toggle a channel in the stored favorites. channels is the list shown, and allChannels is the
 * full list; both start as the same object, and ItemFilter replaces channels with a new list built
 * from allChannels. A click sets Global.channelsSearch and Global.channelResults, then starts
 * ExoLivePlayer with the stream id, the type "livetv", isfvrt false and the channel's index in the
 * full list. A favorites toggle first looks up Realm_fvrt_channals by the channel's stream_id. If
 * nothing is found, it stores a record copied from the channel; otherwise it drops the row from
 * the lists shown and takes the "Removes from favorite" path.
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

/**
 * Live TV channel grid with a name search. When Global.lockedChannelsShown is false, key "1" or a long press
 * toggles the channel in favorites.
 */
public class LiveChannelsAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Whether these two fields refer to the same list object shows whether a search result is
     * being displayed; the removal code compares them with != for this.
     */
    public ArrayList<ChannelsSearchModel> channels, allChannels;
    public Context context;
    /**
     * Built on first call to getFilter and reused afterwards.
     */
    public Filter filter;
    /**
     * Both fields get the same list object, so until a search runs, removing from channels also
     * removes from allChannels.
     */
    public LiveChannelsAdapter(Context context, ArrayList<ChannelsSearchModel> channels) {
        this.context = context;
        this.channels = channels;
        this.allChannels = channels;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Global.mobileLayout picks the row layout; both layouts must contain movie_name and
        // movie_preview, because the one holder looks up both ids.
        if (Global.mobileLayout){
            itemView = inflater.inflate(R.layout.live_mobile_item, parent, false);
            return new MyChatViewHolder(itemView);
        }else{
            itemView = inflater.inflate(R.layout.live_vertical_item, parent, false);
            return new MyChatViewHolder(itemView);
        }

    }

    public static class MyChatViewHolder extends RecyclerView.ViewHolder{
        public TextView movieName;
        public ImageView thumbnail;
        public MyChatViewHolder(View itemView) {
            super(itemView);
            movieName = itemView.findViewById(R.id.movie_name);
            thumbnail = itemView.findViewById(R.id.movie_preview);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyChatViewHolder vh = (MyChatViewHolder) holder;
        vh.movieName.setText(channels.get(position).name);
        // Glide shows the no_icon drawable while the stream icon loads.
        Glide.with(context).load(channels.get(position).streamIcon).placeholder(R.drawable.no_icon).into(vh.thumbnail);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the clicked channel in Global before the player starts.
                Global.channelsSearch = channels.get(position);
                Intent intent = new Intent(context, ExoLivePlayer.class);
                intent.putExtra("stream_id", channels.get(position).streamId);
                intent.putExtra("type", "livetv");
                intent.putExtra("isfvrt", false);
                // index is the channel's position in the full list the player zaps through, not in
                // the list shown now (after a search, the filtered list).
                Global.channelResults = allChannels;
                // For example, if a search shows 3 of 50 channels, clicking the first row sends
                // that channel's position among the 50; indexOf returns the first match, or -1 if
                // the channel is not in allChannels.
                intent.putExtra("index", allChannels.indexOf(channels.get(position)));
                context.startActivity(intent);
            }
        });

        // Key and long-press favorite handling is attached only when Global.lockedChannelsShown is false.
        if (!Global.lockedChannelsShown){
            vh.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are handled, so one press toggles once instead of on
                    // both down and up.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            // Key "1" toggles the channel in the favorites
                            case KeyEvent.KEYCODE_1:
                                Realm realm = Realm.j();
                                RealmQuery query = realm.n(Realm_fvrt_channals.class);
                                query.c("stream_id", channels.get(position).streamId);
                                final RealmResults results = query.d();
                                // No stored favorite has this streamId, so every field of the
                                // channel is copied into a new Realm_fvrt_channals record.
                                if (results.isEmpty()) {
                                    Realm_fvrt_channals real = new Realm_fvrt_channals();
                                    real.name = channels.get(position).name;


                                    real.num = channels.get(position).num;
                                    real.streamType = channels.get(position).streamType;
                                    real.streamId = channels.get(position).streamId;
                                    real.streamIcon = channels.get(position).streamIcon;
                                    real.epgChannelId = channels.get(position).epgChannelId;
                                    real.added = channels.get(position).added;
                                    real.categoryId = channels.get(position).categoryId;
                                    real.customSid = channels.get(position).customSid;
                                    real.tvArchive = channels.get(position).tvArchive;
                                    real.directSource = channels.get(position).directSource;
                                    real.tvArchiveDuration = channels.get(position).tvArchiveDuration;
                                    realm.f();
                                    realm.h(real);
                                    realm.g();

                                    Toast.makeText(context, "Added to favorite", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Without the != check, when both fields are the same list,
                                    // the object would be removed and then
                                    // channels.remove(position) would drop a second, different
                                    // entry.
                                    if (allChannels != channels) allChannels.remove(channels.get(position)); // a search's list is a copy
                                    channels.remove(position);
                                    notifyDataSetChanged(); // the positions bound to the rows have moved
                                    realm.i(new Realm.Transaction() {
                                        @Override
                                        public void execute() {
                                            results.c();
                                        }
                                    });
                                    Toast.makeText(context, "Removes from favorite", Toast.LENGTH_SHORT).show();
                                }
                                // The Realm is closed on both branches; returning true marks the
                                // key as consumed.
                                realm.close();
                                return true;
                        }
                    }
                    // Other keys, and key-up events, return false so normal focus navigation still
                    // works.
                    return false;
                }
            });
            // Does the same toggle as key "1", so both handlers must be changed together;
            // returning true stops a click from also firing after the long press.
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Realm realm = Realm.j();
                    RealmQuery query = realm.n(Realm_fvrt_channals.class);
                    query.c("stream_id", channels.get(position).streamId);
                    final RealmResults results = query.d();
                    if (results.isEmpty()) {
                        Realm_fvrt_channals real = new Realm_fvrt_channals();
                        real.name = channels.get(position).name;


                        real.num = channels.get(position).num;
                        real.streamType = channels.get(position).streamType;
                        real.streamId = channels.get(position).streamId;
                        real.streamIcon = channels.get(position).streamIcon;
                        real.epgChannelId = channels.get(position).epgChannelId;
                        real.added = channels.get(position).added;
                        real.categoryId = channels.get(position).categoryId;
                        real.customSid = channels.get(position).customSid;
                        real.tvArchive = channels.get(position).tvArchive;
                        real.directSource = channels.get(position).directSource;
                        real.tvArchiveDuration = channels.get(position).tvArchiveDuration;
                        realm.f();
                        realm.h(real);
                        realm.g();

                        Toast.makeText(context, "Added to favorite", Toast.LENGTH_SHORT).show();
                    } else {
                        if (allChannels != channels) allChannels.remove(channels.get(position)); // a search's list is a copy
                        channels.remove(position);
                        notifyDataSetChanged(); // the positions bound to the rows have moved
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
    }

    @Override
    public int getItemCount() {
        // Counts channels, so after a search only the matches are counted.
        return channels.size();
    }




    @Override
    public Filter getFilter() {
        if(filter == null)
        {
            filter = new ItemFilter();
        }
        return filter;
    }

    public class ItemFilter extends Filter
    {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {


            // Matching lowercases both sides and uses contains, so "news" matches "BBC News"; an
            // empty constraint matches every channel, and a null constraint would throw here.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // The search always starts from the full list, so typing "ne" and then deleting back
            // to "n" widens the results again.
            final ArrayList<ChannelsSearchModel> list = allChannels;

            int count = list.size();
            final ArrayList<ChannelsSearchModel> nlist = new ArrayList<ChannelsSearchModel>(count);

            ChannelsSearchModel filterableString ;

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
        public void publishResults(CharSequence constraint, FilterResults results) {
            // channels becomes a new list object distinct from allChannels, which is what the
            // favorites removal code checks for.
            channels = (ArrayList<ChannelsSearchModel>) results.values;
            notifyDataSetChanged();
        }
    }
}

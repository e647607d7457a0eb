/*
 * Shows a list of seasons as grid rows, each with the season's name and its cover image loaded
 * through Glide, with the no_icon drawable as placeholder. The list passed to the constructor is
 * used as is, so its size is the row count and any change to it shows on the next redraw.
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import tv.quavivan.pro.Models.SeasonModel;
import tv.quavivan.pro.androidapp.R;

public class TvSeriesSeasonAdapter extends BaseAdapter {
    public Context context;
    public static LayoutInflater inflater = null;
    public ArrayList<SeasonModel> seasons;

    public TvSeriesSeasonAdapter(Context context, ArrayList<SeasonModel> results) {
        seasons = results;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return seasons.size();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public class Holder {
        public TextView seasonName;
        public ImageView seasonPreview;


    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        // A new row is inflated on every call rather than reusing the passed view, and with a null
        // parent, so the root element's layout params from the XML are not applied.
        rowView = inflater.inflate(R.layout.episodes_grid_items, null);
        holder.seasonName = (TextView) rowView.findViewById(R.id.episode_tv);
        holder.seasonPreview = (ImageView) rowView.findViewById(R.id.season_preview);

        holder.seasonName.setText(seasons.get(position).name);
        Glide.with(context).load(seasons.get(position).cover).placeholder(R.drawable.no_icon).into(holder.seasonPreview);


        return rowView;
    }

}

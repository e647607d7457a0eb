/*
 * Shows movie category names as text rows and, on a click, tells the owning Vod_Fragment what to
 * load. A row named "Favorites" calls loadFavorites and sets the mode "fvrtmovies". "Latest
 * Movies" calls loadMovies with its categoryId, and every other row calls loadMoviesByCategory;
 * both of these set "movies". Each branch stores the chosen category in Global.vodCategoryDetail,
 * and fragment.refreshHostActivity then runs.
 */
package tv.quavivan.pro.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import tv.quavivan.pro.Fragment.Vod_Fragment;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.VodCategoryDetail;
import tv.quavivan.pro.androidapp.R;

public class Hor_CustomAdapter extends RecyclerView.Adapter {

    /**
     * The rows shown; a row's position indexes into this list, and getItemCount returns its size.
     */
    public ArrayList<VodCategoryDetail> categories;
    /**
     * The click handler calls this fragment's load methods and refreshHostActivity.
     */
    public Vod_Fragment fragment;
    public Hor_CustomAdapter(ArrayList<VodCategoryDetail> categories, Vod_Fragment fragment) {
        this.categories = categories;
        this.fragment = fragment;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the live category list, with a single view type.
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
        MyChatViewHolder vh = (MyChatViewHolder) holder;
        vh.categoryText.setText(categories.get(position).categoryName);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws a NullPointerException at once if the entry at this position is null,
                // before any name check.
                Objects.requireNonNull(categories.get(position));
                int x = Global.xcIndex;

                // Names are checked in order and ignore case: "Favorites" first, then "Latest
                // Movies", with everything else falling to the last branch.
                if (categories.get(position).categoryName.equalsIgnoreCase("Favorites")){

                    fragment.loadFavorites();

                    Global.liveCategory="fvrtmovies";

                    Global.vodCategoryDetail = categories.get(position);
                }
                else if (categories.get(position).categoryName.equalsIgnoreCase("Latest Movies")){
                    // Only "Latest Movies" goes through loadMovies; all other named categories use
                    // loadMoviesByCategory.
                    fragment.loadMovies(categories.get(position).categoryId);

                    Global.liveCategory="movies";
                    Global.vodCategoryDetail = categories.get(position);
                }
                else {
                    fragment.loadMoviesByCategory(categories.get(position).categoryId);

                    Global.liveCategory="movies";
                    Global.vodCategoryDetail = categories.get(position);}
                // Runs after whichever branch was taken, once Global holds the new category.
                fragment.refreshHostActivity();
            }
        });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }



}

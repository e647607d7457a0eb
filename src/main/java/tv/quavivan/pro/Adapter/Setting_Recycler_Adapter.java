/*
 * Shows the selectable backgrounds, one image per drawable resource id, and saves the user's pick.
 * Each row loads backgroundIds[position] through Glide. A click takes the name at the same
 * position from backgroundNames, stores it in the "background_detail" preferences under the key
 * "bachground", and then passes it to settingFragment.applyBackground. The row count comes from
 * backgroundIds alone, so backgroundNames needs at least as many entries, or a click throws
 * IndexOutOfBoundsException.
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import tv.quavivan.pro.Fragment.Setting_Fragment;
import tv.quavivan.pro.androidapp.R;


public class Setting_Recycler_Adapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Sets the row count, and index i here pairs with index i in backgroundNames. For example, row
     * 2 shows backgroundIds[2] and saves backgroundNames[2].
     */
    public ArrayList<Integer> backgroundIds;
    public ArrayList<String> backgroundNames;
    public Setting_Fragment settingFragment;

    public Setting_Recycler_Adapter(
            Context context, ArrayList<Integer> backgroundIds, ArrayList<String> backgroundNames, Setting_Fragment settingFragment) {
        this.context = context;
        this.backgroundIds = backgroundIds;
        this.backgroundNames = backgroundNames;
        this.settingFragment = settingFragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_recycler_item, parent, false);
        return new MyChatViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
        // Glide is bound to the adapter's context, not the row view. requireNonNull throws
        // NullPointerException at once if no manager comes back.
        RequestManager manager = Glide.with(this.context);
        Integer backgroundId = backgroundIds.get(position);
        Objects.requireNonNull(manager);
        manager.load(backgroundId)
                .into(((MyChatViewHolder) holder).backgroundImage);
        // The click uses the position captured at bind time, not one looked up when the click
        // happens.
        final int finalPosition = position;
        ((MyChatViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String name = backgroundNames.get(finalPosition);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads of the key see the new name.
                SharedPreferences.Editor editor = context.getSharedPreferences("background_detail", Context.MODE_PRIVATE).edit();
                editor.putString("bachground", name);
                editor.apply();
                // The name is saved before the fragment applies it, so the stored choice and the
                // shown background agree even if applyBackground fails.
                settingFragment.applyBackground(name);
            }
        });
    }



    @Override
    public final int getItemCount() {
        return backgroundIds.size();
    }


    public static class MyChatViewHolder extends RecyclerView.ViewHolder {

        public ImageView backgroundImage;

        public MyChatViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.background_img);
        }
    }
}

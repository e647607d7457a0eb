/*
 * Lists EPG programme entries, one row per entry, showing the title and a start-end time range.
 * Each end of the range is converted by Global.convertToLocalTime using the time format given at
 * construction. getView, getCount and getItem all read epgItems, the same list that is handed to
 * the superclass.
 */
package tv.quavivan.pro.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Models.EpgModel;
import tv.quavivan.pro.androidapp.R;

public class Epg_Adapter extends ArrayAdapter {

    public ArrayList<EpgModel> epgItems;
    public Context context;
    public String timeFormat;
    /**
     * The raw list is stored unchecked; its items must be EpgModel, or reading title in getView
     * fails with a ClassCastException.
     */
    public Epg_Adapter(Context context, ArrayList arrayList, String timeFormat) {
        super(context, R.layout.epg_item,arrayList);
        this.context = context;
        this.epgItems = arrayList;
        this.timeFormat = timeFormat;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewGroup nullParent = null;
        // A new row is inflated on every call and convertView is not reused; with a null parent,
        // the layout's root parameters are not resolved against a parent.
        View view = View.inflate(context,R.layout.epg_item,nullParent);
        TextView name =view.findViewById(R.id.name);
        TextView value = view.findViewById(R.id.value);
        name.setText(epgItems.get(position).title);
        // The start and end are converted separately and joined with a hyphen.
        value.setText(Global.convertToLocalTime(epgItems.get(position).start,timeFormat)+"-"+
                Global.convertToLocalTime(epgItems.get(position).end,timeFormat));
        return view;
    }

    @Override
    public int getCount() {
        return epgItems.size();
    }

    @Override
    public Object getItem(int position) {
        return epgItems.get(position);
    }
}

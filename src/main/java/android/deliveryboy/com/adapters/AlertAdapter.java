/*
 * Shows a list of strings as two-column rows by splitting each entry on '#' into a title and a
 * description, with the description stretched across the row and right-aligned. The nested
 * MyViewHolder looks up the same two views and applies the same layout settings, while getView
 * does its own lookups on every call.
 */
package android.deliveryboy.com.adapters;

import android.content.Context;
import android.deliveryboy.com.R;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AlertAdapter extends ArrayAdapter<String>
{

    /**
     * Entries are read straight from this reference in getView rather than through getItem.
     */
    private ArrayList<String> list;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, title_des;

        /**
         * Takes the description view from the row, gives it full width with weight 1, and aligns
         * its text to the right.
         */
        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            title_des = (TextView) view.findViewById(R.id.title_des);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            title_des.setLayoutParams(layoutParams);
            title_des.setGravity(Gravity.RIGHT);
        }
    }


    public AlertAdapter(Context context, int textViewResourceId,ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.list = objects;
        this.mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so only a null convertView costs an inflate.
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            // With a null parent the root's XML layout attributes are dropped and the list
            // supplies default layout params.
            view = vi.inflate(R.layout._alert_item, null);

        }

        TextView title=(TextView)view.findViewById(R.id.title);
        TextView title_des=(TextView)view.findViewById(R.id.title_des);

        // each entry is "title#description"
        title.setText(list.get(position).split("#")[0]);
        // An entry with no '#' throws ArrayIndexOutOfBoundsException here. Only the first two
        // parts are shown: "a#b#c" gives "a" and "b", and "a#" gives "a" and an empty description.
        title_des.setText(list.get(position).split("#", -1)[1]);
        // Set again on every call, so new and recycled rows end up with the same width and
        // gravity.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        title_des.setLayoutParams(layoutParams);
        title_des.setGravity(Gravity.RIGHT);

        return view;
    }
}

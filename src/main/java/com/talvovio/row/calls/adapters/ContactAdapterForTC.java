/*
 * Shows contacts in a RecyclerView, keeping the caller's list as the unfiltered source and a
 * separate working copy that backs every row, the item count and each position lookup. The working
 * copy drops the first source entry, both when the adapter is built and after each filter call.
 * filter rebuilds the copy from the source with a case-insensitive name match and redraws the
 * list, so getName, getImage and getPhone read positions as they are currently displayed.
 */
package com.talvovio.row.calls.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovio.row.calls.ContactDetailsSupport.ContactDetails;
import com.talvovio.row.calls.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContactAdapterForTC extends RecyclerView.Adapter<ContactAdapterForTC.MyViewHolder> {
    private List<ContactDetails> _data;
    private Context mContext;
    /**
     * Six entries that are all the same avatar drawable; a row without an image picks an index by
     * position modulo the list size, so every fallback resolves to that avatar.
     */
    @NonNull private static List<Integer> materialColors = Arrays.asList(
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar);
    /**
     * Filtered working copy that the adapter actually displays, while _data stays the full source.
     */
    private ArrayList<ContactDetails> arrayList;

    public ContactAdapterForTC(List<ContactDetails> list, Context context) {
        this._data = list;
        this.mContext = context;
        // Copying into a new list lets the remove here and the clear and remove in filter change
        // only this copy, never the caller's list object.
        arrayList = new ArrayList<>();
        arrayList.addAll(_data);
        // The first entry of the list is not shown
        if(arrayList.size()>0)
            arrayList.remove(0);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.add_favourite_adapter_contact,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final ContactDetails contactDetail = arrayList.get(position);
        String getname = contactDetail.getName();
        String getPhone = contactDetail.getPhone();

        // When the stored name is just the number, the number is shown in the name line, and the
        // number line below shows it as well.
        if (getname.equals(getPhone)) {
            holder.txtName.setText(contactDetail.getPhone());
        } else {
            holder.txtName.setText(contactDetail.getName());
        }
        holder.txtNumber.setText(contactDetail.getPhone());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            // A contact with an image URI loads it directly; otherwise the fallback is picked by
            // position, e.g. position 8 gives 8 % 6 = 2.
            if (contactDetail.getContactImageUrl() != null) {
                Picasso.with(mContext).load(contactDetail.getContactImageUrl()).into(holder.imgcontact);
            } else {
                Picasso.with(mContext).load(materialColors.get(position % materialColors.size())).into(holder.imgcontact);
            }
        } catch (OutOfMemoryError e) {
            Picasso.with(mContext).load(R.drawable.contact_avatar).into(holder.imgcontact);
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Reads the filtered copy, so pos must be a position as currently displayed, not an index into
     * the source list.
     */
    public String getName(int pos){
        return arrayList.get(pos).getName();
    }

    public Uri getImage(int pos){
        return arrayList.get(pos).getContactImageUrl();
    }

    public String getPhone(int pos){
        return arrayList.get(pos).getPhone();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtNumber;
        private ImageView imgcontact ;
        private RelativeLayout mainLayout;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.name);
            txtNumber = itemView.findViewById(R.id.no);
            imgcontact = itemView.findViewById(R.id.pic);
            mainLayout = itemView.findViewById(R.id.realtiveLayout_Mainid);
        }
    }

    public void filter(String charText) {
        // Lower-casing both the query and each name with the default locale makes the match
        // case-insensitive; the query is not trimmed for matching, so "ann " only matches names
        // containing that trailing space.
        charText = charText.toLowerCase(Locale.getDefault());
        arrayList.clear();
        // A blank or whitespace-only query restores the whole source list before the first entry
        // is removed again.
        if (charText.trim().length() <= 0) {
            arrayList.addAll(_data);
        } else {
            for (ContactDetails wp : _data) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayList.add(wp);
                }
            }
        }
        // The first entry of the list stays hidden
        if(_data.size()>0)
            arrayList.remove(_data.get(0));
        // Any number of rows may have changed, so the whole list is redrawn rather than single
        // items.
        notifyDataSetChanged();
    }
}

/*
 * Binds a list of ContactVO objects to contact_list_row rows. updateList swaps in a whole new list
 * and redraws every row, and getContactVOList returns the list in use, whose indices match adapter
 * positions. Pictures load through App's shared image loader, with a placeholder shown while
 * loading and on failure.
 */
package com.dorbevik.calls.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbevik.calls.Helper.ContactVO;
import com.dorbevik.calls.R;
import com.dorbevik.calls.app.App;

import java.util.List;

/**
 * Rows of the contacts: picture, name, number and whether the number has an account.
 */
public class AllContactsAdapter extends RecyclerView.Adapter<AllContactsAdapter.ContactHolder> {

    private List<ContactVO> contactVOList;
    private final Context context;

    public AllContactsAdapter(List<ContactVO> contactVOList, Context context) {
        this.contactVOList = contactVOList;
        this.context = context;
    }

    /**
     * Returns the list itself, not a copy, so a position from RecyclerItemClickListener indexes it
     * directly.
     */
    public List<ContactVO> getContactVOList() {
        return contactVOList;
    }

    public void updateList(List<ContactVO> list) {
        // The list is used as given, not copied; later changes to it show only after a notify
        // call.
        contactVOList = list;
        notifyDataSetChanged();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.contact_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        ContactVO contactVO = contactVOList.get(position);
        holder.name.setText(contactVO.getContactName());
        holder.number.setText(contactVO.getContactNumber());
        // With Volley's NetworkImageView, a null or empty URL shows the default picture. A
        // recycled row cancels its earlier load when it gets a new URL.
        holder.image.setImageUrl(contactVO.getContactImage(), App.getInstance().getImageLoader());
        // GONE rather than INVISIBLE, so rows without an account do not reserve space for the
        // marker.
        holder.onApp.setVisibility(contactVO.getContactDORBEVIK() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return contactVOList.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView name;
        final TextView number;
        final TextView onApp;

        ContactHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.contact_image);
            // Set once per holder because the placeholder is the same for every row.
            image.setDefaultImageResId(R.drawable.ic_contact_photo);
            image.setErrorImageResId(R.drawable.ic_contact_photo);
            name = itemView.findViewById(R.id.contact_name);
            number = itemView.findViewById(R.id.contact_number);
            onApp = itemView.findViewById(R.id.contact_on_app);
        }
    }
}

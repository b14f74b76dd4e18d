/*
 * Shows each current-affairs item as one row holding only its title, inflated from
 * custom_current_affair_layout.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.CurrentaffairModals;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

public class CurrentaffairAdapter extends RecyclerView.Adapter<CurrentaffairAdapter.viewholder> {

    /**
     * Public and read live by getItemCount and onBindViewHolder, so a caller may change it but
     * must then call a notify method for the rows to follow.
     */
    public ArrayList<CurrentaffairModals> list;
    private Context context;

    public CurrentaffairAdapter(ArrayList<CurrentaffairModals> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_current_affair_layout, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        TextView title;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so binding a recycled row only sets text.
            title = itemView.findViewById(R.id.current_affair_title);
        }
    }
}

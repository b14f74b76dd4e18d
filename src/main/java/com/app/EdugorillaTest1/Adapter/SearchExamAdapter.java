/*
 * Shows exams with name and image and tracks a single picked row in activePosition. A tap stores
 * that row, reveals the start button passed in from outside, redraws every row and scrolls to the
 * pick; the host then reads it through getActiveExamId and getActiveExamName.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.SearchItems;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

/** A list of exams to pick one from; a picked exam shows the "start preparing" button. */
public class SearchExamAdapter extends RecyclerView.Adapter<SearchExamAdapter.viewholder> {

    private Context context;
    private ArrayList<SearchItems> list;
    private RecyclerView recyclerView;
    private Button start_preparing_btn_search;
    /**
     * -1 means nothing is picked; both getters need a value of 0 or more.
     */
    private int activePosition = -1;

    public SearchExamAdapter(Context context, ArrayList<SearchItems> list, RecyclerView recyclerView, Button start_preparing_btn_search) {
        this.context = context;
        this.list = list;
        this.recyclerView = recyclerView;
        this.start_preparing_btn_search = start_preparing_btn_search;
        // Hidden from the start so it appears only after a pick.
        start_preparing_btn_search.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_exam_item, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        SearchItems item = list.get(position);
        holder.exam_name.setText(item.getName());
        Utils.LoadImage(context, holder.exam_image, item.getImageUrl());
        // Both colours are set so a recycled row drops an old highlight.
        holder.itemView.setBackgroundColor(position == activePosition ? Color.LTGRAY : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            activePosition = holder.getAdapterPosition();
            start_preparing_btn_search.setVisibility(View.VISIBLE);
            // Rebinds all rows, which moves the grey background from the old pick to the new one.
            notifyDataSetChanged();
            recyclerView.scrollToPosition(activePosition);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The picked exam's L2 id, the number after the "tests" segment of its url (e.g. /ctet-tests/10). */
    public int getActiveExamId() {
        // Needs a pick first, as list.get(-1) throws; the url must begin with "/" so that the
        // empty piece before it is index 0 and the number lands at index 2.
        return Integer.parseInt(list.get(activePosition).getUrl().split("/")[2]);
    }

    public String getActiveExamName() {
        // Same precondition: call only after a tap has set activePosition.
        return list.get(activePosition).getName();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_search_exam_name)
        TextView exam_name;
        @BindView(R.id.iv_search_exam_image)
        ImageView exam_image;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

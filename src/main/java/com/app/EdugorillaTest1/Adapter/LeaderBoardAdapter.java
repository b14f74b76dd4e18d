/*
 * Shows leaderboard rows: rank, name, score with at most two decimals, and the user's image loaded
 * by Glide from the app's BASE_URL joined with the image path.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Modals.LeaderBoardModal;
import com.app.EdugorillaTest1.R;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.viewholder> {

    private Context context;
    private ArrayList<LeaderBoardModal> list;

    public LeaderBoardAdapter(Context context, ArrayList<LeaderBoardModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_board_item, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        LeaderBoardModal modal = list.get(position);
        // A new format per bind; with default locale settings 87.456 shows as "87.46" and 1234.5
        // as "1,234.5" where the locale groups with commas.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // String.valueOf turns the rank into text; a bare int passed to setText would be taken as
        // a string resource id.
        holder.tv_rank.setText(String.valueOf(modal.getRank()));
        holder.tv_name.setText(modal.getName());
        holder.tv_score.setText(df.format(modal.getScore()));
        // The image path is joined after a "/", so a value of "img/u1.png" loads
        // BASE_URL/img/u1.png; Glide loads it off the main thread and then fills iv_user.
        Glide.with(context).load(context.getResources().getString(R.string.BASE_URL) + "/" + modal.getImage()).into(holder.iv_user);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_rank)
        TextView tv_rank;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_score)
        TextView tv_score;
        @BindView(R.id.iv_user)
        ImageView iv_user;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

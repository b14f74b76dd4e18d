/*
 * Shows one score card row per section name: the names list gives order and count, and each name
 * is looked up in the TreeMap for its ScoreCardSection. Each row shows the score, correct and
 * wrong answers out of the section's question total, all with at most two decimals, and the time
 * as minutes and seconds.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Modals.ScoreCardSection;
import com.app.EdugorillaTest1.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TreeMap;

public class SectionItemAdapter extends RecyclerView.Adapter<SectionItemAdapter.viewholder> {

    private Context context;
    private ArrayList<String> sectionName;
    private TreeMap<String, ScoreCardSection> scoreList;

    public SectionItemAdapter(Context context, ArrayList<String> sectionName, TreeMap<String, ScoreCardSection> scoreList) {
        this.context = context;
        this.sectionName = sectionName;
        this.scoreList = scoreList;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Every name in sectionName must be a key of scoreList; a missing key yields null, which
        // the next lines cannot read.
        ScoreCardSection section = scoreList.get(sectionName.get(position));
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        holder.section_name.setText(section.getSection_name());
        holder.section_score.setText(context.getString(R.string.score) + ": " + df.format(section.getScore()));
        // Correct and wrong are both shown over the same total, so 7 right and 2 wrong of 10 read
        // 7 / 10 and 2 / 10.
        holder.section_correct.setText(context.getString(R.string.correct) + ": " + df.format(section.getCorrect()) + " / " + df.format(section.getTotal_question()));
        holder.section_wrong.setText(context.getString(R.string.incorrect) + ": " + df.format(section.getWrong()) + " / " + df.format(section.getTotal_question()));
        // The cast drops any fraction of a second, then / and % split 125 into 2 min and 5 sec.
        int time = (int) section.getTime();
        holder.section_time.setText((time / 60) + " " + context.getString(R.string.min) + " " + (time % 60) + " " + context.getString(R.string.sec));
    }

    @Override
    public int getItemCount() {
        // The count comes from the names list, not the map, so map entries whose name is not in
        // the list are not shown.
        return sectionName.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        @BindView(R.id.section_name)
        TextView section_name;
        @BindView(R.id.section_score)
        TextView section_score;
        @BindView(R.id.section_correct)
        TextView section_correct;
        @BindView(R.id.section_wrong)
        TextView section_wrong;
        @BindView(R.id.section_time)
        TextView section_time;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

/*
 * Fills the palette grid of one section: each QuestionGridModal becomes a cell with its text, a
 * background colour picked from its type, and bold type for the current question. A tap calls
 * jumpToQuestion on the TestEngineFragment at index section of fragments, passing the cell's
 * position.
 */
package com.app.EdugorillaTest1.Adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Fragments.TestEngineFragment;
import com.app.EdugorillaTest1.Modals.QuestionGridModal;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.MainTestEngine;

import java.util.ArrayList;

/** The question palette of the section shown: one cell per question, coloured by status; a tap opens it. */
public class QuestionsGridAdapter extends RecyclerView.Adapter<QuestionsGridAdapter.ViewHolder> {

    private final ArrayList<QuestionGridModal> list;
    private final MainTestEngine mainTestEngine;
    private final ArrayList<TestEngineFragment> fragments;
    /**
     * Index into fragments; every cell of this adapter jumps within that one fragment.
     */
    private final int section;

    public QuestionsGridAdapter(ArrayList<QuestionGridModal> list, MainTestEngine mainTestEngine, ArrayList<TestEngineFragment> fragments, int section) {
        this.list = list;
        this.mainTestEngine = mainTestEngine;
        this.fragments = fragments;
        this.section = section;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QuestionGridModal question = list.get(position);
        holder.tv_question_no.setText(question.getText());
        int color;
        // Types 1, 2, 4 and 6 have their own colours; every other value, such as 0, 3 or 5, falls
        // to palette_not_visited.
        switch (question.getType()) {
            case 1:
                color = R.color.palette_solve_later;
                break;
            case 2:
                color = R.color.palette_answered;
                break;
            case 4:
                color = R.color.palette_not_answered;
                break;
            case 6:
                color = R.color.palette_marked_answered;
                break;
            default:
                color = R.color.palette_not_visited;
        }
        // color holds a resource id, so ContextCompat resolves it to a colour value with
        // mainTestEngine as the Context.
        holder.tv_question_no.setBackgroundColor(ContextCompat.getColor(mainTestEngine, color));
        // Set both ways so a recycled cell loses the bold of an earlier current question.
        holder.tv_question_no.setTypeface(null, question.isCurrentQuestion() ? Typeface.BOLD : Typeface.NORMAL);
        // getAdapterPosition is read at tap time, so the jump uses the cell's present position
        // rather than the one it was bound at.
        holder.tv_question_no.setOnClickListener(view -> fragments.get(section).jumpToQuestion(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_question_no;

        ViewHolder(View itemView) {
            super(itemView);
            tv_question_no = itemView.findViewById(R.id.tv_question_no);
        }
    }
}

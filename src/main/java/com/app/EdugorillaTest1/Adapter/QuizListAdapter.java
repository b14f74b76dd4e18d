/*
 * Binds each QuizList to a row and wires its one button to an intent: QuizActivity gets "id" and
 * "quiz_name", QuizResultActivity gets "quiz_rid" and "quiz_name", and the choice rests on whether
 * report_id is 0.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Modals.QuizList;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.QuizActivity;
import com.app.EdugorillaTest1.Views.QuizResultActivity;

import java.util.List;

/** Quizzes of the exam: a quiz not attempted yet starts from its row, an attempted one (report_id) opens its result. */
public class QuizListAdapter extends RecyclerView.Adapter<QuizListAdapter.viewholder> {

    private Context context;
    /**
     * Read directly by getItemCount and binding; after changing it the caller must notify the
     * adapter.
     */
    private List<QuizList> list;

    public QuizListAdapter(Context context, List<QuizList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_list_item, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        QuizList quiz = list.get(position);
        holder.quiz_name.setText(quiz.getName());
        // Duration is in seconds and cut to whole minutes, so 90 shows 1 and 59 shows 0.
        holder.quiz_details.setText(quiz.getQ_count() + " " + context.getString(R.string.questions_string) + " | "
                + quiz.getMarks() + " " + context.getString(R.string.text_marks) + " | "
                + (quiz.getDuration() / 60) + " " + context.getString(R.string.test_mins));
        // Only exactly 0 counts as not attempted; any other value, even a negative one, is taken
        // as a report id.
        if (quiz.getReport_id() == 0) {
            // Both branches set the text and the listener, so a recycled row never keeps the other
            // state's button.
            holder.button_quiz.setText(context.getString(R.string.text_start_quiz));
            holder.button_quiz.setOnClickListener(v -> {
                Intent intent = new Intent(context, QuizActivity.class);
                // The lambda captures quiz, so the intent uses the quiz bound to this row at bind
                // time.
                intent.putExtra("id", quiz.getId());
                intent.putExtra("quiz_name", quiz.getName());
                context.startActivity(intent);
            });
        } else {
            holder.button_quiz.setText(context.getString(R.string.text_view_result));
            holder.button_quiz.setOnClickListener(v -> {
                Intent intent = new Intent(context, QuizResultActivity.class);
                // The result screen gets the report id, not the quiz id.
                intent.putExtra("quiz_rid", quiz.getReport_id());
                intent.putExtra("quiz_name", quiz.getName());
                context.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        @BindView(R.id.quiz_name)
        TextView quiz_name;
        @BindView(R.id.quiz_details)
        TextView quiz_details;
        @BindView(R.id.button_quiz)
        Button button_quiz;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            // ButterKnife binds the three fields by id from the inflated row.
            ButterKnife.bind(this, itemView);
        }
    }
}

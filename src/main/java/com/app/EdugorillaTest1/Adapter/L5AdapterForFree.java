/*
 * Lists free tests as rows, each an ArrayList of strings read by position: name, question count,
 * marks, duration in seconds, and at index 5 a path. A row's start button takes the test id out of
 * that path and opens InstructionActivity with it under "id".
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

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.InstructionActivity;

import java.util.ArrayList;

// free tests of the packages not bought (the horizontal strip of My Tests)
public class L5AdapterForFree extends RecyclerView.Adapter<L5AdapterForFree.FreeTestViewHolder> {

    /**
     * Each inner list needs at least six entries: binding reads indexes 0 to 3 and the click reads
     * index 5.
     */
    private ArrayList<ArrayList<String>> l5List;
    private Context context;
    private int id;

    public L5AdapterForFree(ArrayList<ArrayList<String>> l5List, Context context, int l3_id) {
        this.l5List = l5List;
        this.context = context;
        this.id = l3_id;
    }

    @NonNull
    @Override
    public FreeTestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_test_list_item, parent, false);
        return new FreeTestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FreeTestViewHolder holder, int position) {
        ArrayList<String> l5 = l5List.get(position);
        holder.test_name.setText(l5.get(0));
        // Marks are parsed as a float and rounded, so "12.5" shows 13; the duration becomes whole
        // minutes by integer division, so "150" seconds shows 2.
        holder.test_details.setText(l5.get(1) + " " + context.getResources().getString(R.string.questions_string) + " | " + Math.round(Float.parseFloat(l5.get(2))) + " " + context.getResources().getString(R.string.text_marks) + " | " + (Integer.parseInt(l5.get(3)) / 60) + " " + context.getResources().getString(R.string.test_mins));
        holder.start_test.setOnClickListener(view -> {
            // Splitting "/a/37" on "/" gives ["", "a", "37"], so index 2 is the id 37; the path
            // needs at least three pieces and a number at index 2, or the index or parseInt
            // throws.
            String testid_int[] = l5List.get(position).get(5).split("/");
            Intent i = new Intent(context, InstructionActivity.class);
            i.putExtra("id", Integer.parseInt(testid_int[2]));
            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return l5List.size();
    }

    public class FreeTestViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.free_test_name)
        TextView test_name;

        @BindView(R.id.free_test_details)
        TextView test_details;

        @BindView(R.id.button_start_free_test)
        Button start_test;

        public FreeTestViewHolder(@NonNull View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields from itemView by their ids.
            ButterKnife.bind(this, itemView);
        }
    }
}

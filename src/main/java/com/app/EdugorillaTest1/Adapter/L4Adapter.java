/*
 * Shows a list of L4 entries in a RecyclerView, picking a single-test card when an entry holds
 * exactly one L5 row and a group card otherwise. Single cards read fixed positions of that row's
 * string fields to build a summary line, language badges and buttons that open the instruction,
 * result or plan screen. Group cards expand inline: tapping inserts one single-row L4 per L5 row
 * directly below the group and a second tap removes them, mutating the list passed to the
 * constructor. Starting a row whose field 9 is "true" and tapping unlock send analytics events to
 * both Facebook and MoEngage.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.InstructionActivity;
import com.app.EdugorillaTest1.Views.ResultActivity;
import com.app.EdugorillaTest1.Views.ShowPlans;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class L4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM_SINGLE = 0;
    private static final int ITEM_MULTI = 1;
    /**
     * Held by reference, so expanding and collapsing groups insert into and remove from the
     * caller's own list.
     */
    private ArrayList<L4> l4List;
    private Context context;
    /**
     * The L3 id given to the constructor, sent to ShowPlans and to the unlock events for locked
     * rows.
     */
    private int id;
    int run_status=0;

    public L4Adapter(ArrayList<L4> l4List, Context context, int l3_id) {
        this.l4List = l4List;
        this.context = context;
        this.id=l3_id;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a type other than the two codes, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case ITEM_SINGLE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.l4_list_item, parent, false);
                holder=new L4SingleViewHolder(view,viewType);
                break;
            case ITEM_MULTI:
                View view1= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple, parent, false);
                holder=new L4MultipleViewHolder(view1,viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int getType=holder.getItemViewType();
        switch (getType){

            case ITEM_SINGLE:
                L4SingleViewHolder l4SingleViewHolder = (L4SingleViewHolder) holder;
                // Field 6 of the entry's only L5 row holds a JSON array of language keys.
                customLanguage(l4SingleViewHolder,l4List.get(position).getL5().get(0).get(6));
                l4SingleViewHolder.li_title.setText(l4List.get(position).getName());

                // Fields 1, 2 and 3 give questions, marks and seconds; for "25", "49.5" and "1830"
                // the text is "25 … | 50 … | 30 …", because Math.round turns 49.5 into 50 and
                // integer division turns 1830/60 into 30.
                String desc_data = l4List.get(position).getL5().get(0).get(1)+" "+context.getResources().getString(R.string.questions_string)+" | " +Math.round(Float.parseFloat(l4List.get(position).getL5().get(0).get(2)))+" "+context.getResources().getString(R.string.text_marks)+" | " +(Integer.parseInt(l4List.get(position).getL5().get(0).get(3))/60)+" "+context.getResources().getString(R.string.test_mins);


                l4SingleViewHolder.test_details.setText(desc_data);

                // Field 4 equal to "1" takes the test branch; any other value shows the unlock
                // button and routes taps to the plans screen.
                if (l4List.get(position).getL5().get(0).get(4).equals("1")) {


                    // Field 7 equal to "false" shows the start button; any other value hides it
                    // and shows the results button instead.
                    if (l4List.get(position).getL5().get(0).get(7).equals("false")) {
                        l4SingleViewHolder.start_test.setVisibility(View.VISIBLE);
                        l4SingleViewHolder.show_result.setVisibility(View.GONE);
                        l4SingleViewHolder.start_test.setText(context.getString(R.string.text_start_test));
                        l4SingleViewHolder.start_test.setBackground(context.getResources().getDrawable(R.drawable.hollow_button_design_green));
                        l4SingleViewHolder.start_test.setTextColor(context.getResources().getColor(R.color.btn_green));

                    } else {

                        l4SingleViewHolder.start_test.setVisibility(View.GONE);
                        l4SingleViewHolder.show_result.setVisibility(View.VISIBLE);
                        String testid=l4List.get(position).getL5().get(0).get(5);
                        // Field 5 is a slash-separated path whose third segment is the test id:
                        // "/tests/123" splits into "", "tests", "123", giving 123; a path with
                        // fewer than three segments throws here.
                        String testid_int[]=testid.split("/");
                        Timber.d("**Data Attempted :%s-->%s",testid_int[2],l4List.get(position).getL5().get(0).get(5));
                        l4SingleViewHolder.start_test.setBackground(context.getResources().getDrawable(R.drawable.reattempt_button_design));
                        l4SingleViewHolder.start_test.setTextColor(context.getResources().getColor(R.color.btn_red));

                    }

                    // The card and the start button do the same thing: open InstructionActivity
                    // with the parsed test id, then send the free-test events when field 9 is
                    // "true".
                    l4SingleViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String testid=l4List.get(position).getL5().get(0).get(5);
                            String testid_int[]=testid.split("/");
                            int id = Integer.parseInt(testid_int[2]);

                            Intent i = new Intent(context, InstructionActivity.class);
                            i.putExtra("id", id);
                            context.startActivity(i);
                            // Checking for null first keeps a missing field 9 from throwing on
                            // equals.
                            if(l4List.get(position).getL5().get(0).get(9)!=null){
                                if(l4List.get(position).getL5().get(0).get(9).equals("true")){
                                    sendMoEngageFreeTestEvent(id,l4List.get(position).getL5().get(0).get(0));
                                }

                            }




                        }
                    });

                    l4SingleViewHolder.start_test.setOnClickListener(view -> {

                        String testid=l4List.get(position).getL5().get(0).get(5);
                        String testid_int[]=testid.split("/");
                        int id = Integer.parseInt(testid_int[2]);
                        Intent i = new Intent(context, InstructionActivity.class);
                        i.putExtra("id", id);
                        context.startActivity(i);

                        if(l4List.get(position).getL5().get(0).get(9)!=null){
                            if(l4List.get(position).getL5().get(0).get(9).equals("true")){
                                sendMoEngageFreeTestEvent(id,l4List.get(position).getL5().get(0).get(0));
                            }

                        }

                    });

                    l4SingleViewHolder.show_result.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent intent =new Intent(context, ResultActivity.class);
                            // Field 8 is parsed as the integer id that ResultActivity receives.
                            intent.putExtra("id",Integer.parseInt(l4List.get(position).getL5().get(0).get(8)));
                            context.startActivity(intent);


                        }
                    });

                }
                else{
                    // Both listeners are reassigned on every bind, so a recycled holder never
                    // keeps the test listeners from an earlier row.
                    l4SingleViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            context.startActivity(new Intent(context, ShowPlans.class).putExtra("id",id));

                        }
                    });

                    l4SingleViewHolder.start_test.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Only the button logs the "unlock" events; a tap on the card opens
                            // the same screen without logging.
                            context.startActivity(new Intent(context, ShowPlans.class).putExtra("id",id));

                            Bundle params = new Bundle();
                            params.putInt("L3_id",id);
                            AppController.logFacebookEvent(params,"unlock");

                            Properties properties = new Properties();
                            properties.addAttribute("L3_id",id);
                            properties.addAttribute("app_name",context.getString(R.string.app_name));
                            properties.addAttribute("app_package",context.getPackageName());
                            MoEHelper.getInstance(context.getApplicationContext()).trackEvent("unlock",properties);

                        }
                    });
                    // Visibility, text, colour and background are all reset here because the
                    // holder may come from a row styled by the other branch.
                    l4SingleViewHolder.start_test.setVisibility(View.VISIBLE);
                    l4SingleViewHolder.show_result.setVisibility(View.GONE);
                    l4SingleViewHolder.start_test.setText(context.getString(R.string.text_unlock));
                    l4SingleViewHolder.start_test.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    l4SingleViewHolder.start_test.setBackground(context.getResources().getDrawable(R.drawable.unlock_button_design));
                }


                break;
            case ITEM_MULTI:
                L4MultipleViewHolder l4MultipleViewHolder = (L4MultipleViewHolder) holder;
                l4MultipleViewHolder.li_title.setText(l4List.get(position).getName());
                // The count is the number of L5 rows in the group, followed by a fixed English
                // label.
                String desc = String.valueOf(l4List.get(position).getL5().size())+" Test Paper";
                l4MultipleViewHolder.test_details.setText(desc);

                // The arrow mirrors the expand flag, which addItemsToList and removeItemsFromList
                // toggle.
                if(!l4List.get(position).getExpand()){

                    l4MultipleViewHolder.arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                }
                else
                    l4MultipleViewHolder.arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));

                l4MultipleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The expand flag is read at tap time, so one listener both opens and
                        // closes the group.
                        if(!l4List.get(position).getExpand()){
                            addItemsToList(l4List.get(position).getL5(),position);

                        }
                        else{
                            removeItemsFromList(l4List.get(position).getL5(),position);
                        }

                    }
                });

                break;
        }

    }


    @Override
    public int getItemCount() {


        return l4List.size();
    }

    @Override
    public int getItemViewType(int position) {


        // Exactly one L5 row gives a single card; zero or several give a group card. Rows inserted
        // by addItemsToList each wrap exactly one row, so they render as single cards.
        if(l4List.get(position).getL5().size()==1){
            return ITEM_SINGLE;
        }
        else if(l4List.get(position).getL5().size() !=1){
            return ITEM_MULTI;
        }

        return ITEM_MULTI;
    }

    /**
     * ButterKnife fills the annotated fields from the inflated l4_list_item layout in the
     * constructor.
     */
    public class L4SingleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.l4_list_item)
        TextView li_title;

        @BindView(R.id.test_date)
        TextView test_date;

        @BindView(R.id.test_details)
        TextView test_details;

        @BindView(R.id.button_start_test)
        Button start_test;

        @BindView(R.id.cv_container)
        CardView cardView;

        @BindView(R.id.button_results)
        Button show_result;


        @BindView(R.id.parent_language)
        LinearLayout parent_language;

        public L4SingleViewHolder(@NonNull View itemView,int viewType) {
            super(itemView);

            ButterKnife.bind(this,itemView);


        }

    }


    /**
     * Holder for group cards; ButterKnife fills the annotated fields from list_item_multiple.
     */
    public class L4MultipleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.l1_title)
        TextView li_title;

        @BindView(R.id.test_details)
        TextView test_details;

        @BindView(R.id.sub_list)
        RecyclerView sub_list;

        @BindView(R.id.imageView6)
        ImageView arrow;

        /**
         * Not annotated, so it is looked up by hand after binding.
         */
        CardView cv_container;

        public L4MultipleViewHolder(@NonNull View itemView,int viewType) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            cv_container=itemView.findViewById(R.id.cv_container);

        }

    }




    /**
     * Inserts one new L4 per L5 row, starting just below the group and keeping the rows in order;
     * a group at position 2 with three rows fills positions 3, 4 and 5, each named by field 0 of
     * its row.
     */
    private void addItemsToList(ArrayList<ArrayList<String>> data,int position){

        l4List.get(position).setExpand(true);
        int additem=position+1;


        for (int i=0;i<data.size();i++){

            L4 l4= new L4();
            ArrayList<ArrayList<String>> l5_s=new ArrayList<>();
            l5_s.add(0,data.get(i));
            l4.setL5(l5_s);
            l4.setName(data.get(i).get(0));
            // Each insert is announced on its own before the index advances, so the adapter's
            // count matches the list after every step.
            l4List.add(additem,l4);
            notifyItemInserted(additem);
            additem++;


        }

        // Rebinds from the group to the end so the group's arrow flips and the shifted rows get
        // listeners built with their new positions.
        notifyItemRangeChanged(position,l4List.size());

    }

    /**
     * Expects the group's children to sit directly below it, one per L5 row, as addItemsToList
     * placed them.
     */
    private void removeItemsFromList(ArrayList<ArrayList<String>> data,int position){
        l4List.get(position).setExpand(false);
        int additem=position+1;
        for (int i=0;i<data.size();i++){

            // Each removal shifts the next child up into position+1, so the same index is removed
            // data.size() times.
            l4List.remove(additem);
            notifyItemRemoved(additem);

        }
        notifyItemRangeChanged(position,l4List.size());

    }


    /**
     * Clears badges left from a previous bind, then adds one badge per key. Each key names a
     * SharedPreferences file whose "lang_code" is shown, or "Default" when that key is absent.
     * Badges added before a JSONException stay in place, and the error is only printed.
     */
    public void customLanguage(L4SingleViewHolder holder,String languages){

        holder.parent_language.removeAllViewsInLayout();

        try {
            JSONArray jsonArray = new JSONArray(languages);
            for (int i=0;i<jsonArray.length();i++){

                SharedPreferences sharedPreferences =context.getSharedPreferences(jsonArray.getString(i), Context.MODE_PRIVATE);

                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.custom_language_layout, null);
                TextView textView= view.findViewById(R.id.language_symbol);
                textView.setText(sharedPreferences.getString("lang_code", "Default"));

                holder.parent_language.addView(view,i,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs "free_test" with the test id and name through AppController for Facebook, and through
     * MoEHelper with the app name and package added.
     */
    public void sendMoEngageFreeTestEvent(int test_id, String test_name){


        Bundle params = new Bundle();
        params.putInt("test_id",test_id);
        params.putString("test_name",test_name);
        AppController.logFacebookEvent(params,"free_test");

        Properties properties = new Properties();
        properties.addAttribute("test_id", test_id);
        properties.addAttribute("test_name",test_name);
        properties.addAttribute("app_name",context.getString(R.string.app_name));
        properties.addAttribute("app_package",context.getPackageName());
        MoEHelper.getInstance(context.getApplicationContext()).trackEvent("free_test", properties);

    }



    /**
     * Uses the adapter position as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }




}

/*
 * Shows one progress card per L3Obj and fetches each card's score in the background when the row
 * is bound. onBindViewHolder sets the name and a cycling bar colour, wires two click targets that
 * broadcast the row position, and then calls loadView. loadView sends a GET to the item's URL; on
 * response it counts the entries with a non-empty L5 and how many of those are marked "true". A
 * row whose fetch yields no counted entries is removed from the list. The URL, the counters and
 * the percentage are fields shared by all rows and are overwritten on each bind and response.
 */
package com.app.EdugorillaTest1.Adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.gson.Gson;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class L3TestProgrssAdapter extends RecyclerView.Adapter<L3TestProgrssAdapter.L3TestViewholder> {


    public ArrayList<L3Obj> l3_items;
    Context context;
    /**
     * Set in onBindViewHolder just before loadView reads it, so it only ever holds the URL of the
     * row most recently bound.
     */
    String URL;
    private Call<String> call;
    /**
     * Shared by all rows: each response resets and rewrites these counters, so they describe only
     * the latest response handled.
     */
    int test_precent =0;
    int total_test=0;
    int true_status =0;


    public L3TestProgrssAdapter(ArrayList<L3Obj> l3_items, Context context) {
        this.l3_items=l3_items;
        this.context=context;
    }

    @NonNull
    @Override
    public L3TestViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_test_progress_layout,parent,false);
        return new L3TestViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull L3TestViewholder holder, int position) {

        L3Obj item=l3_items.get(position);
        holder.l3_test_name.setText(item.getName());

        URL= item.getUrl();

        String color_list[]={"#fba35a","#de38a6","#2ab280","#1bac78"};

        // Colours cycle through the four entries by position, so position 5 gets index 1
        // ("#de38a6").
        holder.progressBarRound.getProgressDrawable().setColorFilter(Color.parseColor(color_list[position%4]), PorterDuff.Mode.SRC_IN);

        holder.test_progress_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the card and the attempt button send the same local broadcast, so a
                // receiver registered for "data_for_swipe" cannot tell them apart. It gets the
                // bound position as "card_position".
                Intent intent = new Intent("data_for_swipe");
                intent.putExtra("card_position", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });

        holder.attempt_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("data_for_swipe");
                intent.putExtra("card_position", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });

        loadView(holder,item);


    }

    @Override
    public int getItemCount() {
        return l3_items.size();
    }


    public class L3TestViewholder extends RecyclerView.ViewHolder{

        public TextView l3_test_name;
        public RoundedHorizontalProgressBar test_progress_bar;
        public TextView test_progress_number;
        public LinearLayout test_progress_cv;
        public ProgressBar progressBarRound;
        public TextView text_score;
        public Button attempt_test;

        public L3TestViewholder(View view) {
            super(view);

            l3_test_name = view.findViewById(R.id.progress_test_name);
            test_progress_bar=view.findViewById(R.id.test_progress_bar);
            test_progress_number=view.findViewById(R.id.test_progress_number);
            test_progress_cv=view.findViewById(R.id.test_progress_cv);
            progressBarRound=view.findViewById(R.id.progressBar2);
            text_score = view.findViewById(R.id.text_score);
            attempt_test=view.findViewById(R.id.button_attempt_test);
        }
    }



    /**
     * If the URL is null, no request is made and the row keeps only its name and colour.
     */
    public void loadView(L3TestViewholder holder,L3Obj currentItem ){

        if(URL!=null){

            ApiInterface apiInterface = ApiClient.getInstance().getClient(true).create(ApiInterface.class);
            call = apiInterface.makeGetRequest(URL);
            holder.itemView.setTag(currentItem); // the row may be bound to another item before the answer comes

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                    ArrayList<L4> child_List= new ArrayList<>() ;
                    // An exception inside this block is printed, and the row is left as it was.
                    // Neither the list nor the views change.
                    try {
                        if (responseModal.getResult().getData() != null) {
                        JSONArray jsonArray = new JSONArray(responseModal.getResult().getData());


                        true_status = 0;
                        total_test = 0;

                        for (int i = 0; i < jsonArray.length(); i++) {
                        L4 data = new Gson().fromJson(jsonArray.get(i).toString(), L4.class);
                        // Entries with an empty L5 are skipped entirely, so they count toward
                        // neither total.
                        if (!data.getL5().isEmpty()) {
                        child_List.add(data);

                        // Only the first L5 entry is checked, and the comparison is against the
                        // exact string "true". true_status rises only together with total_test, so
                        // it never exceeds total_test.
                        if ((data.getL5().get(0).get(7)).equals("true")) {
                        true_status++;
                        }
                        total_test++;
                        }
                        }

                            // When nothing was counted, the item is removed from the list and the
                            // whole adapter is refreshed. This happens even if the holder now
                            // shows another item.
                            if (total_test==0){
                              l3_items.remove(currentItem);
                              L3TestProgrssAdapter.this.notifyDataSetChanged();
                            }
                            else if (holder.itemView.getTag() == currentItem) {
                                // Integer division truncates: 3 true out of 7 gives 300 / 7 = 42.
                                test_precent = (true_status * 100) / total_test;
                                // The round bar is animated from 0 only on API 24 and above. Below
                                // that, this code leaves its progress unchanged.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ObjectAnimator progressAnimation = ObjectAnimator.ofInt(holder.progressBarRound, "progress", 0, test_precent);
                                    progressAnimation.setDuration(1500L);
                                    progressAnimation.start();
                                }

                                holder.test_progress_number.setText(true_status + "/" + total_test);

                                // Single-digit counts are zero-padded: 3 of 5 gives "03/05", 3 of
                                // 12 gives "03/12", and 12 of 15 gives "12/15". Because
                                // true_status never exceeds total_test, these three branches cover
                                // every case.
                                if (true_status < 10 && total_test < 10) {
                                    holder.text_score.setText("0" + true_status + "/0" + total_test);
                                } else if (true_status < 10 && total_test >= 10) {
                                    holder.text_score.setText("0" + true_status + "/" + total_test);
                                } else if (true_status >= 10) {
                                    holder.text_score.setText(true_status + "/" + total_test);
                                }
                            }


                    }
                }catch (Exception e){

                        e.printStackTrace();
                }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed request only shows a toast. The row keeps its name and colour and
                    // is not retried.
                    Toast.makeText(context, context.getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
                }
            });




        }
    }
}

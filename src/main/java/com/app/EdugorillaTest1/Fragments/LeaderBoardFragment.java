/*
 * Shows a leaderboard list together with the current user's rank, score and picture. newInstance
 * packs the list, rank and score into the argument Bundle, and onCreate unpacks them into fields.
 * onCreateView inflates the layout, binds the views, writes the rank and score texts, and then
 * calls setUpView. setUpView loads the user's image and attaches the list to the RecyclerView.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.LeaderBoardAdapter;
import com.app.EdugorillaTest1.Modals.LeaderBoardModal;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LeaderBoardFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private Context context;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.tv_score_you)
    TextView tv_score_you;

    @BindView(R.id.tv_position_you)
    TextView tv_position;

    @BindView(R.id.iv_you)
    ImageView iv_you;

    private int user_rank;
    private float user_score;

    /**
     * Leaderboard rows taken from the arguments; stays null when the fragment was created without
     * arguments.
     */
    private ArrayList<LeaderBoardModal> mParam1;


    public LeaderBoardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 data.
     * @return A new instance of fragment LeaderBoardFragment.
     */
    public static LeaderBoardFragment newInstance(ArrayList<LeaderBoardModal> param1, float rank, float score) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putFloat("score", score);
        // The rank arrives as a float but is stored as an int by casting, which truncates toward
        // zero, so 3.9 is stored as 3.
        args.putInt("rank", (int) rank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is captured here because setUpView later uses it for the layout manager, Glide
        // and the adapter.
        context = getContext();
        // Without arguments the fields keep their defaults: null list, rank 0 and score 0.
        if (getArguments() != null) {
            mParam1 = (ArrayList<LeaderBoardModal>) getArguments().getSerializable(ARG_PARAM1);
            user_score = getArguments().getFloat("score");
            user_rank = getArguments().getInt("rank");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leader_board2, container, false);
        ButterKnife.bind(this, view);
        DecimalFormat df = new DecimalFormat();
        // At most two decimals are kept, so a score of 87.456 is shown as 87.46 and 90.0 as 90.
        df.setMaximumFractionDigits(2);
        // The label and the value are joined with the platform line separator, so they appear on
        // two lines in one TextView.
        tv_position.setText(getResources().getString(R.string.user_rank) + System.getProperty("line.separator") + String.valueOf(user_rank));

        tv_score_you.setText(getResources().getString(R.string.score) + System.getProperty("line.separator") + df.format(user_score));
        // This must run after ButterKnife.bind, because setUpView writes into the bound views.
        setUpView(mParam1);
        return view;
    }

    private void setUpView(ArrayList<LeaderBoardModal> leaderBoardModalArrayList) {
        // Skips the setup when the fragment is not attached, since getResources and the context
        // need a host.
        if (isAdded()) {
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(RecyclerView.VERTICAL);

            // The image address is the base URL resource, a slash, and the static image path held
            // by MainDashboard.
            Glide.with(context).load(getResources().getString(R.string.BASE_URL) + "/" + MainDashboard.image_url).into(iv_you);

            LeaderBoardAdapter adapter = new LeaderBoardAdapter(context, leaderBoardModalArrayList);

            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

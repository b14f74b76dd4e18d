/*
 * Shows the test catalogue for one exam: a header with name, counts and background image, a
 * horizontal list of free tests, and one tab per package of paid tests. onAttach reads the exam id
 * and starts getDataExam, and onCreateView binds the views and starts getappnamelogo; both
 * requests go through Retrofit and update the views in their callbacks. getDataExam parses the
 * package list and calls loadView once per package. Each call splits that package's tests between
 * the shared free list and the package's paid tab, then reattaches both adapters. Shared
 * preferences let other screens ask for a refetch on resume, or for a tab to be selected when the
 * fragment becomes visible.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.L5AdapterForFree;
import com.app.EdugorillaTest1.CustomViews.CustomViewPager;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Modals.L3;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import needle.Needle;
import needle.UiRelatedTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTestFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Last parsed package list; being static, every instance sees the one from the latest answer
     * handled by getDataExam.
     */
    public static L3Obj l3Obj;
    RecyclerView free_test_list_recycler_view;
    ArrayList<ArrayList<L4>> fullData;
    TextView l2_exam_name;
    private String mParam1;
    private String mParam2;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ViewPagerAdapter adapter;
    private Fragment fragment;
    private int exam_id;
    GivenTestFragment packageBoughtFrag;
    @BindView(R.id.test_details_container)
    LinearLayout test_details_container;
    @BindView(R.id.tv_test_available)
    TextView tv_test_available;
    @BindView(R.id.tv_test_taken)
    TextView tv_test_taken;
    @BindView(R.id.tv_students)
    TextView tv_students;
    @BindView(R.id.free_test_layout)
    LinearLayout free_test_layout;
    @BindView(R.id.free_Test_placeholder)
    ShimmerFrameLayout free_Test_placeholder;
    @BindView(R.id.test_scroll_arrow_left)
    ImageView test_scroll_arrow_left;
    @BindView(R.id.test_scroll_arrow_right)
    ImageView test_scroll_arrow_right;
    @BindView(R.id.paid_test_placeholder)
    ShimmerFrameLayout paid_test_placeholder;
    @BindView(R.id.swipe_test_refresh_layout)
    SwipeRefreshLayout swipe_test_refresh_layout;
    L5AdapterForFree l5_adapter_for_free;
    private Context context;
    /**
     * Rebuilt at the start of each loadView call, so it only holds the paid chapters of the
     * package being loaded.
     */
    ArrayList<L4> paid_test;
    /**
     * Free test rows from every unbought package, gathered across all loadView calls for one
     * response and reset when each response arrives. Each row is a list of strings whose index 4
     * holds "1" for a free test.
     */
    ArrayList<ArrayList<String>> free_l5_list;
    CommonMethods commonMethods;
    private LinearLayoutManager free_test_layout_manager;
    /**
     * Set once loadView has attached the adapters; reload skips the fetch from then on.
     */
    private Boolean flagLoaded = false;
    int package_count = 0;
    /**
     * Retry counters for the two requests; neither is ever reset, so each request retries at most
     * twice per fragment instance.
     */
    int app_name_hit_no = 0, free_test_hit_no = 0;
    Boolean activity_start_status = false;
    private Target backgroundTarget; // Picasso keeps its target only weakly

    @Override
    public void onStart() {
        // Applies the stored locale to the context before the fragment starts (and again in
        // onResume), so strings resolved afterwards use it.
        LocaleHelper.onAttach(context);
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only acts once the view exists, because tabLayout is assigned in onCreateView.
            if (getView() != null) {
                // fetch shared preferences for the tab position
                SharedPreferences preferences = getActivity().getSharedPreferences("progress_postion", Context.MODE_PRIVATE);
                // Another screen may store a tab index here; with nothing stored, 0 selects the
                // first tab.
                int position = preferences.getInt("position", 0);

                TabLayout.Tab tab = tabLayout.getTabAt(position);

                // getTabAt returns null for an index past the last tab, e.g. 3 when only two
                // packages have tabs, and then nothing is selected.
                if (tab != null) {
                    tab.select();
                }

                // remove the shared preferences
                SharedPreferences.Editor editor = preferences.edit();
                // Removing the key makes the stored tab apply only once.
                editor.remove("position");
                editor.apply();
            }
        }
    }

    @Override
    public void onResume() {
        try {
            SharedPreferences checkteststatus = getActivity().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE);
            Boolean testcategorystatus = checkteststatus.getBoolean("status", false);
            // A true flag means the test list must be fetched again; it is cleared right after, so
            // later resumes don't refetch.
            if (testcategorystatus) {
                getDataExam();


                SharedPreferences.Editor editor = checkteststatus.edit();
                editor.putBoolean("status", false);
                editor.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LocaleHelper.onAttach(context);
        super.onResume();
    }

    public MyTestFragment() {
    }

    /**
     * The bundle is empty, so onCreate finds no params and mParam1 and mParam2 stay null.
     */
    public static MyTestFragment newInstance() {
        MyTestFragment fragment = new MyTestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_my_test, container, false);
        // Binding fills the annotated view fields, and it must come before getappnamelogo and the
        // listeners below, which use those fields.
        ButterKnife.bind(this, result);
        tabLayout = (TabLayout) result.findViewById(R.id.tabs);
        viewPager = (CustomViewPager) result.findViewById(R.id.pager);
        fullData = new ArrayList<>();
        l2_exam_name = (TextView) result.findViewById(R.id.l2_exam_name);
        free_test_list_recycler_view = (RecyclerView) result.findViewById(R.id.free_test_list);

        // exam_id is already set here, because onAttach runs before onCreateView.
        getappnamelogo();
        swipe_test_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataExam();
            }
        });


        free_test_list_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The left arrow hides while the first item is in view, and the right arrow hides
                // while the last one is, e.g. with 5 items once index 4 is visible.
                // free_test_layout_manager is created in loadView, so this listener needs loadView
                // to have run.
                if (free_test_layout_manager.findFirstVisibleItemPosition() == 0) {
                    test_scroll_arrow_left.setVisibility(View.GONE);
                } else {
                    test_scroll_arrow_left.setVisibility(View.VISIBLE);
                }

                if (free_test_layout_manager.findLastVisibleItemPosition() == free_test_list_recycler_view.getAdapter().getItemCount() - 1) {
                    test_scroll_arrow_right.setVisibility(View.GONE);
                } else {
                    test_scroll_arrow_right.setVisibility(View.VISIBLE);
                }

            }
        });

        test_scroll_arrow_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls so that the item after the first visible one snaps to the start.
                testProgressArrowsClick(free_test_layout_manager, free_test_layout_manager.findFirstVisibleItemPosition() + 1);
            }
        });

        test_scroll_arrow_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the target from becoming -1 when the list is already at its start.
                if (free_test_layout_manager.findFirstVisibleItemPosition() > 0) {
                    testProgressArrowsClick(free_test_layout_manager, free_test_layout_manager.findFirstVisibleItemPosition() - 1);
                }
            }
        });
        return result;

    }

    public GivenTestFragment getFragmentGiven() {
        return packageBoughtFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here so that exam_id is set before getappnamelogo and getDataExam build their URLs.
        exam_id = CommonMethods.getExamId(context);
        // The background task only enqueues the request; results arrive in the Retrofit callback,
        // and the UI step here does nothing.
        Needle.onBackgroundThread().execute(new UiRelatedTask<ArrayList<ArrayList<L4>>>() {
            @Override
            protected ArrayList<ArrayList<L4>> doWork() {

                getDataExam();
                return fullData;
            }

            @Override
            protected void thenDoUiRelatedWork(ArrayList<ArrayList<L4>> fullData) {

            }
        });
        try {
            // Tells the hosting MainDashboard that the fragment is attached; if the host is some
            // other activity the cast throws and the catch absorbs it.
            if (getActivity() != null) {
                ((MainDashboard) getActivity()).callBackFromFragmentOnAttach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getappnamelogo() {

        ApiClient.getInstance().getClient(false).create(ApiInterface.class)
                .makeGetRequest("/api/v1/ecatalog/L3/" + String.valueOf(exam_id)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {
                    try {
                        // Expects a body shaped as {result: {data: {...}}}; a missing key throws
                        // JSONException and leaves the header as it was.
                        JSONObject result = new JSONObject(response.body()).getJSONObject("result");
                        JSONObject data = (result.getJSONObject("data"));

                        l2_exam_name.setText(data.getString("name"));
                        // The counts arrive as strings and are shown grouped, e.g. "12345" becomes
                        // "12,345".
                        tv_test_available.setText(addCommastoDigits(data.getString("tests_available")));
                        tv_test_taken.setText(addCommastoDigits(data.getString("tests_taken")));
                        tv_students.setText(addCommastoDigits(data.getString("students")));

                        try {
                            // The image path from the response is appended to BASE_URL, and the
                            // target is assigned to the field inside the call so it stays
                            // referenced while Picasso loads.
                            Picasso.with(getActivity()).load(getResources().getString(R.string.BASE_URL) + data.getString("l0_image")).into(backgroundTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    try {
                                        test_details_container.setBackground(new BitmapDrawable(context.getResources(), bitmap));

                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    try {
                                        test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    try {
                                        test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Falls back to the black background if starting the load throws, e.g.
                            // when getResources is called on a fragment that is no longer
                            // attached.
                            try {
                                test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                            } catch (IllegalStateException ee) {
                                ee.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                    // Retries the header request up to two more times, so there are at most three
                    // attempts per instance.
                    if (app_name_hit_no < 2) {
                        getappnamelogo();
                        app_name_hit_no = app_name_hit_no + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void getDataExam() {
        // A fresh adapter for each request, so tabs from a repeated fetch don't pile onto the tabs
        // of the previous one.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        ApiClient.getInstance().getClient(true).create(ApiInterface.class)
                .makeGetRequest("/api/v1/android/my_tests?action=get_l2_data&l2_id=" + String.valueOf(exam_id)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {
                    try {
                        com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                        String data = resp.getResult().getData();
                        adapter = pagerAdapter; // each answer fills the tabs of its own request
                        Gson gson = new Gson();
                        // The data field is itself a JSON string, parsed a second time into the
                        // package list.
                        l3Obj = gson.fromJson(data, L3Obj.class);

                        // Reset once per response, so free tests from all packages collect across
                        // the loadView calls below.
                        free_l5_list = new ArrayList<>();
                        package_count = l3Obj.getL3().size();
                        for (int i = 0; i < l3Obj.getL3().size(); i++) {

                            // Each loadView call adds at most one tab and reattaches both
                            // adapters, so after the last call the pager and the free list show
                            // every package.
                            loadView(l3Obj.getL3().get(i).getL4(), l3Obj.getL3().get(i).getId(), l3Obj.getL3().get(i).getBought_status(), l3Obj.getL3().get(i).getName());
                            // Hides the free-test shimmer when the first package is already
                            // bought; for unbought packages loadView hides it itself.
                            if (i == 0 && getActivity() != null) {
                                if (l3Obj.getL3().get(i).getBought_status().equals("true")) {
                                    free_Test_placeholder.setVisibility(View.GONE);
                                }
                            }
                        }


                    } catch (Exception e) {
                        // Any parse or view error stops the refresh spinner and asks the user to
                        // reload.
                        e.printStackTrace();
                        swipe_test_refresh_layout.setRefreshing(false);
                        Toast.makeText(context, context.getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    swipe_test_refresh_layout.setRefreshing(false);
                    Toast.makeText(context, context.getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Retries up to twice; after that the spinner stops and a no-connection toast is
                // shown.
                if (free_test_hit_no < 2) {
                    getDataExam();
                    free_test_hit_no = free_test_hit_no + 1;
                } else {
                    swipe_test_refresh_layout.setRefreshing(false);
                    Toast.makeText(context, context.getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Splits one package's chapters (l4) into free rows and paid chapters, then adds a tab for the
     * paid part and refreshes the views. Chapters with no tests are skipped. For a package whose
     * status is "false", each row with "1" at index 4 moves to the free list and is deleted from a
     * copy of its chapter. For example, rows a ("1") and b ("0") put a in the free list and a copy
     * holding only b in the tab. Any other status keeps the chapter whole.
     */
    public void loadView(ArrayList<L4> l4, int l3_id, String bought_status, String name) {
        try {
            paid_test = new ArrayList<>();
            for (int i = 0; i < l4.size(); i++) {
                if (!l4.get(i).getL5().isEmpty()) {
                    if (bought_status.equals("false")) {

                        // free tests go to the free list; the rest stay in the paid copy
                        L4 l4_obj = l4.get(i).getDeepCopy();
                        for (int j = 0; j < l4.get(i).getL5().size(); j++) {

                            if (l4.get(i).getL5().get(j).get(4).equals("1")) {
                                free_l5_list.add(l4.get(i).getL5().get(j));
                                // indexOf matches rows by list contents, so the row from the
                                // original is found in the copy as well.
                                l4_obj.deleteL5ByIdx(l4_obj.getL5().indexOf(l4.get(i).getL5().get(j)));
                            }

                        }

                        // A chapter whose tests were all free gets no paid entry.
                        if (l4_obj.getL5().size() > 0) {
                            paid_test.add(l4_obj);
                        }

                    } else {
                        paid_test.add(l4.get(i));
                    }


                }
            }


            Bundle arg = new Bundle();
            arg.putSerializable("id", l3_id);
            arg.putString("paid_test", new Gson().toJson(paid_test)); // for the tab the system makes again
            fragment = new MyTest_frag1(paid_test);
            fragment.setArguments(arg);
            // A package without paid chapters gets no tab. When R.string.L3_id is set, only the
            // package with that id gets one, e.g. "7" keeps package 7 and drops the rest. A
            // non-numeric value makes Integer.valueOf throw, and the outer catch absorbs it.
            if (paid_test.size() > 0) {
                if (context.getResources().getString(R.string.L3_id).equals("")) {
                    adapter.addFragment(fragment, name);
                } else {
                    if (Integer.valueOf(context.getResources().getString(R.string.L3_id)) == l3_id) {
                        adapter.addFragment(fragment, name);
                    }
                }
            }

            try {
                // Only an unbought package reveals the free list; bought packages leave its
                // visibility as it was.
                if (bought_status.equals("false")) {
                    free_Test_placeholder.setVisibility(View.GONE);
                    free_test_layout.setVisibility(View.VISIBLE);
                }
                swipe_test_refresh_layout.setRefreshing(false);
                paid_test_placeholder.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);

                // The layout manager and the free-list adapter are rebuilt on every call so they
                // include the rows this package added; the scroll listener and the arrows then use
                // the new manager.
                free_test_layout_manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                free_test_list_recycler_view.setLayoutManager(free_test_layout_manager);

                l5_adapter_for_free = new L5AdapterForFree(free_l5_list, context, l3_id);
                free_test_list_recycler_view.setAdapter(l5_adapter_for_free);
                l5_adapter_for_free.notifyDataSetChanged();

                viewPager.setOffscreenPageLimit(10);
                // Setting the adapter again on each call makes the pager show the tabs added so
                // far.
                viewPager.setAdapter(adapter);

                // setupWithViewPager rebuilds the tabs from the adapter's page titles.
                tabLayout.setupWithViewPager(viewPager);

                // Reached only when every view update above succeeded.
                flagLoaded = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses n as an int and groups the digits with the default locale's separator; a string that
     * isn't an integer throws NumberFormatException.
     */
    private String addCommastoDigits(String n) {
        return String.format("%,d", Integer.parseInt(n));
    }

    /**
     * Called by the arrow buttons with the index of the item to bring to the start.
     */
    public void testProgressArrowsClick(LinearLayoutManager layoutManager, int item) {
        Log.i("***&&&%%%", "testProgressArrowsClick: ");
        // smooth scroll to the given item, snapping it to the start
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(item);
        // scroll to the correct item based on the parameters given
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches only while nothing has been loaded yet, e.g. after earlier attempts failed.
     */
    public void reload() {
        try {
            if (!flagLoaded) {
                getDataExam();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment and removeFragment change both
     * at the same index, which getPageTitle relies on.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private int mCurrentPosition = -1;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The concatenation turns a null title into the text "null".
            return "" + mFragmentTitleList.get(position);
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // Measures the shown page only when the page changes. mCurrentPosition is recorded
            // only once the fragment has a view, so a page without one is measured again on a
            // later call.
            if (position != mCurrentPosition) {

                Fragment fragment = (Fragment) object;
                // The cast assumes the pager's container is the CustomViewPager.
                CustomViewPager pager = (CustomViewPager) container;

                if (fragment.getView() != null) {
                    mCurrentPosition = position;
                    pager.measureCurrentView(fragment.getView());
                }

            }
        }

        public void removeFragment(int ii) {
            mFragmentList.remove(ii);
            mFragmentTitleList.remove(ii);
        }
    }
}

/*
 * Builds the home dashboard screen inside MainDashboard: an offers slider, up to three
 * current-affair headlines, a horizontal test-progress strip, up to three quizzes and quick-action
 * links to other screens. onCreateView binds the views, attaches the progress adapter to the
 * shared l3datamodels list and calls refreshHomeFragmentComponents. The swipe-to-refresh gesture
 * calls that method again, and so does onResume whenever the "checkteststatus" flag is set. That
 * method starts three asynchronous Retrofit requests: the offers request feeds refreshSlider and
 * prepareSlider, the current-affairs request feeds getCurrentaffair, and getL3 feeds both
 * getTestProgress and getQuizList from one data string. The static fields offersCount,
 * offer_pack_details and l3Obj outlive a single fragment instance, and the local broadcast
 * receiver registered in onCreateView is unregistered in onDestroyView.
 */
package com.app.EdugorillaTest1.Fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.CurrentaffairAdapter;
import com.app.EdugorillaTest1.Adapter.L3TestProgrssAdapter;
import com.app.EdugorillaTest1.Adapter.OffersSliderAdapter;
import com.app.EdugorillaTest1.Adapter.QuizListAdapter;
import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.CustomViews.CustomRecyclerView;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Helpers.TestPercentageCalculator;
import com.app.EdugorillaTest1.Modals.CurrentaffairModals;
import com.app.EdugorillaTest1.Modals.Data;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.Modals.Offer_Pack_Details;
import com.app.EdugorillaTest1.Modals.QuizList;
import com.app.EdugorillaTest1.Modals.SliderModal;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.AboutExamActivity;
import com.app.EdugorillaTest1.Views.AppWebView;
import com.app.EdugorillaTest1.Views.CartActivity;
import com.app.EdugorillaTest1.Views.CurrentaffairActivity;
import com.app.EdugorillaTest1.Views.DailyNewsActivity;
import com.app.EdugorillaTest1.Views.LiveTestActivity;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import needle.Needle;
import needle.UiRelatedTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class HomeFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the serializable Data argument.
     */
    private static String KEY_PARAM = "data";
    /**
     * Number of offers from the latest successful offers response. refreshSlider sets it before
     * prepareSlider runs, and addDotIndicator sizes its dot array from it, so it must equal the
     * size of the list given to the slider adapter.
     */
    public static int offersCount;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. It schedules the
     * slider's delayed auto-advance, and onDestroyView drops everything still queued on it.
     */
    private Handler sliderHandler = new Handler();
    /**
     * Static list that prepareSlider replaces on every call. The single-offer click handler reads
     * index 0 when it is tapped, not when it is set up, so a later refresh changes what a tap
     * opens.
     */
    public static ArrayList<Offer_Pack_Details> offer_pack_details = new ArrayList<>();


    @BindView(R.id.quiz_list)
    RecyclerView quiz_list;
    @BindView(R.id.latest_quiz_layout)
    LinearLayout latest_quiz_layout;
    /**
     * Latest value delivered by the getQuizCount observer registered in onCreateView.
     * getTestProgress passes whatever value it holds at that moment to startNotificationService.
     */
    private TestPercentageModel quizModel;
    @BindView(R.id.current_affairlist)
    RecyclerView recyclerView;
    private ArrayList<CurrentaffairModals> currentaffairModals;
    private CurrentaffairAdapter currentaffairAdapter;
    @BindView(R.id.recycler)
    CustomRecyclerView rv_recycler;
    private Context context;
    @BindView(R.id.current_affair_layout)
    LinearLayout current_affair_layout;
    @BindView(R.id.current_affairs_quick_action)
    LinearLayout current_affairs_quick_action;
    @BindView(R.id.quick_actions_layout)
    CardView quick_actions_layout;
    @BindView(R.id.bottom_about_exam_layout)
    LinearLayout bottom_about_exam_layout;
    @BindView(R.id.live_test_layout)
    LinearLayout live_test_layout;
    @BindView(R.id.about_exam_layout)
    LinearLayout about_exam_details;
    @BindView(R.id.home_swipe_refresh)
    SwipeRefreshLayout home_swipe_refresh;
    private LinearLayoutManager ll_test_progress;
    public L3TestProgrssAdapter l3TestProgrssAdapter;
    @BindView(R.id.test_progress_layout)
    LinearLayout test_progress_layout;
    @BindView(R.id.test_progress_list)
    RecyclerView test_progress_list;


    private MainDashboard mainDashboard;
    /**
     * Reset to an empty list in onCreateView; the background task in onAttach returns this field
     * as its result.
     */
    private ArrayList<ArrayList<L4>> fullData;
    /**
     * Static copy of the most recent L3 data parsed by getTestProgress; each refresh overwrites
     * it.
     */
    public static L3Obj l3Obj;

    @BindView(R.id.button_get_details)
    Button button_get_details;
    private ViewPager2 viewPager2_slider_offer;
    /**
     * Backing list handed once to l3TestProgrssAdapter. getTestProgress clears and refills this
     * same object and then notifies the adapter, so it must be changed in place and never
     * reassigned.
     */
    private ArrayList<L3Obj> l3datamodels;
    @BindView(R.id.scroll_arrow_right)
    ImageView imageViewRightArrow;
    @BindView(R.id.scroll_arrow_left)
    ImageView imageViewLeftArrow;
    int test_progress_hit_no = 0;
    /**
     * Becomes true once getCurrentaffair has shown at least one headline.
     */
    private Boolean flagLoaded = false;
    public int quiz_hit_no = 0;
    /**
     * Stays null until getAboutExamUrl succeeds. Both About Exam click handlers pass its value at
     * tap time, so a tap before the response arrives sends a null extra.
     */
    private String exam_detail_url = null;


    private int exam_id;

    // Quick action icons
    @BindView(R.id.click_current_affair)
    ImageView click_current_affair;
    @BindView(R.id.daily_news_click)
    ImageView daily_new_click;
    // Bottom Quick action layouts

    @BindView(R.id.custome_card)
    CardView custome_card;
    @BindView(R.id.exam_name_tv_about)
    TextView exam_name_tv_about;
    @BindView(R.id.custome_image)
    ImageView custome_image;
    //view_all_current_affair--->current affairs tag textview
    @BindView(R.id.viewall_current_affair)
    TextView view_all_current_affair;
    //viewall_quiz ---> quiz view all click
    @BindView(R.id.viewall_quiz)
    TextView viewall_quiz;
    @BindView(R.id.placeholder_quiz_layout)
    ShimmerFrameLayout placeholder_quiz_layout;
    @BindView(R.id.placeholder_progress_test_layout)
    ShimmerFrameLayout placeholder_progress_test_layout;

    List<QuizList> quizlistmodels;
    @BindView(R.id.layout_dot)
    LinearLayout layout_dot;
    ViewPager viewPager;
    TabLayout mytab;
    TabLayout tl_bottom_nav;


    /**
     * The framework needs an empty public constructor to recreate the fragment, so arguments are
     * passed through newInstance instead.
     */
    public HomeFragment() {

    }

    /**
     * Wraps the Data object in the arguments bundle under KEY_PARAM so that it survives fragment
     * recreation.
     */
    public static HomeFragment newInstance(Data data) {

        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARAM, data);
        homeFragment.setArguments(args);
        return homeFragment;

    }


    @SuppressLint("StaticFieldLeak")
    @Override
    public void onAttach(@NonNull Context activity) {

        // The cast assumes the host is MainDashboard; attaching to any other activity throws
        // ClassCastException before anything else runs.
        mainDashboard = (MainDashboard) activity;

        // Applies the saved locale to the attaching context before super.onAttach is called.
        LocaleHelper.onAttach(activity);

        super.onAttach(activity);

        // Kept for later use by views, adapters, Glide and the Retrofit callbacks, which run after
        // onAttach has returned.
        context = activity;

        Needle.onBackgroundThread().execute(new UiRelatedTask<ArrayList<ArrayList<L4>>>() {

            @Override
            protected ArrayList<ArrayList<L4>> doWork() {

                return fullData;
            }

            @Override
            protected void thenDoUiRelatedWork(ArrayList<ArrayList<L4>> result) {

            }
        });

        //To continue with when the context is attached and also on possible OnResume()
        try {
            // super.onAttach has already run, so getActivity returns the host here. Any exception
            // thrown by the dashboard callback is caught and only printed, so attaching still
            // finishes.
            MainDashboard dashboard = (MainDashboard) getActivity();

            if (dashboard != null) {
                dashboard.callBackFromFragmentOnAttach();

            }

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ButterKnife.bind(this, rootView);
        // The exam id is kept in two forms: the text form goes to getAboutExamUrl, and the int
        // form is used by getL3, getQuizCount and the offers request.
        String examIdStr = String.valueOf(CommonMethods.getExamId(context));
        exam_id = Integer.parseInt(examIdStr);
        fullData = new ArrayList<ArrayList<L4>>();
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager2_slider_offer = rootView.findViewById(R.id.viewpager2);
        // Looked up in the activity's layout, not the fragment's. The View All quiz link and the
        // progress broadcast select its tabs by index 2 and 1.
        tl_bottom_nav = requireActivity().findViewById(R.id.tl_bottom_nav);
        mytab = (TabLayout) rootView.findViewById(R.id.dot);
        l3datamodels = new ArrayList<>();
        // Horizontal layout manager for the progress strip; the scroll listener and the arrow
        // handlers read its first and last visible positions.
        ll_test_progress = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        l3TestProgrssAdapter = new L3TestProgrssAdapter(l3datamodels, context);
        test_progress_list.setLayoutManager(ll_test_progress);
        test_progress_list.setAdapter(l3TestProgrssAdapter);


        // White-label builds skip the About Exam request, so exam_detail_url stays null for them.
        if (!CommonMethods.isWhiteLabelApp(context)) {
            getAboutExamUrl(examIdStr);
        }

        //Function call to handle some basic ui component---
        checkCurrentAffairAndDailyNewsStatus();

        // checkCurrentAffairAndDailyNewsStatus, just above, reads availability flags from
        // mainDashboard, so those flags must already be set when the view is created. This call
        // then starts the first load of every section.
        refreshHomeFragmentComponents();
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed and a
        // new one is registered each time the view is created.
        TestPercentageCalculator.getInstance().getQuizCount(exam_id)
                .observe(getViewLifecycleOwner(), model -> HomeFragment.this.quizModel = model);

        // Shucrit Current affairs


        click_current_affair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CurrentaffairActivity.class);
                startActivity(intent);
            }
        });
        view_all_current_affair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CurrentaffairActivity.class);
                startActivity(intent);
            }
        });


        // Switches the bottom navigation to the tab at index 2 rather than opening an activity; a
        // missing tab is ignored.
        viewall_quiz.setOnClickListener(v -> {

            TabLayout.Tab selTab = tl_bottom_nav.getTabAt(2);
            if (selTab != null) {
                selTab.select();
            }

        });

        //Shucrit Daily News Quick Action
        daily_new_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DailyNewsActivity.class);
                startActivity(intent);


            }
        });

        about_exam_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutExamActivity.class);
                intent.putExtra("exam_detail_url", exam_detail_url);
                startActivity(intent);
            }
        });

        live_test_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LiveTestActivity.class);
                startActivity(intent);
            }
        });
        // The refresh spinner is stopped only in getTestProgress after it parses data, or in the
        // getL3 failure callback.
        home_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHomeFragmentComponents();

            }
        });


        button_get_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutExamActivity.class);
                intent.putExtra("exam_detail_url", exam_detail_url);
                startActivity(intent);
            }
        });

        // Registered for the "data_for_swipe" action each time a view is created; onDestroyView
        // unregisters it, which keeps registration paired with the view's lifetime.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(ProgressPositionReciver, new IntentFilter("data_for_swipe"));
        //Used for maintaining right-left arrow when there is more than 3 items in the list
        test_progress_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The left arrow is hidden while the first item is the first visible one.
                if (ll_test_progress.findFirstVisibleItemPosition() == 0) {
                    imageViewLeftArrow.setVisibility(View.INVISIBLE);
                } else {
                    imageViewLeftArrow.setVisibility(View.VISIBLE);
                }
                // The right arrow is hidden once the last item is visible. For example, with 5
                // items and items 2 to 4 on screen, the last visible position 4 equals 5 - 1, so
                // the arrow hides.
                if (ll_test_progress.findLastVisibleItemPosition() == (test_progress_list.getAdapter().getItemCount() - 1)) {
                    imageViewRightArrow.setVisibility(View.INVISIBLE);
                } else {
                    imageViewRightArrow.setVisibility(View.VISIBLE);
                }
            }
        });
        imageViewRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls so that the item after the current first visible one snaps to the start.
                // If item 2 is first, item 3 becomes first.
                testProgressArrowsClick(ll_test_progress, ll_test_progress.findFirstVisibleItemPosition() + 1);
            }
        });
        imageViewLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard means the left arrow never targets position -1 when the strip is
                // already at the first item.
                if (ll_test_progress.findFirstVisibleItemPosition() > 0)
                    testProgressArrowsClick(ll_test_progress, ll_test_progress.findFirstVisibleItemPosition() - 1);
            }
        });
        return rootView;
    }

    //***Slider-Progress Code above calling it to refreshing the whole HomeFragment***

    public void prepareSlider(ArrayList<SliderModal> sliderModalList) {
        // Replaces the static list instead of clearing it, so the single-offer handler of an
        // earlier call still holds a reference to its own list.
        offer_pack_details = new ArrayList<>();
        for (int j = 0; j < sliderModalList.size(); j++) {
            Offer_Pack_Details package_details_modal = new Offer_Pack_Details();
            package_details_modal.setImage_url(sliderModalList.get(j).getImage_url());
            package_details_modal.setTarget_url(sliderModalList.get(j).getTarget_url());
            package_details_modal.setCoupan_code(sliderModalList.get(j).getCoupan_code());
            // Ids are stored as text. The single-offer click handler treats the text "0" as no id
            // and leaves that extra out.
            package_details_modal.setPackageId(String.valueOf(sliderModalList.get(j).getPackageId()));
            package_details_modal.setBookId(String.valueOf(sliderModalList.get(j).getBookId()));
            package_details_modal.setPiId(String.valueOf(sliderModalList.get(j).getPiId()));
            package_details_modal.setOffer_type(sliderModalList.get(j).getOffer_type());
            PagerOfferAdapter pagerOfferAdapter = new PagerOfferAdapter();

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", package_details_modal);
            pagerOfferAdapter.setArguments(bundle);
            offer_pack_details.add(package_details_modal);

        }

        // The layout depends on the offer count. With none, the recycler is hidden. With exactly
        // one, a static image card is shown. With two or more, the ViewPager2 carousel with dots
        // is used.
        if (offer_pack_details.isEmpty()) {
            rv_recycler.setVisibility(View.GONE);
        } else if (sliderModalList.size() == 1) {
            layout_dot.setVisibility(View.GONE);
            try {
                rv_recycler.setVisibility(View.GONE);

                custome_card.setVisibility(View.VISIBLE);
                // The image address is the BASE_URL string resource followed by the relative path
                // taken from the offer.
                Glide.with(context).load(context.getResources().getString(R.string.BASE_URL) + offer_pack_details.get(0).getImage_url()).into(custome_image);
                custome_image.setScaleType(ImageView.ScaleType.FIT_XY);

                custome_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offer type 1 opens the target link in AppWebView. Any other type opens
                        // the cart with the coupon and the non-zero ids, and also logs a
                        // banner_click event through AppController and MoEHelper.
                        if (offer_pack_details.get(0).getOffer_type() == 1) {
                            // A target_url that is the text "null" or is empty is treated as no
                            // link, and then the tap does nothing.
                            if (!offer_pack_details.get(0).getTarget_url().equalsIgnoreCase("null") && !offer_pack_details.get(0).getTarget_url().equalsIgnoreCase("")) {
                                Intent intent = new Intent(context, AppWebView.class);
                                intent.putExtra("url", offer_pack_details.get(0).getTarget_url());
                                intent.putExtra("title", "Welcome");
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, CartActivity.class);

                            intent.putExtra("coupon", offer_pack_details.get(0).getCoupan_code());
                            if (!offer_pack_details.get(0).getPackageId().equals("0")) {
                                intent.putExtra("ts_pack_id", offer_pack_details.get(0).getPackageId());
                            }
                            if (!offer_pack_details.get(0).getBookId().equals("0")) {
                                intent.putExtra("book_id", offer_pack_details.get(0).getBookId());
                            }
                            if (!offer_pack_details.get(0).getPiId().equals("0")) {
                                intent.putExtra("pi_pack_id", offer_pack_details.get(0).getPiId());
                            }
                            //facebook analytics
                            Bundle bundle = new Bundle();

                            bundle.putString("pack_id", offer_pack_details.get(0).getPackageId());
                            bundle.putString("offer_image", offer_pack_details.get(0).getImage_url());
                            bundle.putString("coupon", offer_pack_details.get(0).getCoupan_code());
                            AppController.logFacebookEvent(bundle, "banner_click");


                            //Moe analytics
                            Properties properties = new Properties();
                            properties.addAttribute("pack_id", offer_pack_details.get(0).getPackageId());
                            properties.addAttribute("offer_image", offer_pack_details.get(0).getImage_url());
                            properties.addAttribute("coupon", offer_pack_details.get(0).getCoupan_code());
                            properties.addAttribute("app_name", context.getString(R.string.app_name));
                            properties.addAttribute("app_package", context.getPackageName());
                            MoEHelper.getInstance(context.getApplicationContext()).trackEvent("banner_click", properties);
                            context.startActivity(intent);

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The carousel is used only when there are at least two offers; its adapter receives
            // the raw SliderModal list, not offer_pack_details.
            viewPager2_slider_offer.setVisibility(View.VISIBLE);
            viewPager2_slider_offer.setAdapter(new OffersSliderAdapter(((FragmentActivity) context), sliderModalList));
            viewPager2_slider_offer.setClipChildren(false);
            viewPager2_slider_offer.setClipToPadding(false);
            // With clipping turned off, keeping up to three neighbouring pages laid out lets the
            // side pages show at the edges of the centred one.
            viewPager2_slider_offer.setOffscreenPageLimit(3);
            // Child 0 of ViewPager2 is its internal RecyclerView; turning off overscroll there
            // removes the edge glow.
            viewPager2_slider_offer.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
            // Puts a 350-pixel gap between adjacent pages.
            compositePageTransformer.addTransformer(new MarginPageTransformer(350));

            compositePageTransformer.addTransformer((page, position) -> {
                // r is 1 for the centred page and 0 for a page one full position away. That gives
                // a height scale of 1.0 in the centre, 0.85 for a neighbour and 0.925 at half a
                // page. Width is always scaled to 1.5.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
                page.setScaleX(1.5f);
            });

            viewPager2_slider_offer.setPageTransformer(compositePageTransformer);

            viewPager2_slider_offer.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Redraws all dots with the newly selected page highlighted.
                    addDotIndicator(position);
                    // Auto-advance schedules a move to the next page after 1500 ms.
                    Runnable runnable = () -> viewPager2_slider_offer.setCurrentItem(position + 1);
                    // On the last page the runnable is posted and then removed straight away, so
                    // the carousel does not move beyond the last offer.
                    if (position == sliderModalList.size() - 1) {

                        sliderHandler.postDelayed(runnable, 1500);
                        sliderHandler.removeCallbacks(runnable);
                    } else
                        sliderHandler.postDelayed(runnable, 1500);


                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    super.onPageScrollStateChanged(state);
                }


            });

        }
    }

    public void addDotIndicator(int position) {
        // The array has offersCount slots and position indexes into it. This holds because
        // refreshSlider sets offersCount from the same list that is passed to the slider adapter.
        TextView[] mDots = new TextView[offersCount];
        layout_dot.removeAllViews();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(3, 0, 3, 0);
        // Rebuilds every dot from scratch on each call, each with the default background and
        // colour.
        for (int i = 0; i < offersCount; i++) {
            mDots[i] = new TextView(context);
            // Each dot's text is a single glyph given as an HTML entity, drawn at 5sp.
            mDots[i].setText(Html.fromHtml("&#9675;"));
            mDots[i].setTextSize(5f);
            mDots[i].setTextColor(this.getResources().getColor(R.color.color_background));
            mDots[i].setLayoutParams(param);
            mDots[i].setBackgroundResource(R.drawable.default_dot_new);
            layout_dot.addView(mDots[i]);
        }

        // Only the dot at the selected position gets the highlighted background and colour.
        mDots[position].setBackgroundResource(R.drawable.selected_dot_new);
        mDots[position].setTextColor(this.getResources().getColor(R.color.color_slider_arrow_new));
    }

    public void refreshSlider() {
        //Exam Specific Offers
        ArrayList<SliderModal> slidermodals = new ArrayList<>();

        String currentId;
        String levelNo;

        // The request level and id come from a string resource, not from runtime state. An empty
        // L3_id selects level 2 with the current exam id.
        if (getString(R.string.L3_id).equals("")) {
            //For current exam
            //level ->2
            //exam_id
            currentId = String.valueOf(exam_id);
            levelNo = "2";
        } else {
            //For history tab
            //level ->3
            //l3_id
            currentId = getString(R.string.L3_id);
            levelNo = "3";
        }

        ApiInterface api_l3 = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // A TreeMap sends the form fields sorted by key, so exam_id comes before level.
        Map<String, String> params = new TreeMap<>();
        params.put("level", levelNo);
        params.put("exam_id", currentId);
        String url = "/api/v2/android/single_app_offers";
        Call<String> call = api_l3.makePostRequestForm(url, params);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {
                    try {
                        JSONObject responseObj = new JSONObject(response.body());
                        // Expected shape: status, then result.data, an array of rows. Each row
                        // holds the offer JSON text at index 0, the offer type at 1, the package
                        // id at 2, the book id at 3 and the pi id at 4.
                        if (responseObj.getBoolean("status")) {
                            JSONObject result = responseObj.getJSONObject("result");
                            JSONArray data = result.getJSONArray("data");

                            for (int i = 0; i < data.length(); i++) {
                                SliderModal sliderModal = new SliderModal();

                                JSONArray datum = data.getJSONArray(i);
                                String offerJson = datum.getString(0);
                                JSONObject jsonObject = new JSONObject(offerJson);

                                // A JSON null turns into the text "null" here, and its setter is
                                // skipped, so the model keeps its default value for that id.
                                if (!String.valueOf(datum.get(2)).equalsIgnoreCase("null")) {
                                    sliderModal.setPackageId(datum.getInt(2));
                                }

                                if (!String.valueOf(datum.get(3)).equalsIgnoreCase("null")) {
                                    sliderModal.setBookId(datum.getInt(3));
                                }

                                if (!String.valueOf(datum.get(4)).equalsIgnoreCase("null")) {
                                    sliderModal.setPiId(datum.getInt(4));
                                }

                                if (!String.valueOf(datum.get(1)).equalsIgnoreCase("null")) {
                                    sliderModal.setOffer_type(datum.getInt(1));
                                }
                                if (jsonObject.has("target_url")) {
                                    sliderModal.setTarget_url(jsonObject.getString("target_url"));
                                }
                                if (jsonObject.has("coupon_code")) {
                                    sliderModal.setCoupan_code(jsonObject.getString("coupon_code"));
                                }
                                if (jsonObject.has("image_urls")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("image_urls");
                                    // Takes the second entry of image_urls, so the array needs at
                                    // least two entries. Otherwise a JSONException ends the whole
                                    // loop in the catch below and no slider is built.
                                    sliderModal.setImage_url(jsonArray.getString(1));

                                }

                                slidermodals.add(sliderModal);
                            }

                            // offersCount must be set before prepareSlider, because the carousel's
                            // first page selection calls addDotIndicator, which relies on it.
                            if (slidermodals.size() > 0) {
                                offersCount = slidermodals.size();
                                prepareSlider(slidermodals);
                            }
                        } else {

                            // A false status hides the recycler; a parsing exception leaves the
                            // views as they were.
                            rv_recycler.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    rv_recycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is only logged, and the slider keeps whatever it showed
                // before.
                Timber.e("Error : %s", t.getLocalizedMessage());
            }
        });

    }

    @Override
    public void onResume() {
        try {
            // This code only reads the "checkteststatus" flag, so every resume refreshes all
            // sections while it stays true.
            SharedPreferences prefs = getActivity().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE);
            Boolean update = prefs.getBoolean("status", false);
            if (update) {
                refreshHomeFragmentComponents();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocaleHelper.onAttach(context);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; requireActivity throws if the fragment is
        // no longer attached.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(ProgressPositionReciver);
        // Passing null removes every pending callback and message, including queued auto-advance
        // runnables, so no page change runs against a destroyed view.
        sliderHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    public void reload() {

    }

    public void refreshHomeFragmentComponents() {
        // The three requests run concurrently and can finish in any order; each one updates only
        // its own section.
        refreshSlider();
        getCurrentaffair(1);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiService.getL3(exam_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    // One data string feeds two parsers: Gson maps it to L3Obj for the progress
                    // strip, and org.json reads its "quizes" array for the quiz list.
                    com.app.EdugorillaTest1.Modals.Response fullResponse = ApiClient.getResponseModal(response.body());
                    getTestProgress(fullResponse.getResult().getData());
                    getQuizList(fullResponse.getResult().getData());

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Stops the spinner and shows the no-connection toast; the sections keep their
                // previous content.
                home_swipe_refresh.setRefreshing(false);
                Toast.makeText(context, context.getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //#1. getcurrentaffair():- integrating  current affair
    public void getCurrentaffair(int page) {
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // The page number goes into the query string; this screen only ever asks for page 1.
        Call<String> call = apiService.makeGetRequest("/api/v1/currentAffairs?action=get_all_current_affairs&page=" + page);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                com.app.EdugorillaTest1.Modals.Response fullResponse = ApiClient.getResponseModal(response.body());
                try {
                    Timber.d("Response Attempted:  %s", response.body());
                    // The data field is itself JSON text that contains a "data" array of rows,
                    // each holding an id at index 0 and a title at index 1.
                    JSONObject result = new JSONObject(fullResponse.getResult().getData());
                    JSONArray data = result.getJSONArray("data");
                    currentaffairModals = new ArrayList<>();
                    // At most three headlines are shown, even when the page returns more.
                    for (int i = 0; i < data.length() && i < 3; i++) {
                        CurrentaffairModals currentaffairModal = new CurrentaffairModals();

                        JSONArray datum = data.getJSONArray(i);

                        currentaffairModal.setId(datum.getInt(0));
                        currentaffairModal.setTitle(datum.getString(1));
                        currentaffairModals.add(currentaffairModal);


                    }
                    // When the response has no rows, the recycler keeps its previous adapter and
                    // visibility.
                    if (currentaffairModals.size() > 0) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        currentaffairAdapter = new CurrentaffairAdapter(currentaffairModals, context);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(currentaffairAdapter);
                        currentaffairAdapter.list = currentaffairModals;
                        currentaffairAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        flagLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.e("Error Attempted: %s", t.getLocalizedMessage());
            }
        });
    }

    ////////////////////////////////////////////////////////////////////*********TEST_PROGRESS Dashboard***********/
    // ****Test/Progress In progress tab
    public void getTestProgress(String dataStr) {
        if (dataStr != null) {
            try {
                Gson gson = new Gson();
                l3datamodels.clear();
                l3Obj = gson.fromJson(dataStr, L3Obj.class);
                for (int i = 0; i < l3Obj.getL3().size(); i++) {
                    L3Obj progressModel = new L3Obj();
                    progressModel.setName(l3Obj.getL3().get(i).getName());
                    progressModel.setUrl(l3Obj.getL3().get(i).getUrl());
                    l3datamodels.add(progressModel);
                }
                // The callback sets up notifications once per install, using the progress model
                // from this observer and quizModel.
                TestPercentageCalculator.getInstance().getTestProgressCount(l3datamodels)
                        .observe(getViewLifecycleOwner(), model -> {
                    boolean[] notification_types = new boolean[2];
                    SharedPreferences shared = getContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
                    // The stored flag is read and then set to true straight away, so the block
                    // below runs only while the flag was still false.
                    boolean bln = shared.getBoolean("notification_value", false);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("notification_value", true);
                    editor.apply();

                    if (!bln) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
                        String saveItem = sharedPreferences.getString("notification_types", "");
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();

                        // Saved types are comma-separated booleans. For example, "true,false,"
                        // splits into [true, false]; the second value is false, so the service
                        // starts with those types. If both are true, it does not start.
                        if (!saveItem.equals("")) {
                            String array[] = saveItem.split(",");
                            for (int i = 0; i < array.length; i++) {
                                notification_types[i] = Boolean.parseBoolean(array[i]);
                            }
                            if (!notification_types[0] || !notification_types[1])
                                mainDashboard.startNotificationService(model, quizModel, notification_types);
                        } else {
                            // On first use both types are false, so "false,false," is saved and
                            // the service starts without a types argument.
                            StringBuilder items = new StringBuilder();
                            for (boolean notifi_type : notification_types) {
                                items.append(notifi_type).append(",");
                            }
                            editor1.putString("notification_types", items.toString());
                            editor1.apply();
                            mainDashboard.startNotificationService(model, quizModel);
                        }
                    }
                });

                placeholder_progress_test_layout.setVisibility(View.GONE);
                test_progress_layout.setVisibility(View.VISIBLE);
                // Stops the refresh spinner only after a successful parse; a null data string or a
                // parse exception leaves it running.
                home_swipe_refresh.setRefreshing(false);
                l3TestProgrssAdapter.notifyDataSetChanged();
                // With three or fewer items both arrows are hidden; the scroll listener shows them
                // again only when a scroll event fires.
                if (l3datamodels.size() <= 3) {
                    imageViewLeftArrow.setVisibility(View.INVISIBLE);
                    imageViewRightArrow.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void getQuizList(String dataStr) {
        try {
            // Quizzes load only when the dashboard's quiz_availability flag is set; otherwise the
            // section and its placeholder stay as they were.
            if (dataStr != null && mainDashboard.quiz_availability) {
                JSONObject result = new JSONObject(dataStr);
                JSONArray quizes = result.getJSONArray("quizes");
                quizlistmodels = new ArrayList<>();


                // Shows at most the first three quizzes in the order the server sends them.
                for (int i = 0; i < Math.min(quizes.length(), 3); i++) {
                    QuizList quizlist = new QuizList();
                    JSONObject quiz = quizes.getJSONObject(i);
                    quizlist.setName(quiz.getString("name"));
                    quizlist.setQ_count(quiz.getInt("q_count"));
                    quizlist.setMarks(quiz.getInt("marks"));
                    quizlist.setDuration(quiz.getInt("duration"));
                    quizlist.setLang(quiz.getString("lang"));
                    quizlist.setId(quiz.getInt("id"));

                    // isNull is true for a missing key as well as a JSON null, so report_id stays
                    // unset in both cases.
                    if (!quiz.isNull("report_id")) {
                        quizlist.setReport_id(quiz.getInt("report_id"));
                    }
                    quizlistmodels.add(quizlist);
                }

                // The section is shown even when the array is empty, leaving an empty list.
                latest_quiz_layout.setVisibility(View.VISIBLE);
                placeholder_quiz_layout.setVisibility(View.GONE);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                quiz_list.setLayoutManager(manager);
                QuizListAdapter adapter = new QuizListAdapter(context, quizlistmodels);
                quiz_list.setAdapter(adapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void checkCurrentAffairAndDailyNewsStatus() {
        // With daily news and current affairs available, the quick actions show, and the About
        // Exam card is hidden if that feature is off. Otherwise the bottom About Exam layout may
        // show in their place.
        if (mainDashboard.daily_news_and_current_affairs_availability) {
            quick_actions_layout.setVisibility(View.VISIBLE);
            current_affair_layout.setVisibility(View.VISIBLE);
            if (!mainDashboard.about_exam_availability) {
                about_exam_details.setVisibility(View.GONE);
            }
        } else {
            String exam_name_string = CommonMethods.getExamName(context);
            // A name longer than 28 characters keeps its first 29 characters plus "...". A
            // 40-character name becomes 32 characters.
            if (exam_name_string.length() > 28) {
                exam_name_string = exam_name_string.substring(0, 28 + 1) + "...";
            }
            exam_name_tv_about.setText(exam_name_string);
            if (mainDashboard.about_exam_availability) {
                bottom_about_exam_layout.setVisibility(View.VISIBLE);
            }
        }

    }

    public void testProgressArrowsClick(LinearLayoutManager layoutManager, int position) {
        // The smooth scroller snaps the target item to the start edge of the strip, so the target
        // becomes the first visible item.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

        };
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);

    }

    private void getAboutExamUrl(String ExamId) {
        ApiInterface api_l3 = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // Both form parts are plain text: an action name and the exam id.
        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "get_about_exam_url");
        RequestBody examIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), ExamId);
        Call<String> call = api_l3.getAboutExamUrl(type, examIdBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful response with null data hides the About Exam card. A failure is
                // ignored, exam_detail_url stays null and the card stays visible.
                if (response.isSuccessful()) {
                    com.app.EdugorillaTest1.Modals.Response fullResponse = ApiClient.getResponseModal(response.body());
                    com.app.EdugorillaTest1.Modals.Result result = fullResponse.getResult();
                    exam_detail_url = result.getData();
                    if (exam_detail_url == null) {
                        about_exam_details.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

    }

    /**
     * Handles the "data_for_swipe" broadcast by saving the card position and then switching the
     * bottom navigation to the tab at index 1.
     */
    public BroadcastReceiver ProgressPositionReciver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive after the fragment detaches; getActivity is null then and
            // nothing is saved.
            if (getActivity() == null) return; // activity detached so do nothing!
            try {
                // A missing card_position extra is saved as 0.
                int CardPosition = intent.getIntExtra("card_position", 0);
                SharedPreferences pref = getActivity().getSharedPreferences("progress_postion", Context.MODE_PRIVATE);
                SharedPreferences.Editor progress_editor = pref.edit();
                progress_editor.putInt("position",CardPosition);
                progress_editor.apply();
                // The position is saved before the tab is selected, so it is already stored when
                // the switch happens.
                TabLayout.Tab tabAt = tl_bottom_nav.getTabAt(1);
                if (tabAt!=null)tabAt.select();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}

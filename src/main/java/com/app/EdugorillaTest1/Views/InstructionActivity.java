/*
 * Loads a test for the id passed in the launching intent and shows its instructions. Three
 * requests run in a chain: getLanguages fills a sorted map of language ids, and its success starts
 * getAllTestDataRetrofit. That method parses and shuffles the test, attaches the map, and stores a
 * test cookie and a default exam language in Prefs. Only then does it call setUpInstructionView,
 * which fetches instruction JSON and shows it in a dialog with the loaded test. Network and parse
 * failures show a toast and finish the activity, while server error codes get their own dialogs.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.CustomDialogs.CustomAlertDialog;
import com.app.EdugorillaTest1.CustomDialogs.GeneralInstructionDialog;
import com.app.EdugorillaTest1.Helpers.Shuffle;
import com.app.EdugorillaTest1.Modals.InstructionModal.InstructionModal;
import com.app.EdugorillaTest1.Modals.ProfileCardModal;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;
import com.app.EdugorillaTest1.Modals.TestModals.LanguageModalFull;
import com.app.EdugorillaTest1.Parsers.AllTestDataParser;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class InstructionActivity extends EduGorillaBaseAppCompatActivity {

    public ProfileCardModal profileCardModal;
    /**
     * Copied from the first item of the loaded test once it parses; stays false until then and
     * whenever loading fails.
     */
    public boolean isOptionalSectional = false;
    /**
     * Analytics tracker taken from the application in onCreate; every lifecycle method below
     * dereferences it, so it must be set before any of them runs.
     */
    Tracker mTracker = null;
    private Context context;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    /**
     * Assigned only after a successful test-data response; setUpInstructionView hands it to the
     * instruction dialog, so that method must not run before it is filled.
     */
    private AllTestData allTestDataa;
    /**
     * Maps a language id to its language, filled by getLanguages; the TreeMap keeps ids in
     * ascending order, and a repeated key overwrites the earlier entry.
     */
    private TreeMap<Integer, LanguageModalFull> languageModalFullTreeMap;
    FragmentManager fm;
    /**
     * Wall-clock start in milliseconds, taken at the top of onCreate; the test-data handler
     * subtracts it from the time its response arrives to report how long the screen took to load.
     */
    long init_mili_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init_mili_time = Calendar.getInstance().getTimeInMillis();
        setContentView(R.layout.activity_instruction);
        // The screen view is sent once per creation; onResume and onPause set and clear the screen
        // name, so later hits carry it only while this screen is in front.
        mTracker = ((AppController) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Test Instruction");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ButterKnife.bind(this);
        context = this;
        // A missing extra reads as 0, and then no request is made at all, leaving the activity on
        // its bare layout.
        int id = getIntent().getIntExtra("id", 0);
        if (id != 0) {
            getLanguages(id);
        }

        // The request started above is asynchronous, and its callback runs on the main thread
        // after onCreate returns, so this map is already in place when the response handler writes
        // into it.
        languageModalFullTreeMap = new TreeMap<>();
        fm = getSupportFragmentManager();
    }

    @Override
    protected void onPause() {
        mTracker.setScreenName(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTracker.setScreenName(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Test Instruction");

    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it goes through a yes/no dialog, and only Yes finishes the
        // activity.
        showExitConfirmDialog();

    }

    private void showExitConfirmDialog() {

        // create alert dialog
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getString(R.string.text_confirm));
        alertDialog.setMessage(getString(R.string.do_you_really_want_to_exit));

        alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.text_yes),
                (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });

        alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.text_no),
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }

    /**
     * Expects a JSON object whose keys are numeric language ids, each mapping to an object with
     * fullname and lang_code, so a key "1" becomes map entry 1. The test-data request starts only
     * after every entry has parsed. A non-numeric key, a missing field or an unparsable body lands
     * in the catch, which shows a toast and finishes.
     */
    private void getLanguages(int id) {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getInstance().getClient(false).create(ApiInterface.class);

        Call<String> call = apiService.getLanguages();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject obj = new JSONObject(response.body());

                    for (int i = 0; i < obj.names().length(); i++) {
                        String s = obj.names().getString(i);
                        JSONObject json_obj = obj.getJSONObject(s);
                        LanguageModalFull full = new LanguageModalFull();
                        full.setFull_name(json_obj.getString("fullname"));
                        full.setLang_code(json_obj.getString("lang_code"));
                        full.setId(Integer.parseInt(s));
                        languageModalFullTreeMap.put(Integer.parseInt(s), full);
                    }
                    getAllTestDataRetrofit(id);
                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                    finish();
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                Timber.e("Error state: %s", t.getLocalizedMessage());
                finish();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Fetches the test with this id and unwraps it through the shared response modal. A true
     * status builds the test data and moves on to the instruction view; otherwise the modal's code
     * picks a dialog. Any exception during handling, including a missing field in a 411 message,
     * shows a toast and finishes.
     */
    private void getAllTestDataRetrofit(int id) {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> testDataCall = apiService.getAllTestData(id);
        testDataCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                Timber.d("Response form retrofit data: %s", response.body());
                try {
                    com.app.EdugorillaTest1.Modals.Response modal = ApiClient.getResponseModal(response.body());
                    if (modal.getStatus()) {
                        Timber.d("Response form retrofit data: %s", modal.getResult().getData());
                        allTestDataa = new AllTestDataParser().parseData(modal.getResult().getData());
                        // Shuffling comes before anything reads the data, so the optional-section
                        // flag, the language map and the dialog all use the shuffled object
                        // returned here.
                        allTestDataa = new Shuffle().startTestDataShuffle(allTestDataa);
                        isOptionalSectional = allTestDataa.getArrayItemOne().isOptional_sec();
                        allTestDataa.setLanguageModalFullTreeMap(languageModalFullTreeMap);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("all_data", allTestDataa);
                        // The header is stored only when present, so a response without it leaves
                        // any earlier test_cookie value in Prefs.
                        String test_cookie_header = response.headers().get("X-Device-Test-Auth");
                        if (test_cookie_header != null) {
                            Prefs.putString("test_cookie", test_cookie_header);
                        }

                        // With a single exam language, that language becomes the default outright;
                        // otherwise the default is the entry equal to the user's lang_default.
                        // Example: entries "2" and "5" with lang_default 5 store 5, while an unset
                        // lang_default (-1) or 7 matches nothing and leaves exam_lang_default
                        // unchanged. Entries must be numeric strings, or parseInt throws into the
                        // catch.
                        if (allTestDataa.getArrayItemThree().getArrayItemThreeList().size() == 1) {
                            Prefs.putInt("exam_lang_default", Integer.parseInt(allTestDataa.getArrayItemThree().getArrayItemThreeList().get(0)));
                        } else {
                            for (int i = 0; i < allTestDataa.getArrayItemThree().getArrayItemThreeList().size(); i++) {
                                if (Integer.parseInt(allTestDataa.getArrayItemThree().getArrayItemThreeList().get(i))
                                        == Prefs.getInt("lang_default", -1)) {
                                    Prefs.putInt("exam_lang_default", Integer.parseInt(allTestDataa.getArrayItemThree().getArrayItemThreeList().get(i)));
                                }
                            }
                        }

                        setUpInstructionView();
                    } else {
                        // Codes 400 and 413 show the server message with a Dismiss button that
                        // finishes; any other non-success code shows a generic message.
                        if (modal.getCode() == 400) {

                            CustomAlertDialog custom = new CustomAlertDialog(context);
                            custom.setBody(modal.getMsg());
                            custom.setButton3(context.getString(R.string.dismiss), view -> finish());
                            custom.show();

                        } else if (modal.getCode() == 411) {
                            // For 411 the message is itself JSON carrying info text and an l3_id.
                            // Buy Package opens ShowPlans with that id and closes this activity,
                            // while Dismiss only finishes.
                            CustomAlertDialog custom = new CustomAlertDialog(context);
                            JSONObject jsonObject = new JSONObject(modal.getMsg());
                            custom.setBody(jsonObject.getString("info"));
                            int l3_id = jsonObject.getInt("l3_id");
                            custom.setButton1(context.getString(R.string.dismiss), view -> finish());
                            custom.setButton3("Buy Package", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, ShowPlans.class).putExtra("id", l3_id));
                                    custom.dismiss();
                                    finish();
                                }
                            });
                            custom.show();

                        } else if (modal.getCode() == 413) {
                            CustomAlertDialog custom = new CustomAlertDialog(context);
                            custom.setBody(modal.getMsg());
                            custom.setButton3(context.getString(R.string.dismiss), view -> finish());
                            custom.show();

                        } else {
                            CustomAlertDialog custom = new CustomAlertDialog(context);
                            custom.setBody("Something went wrong, Please contact support.");
                            custom.setButton3(context.getString(R.string.dismiss), view -> finish());
                            custom.show();
                        }
                    }
                    // Reached on both branches; on success the instruction request is still
                    // pending, and its handler hides the bar again.
                    progressBar.setVisibility(View.INVISIBLE);

                } catch (Exception e) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Timber.e("EXCEPTION IN PARSING DATA: " + e.getLocalizedMessage());
                    Toast.makeText(InstructionActivity.this, getString(R.string.network_fail_message_one), Toast.LENGTH_LONG).show();
                    finish();
                }
                // Sent after the try/catch, so the load time is reported whether the test loaded,
                // was refused with a code or failed to parse; it is not sent when the request
                // itself fails.
                mTracker.send(new HitBuilders.TimingBuilder()
                        .setCategory("App Load")
                        .setValue(Calendar.getInstance().getTimeInMillis() - init_mili_time)
                        .setVariable("Test Instruction Load")
                        .build());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.d("Response form retrofit data: %s", t.getLocalizedMessage());
                showInstructionFailure();
            }
        });
    }

    /**
     * Stacks the fragment over whatever already sits in the window's root content container; fm is
     * assigned in onCreate, so this must not be called before that.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Unlike addFragment, this removes the fragments currently in the root content container
     * before adding this one.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Reads allTestDataa, so it belongs after a successful test-data load. Gson maps the
     * instruction JSON into InstructionModal, which is shown in GeneralInstructionDialog with the
     * test. A null body, a Gson error and a network failure all end in showInstructionFailure.
     */
    public void setUpInstructionView() {
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiService.instructionJson();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Skips all handling, the failure exit included, once isActivityRunning reports
                // false, so no dialog is shown on an activity that has gone away.
                if (!isActivityRunning()) return;
                String data = response.body();
                if (response.body() != null){
                    Gson gson = new Gson();
                    try {
                        InstructionModal modal = gson.fromJson(data, InstructionModal.class);
                        GeneralInstructionDialog generalInstructionDialog = new GeneralInstructionDialog(context, allTestDataa, false, modal);
                        generalInstructionDialog.show();
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Timber.d("*****data %s %s", e, response.body().getClass().getName());
                        showInstructionFailure();
                    }
                } else {
                    showInstructionFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showInstructionFailure();
            }
        });

    }

    /**
     * Common exit for failed loads: it hides the progress bar, shows the network failure toast and
     * finishes.
     */
    private void showInstructionFailure() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
        finish();
    }

}

/*
 * Loads the language list from the server, shows it sorted by numeric id, and on a tap stores the
 * choice, applies its locale and moves on. The reply is a JSON object keyed by language id;
 * loadLanguages fills language_ids and language_codes in the same order as the displayed names, so
 * one row position indexes all three. setLanguage then either returns to Settings, when started
 * with "from_settings", or goes to the screen that nextScreen picks from stored preferences.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Modals.Data;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/** Lets the user choose the app's language (first launch, or from Settings with "from_settings"). */
public class LanguageActivity extends AppCompatActivity {

    @BindView(R.id.language_list)
    ListView language_list;
    @BindView(R.id.language_progress)
    ProgressBar progressBar;

    private Context context;
    private boolean from_settings;
    /**
     * Kept in step with language_codes and the list rows: index i holds the id and code of row i.
     */
    private final ArrayList<Integer> language_ids = new ArrayList<>();
    private final ArrayList<String> language_codes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        ButterKnife.bind(this);
        context = this;
        // Absent means false, which is the first-launch path in setLanguage.
        from_settings = getIntent().getBooleanExtra("from_settings", false);
        loadLanguages();
    }

    private void loadLanguages() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.getLanguages().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    // TreeMap orders the entries by integer key, so rows follow language id rather
                    // than the order of keys in the JSON; keys "3", "1", "2" give rows for ids 1,
                    // 2, 3.
                    TreeMap<Integer, JSONObject> languages = new TreeMap<>();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // A non-numeric key makes Integer.valueOf throw NumberFormatException,
                        // which reaches the catch below and shows the generic message.
                        languages.put(Integer.valueOf(key), json.getJSONObject(key));
                    }
                    ArrayList<String> names = new ArrayList<>();
                    // Each language must have "lang_code" and "fullname"; a missing field throws
                    // before the adapter is set, so no list appears.
                    for (Integer id : languages.keySet()) {
                        language_ids.add(id);
                        language_codes.add(languages.get(id).getString("lang_code"));
                        names.add(languages.get(id).getString("fullname"));
                    }
                    language_list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
                    // The listener is attached only after the lists are filled, so any tapped
                    // position is a valid index into both.
                    language_list.setOnItemClickListener((parent, view, position, id) ->
                            setLanguage(language_ids.get(position), language_codes.get(position)));
                } catch (Exception e) {
                    Timber.e(e);
                    Toast.makeText(context, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setLanguage(int id, String lang_code) {
        // QuizActivity matches this stored id against a quiz's languages, and is_lang_default_set
        // makes nextScreen stop routing to this screen.
        Prefs.putInt("lang_default", id);
        Prefs.putBoolean("is_lang_default_set", true);
        LocaleHelper.onAttach(context, lang_code);
        if (from_settings) {
            // setFlags replaces any flags with CLEAR_TOP, which returns to the existing
            // SettingsActivity and closes what sits above it.
            startActivity(new Intent(context, SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            Intent intent = nextScreen(context);
            // Incoming extras are copied after the ones nextScreen added, so any with the same
            // key, such as "data", replace them.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        // Finishing removes the language screen, so back does not return to it.
        finish();
    }

    /** The screen Splash goes on to (language, intro, log in, dashboard or exam choice), with Splash's extras. */
    public static Intent nextScreen(Context context) {
        // The checks run in order and later ones win: first launch gives SliderActivity, a
        // single-exam app IntroActivity, otherwise LoginActivity; no language set overrides with
        // LanguageActivity; being logged in overrides all, with the exam catalogue when
        // getExamIDBase is null and MainDashboard otherwise. For example, a logged-in user with no
        // language flag still lands on the dashboard or the catalogue.
        Intent intent;
        if (Prefs.getBoolean("is_first_launch", true)) {
            intent = new Intent(context, SliderActivity.class);
        } else if (CommonMethods.isSingleApp(context)) {
            intent = new Intent(context, IntroActivity.class);
        } else {
            intent = new Intent(context, LoginActivity.class);
        }
        if (!Prefs.getBoolean("is_lang_default_set", false)) {
            intent = new Intent(context, LanguageActivity.class);
        }
        if (Prefs.getBoolean("is_logged_in", false)) {
            if (CommonMethods.getExamIDBase(context) == null) {
                intent = new Intent(context, AllExamsPopularExamsForNewDesign.class);
            } else {
                intent = new Intent(context, MainDashboard.class);
            }
        }
        // Every route gets the same extras: a new Data and zero for student, test_taken and
        // test_avail.
        intent.putExtra("data", new Data());
        intent.putExtra("student", 0);
        intent.putExtra("test_taken", 0);
        intent.putExtra("test_avail", 0);
        // NEW_TASK with CLEAR_TASK empties the current task so the chosen screen becomes its root,
        // and also lets the intent be started from a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}

/*
 * Edits the signed-in user's profile: the form is filled from the passed card or, without one,
 * from stored preferences. States and then cities are fetched in sequence, and the address is
 * matched against the city names to preselect both spinners. getStates fills the state list with a
 * prompt at index 0 and only then calls getCities, whose match loop relies on that list. setCities
 * rebuilds the city spinner and remembers the state it last built for. Choosing a photo only
 * stores its Uri; updateProfile reads it at save time, sends the fields with or without an image
 * part, and closes the screen when the server reports success.
 */
package com.app.EdugorillaTest1.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.ProfileCardModal;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** My profile: name, state and city, and optionally a new photo (extra "profile_card", may be null). */
public class EditProfile extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult to tell the image picker's reply apart from any
     * other result.
     */
    private static final int PICK_IMAGE = 1;

    ImageView iv_close;
    TextView title_page;
    CircleImageView profile_image;
    EditText et_name;
    TextView tv_email;
    TextView tv_mobile;
    Spinner sp_state;
    Spinner sp_city;
    Button btn_save;

    ProgressDialog progressDialog;
    ApiInterface apiInterface;
    Uri imageUri;
    /**
     * Stays empty when the card has no address or there is no card; an empty string matches no
     * city, so both spinners stay on their prompts.
     */
    String address = "";
    /**
     * Index 0 holds the select-state prompt once loaded, so list index i lines up with spinner
     * position i.
     */
    ArrayList<String> states = new ArrayList<>();
    /**
     * Maps each state name to a JSON array of its city names. It stays empty until getCities
     * succeeds, so setCities before then yields only the prompt.
     */
    JSONObject cities = new JSONObject();
    /**
     * State the city spinner was last built for; null at first, so the first setCities call always
     * builds.
     */
    String citiesOfState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);
        profile_image = findViewById(R.id.profile_image);
        et_name = findViewById(R.id.et_name);
        tv_email = findViewById(R.id.tv_email);
        tv_mobile = findViewById(R.id.tv_mobile);
        sp_state = findViewById(R.id.sp_state);
        sp_city = findViewById(R.id.sp_city);
        btn_save = findViewById(R.id.btn_save);

        title_page.setText(getString(R.string.text_my_profile));
        iv_close.setOnClickListener(v -> onBackPressed());

        ProfileCardModal profileCardModal = (ProfileCardModal) getIntent().getSerializableExtra("profile_card");
        if (profileCardModal != null) {
            et_name.setText(profileCardModal.getName());
            tv_email.setText(profileCardModal.getEmail());
            tv_mobile.setText(profileCardModal.getPhoneNo());
            if (profileCardModal.getAddress() != null) {
                address = profileCardModal.getAddress();
            }
            Utils.LoadImage(this, profile_image, profileCardModal.getProfileImage());
        } else {
            et_name.setText(Prefs.getString("full_name", ""));
            tv_email.setText(Prefs.getString("email", ""));
            tv_mobile.setText(Prefs.getString("mobile", ""));
        }

        profile_image.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });

        sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, which has no entry in cities, so selecting it leaves a
                // city list holding only the select-city prompt.
                setCities(states.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_save.setOnClickListener(v -> updateProfile());

        // Created before the first request goes out, but shown only while a save is running.
        progressDialog = new ProgressDialog(EditProfile.this);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        getStates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty reply leaves any earlier choice in imageUri untouched.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            // Only previews the image; nothing is read or uploaded until updateProfile.
            profile_image.setImageURI(imageUri);
        }
    }

    private void getStates() {
        apiInterface.getStates().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The body is read as a JSON array of state names; a null or malformed body
                    // throws here and is only logged, leaving the spinner empty and cities
                    // unfetched.
                    JSONArray jsonArray = new JSONArray(response.body());
                    states.clear();
                    states.add(getString(R.string.select_state));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        states.add(jsonArray.getString(i));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(EditProfile.this, android.R.layout.simple_spinner_dropdown_item, states);
                    sp_state.setAdapter(adapter);
                    // Cities are requested only after the state list is in place, because
                    // getCities matches the address by walking states.
                    getCities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(EditProfile.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCities() {
        apiInterface.getCities().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    cities = new JSONObject(response.body());
                    // Show the state and city the user's address names.
                    for (int i = 1; i < states.size(); i++) {
                        JSONArray list = cities.optJSONArray(states.get(i));
                        for (int j = 0; list != null && j < list.length(); j++) {
                            if (list.getString(j).equalsIgnoreCase(address)) {
                                sp_state.setSelection(i);
                                // The city spinner is rebuilt here before selecting, because the
                                // state spinner's listener fires later; when it does, setCities
                                // sees the same state and returns, so the city chosen here
                                // survives.
                                setCities(states.get(i));
                                // The city list has the prompt at index 0, so city j sits at
                                // position j + 1; for example, the third city of a state (j = 2)
                                // is selected at position 3.
                                sp_city.setSelection(j + 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(EditProfile.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setCities(String state) {
        // Rebuilding for the same state would replace the adapter and reset the city to the
        // prompt, undoing a selection made in getCities.
        if (state.equals(citiesOfState)) {
            return;
        }
        citiesOfState = state;
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.select_city));
        JSONArray stateCities = cities.optJSONArray(state);
        // A state absent from cities, such as the prompt text, gives null, and the list keeps just
        // the prompt.
        for (int i = 0; stateCities != null && i < stateCities.length(); i++) {
            list.add(stateCities.optString(i));
        }
        sp_city.setAdapter(new ArrayAdapter<>(EditProfile.this, android.R.layout.simple_spinner_dropdown_item, list));
    }

    private void updateProfile() {
        String name = et_name.getText().toString().trim();
        // The name is the only required field; it is checked after trimming, so blanks alone are
        // refused.
        if (name.isEmpty()) {
            Toast.makeText(EditProfile.this, getString(R.string.text_missing_name), Toast.LENGTH_SHORT).show();
            return;
        }
        // Position 0 is a prompt, so an unchosen state or city is sent as an empty string rather
        // than the prompt's text.
        String state = sp_state.getSelectedItemPosition() > 0 ? sp_state.getSelectedItem().toString() : "";
        String city = sp_city.getSelectedItemPosition() > 0 ? sp_city.getSelectedItem().toString() : "";
        MediaType text = MediaType.parse("text/plain");
        RequestBody nameBody = RequestBody.create(text, name);
        RequestBody stateBody = RequestBody.create(text, state);
        RequestBody cityBody = RequestBody.create(text, city);
        RequestBody coiBody = RequestBody.create(text, String.valueOf(CommonMethods.getExamId(this)));

        Call<String> call;
        if (imageUri == null) {
            call = apiInterface.updateProfileWithoutImage(nameBody, stateBody, cityBody, coiBody);
        } else {
            // The whole image is read into memory in 8 KB chunks; try-with-resources closes the
            // stream whether reading succeeds or throws.
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), bytes.toByteArray());
                // The part is always named image with a fixed file name, whatever the picked file
                // was called.
                MultipartBody.Part image = MultipartBody.Part.createFormData("image", "profile_image.jpg", imageBody);
                call = apiInterface.updateProfileWithImage(nameBody, stateBody, cityBody, coiBody, image);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditProfile.this, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        progressDialog.show();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first on both paths, so the dialog never outlives the request.
                progressDialog.dismiss();
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                String msg = responseModal.getMsg() != null ? responseModal.getMsg() : getString(R.string.something_wrong_reload);
                Toast.makeText(EditProfile.this, msg, Toast.LENGTH_SHORT).show();
                // The screen closes only on success; on failure it stays open with the entered
                // values for another try.
                if (responseModal.getStatus()) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(EditProfile.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

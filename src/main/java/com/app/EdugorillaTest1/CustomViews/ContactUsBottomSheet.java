/*
 * Reads contact details stored as JSON in the contact_details shared preferences and shows one row
 * each for phone, e-mail and WhatsApp. A row with a missing or empty value is hidden; the others
 * open the dialler, a mail app or a wa.me link when tapped. It also asks the server for the
 * working hours in the default language, and the working-hours text becomes visible only after a
 * successful reply that carries a result.
 */
package com.app.EdugorillaTest1.CustomViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.EdugorillaTest1.Modals.ContactDetails;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Contact us: the support phone, e-mail and WhatsApp the dashboard stored, and the support team's working hours. */
public class ContactUsBottomSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us_bottom_sheet, container, false);
        LinearLayout ll_phone = view.findViewById(R.id.ll_phone);
        LinearLayout ll_email = view.findViewById(R.id.ll_email);
        LinearLayout ll_whatsapp = view.findViewById(R.id.ll_whatsapp);
        TextView tv_phone = view.findViewById(R.id.tv_phone);
        TextView tv_email = view.findViewById(R.id.tv_email);
        TextView tv_whatsapp = view.findViewById(R.id.tv_whatsapp);
        TextView tv_working_hours = view.findViewById(R.id.tv_working_hours);

        SharedPreferences preferences = requireContext().getApplicationContext().getSharedPreferences("contact_details", Context.MODE_PRIVATE);
        // The "{}" default makes Gson return an object whose fields are all null when nothing was
        // stored, so the checks below hide every row instead of failing on a null object.
        ContactDetails contactDetails = new Gson().fromJson(preferences.getString("contact_details_value", "{}"), ContactDetails.class);

        if (contactDetails.getPhone() != null && !contactDetails.getPhone().isEmpty()) {
            tv_phone.setText(contactDetails.getPhone());
            // The number is read again from contactDetails when the row is tapped and is placed in
            // a tel: URI for ACTION_DIAL, which opens the dialler without placing the call.
            ll_phone.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactDetails.getPhone()))));
        } else {
            ll_phone.setVisibility(View.GONE);
        }
        if (contactDetails.getEmail() != null && !contactDetails.getEmail().isEmpty()) {
            tv_email.setText(contactDetails.getEmail());
            ll_email.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactDetails.getEmail()))));
        } else {
            ll_email.setVisibility(View.GONE);
        }
        if (contactDetails.getWhatsapp() != null && !contactDetails.getWhatsapp().isEmpty()) {
            tv_whatsapp.setText(contactDetails.getWhatsapp());
            // Every character but digits is stripped before building the wa.me link, so "+91
            // 98-765" becomes "9198765".
            ll_whatsapp.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + contactDetails.getWhatsapp().replaceAll("[^0-9]", "")))));
        } else {
            ll_whatsapp.setVisibility(View.GONE);
        }

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // The language id comes from the lang_default preference, 1 when it was never set; the
        // call runs asynchronously and the sheet returns its view without waiting.
        apiInterface.getWorkingHours(Prefs.getInt("lang_default", 1)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body arrives as a raw string and is turned into the app's Response model
                // here.
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // A false status or a missing result leaves the working-hours text as the layout
                // set it.
                if (responseModal.getStatus() && responseModal.getResult() != null) {
                    tv_working_hours.setText(responseModal.getResult().getData());
                    tv_working_hours.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request is only printed; the contact rows already work without it.
                t.printStackTrace();
            }
        });
        return view;
    }
}

/*
 * Shows a password-change dialog and sends the change to the server in one of two modes chosen by
 * `type`. In mode 1 the user enters old and new passwords, and they are posted without a cookie.
 * In any other mode the new password is posted with an OTP and the stored cookie; only mode 2
 * hides the old-password fields. `show` builds the dialog and validates input on each tap, then
 * hands off to one of the two request methods. Both methods swap the button for a loader while the
 * request runs and read an integer result code from the response.
 */
package com.app.EdugorillaTest1.CustomDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.tuyenmonkey.mkloader.MKLoader;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ChangePasswordDialog {
    /**
     * Used for strings and toasts, and checked in `show` for being a live Activity before the
     * dialog appears.
     */
    private Context context;
    /**
     * A value of 1 requires the old password and uses `savePassword`. A value of 2 hides the
     * old-password inputs. Any value other than 1 takes the OTP path on save.
     */
    private int type;
    /**
     * Holds the most recently enqueued request; each save overwrites it.
     */
    private Call<String> call;
    /**
     * Passed only to the OTP-based request, not to the old-password one.
     */
    private String cookie;

    public ChangePasswordDialog(Context context, int type, String cookie) {
        LocaleHelper.onAttach(context);
        this.context = context;
        this.type = type;
        this.cookie = cookie;
    }

    /**
     * Builds a new dialog on every call. `otp` is captured for the non-type-1 save path and is
     * unused in mode 1.
     */
    public void show(final String otp) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background define the dialog's
        // visible shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.change_password_dialog_design);
        Button savePassword = dialog.findViewById(R.id.save_password);
        final EditText oldPassword = dialog.findViewById(R.id.et_old_password);
        final EditText newPassword = dialog.findViewById(R.id.et_new_password);
        final MKLoader mkLoader = dialog.findViewById(R.id.MKLoader);
        final EditText confirm_new_password = dialog.findViewById(R.id.et_new_confirm_password);
        final TextView textView = dialog.findViewById(R.id.et_old_password_et);
        // The old-password field is also skipped during validation when it is hidden, because its
        // check requires type 1.
        if(type == 2){
            oldPassword.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            dialog.findViewById(R.id.textInputLayout2).setVisibility(View.GONE);
        }

        // Checks run in order and the first failure shows its toast and stops. For example, new
        // "abc" with confirm "abc" passes the match check but fails the length check since 3 < 6;
        // a mismatch is reported before length.
        savePassword.setOnClickListener(view -> {

            if(type ==1 && oldPassword.getText().toString().isEmpty()){
                Toast.makeText(context, context.getString(R.string.enter_old_Password_), Toast.LENGTH_SHORT).show();
            }
            else if (newPassword.getText().toString().isEmpty()){
                Toast.makeText(context, context.getString(R.string.enter_new_passwrd_), Toast.LENGTH_SHORT).show();
            }
            else if (confirm_new_password.getText().toString().isEmpty()){
                Toast.makeText(context, context.getString(R.string.please_confirm_password), Toast.LENGTH_SHORT).show();
            }
            else if (!newPassword.getText().toString().equals(confirm_new_password.getText().toString())){
                Toast.makeText(context, context.getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
            }
            else if (newPassword.getText().length()<6){
                Toast.makeText(context, context.getString(R.string.password_must_be_6_digits), Toast.LENGTH_SHORT).show();
            }
            else {
                if (type == 1){
                    savePassword(dialog,oldPassword.getText().toString(),newPassword.getText().toString(),mkLoader,savePassword);
                }else {
                    savePasswordForget(dialog,newPassword.getText().toString(),mkLoader,savePassword,otp);
                }

            }
        });
        // With a non-Activity context, or a finishing Activity, the dialog is built but never
        // shown.
        if (context instanceof Activity){
            if (!((Activity) context).isFinishing()) {
                //show dialog
                dialog.show();
            }
        }
    }

    /**
     * The new password is sent under both "password" and "confirm_password" together with the OTP.
     * The cookie goes to the API method as a separate argument.
     */
    private void savePasswordForget(Dialog dialog, String newPassword, MKLoader mkLoader, Button button, String otp) {
        mkLoader.setVisibility(View.VISIBLE);
        // Hiding the button blocks repeat taps while the request is in flight; both callbacks make
        // it visible again.
        button.setVisibility(View.INVISIBLE);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("confirm_password", newPassword);
            jsonObject.put("password",newPassword);
            jsonObject.put("otp",otp);
            } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        call = apiService.ChangePasswordForget(cookie,body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Change Password response: %s",response.body());
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                mkLoader.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
                // The result data is read as an integer: 0 shows the wrong-password toast and 1
                // means success. Any other value only restores the button and leaves the dialog
                // open.
                if (Integer.valueOf(responseModal.getResult().getData())==0){
                    Toast.makeText(context, context.getString(R.string.old_Password_wrong), Toast.LENGTH_LONG).show();
                }else if (Integer.valueOf(responseModal.getResult().getData())==1){
                    Toast.makeText(context, context.getString(R.string.password_change_success_fully_), Toast.LENGTH_LONG).show();
                    // On success the dialog is dismissed and the hosting context is cast to
                    // Activity and finished, so the screen closes too.
                    Dialogs.dismissDialog(dialog);
                    ((Activity)context).finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.d("Change Password error: %s", t.getLocalizedMessage());
                mkLoader.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
                // Because the button is restored, the user can retry from the same dialog with the
                // entered values intact.
                Toast.makeText(context,context.getString(R.string.network_fail_message_one),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the old password as "old_pass" and the new one under both "new_pass" and
     * "new_conf_pass", without the cookie.
     */
    private void savePassword(Dialog dialog, String oldPassword, String newPassword,MKLoader mkLoader,Button button){
        mkLoader.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("new_conf_pass",newPassword);
            jsonObject.put("old_pass",oldPassword);
            jsonObject.put("new_pass",newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        call = apiService.ChangePassword(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Change Password response: %s",response.body());
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                mkLoader.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
                // Same result mapping as the OTP path, but success only dismisses the dialog and
                // leaves the hosting Activity open.
                if (Integer.valueOf(responseModal.getResult().getData())==0){
                    Toast.makeText(context, context.getString(R.string.old_Password_wrong), Toast.LENGTH_LONG).show();
                }else if (Integer.valueOf(responseModal.getResult().getData())==1){
                    Toast.makeText(context, context.getString(R.string.password_change_success), Toast.LENGTH_LONG).show();
                    Dialogs.dismissDialog(dialog);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.d("Change Password error: %s", t.getLocalizedMessage());
                mkLoader.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
                Toast.makeText(context,context.getString(R.string.network_fail_message_one),Toast.LENGTH_LONG).show();
            }
        });
    }
}

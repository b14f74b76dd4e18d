package com.app.EdugorillaTest1.Retrofit;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.app.EdugorillaTest1.R;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A screen's load of server data: hides its progress bar when the answer comes, hands the result's data to onData,
 * and toasts "something went wrong" for a refused or unreadable answer, "no connection" for a failed call.
 */
public abstract class DataCallback implements Callback<String> {
    private final Activity activity;
    private final View progress;

    public DataCallback(Activity activity, View progress) {
        this.activity = activity;
        this.progress = progress;
    }

    protected abstract void onData(String data) throws JSONException;

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        progress.setVisibility(View.GONE);
        com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
        if (!responseModal.getStatus() || responseModal.getResult() == null) {
            Toast.makeText(activity, activity.getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            onData(responseModal.getResult().getData());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        progress.setVisibility(View.GONE);
        Toast.makeText(activity, activity.getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
    }
}

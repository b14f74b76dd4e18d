package com.app.EdugorillaTest1.Helpers;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.app.EdugorillaTest1.Views.ShowPlans;

/** Exposed as "JSInterface" to the package pop-up of a push (fire_base_dialog): its button opens the package's plans. */
public class JavaScriptInterface {

    private Context context;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openPackage(int l3_id) {
        context.startActivity(new Intent(context, ShowPlans.class).putExtra("id", l3_id));
    }
}

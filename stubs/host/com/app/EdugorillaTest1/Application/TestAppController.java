/*
 * Host part (Robolectric stands in for the device). Android installs the manifest's content providers before
 * Application.onCreate, and that is how the Facebook and Firebase SDKs initialise; Robolectric 4.18 does not install
 * them, so this application does, then runs the real AppController. Robolectric picks it by its name.
 * Retrofit (answers on the main thread) and Kryo (Paper's store) also ask for Android's VM, so it is named "Dalvik".
 */
package com.app.EdugorillaTest1.Application;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        try {
            System.setProperty("java.vm.name", "Dalvik");
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers)
                ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(this, info);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

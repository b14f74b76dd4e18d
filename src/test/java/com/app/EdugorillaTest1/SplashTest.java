package com.app.EdugorillaTest1;

import android.content.Intent;

import com.app.EdugorillaTest1.Views.LanguageActivity;
import com.app.EdugorillaTest1.Views.LoginActivity;
import com.app.EdugorillaTest1.Views.SliderActivity;
import com.app.EdugorillaTest1.Views.Splash;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SplashTest extends AppTest {

    private Class<?> screenAfterSplash() {
        return next(launch(Splash.class, new Intent())).getClass();
    }

    @Test
    public void firstLaunchAsksForTheLanguage() {
        assertEquals(LanguageActivity.class, screenAfterSplash());
    }

    @Test
    public void languageChosenOnFirstLaunchShowsTheSlides() {
        Prefs.putBoolean("is_lang_default_set", true);
        assertEquals(SliderActivity.class, screenAfterSplash());
    }

    @Test
    public void returningLoggedOutUserIsAskedToLogIn() {
        deviceReady(null);
        assertEquals(LoginActivity.class, screenAfterSplash());
    }
}

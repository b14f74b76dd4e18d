/*
 * Checks which screen the splash opens for each launch state, such as first run, language already
 * chosen, signed out or the build selected by a configuration qualifier. It also checks that the
 * notification large icon given by the app controller is a readable image. Each case sets
 * preferences or the account through `AppTest` helpers, then launches `Splash` and reads the class
 * of the activity it started.
 */
package com.app.EdugorillaTest1;

import android.content.Intent;

import android.app.Activity;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Views.IntroActivity;
import com.app.EdugorillaTest1.Views.LanguageActivity;
import com.app.EdugorillaTest1.Views.LoginActivity;
import com.app.EdugorillaTest1.Views.SignUpActivity;
import com.app.EdugorillaTest1.Views.SliderActivity;
import com.app.EdugorillaTest1.Views.Splash;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SplashTest extends AppTest {

    /**
     * Launches the splash and returns the class of the activity it started next.
     */
    private Class<?> screenAfterSplash() {
        return next(launch(Splash.class, new Intent())).getClass();
    }

    @Test
    public void firstLaunchAsksForTheLanguage() {
        // With no preferences set, the language picker comes first.
        assertEquals(LanguageActivity.class, screenAfterSplash());
    }

    @Test
    public void languageChosenOnFirstLaunchShowsTheSlides() {
        Prefs.putBoolean("is_lang_default_set", true);
        assertEquals(SliderActivity.class, screenAfterSplash());
    }

    @Test
    public void returningLoggedOutUserIsAskedToLogIn() {
        // A null account leaves the device signed out, which is treated as a returning launch that
        // goes to login.
        deviceReady(null);
        assertEquals(LoginActivity.class, screenAfterSplash());
    }

    @Test
    public void notificationsLargeIconThatMoEngageIsGivenDecodesAsAPicture() throws IOException {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        int icon = app.getMoEngageInstance().getNotificationLargeIcon();
        // `ImageIO.read` returns null when it cannot decode the stream, so a non-null result shows
        // that the resource is a bitmap format ImageIO reads, not a vector drawable.
        assertNotNull(ImageIO.read(app.getResources().openRawResource(icon)));
    }

    @Test
    @Config(qualifiers = "mcc902") // the single-exam build
    public void singleExamAppIntroducesItsExamThenSignsUpOrLogsIn() {
        deviceReady(null);
        Activity intro = next(launch(Splash.class, new Intent()));
        assertEquals(IntroActivity.class, intro.getClass());
        assertEquals("MyMax Academy", text(intro, R.id.intro_exam_name));
        // Both intro buttons are clicked on the same intro screen; each `next` returns the
        // activity started by the latest click.
        click(intro, R.id.btn_intro_signup);
        assertEquals(SignUpActivity.class, next(intro).getClass());
        click(intro, R.id.btn_intro_login);
        assertEquals(LoginActivity.class, next(intro).getClass());
    }
}

/*
 * The host that starts the app (Robolectric stands in for an Android device): it runs the stand-in server,
 * launches Splash through the real AppController, then follows the screens the app opens and prints each one
 * reached with the text it shows. Run: mvn -q test -Dtest=StartApp [-Dprefs=key=value,...] (see README).
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.EdugorillaTest1.Views.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StandInServer.start();
        for (String pref : System.getProperty("prefs", "").split(",")) {
            if (pref.contains("=")) {
                String[] kv = pref.split("=", 2);
                android.content.SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
                if (kv[1].equals("true") || kv[1].equals("false")) editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
                else if (kv[1].matches("-?\\d+")) editor.putInt(kv[0], Integer.parseInt(kv[1]));
                else editor.putString(kv[0], kv[1]);
                editor.commit();
            }
        }
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        for (int i = 0; i < 8 && screen != null; i++) {
            settle(3000);
            System.out.println("SCREEN " + screen.getClass().getSimpleName() + ": " + shownText(screen));
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while so that server answers (which arrive on it) are handled. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> shownText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}

/*
 * Runs a DiceServer on the port from the api_url string, sets up MainActivity under Robolectric,
 * drains the main looper, then prints the title, every tab label, the selected tab and the pager's
 * first child as text; the server is stopped in finally even if a step throws.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallavo.relandicebot.MainActivity;
import com.gallavo.relandicebot.R;
import com.google.android.material.tabs.TabLayout;

import dice.DiceServer;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the app's host (Android): starts the dice stand-in on the port of the api_url
 * setting, runs MainActivity under Robolectric and prints what the screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay here, whatever
        // the file holds, unlike a real MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        URL api = new URL(RuntimeEnvironment.getApplication().getString(R.string.api_url));
        DiceServer dice = new DiceServer(api.getPort());
        dice.start();
        System.out.println("Dice stand-in on " + api);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            MainActivity activity = controller.get();
            System.out.println("== " + activity.getTitle());
            TabLayout tabs = activity.findViewById(R.id.tabs);
            StringBuilder titles = new StringBuilder("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
            }
            System.out.println(titles);
            System.out.println("-- " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText() + " tab");
            System.out.println(text(activity.viewPager.getChildAt(0)));
        } finally {
            dice.stop();
        }
    }

    /** A view's text as the screen shows it: a horizontal row on one line. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof Spinner) {
            return "(" + ((Spinner) view).getSelectedItem() + " v)";
        } else if (view instanceof CheckBox) {
            return (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText();
        } else if (view instanceof Button) {
            return "<" + ((Button) view).getText() + ">";
        } else if (view instanceof EditText) {
            return "[" + ((EditText) view).getText() + "]";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean row = group instanceof LinearLayout && ((LinearLayout) group).getOrientation() == LinearLayout.HORIZONTAL;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(i == 0 ? "" : row ? " " : "\n").append(text(group.getChildAt(i)));
            }
            return text.toString();
        }
        return "";
    }
}

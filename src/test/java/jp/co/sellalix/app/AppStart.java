package jp.co.sellalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.app.view.PrefectureSpinner;
import stubs.server.LocalServer;

/**
 * The start command (README): starts the local server, has Robolectric launch the manifest's
 * launcher activity, runs the main looper (starting each activity the app starts) until
 * MainActivity shows, or the login-mode choice on a first run, and prints the screen. Run it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 * <p>
 * The shared steps for the job tests: {@link #startAsMember()} and {@link #startAsGuest()} end with
 * MainActivity's first tab on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The activities started so far; the last one not finishing is on screen. */
    static final List<Activity> started = new ArrayList<>();

    @Test
    public void start() {
        launch();
        runUntil(AppStart::startEnded);
        System.out.println(screen());
    }

    /** A first run to the login-mode choice, then the member's id and password sent from LoginFragment. */
    public static void logIn(String memberId, String password) {
        firstRun();
        click(R.id.loginButton);
        await(a -> shows(a, "LoginFragment"));
        ((EditText) current().findViewById(R.id.memberIdEditText)).setText(memberId);
        ((EditText) current().findViewById(R.id.passwordEditText)).setText(password);
        click(R.id.loginButton);
    }

    /**
     * {@link #logIn(String, String)}; ends with MainActivity showing its first tab (MySevenFragment).
     */
    public static Activity startAsMember(String memberId, String password) {
        logIn(memberId, password);
        return await(a -> isMain(a) && shows(a, "MySevenFragment"));
    }

    /**
     * {@link #startAsMember(String, String)} as the seed member hanako@example.com, who then closes the lottery
     * achievement popup that her full gauges bring; ends with MainActivity on screen.
     */
    public static Activity startAsMember() {
        Activity main = startAsMember("hanako@example.com", "Hanako#2026");
        await(a -> shows(a, "GokoichiAchieveFragment"));
        click(android.R.id.closeButton);
        return await(a -> a == main);
    }

    /**
     * A first run to the login-mode choice, then a guest agrees to the terms and picks a prefecture;
     * ends with MainActivity showing the guest's first tab (GuestFragment).
     */
    public static Activity startAsGuest() {
        firstRun();
        click(R.id.guestsButton);
        await(a -> shows(a, "AgreementFragment") || shows(a, "GuestPrefectureFragment"));
        if (shows(current(), "AgreementFragment")) {
            ((CheckBox) current().findViewById(R.id.checkbox)).setChecked(true);
            click(R.id.nextButton);
            await(a -> shows(a, "GuestPrefectureFragment"));
        }
        ((PrefectureSpinner) current().findViewById(R.id.prefectureSpinner)).setPrefecture("東京都");
        click(R.id.nextButton);
        return await(a -> isMain(a) && shows(a, "GuestFragment"));
    }

    /** Launches the app on a first run; ends with the login-mode choice. */
    public static Activity firstRun() {
        launch();
        return await(a -> shows(a, "LoginModeSelectFragment"));
    }

    /** Runs until done holds, and fails with the screen if it does not. */
    public static Activity await(Predicate<Activity> done) {
        runUntil(done);
        if (!done.test(current())) throw new AssertionError("not reached; " + screen());
        return current();
    }

    /** Clicks the view of that id on the current activity. */
    public static void click(int id) {
        current().findViewById(id).performClick();
    }

    /** Starts the local server and the manifest's launcher activity. */
    public static void launch() {
        LocalServer.start();
        started.clear();
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) return started.get(i);
        }
        return null;
    }

    /** Runs the main looper and starts what the app starts, until done holds (at most 60 s). */
    public static void runUntil(Predicate<Activity> done) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60_000;
        while (!done.test(current()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** MainActivity with its tab content, or the login-mode choice. */
    public static boolean startEnded(Activity activity) {
        return isMain(activity) ? !fragments(activity).isEmpty() : shows(activity, "LoginModeSelectFragment");
    }

    /** By name, so that this compiles while MainActivity is still out of the build. */
    public static boolean isMain(Activity activity) {
        return activity != null && activity.getClass().getSimpleName().equals("MainActivity");
    }

    public static boolean shows(Activity activity, String fragmentName) {
        return fragments(activity).stream().anyMatch(f -> f.getClass().getSimpleName().equals(fragmentName));
    }

    public static List<Fragment> fragments(Activity activity) {
        List<Fragment> all = new ArrayList<>();
        if (activity instanceof FragmentActivity) collect(((FragmentActivity) activity).getSupportFragmentManager(), all);
        return all;
    }

    private static void collect(FragmentManager fm, List<Fragment> all) {
        for (Fragment f : fm.getFragments()) {
            all.add(f);
            if (f.isAdded()) collect(f.getChildFragmentManager(), all);
        }
    }

    /** The activity, its fragments and the texts shown. */
    public static String screen() {
        Activity activity = current();
        if (activity == null) return "no activity";
        StringBuilder out = new StringBuilder("activity: " + activity.getClass().getName() + "\nfragments:");
        for (Fragment f : fragments(activity)) out.append(' ').append(f.getClass().getSimpleName());
        out.append("\ntexts:");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

package jp.co.sellalix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.ModalActivity;
import jp.co.sellalix.app.fragment.login.LoginFragment;

/**
 * The job tests' steps on AppStart's harness: a screen opened as the app opens a modal (ModalActivity with the
 * fragment class in "fragmentClass"), the looper run until a screen shows, and a user's taps and entries.
 */
public final class Screens {
    private Screens() {
    }

    /** Starts the app from its launcher on a first run, up to the login-mode choice. */
    public static Fragment firstRun() {
        AppStart.launch();
        runUntil(AppStart::startEnded);
        return AppStart.fragments(current()).get(0);
    }

    /** Starts the app and logs the member in on the login screen, up to MainActivity. */
    public static void startAsMember(String id, String password) {
        click(firstRun(), R.id.loginButton);
        Fragment login = await(LoginFragment.class);
        type(login, R.id.memberIdEditText, id);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.loginButton);
        runUntil(a -> a instanceof MainActivity);
    }

    /** Opens fragment in a ModalActivity over the current screen, as ModalLauncher does, and returns it once shown. */
    public static <T extends Fragment> T open(Class<T> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("fragmentClass", fragment);
        AppStart.start(intent.putExtras(args == null ? new Bundle() : args));
        return await(fragment);
    }

    /** Starts an intent as the system would (e.g. a link's VIEW intent) and runs the looper until it settles. */
    public static void start(Intent intent) {
        AppStart.start(intent);
    }

    public static Activity current() {
        return AppStart.current();
    }

    public static void runUntil(Predicate<Activity> done) {
        AppStart.runUntil(done);
    }

    /** Runs the looper until a fragment of this class is added on the current screen, and returns it. */
    public static <T extends Fragment> T await(Class<T> fragment) {
        runUntil(a -> find(fragment) != null);
        T f = find(fragment);
        if (f == null) throw new AssertionError("no " + fragment.getSimpleName() + "\n" + AppStart.screen());
        return f;
    }

    public static <T extends Fragment> T find(Class<T> fragment) {
        for (Fragment f : AppStart.fragments(current())) {
            if (fragment.isInstance(f) && f.isAdded()) return fragment.cast(f);
        }
        return null;
    }

    /** A view of the fragment, or of its dialog's window. */
    public static View view(Fragment fragment, int id) {
        Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
        View v = dialog != null ? dialog.findViewById(id) : fragment.getView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in " + fragment.getClass().getSimpleName());
        return v;
    }

    public static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
    }

    public static void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    public static String screen() {
        return AppStart.screen();
    }
}

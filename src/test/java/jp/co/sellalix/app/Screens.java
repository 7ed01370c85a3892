package jp.co.sellalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.ModalActivity;

/**
 * The job tests' steps on AppStart's harness: a screen opened as the app opens a modal (ModalActivity with the
 * fragment class in "fragmentClass"), the looper run until a screen shows, and a user's taps and entries.
 */
public final class Screens {
    private Screens() {
    }

    /** Starts the app from its launcher on a first run; returns the login-mode choice. */
    public static Fragment firstRun() {
        return AppStart.fragments(AppStart.firstRun()).get(0);
    }

    /** Opens fragment in a ModalActivity over the current screen, as ModalLauncher does, and returns it once shown. */
    public static <T extends Fragment> T open(Class<T> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("fragmentClass", fragment);
        AppStart.start(intent.putExtras(args == null ? new Bundle() : args));
        return await(fragment);
    }

    /** Opens a link as the system does: the manifest's activity for a VIEW of it starts. */
    public static void link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new AssertionError("no activity for " + uri);
        AppStart.start(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Runs the looper, starting the app's own activities, until the app starts another app's (a browser's); returns that intent. */
    public static Intent awaitOutside() {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) continue;
            if (next.getComponent() == null) return next;
            AppStart.start(next);
        }
        throw new AssertionError("no outside app started\n" + AppStart.screen());
    }

    /** Hands the result of a finished activity to the activity under it, as the system does, and runs on. */
    public static void returnResult(Activity finished) {
        Activity caller = AppStart.current();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs the looper until a fragment of this class is added on the current screen, and returns it. */
    public static <T extends Fragment> T await(Class<T> fragment) {
        AppStart.runUntil(a -> find(fragment) != null);
        T f = find(fragment);
        if (f == null) throw new AssertionError("no " + fragment.getSimpleName() + "\n" + AppStart.screen());
        return f;
    }

    public static <T extends Fragment> T find(Class<T> fragment) {
        for (Fragment f : AppStart.fragments(AppStart.current())) {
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

    /** The texts shown in view and below it, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}

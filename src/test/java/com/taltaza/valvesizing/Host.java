/*
 * Wraps one ActivityController, the activity currently on screen, and replaces it whenever that
 * activity finishes and asks for another. Time moves only when run advances the main looper, so
 * every action ends by calling run. The wait helpers repeat run in 250 ms slices until the screen
 * or model reaches the expected state, and give up after 240 slices. Lookups fail fast with the
 * missing view's resource name, and the formatting helpers rebuild figures exactly as the screens
 * print them.
 */
package com.taltaza.valvesizing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaza.valvesizing.Application.KSBValvesizingApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the started app as a device would: starts the activities it asks for, lets the main
 * looper and clock run so the timer service ticks, and reads what the screen shows.
 */
public class Host {

    private ActivityController<? extends Activity> mController;

    public static KSBValvesizingApplication app() {
        return (KSBValvesizingApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity as in a new process and follows the restarts it asks for.
     * Robolectric keeps the app's static fields between the tests of a class; a new process starts
     * with HomeActivity's language still to be applied.
     */
    public static Host start() {
        try {
            // The flag is set before HomeActivity is built, so its onCreate sees the value a fresh
            // process would start with.
            java.lang.reflect.Field refresh = com.taltaza.valvesizing.Activity.HomeActivity.class.getDeclaredField("mRefresh");
            refresh.setAccessible(true);
            refresh.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Host host = new Host();
        // setup runs create, start, post-create, resume and visible, so the activity is on screen
        // before follow checks whether it is finishing.
        host.mController = Robolectric.buildActivity(com.taltaza.valvesizing.Activity.HomeActivity.class).setup();
        host.follow();
        return host;
    }

    /** Starts the app and opens a screen from the main menu: a menu button, then the screen's button. */
    public static Host open(int menuButton, int screenButton) {
        Host host = start();
        host.click(menuButton);
        host.click(screenButton);
        return host;
    }

    /** The app's own copy of the catalogue, opened for a test's fixture rows. */
    public static android.database.sqlite.SQLiteDatabase catalogue() {
        return android.database.sqlite.SQLiteDatabase.openDatabase(app().getDatabasePath("KSBDataBase.db").getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
    }

    public Activity activity() {
        return mController.get();
    }

    /** While the shown activity is finishing, starts the one it asked for in its place. */
    @SuppressWarnings("unchecked")
    public void follow() {
        // At most 10 restarts are followed, so an activity that keeps restarting cannot loop
        // forever; one that is not finishing ends the loop at once.
        for (int i = 0; i < 10 && mController.get().isFinishing(); i++) {
            // Gives the finishing activity's pending work time to call startActivity before the
            // started intent is read.
            run(Duration.ofMillis(250));
            Intent next = shadowOf(app()).getNextStartedActivity();
            // If there is no intent yet, the next round runs another 250 ms and looks again.
            if (next == null) continue;
            ActivityController<? extends Activity> old = mController;
            // Pausing the old activity before the new one is set up, and stopping and destroying
            // it only afterwards, follows the order Android uses when one activity replaces
            // another.
            old.pause();
            try {
                // The class comes from the intent's component, so only explicit intents can be
                // followed. The intent itself is passed on, so the new activity sees its extras.
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                mController = Robolectric.buildActivity(cls, next).setup();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            old.stop().destroy();
        }
        run(Duration.ofMillis(100));
    }

    /** Lets the main looper and its clock run for the given time, in small steps. */
    public static void run(Duration time) {
        // Steps are 50 ms long, so 250 ms is five steps. Each idleFor advances the clock and runs
        // whatever became due, so timers fire in order instead of all at once.
        for (long t = 0; t < time.toMillis(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // A short real sleep gives work on other threads wall-clock time between steps,
                // since idleFor moves only the looper's clock.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs timer ticks until the condition holds; fails after 60 s of app time. */
    public static void until(BooleanSupplier condition) {
        // 240 rounds of 250 ms make up the 60 s. The condition is checked before each round, so
        // one that already holds costs no time.
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) run(Duration.ofMillis(250));
        if (!condition.getAsBoolean()) throw new AssertionError("the screen never reached the expected state");
    }

    /** Runs timer ticks until the view shows the text, and fails showing what it shows instead. */
    public void waitText(int id, String expected) {
        for (int i = 0; i < 240 && !text(id).equals(expected); i++) run(Duration.ofMillis(250));
        // Asserting after the loop makes a timeout report both the expected and the actual text.
        org.junit.Assert.assertEquals(expected, text(id));
    }

    /** Whether the image view shows a picture. */
    public boolean showsPicture(int id) {
        return showsPicture((android.widget.ImageView) view(id));
    }

    /** Whether the image view shows a picture: the app clears one with setImageBitmap(null). */
    public static boolean showsPicture(android.widget.ImageView image) {
        android.graphics.drawable.Drawable d = image.getDrawable();
        return d != null && !(d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() == null);
    }

    public <T extends View> T view(int id) {
        T v = activity().findViewById(id);
        // Fails with the resource entry name, such as TVPicvSizOut1, so a layout mismatch is
        // readable in the report.
        if (v == null) throw new AssertionError("no view " + activity().getResources().getResourceEntryName(id));
        return v;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public String title() {
        return ((AppCompatActivity) activity()).getSupportActionBar().getTitle().toString();
    }

    public void click(int id) {
        view(id).performClick();
        // Every action runs the looper for 100 ms, so the click's posted work has happened before
        // the next step.
        run(Duration.ofMillis(100));
    }

    /** Types into a field and sends the IME action, as the keyboard's Done key does. */
    public void type(int id, String value) {
        EditText field = view(id);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run(Duration.ofMillis(100));
    }

    /** The list shown in the given container. */
    public ListView list(int containerId) {
        // Finds the child with id android.R.id.list inside the container; it returns null when the
        // container holds none.
        return view(containerId).findViewById(android.R.id.list);
    }

    /** Taps a row of the list in the given container, as a finger does. */
    public void pick(int containerId, int position) {
        ListView list = list(containerId);
        // getView builds a fresh row for the position, which is passed as the clicked view along
        // with the adapter's own id, so listeners receive the same arguments as on a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        run(Duration.ofMillis(100));
    }

    public void back() {
        activity().onBackPressed();
        run(Duration.ofMillis(100));
    }

    /** A figure as the screens show it. */
    public static String f42(double value) {
        // Locale.GERMANY gives a decimal comma, and "%4.2f" gives two decimals with a width of 4:
        // 2.5 becomes "2,50", 12 becomes "12,00" and 1.0033 becomes "1,00".
        return String.format(java.util.Locale.GERMANY, "%4.2f", value);
    }

    /** The app's default flow unit is kg/s (unit 0): water of 998 kg/m3 gives 0.998 kg per litre. */
    public static double kgs(double litresPerSecond) {
        // For example, 1.0 l/s becomes 0.998 kg/s.
        return litresPerSecond * 998 / 1000;
    }

    public String string(int id, Object... args) {
        return activity().getString(id, args);
    }

    /** Every non-empty text shown, in view order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Any view that is not VISIBLE, whether invisible or gone, is skipped together with all
        // its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}

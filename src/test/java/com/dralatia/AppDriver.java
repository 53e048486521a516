package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does in the tests: starts the BookIt replacement server on loopback,
 * launches the manifest's launcher, follows the activities each tap starts, and waits for the
 * server's answers (AsyncTasks and Volley answer on the main looper).
 */
public final class AppDriver {

    public static final int PORT = Integer.getInteger("bookit.port", 18765);

    private AppDriver() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server and the launcher activity, as the program starts. */
    public static Activity launch() {
        bookit.BookItServer.start(PORT);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        return start(launch);
    }

    /** Builds, creates, starts and resumes the activity the intent names, as the system does. */
    public static <T extends Activity> T start(Intent intent) {
        return AppDriver.<T>build(intent).get();
    }

    /**
     * Like start, for a screen that keeps state in statics until it is destroyed (the hotel
     * results): closeOpened() destroys it after the test, as leaving it does on a device.
     */
    public static <T extends Activity> T startToClose(Intent intent) {
        ActivityController<T> controller = build(intent);
        OPENED.add(controller);
        return controller.get();
    }

    public static void closeOpened() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> build(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the activity started last, checked against the expected class. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Follows the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(nextStarted(from, expected));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the server answers on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Every visible text on the activity's screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps the list row at the position (header rows count), as a finger on it does. */
    public static void tapRow(android.widget.ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the shown view whose text is exactly the given one. */
    public static void clickText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                idle();
                return;
            }
        }
        fail("no view shows " + text);
    }

    /** Hands the result that the finished activity set back to the caller that started it for a result. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        org.junit.Assert.assertTrue(finished.getClass().getSimpleName() + " is finishing", finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}

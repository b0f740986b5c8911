/*
 * Drives the whole app under Robolectric the way a user would. The constructor resets static state
 * and points UserConfig's server addresses at a new StandInServer. launch, loginScreen and home
 * walk from the launcher to the home screen, while next and startService drain the intents the app
 * fires and bring up the matching activity or service. Every activity shown is kept in
 * controllers, so waitFor can destroy the finished ones, the close, resume and closeApp helpers
 * can drive their lifecycle, and the closing rule can wait for the server to go quiet and then
 * finish them. The static fields outlive each test, so every test must create a new AppRun first.
 */
package com.zenvator;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.config.UserConfig;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app from its start against the stand-in server, the way a user does.
 */
public class AppRun {
    /**
     * This run's server; tests read its stored state, request counts and served files.
     */
    public final StandInServer server;
    /** The stand-in of the running test. */
    private static StandInServer current;
    /**
     * Every controller passed to show, kept in order; it is static so the rule and the static
     * helpers can reach it.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();
    /** The classes of the activities the app has started, in order. */
    public static final List<String> started = new ArrayList<>();

    public AppRun() throws Exception {
        // The screens of an earlier run are left behind, so its late answers change nothing here.
        for (ActivityController<?> controller : controllers) {
            // finish is called without destroying here; their controllers are dropped right after.
            controller.get().finish();
        }
        controllers.clear();
        started.clear();
        // A token refresh of an earlier run whose end never reached the main thread would hold
        // every request of this one behind it.
        java.lang.reflect.Field refresh = com.zenvator.d.user.RefreshTokenRequest.class.getDeclaredField("instance");
        // The field is looked up by name, so renaming it in RefreshTokenRequest breaks every test
        // at this point.
        refresh.setAccessible(true);
        refresh.set(null, null);
        server = new StandInServer().start();
        // current is what the closing rule watches after the test body ends.
        current = server;
        UserConfig config = UserConfig.getInstance();
        // All three address keys get the same base URL, so user and secure user requests reach
        // this server too.
        for (String key : new String[]{"ip_port", "user_port", "user_security_port"}) {
            config.setString(key, server.baseUrl());
        }
    }

    /**
     * Closes the run's screens when a test ends, so that answers still on their way change nothing
     * in the next test.
     */
    public static org.junit.rules.TestRule closing() {
        // ExternalResource runs after() once the test body ends, whether the test passed or
        // failed.
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void after() {
                // The app's last calls are answered while this test still runs: the stand-in has
                // had no new request for a while.
                long end = System.currentTimeMillis() + 5000;
                long quietSince = System.currentTimeMillis();
                int seen = current == null ? 0 : current.requests.size();
                while (current != null && System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
                    // Idling in 20 ms steps moves the looper's clock forward, so answers and
                    // delayed tasks posted to the main thread run.
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                    if (current.requests.size() != seen) {
                        seen = current.requests.size();
                        quietSince = System.currentTimeMillis();
                    }
                }
                for (ActivityController<?> controller : controllers) {
                    controller.get().finish();
                }
            }
        };
    }

    /** How many rows the app's provider gives for the query. */
    public static int rows(android.net.Uri uri, String selection, String... args) {
        android.database.Cursor cursor = app().getContentResolver().query(uri, null, selection, args, null);
        // A null cursor counts as zero rows.
        int count = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as the system does. */
    public YibaoStartActivity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the start activity the same intent the home
        // screen would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), YibaoStartActivity.class);
        return show(Robolectric.buildActivity(YibaoStartActivity.class, intent));
    }

    /** From the start to the login screen. */
    public LoginActivity loginScreen() {
        launch();
        return next(LoginActivity.class);
    }

    /** Types the phone and password on the login screen and taps login. */
    public static void logIn(Activity login, String phone, String password) {
        type(login, com.zenvator.library.R.id.et_user_code, phone);
        type(login, com.zenvator.library.R.id.et_pwd, password);
        click(login, com.zenvator.library.R.id.btn_login);
    }

    /** From the start, through login with the seeded doctor, to the home screen. */
    public YibaoHomeActivity home() {
        logIn(loginScreen(), "13800000001", "123456");
        return next(YibaoHomeActivity.class);
    }

    /** Ends every activity the run has shown, as when the app's process ends. */
    public static void closeApp() {
        for (ActivityController<?> controller : controllers) {
            // Activities already destroyed, for example by destroyFinished or close, are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // With the list empty, the closing rule and later helpers find nothing left of this run.
        controllers.clear();
    }

    /**
     * Waits for the app to start a service of the class, creates and starts it as the system does,
     * and lets the app's screens bind to it.
     */
    public static <T extends Service> T startService(Class<T> type) {
        // A one-element array lets the lambda hand the matched intent out, since it can only
        // capture effectively final locals.
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent intent;
            // Drains the queue of started services; intents for other classes are used up and
            // dropped.
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        T service = Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
        // Registers the service's binder, so a later bindService to this class connects to this
        // very instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type),
                service.onBind(found[0]));
        return service;
    }

    /** Destroys the activities that have finished, as the system does. */
    private static void destroyFinished() {
        // The loop walks a copy of controllers rather than the list itself.
        for (ActivityController<?> controller : new ArrayList<>(controllers)) {
            Activity activity = controller.get();
            // Only activities that finished but are still alive are taken down, through pause,
            // stop and destroy in order.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The activity closes, as when the user leaves it. */
    public static void close(Activity activity) {
        // finish comes first, so the activity sees isFinishing during its own teardown.
        activity.finish();
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The screen that the parent started for a result closes, and the parent gets its result. */
    public static void returnTo(Activity parent, Activity child) {
        // The child must already be destroyed, which waitFor's call to destroyFinished brings
        // about once the child finishes. The parent then receives the child's result code and
        // result intent for the child's starting intent.
        waitFor(child.getClass().getSimpleName() + " to close", child::isDestroyed);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Resuming after the result replays the parent coming back to the front.
        resume(parent);
    }

    /** The activity comes back to the front, as when the screen above it closes. */
    public static void resume(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // Shown activities are left resumed, so a pause comes first to replay onPause and
                // then onResume.
                controller.pause().resume();
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger taps the view: it shows, with a size, once the screen is laid out. */
    public static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static void tap(View view) {
        // A pending layout or a zero height means the screen has not been measured yet; idling the
        // looper lets the layout pass run.
        if (view.isLayoutRequested() || view.getHeight() == 0) {
            shadowOf(getMainLooper()).idle();
        }
        // Hidden or zero-sized views are refused, so a test can tap only what a user could see.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(view.getResources().getResourceEntryName(view.getId()) + " shows no size to tap");
        }
        view.performClick();
    }

    /** A finger taps the home's tab at the position. */
    public static void homeTab(Activity home, int position) {
        // The tab layout's first child holds one tab view per position.
        tap(((ViewGroup) ((ViewGroup) home.findViewById(com.zenvator.doctor.R.id.tl_home_tabs)).getChildAt(0)).getChildAt(position));
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared; an earlier toast with this text no longer matches
        // once another one shows.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity an intent starts, also an implicit one, resolved as the system does. */
    private static String target(Intent intent) {
        // Explicit intents name their class. Implicit ones are resolved by the package manager,
        // and an unresolved one yields its action, so started still records something for it.
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        return info == null ? intent.getAction() : info.activityInfo.name;
    }

    /** The row view at the position of a list, laying the list out first. */
    public static View row(ListView list, int position) {
        // Makes at most two passes. The first measures and lays the list out at 480×800; if the
        // row is still not a child, the second scrolls to it with setSelection and lays the list
        // out again.
        for (int tries = 0; tries < 2 && (list.getChildAt(position - list.getFirstVisiblePosition()) == null
                || list.isLayoutRequested()); tries++) {
            if (tries > 0) {
                list.setSelection(position);
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        // The child index is relative to the first visible row: position 12 with row 10 first
        // visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the item at the position of a RecyclerView, laying it out first. */
    /** Swipes the list's row at the position to the left, as a finger does, and gives its swipe menu. */
    public static ViewGroup swipe(ListView list, int position) {
        View row = row(list, position);
        // Both events share one downTime, as the events of one gesture must.
        long down = android.os.SystemClock.uptimeMillis();
        // The gesture runs at the row's vertical middle, from 10 px inside its right edge to x =
        // 10, a leftward swipe lasting 100 ms.
        int y = row.getTop() + row.getHeight() / 2;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        // The swiped row's second child is returned as its menu.
        return (ViewGroup) ((ViewGroup) row).getChildAt(1);
    }

    public static void clickItem(RecyclerView list, int position) {
        // The list is laid out at 480×800 only when no holder exists yet for the position.
        if (list.findViewHolderForLayoutPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        list.findViewHolderForLayoutPosition(position).itemView.performClick();
    }

    /** Creates and shows the activity; one that finishes in onCreate is destroyed unshown, as on a device. */
    public static <T extends Activity> T show(ActivityController<T> controller) {
        // The controller is added before create, so an activity that finishes inside onCreate is
        // still tracked.
        controllers.add(controller);
        controller.create();
        if (controller.get().isFinishing()) {
            // Never drawn, its view animations never run.
            clearAnimations(controller.get().getWindow().getDecorView());
            return controller.destroy().get();
        }
        // Runs the rest of the lifecycle up to visible, which attaches the window so the views get
        // laid out.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Idles the main looper, its clock moving on, until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 s of real time. Each round idles the main looper for 50 ms of its clock,
        // destroys finished activities, and sleeps 5 ms so background threads, such as network
        // calls, can move on.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            destroyFinished();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of the class, then creates and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent intent;
            // Every started activity is recorded in started, including those of other classes that
            // are drained before the match.
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                String target = target(intent);
                AppRun.started.add(target);
                if (type.getName().equals(target)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // The system hands the activity a copy of the intent, as a parcel crossing processes.
        Parcel parcel = Parcel.obtain();
        found[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The new activity gets the copy, so extras that can't survive parceling fail here, as
        // they would on a device.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        T activity = show(Robolectric.buildActivity(type, copy));
        // Prints the screen's texts to the test output, to follow a run.
        System.out.println(describe(activity));
        return activity;
    }

    private static void clearAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** What the screen shows: its texts, hints and buttons, in order. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A view that isn't VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Button and EditText are checked before TextView, since both extend it.
            String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
            // Empty text shows the hint instead: an empty field with the hint "phone" gives
            // field:"phone".
            CharSequence shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : text.getHint();
            if (shown.length() > 0) {
                out.append(' ').append(kind).append(":\"").append(shown).append('"');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

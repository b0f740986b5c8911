/*
 * Base application that records live activities through its own lifecycle callbacks and becomes
 * the default handler for uncaught exceptions. On a forced-logout or login-timeout broadcast it
 * clears the user session, finishes every recorded activity, stops recorded services and opens the
 * login screen. ApiRequests queued with addResumeCallback are run when their context activity
 * resumes and dropped when it is destroyed. The static initializer loads native libraries before
 * any instance exists, and subclasses supply the login and main activity classes, the application
 * id and the debug flag.
 */
package com.zenvator.base;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zenvator.autolayout.config.AutoLayoutConfig;
import com.zenvator.config.UserConfig;
import com.zenvator.image.IntentActions;
import com.zenvator.image.Logger;
import com.zenvator.library.R;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePalApplication;

public abstract class BaseApplication extends LitePalApplication
        implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {
    /**
     * Filled in onCreate from getAppProcessName, which returns an empty string unless overridden.
     */
    public static String processName;
    private static BaseApplication instance;
    /**
     * Taken by the methods that walk or clear the activity list.
     */
    public static final Object lock;
    private UserConfig session;
    private List<Activity> activities = new ArrayList<>();
    /**
     * Stopped and emptied by logoutAndRestart and finishAllActivities.
     */
    private List<Service> services = new ArrayList<>();
    /**
     * Requests waiting for the activity they were created with to resume.
     */
    private List<ApiRequest> resumeCallbacks = new ArrayList<>();
    /**
     * Shows the kicked-out toast only for the client types "patient" and "doctor"; messages come
     * from logoutAndRestart.
     */
    private Handler kickOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (session.getClientType().equals("patient") || session.getClientType().equals("doctor")) {
                Toast.makeText(BaseApplication.this, R.string.yb_login_in_other_mobiel, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Handler mainHandler;

    static {
        try {
            // All loads share one try, so the first library that fails to load skips the rest. The
            // error is only logged, and lock is still assigned after the catch.
            System.loadLibrary("yuv");
            System.loadLibrary("avutil-54");
            System.loadLibrary("postproc-53");
            System.loadLibrary("swresample-1");
            System.loadLibrary("avcodec-56");
            System.loadLibrary("avformat-56");
            System.loadLibrary("swscale-3");
            System.loadLibrary("avfilter-5");
            System.loadLibrary("avdevice-56");
            System.loadLibrary("IMApi");
        } catch (UnsatisfiedLinkError e) {
            Logger.logException(e);
        }

        lock = new Object();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        processName = getAppProcessName();
        AutoLayoutConfig.getInstance().init(this);
        session = UserConfig.getInstance();
        // The session is set up before the receiver below can call logoutAndRestart, which clears
        // it.
        session.init(this, isDebugMode());
        // The previous handler is saved before being replaced, so uncaughtException can fall back
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Created on the thread running onCreate, so posted runnables run on that thread's looper.
        mainHandler = new Handler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        registerActivityLifecycleCallbacks(this);
        // 被迫下线或登录超时后回到登录页
        IntentFilter logoutFilter = new IntentFilter(IntentActions.Actions.outsideLoginAction);
        logoutFilter.addAction(IntentActions.Actions.loginTimeoutAction);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the forced-logout action passes true, which adds the kicked-out toast; a
                // timeout restarts without it.
                logoutAndRestart(IntentActions.Actions.outsideLoginAction.equals(intent.getAction()));
            }
        }, logoutFilter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files are reachable from onCreate
        // onward.
        MultiDex.install(this);
    }

    protected boolean isDebugMode() {
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The flag is true only for the first matching request. Matches are collected and removed
        // after the loop, because removing during a for-each would throw
        // ConcurrentModificationException.
        if (!resumeCallbacks.isEmpty()) {
            boolean first = true;
            List<ApiRequest> removeList = new ArrayList<>();
            for (ApiRequest request : resumeCallbacks) {
                if (request.getContext().equals(activity)) {
                    request.executeWithProgress(first);
                    first = false;
                    removeList.add(request);
                }
            }
            resumeCallbacks.removeAll(removeList);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removal goes through the iterator for the same reason, so requests of a destroyed
        // activity never run.
        if (resumeCallbacks.size() > 0) {
            Iterator<ApiRequest> iterator = resumeCallbacks.iterator();
            while (iterator.hasNext()) {
                ApiRequest request = iterator.next();
                if (request.getContext().equals(activity)) {
                    iterator.remove();
                }
            }
        }
        activities.remove(activity);
    }

    public boolean hasMainActivity() {
        synchronized (lock) {
            for (Activity activity : activities) {
                // Exact class comparison, so a subclass of the main activity does not count.
                if (getMainActivityClass() == activity.getClass()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void goBackToMain() {
        Logger.logInfo("YibaoBaseApplication", "goBackToMain");
        synchronized (lock) {
            for (Activity activity : activities) {
                if (getMainActivityClass() == activity.getClass()) {
                    continue;
                }
                activity.finish();
            }
        }
    }

    public void logoutAndRestart(boolean isOtherLogin) {
        // The user is cleared before any screen closes, so the login screen opened below starts
        // without a user.
        session.clearUser();
        synchronized (lock) {
            for (Activity activity : activities) {
                //finish掉所有的activity
                activity.finish();
            }
            // The list is emptied at once; later onActivityDestroyed removals then find nothing.
            activities.clear();
        }
        Intent intent = new Intent(BaseApplication.this, getLoginActivityClass());
        // The flag is needed because the launch comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.this.startActivity(intent);
        if (isOtherLogin) {
            kickOutHandler.sendEmptyMessage(0);
        }
        //停掉服务
        for (Service service : services) {
            service.stopSelf();
        }
        services.clear();
    }

    public abstract Class<? extends BaseActivity> getLoginActivityClass();

    public abstract Class<? extends FragmentActivity> getMainActivityClass();

    public UserConfig getSession() {
        return session;
    }

    public void addResumeCallback(ApiRequest request) {
        resumeCallbacks.add(request);
    }

    public void finishOtherActivities(Activity thisActivity) {
        synchronized (lock) {
            for (Activity activity : activities) {
                // Matching is by class, so every instance of the caller's class stays open, not
                // only thisActivity.
                if (thisActivity.getClass() == activity.getClass()) {
                    continue;
                }
                activity.finish();
            }
        }
    }

    public void finishAllActivities() {
        synchronized (lock) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
            //停掉服务
            for (Service service : services) {
                service.stopSelf();
            }
            services.clear();
        }
    }

    public void exitApp(int actionWhenExit) {
        finishAllActivities();
        // Only 0 kills the process; any other value just finishes activities and stops services.
        if (actionWhenExit == 0) {
            unregisterActivityLifecycleCallbacks(this);

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * The application id: the prefix of the broadcast actions and the package of class-name intents.
     */
    protected String getAppProcessName() {
        return "";
    }

    public void exitAppWithMessage(final int actionWhenExit, int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // The 1000 ms delay gives the toast time to appear before exitApp runs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitApp(actionWhenExit);
            }
        }, 1000);
    }

    @Override
    public void uncaughtException(Thread ex, Throwable e) {
        // handleException returns true on every path, so the else branch always runs: it waits 1 s
        // for the toast, then exitApp(0) ends the process.
        if (!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(ex, e);
        } else {
            // 退出程序
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                Logger.logException(e1);
            }
            exitApp(0);
        }
    }

    /**
     * 自定义错误处理,提示用户并打印异常堆栈
     *
     * @return 始终返回true
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return true;
        }
        // The toast is shown from a new thread that prepares its own Looper; Looper.loop then
        // blocks that thread until the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();//给线程分配一个looper
                Toast.makeText(BaseApplication.this, R.string.yb_app_exception_exit_toast, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        ex.printStackTrace();
        return true;
    }
}

/*
 * Android application class that keeps its running instance and the resumed activity, and holds
 * the build type as a static that can be reassigned. onCreate stores the instance and registers
 * the class as its own lifecycle listener, so getInstance returns null until then. MessageBox and
 * ToastHelper reach the app through getInstance, and MessageBox also reads the front activity.
 */
package sedi.android;

import android.app.Activity;
import android.os.Bundle;

import sedi.android.fabrics.BuildTypes;

/**
 * The driver app: keeps its running instance, the activity in front and this build's type.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    /** This build's type; other builds of the app (and tests) set their own. */
    public static BuildTypes BuildType = BuildTypes.Bonus;

    private static Application sInstance;

    private Activity mFrontActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static Application getInstance() {
        return sInstance;
    }

    public static boolean isBuildType(BuildTypes buildType) {
        return BuildType == buildType;
    }

    public Activity getFrontActivity() {
        return mFrontActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mFrontActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the field only when the destroyed activity is the front one: if A resumes and
        // then B resumes, destroying A keeps B in front.
        if (mFrontActivity == activity)
            mFrontActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
}

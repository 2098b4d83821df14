/*
 * Robolectric does not act on the intents an app sends, so Host does that itself. pump idles the
 * main looper, destroys stopped services and starts requested services and activities. It records
 * intents that name no component as external, removes finishing activities and resumes the one
 * below. It also gives embedded tab activities their parents. Activities are kept in start order
 * with the last as top, and services are keyed by class name. A test calls signIn or launch, then
 * pump or waitFor after each action, and ends with shutdown.
 */
package com.garnelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.stubs.WebServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part under Robolectric: starts the activities and services the app asks
 * for, finishes and stops them again, and runs the main looper while a test waits for a result.
 */
public final class Host {
    /**
     * Controllers in start order; the last one is what top returns, and pump drops those that are
     * finishing.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Keyed by service class name, so a second start of the same service reuses its controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app started for other apps, such as the browser. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Incremented on every start, so each startCommand gets its own id.
     */
    private int startId = 0;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the web service stand-in on a free port of this machine, with its data file. */
    public static WebServiceStub startStub() {
        try {
            WebServiceStub stub = new WebServiceStub(new File("stubs/webservice.xml"));
            // Port 0 lets the stub pick a free port, and the chosen port is kept in the static
            // field for useStub.
            port = stub.start(0);
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Static and shared by all Host objects, so startStub must run before useStub.
     */
    private static int port;

    /** Points the app at the stand-in as the developer settings do. */
    public static void useStub() {
        SettingOrchestrator.getInstance().setServerOverrides(true);
        SettingOrchestrator.getInstance().setWebServicesServer("localhost:" + port);
    }

    /** Starts the app, types the credentials into the login screen and taps Login. */
    public Activity signIn(String user, String password) {
        // The server's client message comes at its own time and would take the place of the
        // dialog a test waits for; only a test that sets the recheck time gets it.
        if (SettingOrchestrator.getInstance().getRecheckClientMessageTime() == 0) {
            SettingOrchestrator.getInstance().setRecheckClientMessageTime(System.currentTimeMillis() + 86400000L);
        }
        launch();
        // The stub is chosen after launch and before Login is tapped, so the sign-in request goes
        // to it.
        useStub();
        Activity login = tapLogin(user, password);
        // Done when another activity is on top or an alert dialog has appeared, which covers both
        // an accepted and a refused login.
        waitFor("sign-in result", () -> top() != login || ShadowAlertDialog.getLatestAlertDialog() != null);
        return top();
    }

    /** Types the credentials into the login screen on top and taps Login. */
    public Activity tapLogin(String user, String password) {
        Activity login = top();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginbtn).performClick();
        return login;
    }

    /** Starts the app from its launcher activity, once the video profile setup has run. */
    public Activity launch() {
        systemContext();
        // Readiness is judged only by that key appearing in the loginprefs preferences.
        waitFor("video profile", () -> app().getSharedPreferences("loginprefs", 0).contains("use.mjpeg.video.stream"));
        return start(new Intent(app(), PreMainActivity.class));
    }

    /** ActivityThread's system context, which embedded activities (tab contents) are launched with. */
    private static void systemContext() {
        try {
            // Goes through ActivityThread by reflection. mSystemContext is set to the
            // application's base context only when it is empty, so an existing context is kept.
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            java.lang.reflect.Field field = thread.getClass().getDeclaredField("mSystemContext");
            field.setAccessible(true);
            if (field.get(thread) == null) {
                field.set(thread, app().getBaseContext());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the activity is fully
            // shown before it is recorded as top.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            // This pump handles whatever the new activity asked for while starting; start can
            // therefore be entered again from inside pump.
            pump();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The user leaves the app and comes back: the activity on top stops, then restarts. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> c = activities.get(activities.size() - 1);
        // The calls follow Android's lifecycle order, with a pump in between so the work posted on
        // stop runs before the restart.
        c.pause().stop();
        pump();
        c.restart().resume();
        pump();
    }

    /** The activities started and not yet finished, of the given class. */
    public long running(Class<? extends Activity> cls) {
        // Classes are compared exactly, so subclasses are not counted.
        return activities.stream().filter(c -> c.get().getClass() == cls && !c.get().isFinishing()).count();
    }

    /** The activity on top that is still running. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** One round of the host's work. */
    public void pump() {
        // The looper is idled first so that posted work can request services and activities before
        // the queues are read.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = app();
        Intent intent;
        // Stops are handled before new starts, so a stop followed by a start of the same class
        // gets a fresh controller.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent that names no component targets another app, such as the browser, and is
            // only recorded in external.
            if (intent.getComponent() == null) {
                external.add(intent);
            } else {
                Activity previous = top();
                // The activity underneath is paused and stopped before the new one starts. If it
                // is already finishing, the loop below tears it down instead.
                if (previous != null && !previous.isFinishing()) {
                    activities.get(activities.size() - 1).pause().stop();
                }
                start(intent);
            }
        }
        // The loop runs over a copy because finished controllers are removed from the list inside
        // it.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                boolean wasTop = c.get() == top();
                activities.remove(c);
                c.pause().stop().destroy();
                // Only removing the top activity brings the one below back by restart and resume,
                // and only if that one is not finishing too.
                if (wasTop && !activities.isEmpty() && !top().isFinishing()) {
                    activities.get(activities.size() - 1).restart().resume();
                }
            }
        }
        for (ActivityController<? extends Activity> c : activities) {
            // Parents are set again on every pump, because tab contents can be created at any
            // point.
            adoptEmbedded(c.get());
        }
        // A second idle runs whatever the lifecycle calls above have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric answers getParent() from its own record, which the framework's launch of an
     * embedded activity (a tab's content) leaves empty; it gets the parent the framework gave it.
     */
    private static void adoptEmbedded(Activity activity) {
        if (!(activity instanceof android.app.ActivityGroup)) {
            return;
        }
        try {
            android.app.LocalActivityManager lam = ((android.app.ActivityGroup) activity).getLocalActivityManager();
            java.lang.reflect.Field records = lam.getClass().getDeclaredField("mActivities");
            records.setAccessible(true);
            // mActivities holds one record per embedded activity id; a record whose activity is
            // still null is skipped.
            for (Object record : ((Map<?, ?>) records.get(lam)).values()) {
                java.lang.reflect.Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity child = (Activity) field.get(record);
                if (child != null) {
                    shadowOf(child).setParent(activity);
                    // The recursion covers groups nested in groups, such as the Playback tab's
                    // group that holds the clip list.
                    adoptEmbedded(child);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                // create runs only for a new controller; later starts of the same service go
                // straight to startCommand.
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(name, c);
        }
        // withIntent gives onStartCommand the latest intent, and the flags passed are always 0.
        c.withIntent(intent).startCommand(0, ++startId);
    }

    /** Runs the host until the condition holds, failing after 30 seconds. */
    public void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 30, condition);
    }

    public void waitFor(String what, int seconds, BooleanSupplier condition) {
        // The deadline is checked after the condition, so a condition met in the last round still
        // passes. Each round is a pump followed by a 20 ms sleep.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Ends every activity and service, last started first. */
    public void shutdown() {
        // Ends the last started first, so each activity is torn down before the one it was started
        // from.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        activities.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
    }

    /** Sets what the connectivity service reports and broadcasts the change, as Android does. */
    public static void setConnected(boolean connected) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo.State state = connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED;
        // Only the mobile network type changes; the extra tells receivers whether any connection
        // is left.
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, state));
        Intent change = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
        // The broadcast reaches the app's receivers once the looper is next idled by pump or
        // waitFor.
        app().sendBroadcast(change);
    }

    /** Connects Wi-Fi with an access point's BSSID and broadcasts the change, as Android does. */
    public static void connectWifi(String bssid) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // Both the Wi-Fi BSSID and a connected Wi-Fi network are set before the broadcast, so a
        // receiver that queries both sees the same state.
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        Intent change = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_TYPE, android.net.ConnectivityManager.TYPE_WIFI);
        app().sendBroadcast(change);
    }

    /** The activity a tab of the main screen shows. */
    public static Activity tabView(android.app.ActivityGroup tabs, String tabId) {
        android.app.ActivityGroup tab = (android.app.ActivityGroup) tabs.getLocalActivityManager().getActivity(tabId);
        // Each tab is itself an ActivityGroup whose current embedded activity is the screen it
        // shows; the result is null for a tab not created yet.
        return tab == null ? null : tab.getLocalActivityManager().getCurrentActivity();
    }

    /** The options menu of an activity, as the menu key builds it. */
    public static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Create is followed by prepare, so the items changed in onPrepareOptionsMenu appear as
        // the user would see them.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Selects an item of the activity's options menu. */
    public void select(Activity activity, int itemId) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(itemId));
        pump();
    }

    /** The dialog on top, if one is showing. */
    public static android.app.Dialog dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered, and null comes back once it is dismissed, even if
        // an older dialog is still showing beneath it.
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the shown views under a view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Empty text falls back to the hint in square brackets, which tells typed values apart
            // from hints in the output.
            if (t != null && t.length() > 0) {
                result.add(t.toString());
            } else if (hint != null && hint.length() > 0) {
                result.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // Children are visited in index order, depth first.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), result);
            }
        }
    }
}

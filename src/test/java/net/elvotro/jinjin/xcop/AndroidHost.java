/*
 * The host keeps its own back stack of Screen records, each holding the controller, the launching
 * intent, the request code and the caller, so a finishing screen's result can be routed back. Each
 * public action (start, click, back and the idle methods) ends in sync. sync keeps answering
 * permission requests, launching requested activities and tearing down finishing screens until a
 * round changes nothing, and after every round it matches the SocketService lifecycle to the
 * number of bound connections. shutdown pops every screen and destroys the service.
 */
package net.elvotro.jinjin.xcop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import net.elvotro.jinjin.xcop.common.socket.SocketService;

/**
 * The parts of the Android system that Robolectric leaves to the code that runs the app, and no
 * more: it launches the launcher activity, answers permission requests as the user would, starts
 * the activities the app asks for and hands their results back, binds SocketService (onBind when
 * the first client binds, onUnbind and onDestroy when the last one leaves), creates SurfaceView
 * surfaces, and idles the main looper while the socket threads work in real time.
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents the app sent outside itself: settings screens, choosers. */
    public final List<Intent> outside = new ArrayList<>();
    /** How the user answers permission requests. */
    public boolean grantPermissions = true;
    /**
     * The top screen is the last element.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Keyed by identity, because getLastRequestedPermission keeps returning the same request
     * object; only a new object counts as a new request.
     */
    private final Map<Object, Boolean> answeredRequests = new IdentityHashMap<>();
    /**
     * The same intent builds the service and is mapped to its binder, so the app's bindService
     * with an equal intent reaches it.
     */
    private final Intent serviceIntent = new Intent(app, SocketService.class);
    /**
     * Always a created service; it is replaced by a new one after every full unbind.
     */
    private ServiceController<SocketService> service;
    private boolean serviceBound;

    /**
     * requestCode is -1 for a plain start. caller is the activity that asked and is null for the
     * launcher start.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    public AndroidHost() {
        // With this off, the app's own unbindService does not also call its onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Created before any screen, so the first bindService already finds a binder.
        newService();
    }

    /** Starts the app as the launcher does. */
    public Activity start() {
        // -1 and a null caller mean no result is ever sent back for the launcher screen.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null);
        sync();
        return top();
    }

    /** The process ends: every screen is destroyed and the service let go. */
    public void shutdown() {
        // Pops from the top down, each screen through pause, stop and destroy; no results are
        // delivered here.
        while (!stack.isEmpty()) {
            Screen screen = stack.remove(stack.size() - 1);
            screen.controller.pause().stop().destroy();
        }
        if (serviceBound) {
            service.unbind();
        }
        // Destroyed whether or not it was bound, since newService always created it.
        service.destroy();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> type) {
        // Searches from the top, so the newest instance of a type wins.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (type.isInstance(stack.get(i).controller.get())) {
                return (T) stack.get(i).controller.get();
            }
        }
        return null;
    }

    public SocketService service() {
        // null while nothing is bound, which lets tests check that the app let the service go.
        return serviceBound ? service.get() : null;
    }

    public void click(int id) {
        click(top().findViewById(id));
    }

    /** Taps the view; what the tap posts (a dialog button's listener, say) runs too. */
    public void click(View view) {
        view.performClick();
        // sync runs before idling, so activities started directly by the tap are launched before
        // posted work runs; the second sync handles what that work started or finished.
        sync();
        shadowOf(Looper.getMainLooper()).idle();
        sync();
    }

    public void back() {
        top().onBackPressed();
        sync();
    }

    /** Idles the main looper in 10 ms steps for about this much real time. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so even 0 ms runs one step.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    public boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before each step. Each step moves the looper clock 10 ms but
        // sleeps only about 5 ms of real time, so delayed posts fire sooner than on a wall clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /**
     * Runs the main looper's due tasks one at a time, without moving its clock, until the condition
     * holds; what is posted later waits.
     */
    public boolean runTasksUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // With nothing due, it sleeps 1 ms so socket threads can post; the clock never moves
            // here.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return true;
    }

    /** The first view under root whose text is this text. */
    public static View findByText(View root, String text) {
        // contentEquals compares with any CharSequence the view holds, styled text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void step() {
        // Runs everything due in the next 10 ms of looper time and advances the clock by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        sync();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back, since the exception cleared it.
            Thread.currentThread().interrupt();
        }
    }

    private void sync() {
        boolean changed = true;
        while (changed) {
            // The non-short-circuit | runs all three every round. The loop repeats because each
            // step can expose work for another: a finish reveals a screen with a start pending, or
            // a new screen asks for permissions.
            changed = answerPermissions() | startRequested() | finishFinished();
            syncService();
        }
    }

    private boolean answerPermissions() {
        Activity top = top();
        // Only requests from the top activity are answered.
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || answeredRequests.containsKey(request)) {
            return false;
        }
        answeredRequests.put(request, true);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so only a denial needs a
        // fill.
        int[] results = new int[request.requestedPermissions.length];
        if (grantPermissions) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Called directly, because nothing else delivers the answer in this environment.
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean startRequested() {
        if (top() == null) {
            return false;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // All pending requests are drained before any launch, since each launch changes top().
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            started.add(next);
        }
        // After the reverse, the last drained request is launched first and the first drained one
        // ends up on top.
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult request : started) {
            launch(request.intent, request.requestCode, top());
        }
        return !started.isEmpty();
    }

    private void launch(Intent intent, int requestCode, Activity caller) {
        ComponentName component = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // Never pushed as a screen; answerPermissions gives the answer instead.
            return; // the permission dialog: answered in answerPermissions
        }
        // An intent with no component, or one aimed at another package, is only recorded in
        // outside; tests read it to see which settings screen or chooser was asked for.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        // With CLEAR_TOP, the nearest live screen of the same class is reused: with the stack
        // Main, Setting, Live, a CLEAR_TOP start of Main finishes Live and Setting, and Main gets
        // onNewIntent instead of a new instance.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity existing = stack.get(i).controller.get();
                if (existing.getClass().getName().equals(component.getClassName()) && !existing.isFinishing()) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).controller.get().finish();
                    }
                    // finishFinished removes one finishing screen per call, the topmost; any
                    // others are removed by the later rounds of sync.
                    finishFinished();
                    stack.get(i).controller.newIntent(intent);
                    return;
                }
            }
        }
        Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Android's order is kept: the old top pauses, the new screen is created and resumed, and
        // only then does the old one stop.
        if (previous != null) {
            previous.controller.pause();
        }
        Screen screen;
        try {
            // The class is loaded by the name in the component; an unknown name fails the test
            // with IllegalStateException.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode, caller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(screen);
        // setup takes the new activity through create, start, postCreate, resume and visible.
        screen.controller.setup();
        // Done after setup so the layout exists; every SurfaceView gets its surface at once.
        createSurfaces(screen.controller.get().getWindow().getDecorView());
        if (previous != null) {
            previous.controller.stop();
        }
    }

    private boolean finishFinished() {
        // Handles one finishing screen per call and returns true, so sync calls it again for the
        // next one.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            // Only the top screen goes through pause and stop, and only then is the screen below
            // brought back; a finishing screen lower down is only destroyed, since it was already
            // stopped.
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                screen.controller.pause();
                if (!stack.isEmpty()) {
                    Screen below = stack.get(stack.size() - 1);
                    below.controller.restart();
                    // The result goes back only when the screen was started for a result
                    // (requestCode >= 0) and its caller is the screen now revealed, and it arrives
                    // before that screen resumes.
                    if (screen.requestCode >= 0 && screen.caller == below.controller.get()) {
                        ShadowActivity finished = shadowOf(screen.controller.get());
                        shadowOf(below.controller.get()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    below.controller.resume();
                }
                screen.controller.stop();
            }
            screen.controller.destroy();
            return true;
        }
        return false;
    }

    private void syncService() {
        // Counts the app's connections that are currently bound.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        if (bound > 0 && !serviceBound) {
            service.bind();
            serviceBound = true;
        } else if (bound == 0 && serviceBound) {
            // When the last client leaves, the service is unbound and destroyed, and a new unbound
            // one takes its place, so a later bind gets a fresh instance.
            service.unbind().destroy();
            serviceBound = false;
            newService();
        }
    }

    /** A service that is created but not yet bound; its binder answers the next bindService. */
    private void newService() {
        service = Robolectric.buildService(SocketService.class, serviceIntent).create();
        // The binder comes from this service instance, so whoever binds next talks to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, SocketService.class), service.get().new socketClientBinder());
    }

    private static void createSurfaces(View root) {
        if (root instanceof SurfaceView) {
            // The callback list is copied so that callbacks which add or remove callbacks do not
            // disturb the loop.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}

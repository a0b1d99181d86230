package com.example.sm5.rpf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import service.PatrolService;

/** Starts the web service stand-in for each test and walks the app's screens as a user does. */
public abstract class PatrolTestCase {

    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    protected PatrolService service;

    @Before
    public void startService() throws Exception {
        service = new PatrolService(0, PatrolService.DATA);
        System.setProperty("epatrol.url", service.url());
        // Each AsyncTask does its work at once; idle() then delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The officer granted what SelectDistrict asks for at the first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The service goes down once the app has run the given number of background calls. */
    protected void stopServiceAfter(int calls) {
        AtomicInteger started = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (started.getAndIncrement() == calls) {
                service.stop();
            }
            task.run();
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the given one started, opened with the intent that started it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    protected static void click(Activity activity, int id) {
        ((Button) activity.findViewById(id)).performClick();
        idle();
    }

    protected static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
    }

    /** From the launcher: picks the first district, logs in and gives the screen Login opened. */
    protected Activity logIn(String userName, String password) {
        SelectDistrict selectDistrict = open(SelectDistrict.class, new Intent());
        select(selectDistrict, R.id.spDistrict, 1);
        click(selectDistrict, R.id.btnProceed);
        Login login = next(selectDistrict, Login.class);
        ((EditText) login.findViewById(R.id.edtUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        click(login, R.id.btnLogin);
        return login;
    }
}

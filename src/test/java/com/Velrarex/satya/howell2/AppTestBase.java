/*
 * Base for Robolectric tests that drive the real screens against the local services started by
 * StandIns, with a fresh FTP home folder for each test. StandIns start in @Before and stop in
 * @After, and loggedIn seeds the preferences and idle clock a session needs. Helpers start screens
 * from intents, follow the intent a screen launched, click and type into views, and poll with
 * idleUntil while running the main looper so AsyncTask results get delivered. Camera capture is
 * played out by registering CameraStandIn for ACTION_IMAGE_CAPTURE and MediaStandIn as the media
 * provider.
 */
package com.Velrarex.satya.howell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;

// Runs the app against the stand-ins of the service and the FTP server, as user 1001
public abstract class AppTestBase {
    /**
     * JUnit creates this folder for each test and deletes it afterwards, so uploads never carry
     * over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    StandIns standIns;
    File ftpHome;

    @Before
    public void startStandIns() throws Exception {
        // The FTP server's home; tests look for uploads under it at httpdocs/Images.
        ftpHome = tmp.newFolder("ftp");
        standIns = StandIns.start(ftpHome);
        // Creates the public pictures directory before any screen runs.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @After
    public void stopStandIns() {
        standIns.stop();
    }

    // What LoginActivity leaves behind for user 1001
    void loggedIn() {
        // Written to the application's MyPref, the same store Advance reads; FtpPwd is set to the
        // password the StandIns service reports.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("EmpID", "1001").putString("FtpPwd", standIns.service.ftpPassword()).commit();
        // Stamping the clock now keeps the first screen's onResume from sending it to login.
        MainActivity.lastActivity = new Date().getTime();
    }

    /**
     * Checks the condition first, then sleeps 10 ms and runs all due main-looper tasks, so
     * onPostExecute callbacks can land; after 20000 ms without success it throws AssertionError.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible, so
        // loads started in onResume run.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // The next screen the given one opened, started from its intent
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        Intent next = awaitNext(from);
        // Compares class names, so a different screen fails the test before it is started.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    static Intent awaitNext(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, hence the one-element array;
        // getNextStartedActivity also removes the intent from the queue it returns it from.
        idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main-looper tasks the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The message of the dialog shown last
    static String refusal() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the android.R.id.message view, where alert dialogs show their message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    List<Map<String, String>> entries(String module) {
        return standIns.service.entries(module);
    }

    // Takes a bill photo on an edit screen through the camera stand-in, which the screen finds through the package manager
    static void photographBill(Activity screen, int buttonId) throws Exception {
        takePhoto(screen, askCamera(screen, buttonId));
    }

    static ShadowActivity.IntentForResult askCamera(Activity screen, int buttonId) {
        // Registering under MediaStore.AUTHORITY makes calls to the media store reach
        // MediaStandIn.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName(screen, CameraStandIn.class);
        // CameraStandIn gets an ACTION_IMAGE_CAPTURE filter with the default category, which
        // implicit intents need to match it.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, capture);
        click(screen, buttonId);
        // Robolectric only records the request; it is taken from the queue of activities started
        // for result and is null when the click asked for none.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("camera not asked", request);
        return request;
    }

    // The camera stand-in answers the request on the given screen
    static void takePhoto(Activity screen, ShadowActivity.IntentForResult request) {
        // The copied intent carries the same EXTRA_OUTPUT, and setup runs onCreate, which writes
        // the file and finishes with a result.
        ActivityController<CameraStandIn> taken = Robolectric.buildActivity(CameraStandIn.class, new Intent(request.intent)).setup();
        ShadowActivity shot = shadowOf(taken.get());
        // Hands the camera's result code and intent to the screen's onActivityResult, matched to
        // the request by its intent.
        shadowOf(screen).receiveResult(request.intent, shot.getResultCode(), shot.getResultIntent());
    }

    // The phone's media provider, which Android asks to scan the file handed to the camera; it keeps the file: URI
    public static class MediaStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The other provider operations all answer nothing.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // A camera: writes a JPEG to the file given in EXTRA_OUTPUT and answers RESULT_OK
    public static class CameraStandIn extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The screen has to pass a file URI here, since its path is opened as a plain file.
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A 64 by 48 bitmap in a single colour, compressed at quality 90.
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF3366CC);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // RESULT_OK carries no data intent, so the screen has to find the photo in the file it
            // named.
            setResult(RESULT_OK);
            finish();
        }
    }
}

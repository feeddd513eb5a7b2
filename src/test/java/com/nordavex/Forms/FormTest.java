/*
 * Opens the sample content's contact form and drives it through its header, validation, picture
 * capture and sending. setUp starts the sample content first, so each test reads the form's
 * configuration and sends into that content directory. A ContentProvider registered under the
 * MediaStore authority answers the camera and gallery lookups. The tests check that the sent entry
 * lands in contactforms/contacto as JSON, with its picture copied byte for byte, and that a
 * gallery pick is copied into the app's files while the user's original stays unchanged.
 */
package com.nordavex.Forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.Library.LibraryData;
import com.nordavex.News.SplashPart;
import com.nordavex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    Application app;
    File content;
    FormActivity act;

    @Before
    public void setUp() throws Exception {
        content = SplashPart.start(AppHost.sampleContent());
        app = RuntimeEnvironment.getApplication();
        LibraryData.statusAndGroups();
        // the "contactform" tile of the sample asset
        Intent i = new Intent(app, FormActivity.class).putExtra("title", "Contacto").putExtra("key", "contacto")
                .putExtra("module", "contactform").putExtra("section", 0);
        act = Robolectric.buildActivity(FormActivity.class, i).setup().get();
    }

    // The device's media store, where Android registers the camera's output file (Intent.migrateExtraStreamToClipData)
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, so each test can set it before the form queries the provider. When it is null,
         * the cursor's single row holds null, which is how the second test's second round gets a
         * gallery answer with no path.
         */
        static String picked;   // the file path of the picture picked from the gallery

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order and always returns one row with only the DATA
         * column, filled from picked.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picked});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private View field(String name) {
        return act.findViewById(R.id.formularioLinear).findViewWithTag(name);
    }

    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Relies on the layout: the form's last child is a group whose first child is the send button.
     */
    private Button send() {
        ViewGroup form = act.findViewById(R.id.formularioLinear);
        return (Button) ((ViewGroup) form.getChildAt(form.getChildCount() - 1)).getChildAt(0);
    }

    // The configured header and fields; every field is required; a filled form with a camera picture
    // reaches the server with its fields and its picture
    @Test
    public void filledFormArrivesWithItsPicture() throws Exception {
        assertEquals("Escríbenos", ((TextView) act.findViewById(R.id.textForm)).getText().toString());
        assertEquals("Sociedad (secretaría)", ((TextView) act.findViewById(R.id.nameContact)).getText().toString());
        assertEquals("+34 930 000 000", ((TextView) act.findViewById(R.id.telephoneContact)).getText().toString());
        act.findViewById(R.id.telephoneContact).performClick();
        // Uri.decode undoes any escaping of the spaces and plus sign in the tel: URI before it is
        // compared.
        assertEquals("tel:+34 930 000 000", Uri.decode(shadowOf(act).getNextStartedActivity().getDataString()));

        ((EditText) field("name")).setText("Núria Casals");
        ((EditText) field("email")).setText("ana@example.org");
        ((EditText) field("message")).setText("Envío por vía aérea, año 2026");
        // The three text fields are filled but no picture is attached yet, so the form still
        // refuses with the required-fields message.
        send().performClick();
        assertEquals(app.getString(R.string.camposObligatorios), dialog());

        // the picture: the camera the device offers writes the photo where the form asks
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers an activity that matches ACTION_IMAGE_CAPTURE with the DEFAULT category, so
        // the form's capture intent resolves to a camera.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        FormFragment form = (FormFragment) act.getSupportFragmentManager().findFragmentByTag("form");
        // a long press opens the same menu for the field
        field("attach_image").performLongClick();
        // The menu item goes straight to the fragment after the long press, and the assertion
        // below shows that this route also starts a capture.
        form.onContextItemSelected(new RoboMenuItem(R.id.hacerFoto));
        // Consumes the first capture intent so that the next getNextStartedActivity returns the
        // one from the normal click.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).getNextStartedActivity().getAction());
        field("attach_image").performClick();
        form.onContextItemSelected(new RoboMenuItem(R.id.hacerFoto));
        Intent capture = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file name is the form key plus the field tag: "contacto" + "_" + "attach_image" +
        // ".jpg". Writing there plays the camera's part of saving the photo where the form asked.
        File photo = new File(act.getExternalFilesDir(null), "contacto_attach_image.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data, as with a camera that only writes to the requested file, so the
        // form must take the picture from that path.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);

        send().performClick();
        File list = new File(content, "contactforms/contacto");
        // Sending runs in the background, so the test waits up to 10 s for the sent dialog.
        AppHost.idle(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialog().equals(app.getString(R.string.formularioEnviado)));
        assertEquals(app.getString(R.string.formularioEnviado), dialog());
        JSONObject entry = new JSONArray(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)).getJSONObject(0);
        assertEquals("Núria Casals", entry.getString("name"));
        assertEquals("ana@example.org", entry.getString("email"));
        assertEquals("Envío por vía aérea, año 2026", entry.getString("message"));
        // The picture is stored under contacto_files/1 with the same name, and byte equality shows
        // it was sent without being re-encoded.
        File sent = new File(content, "contactforms/contacto_files/1/" + photo.getName());
        assertTrue(Files.readAllBytes(sent.toPath()).length > 0);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(sent.toPath())));
    }

    // A picture picked from the gallery goes into the field as a scaled copy: the user's file stays as it is.
    // A gallery that gives no file path leaves the field as it was.
    @Test
    public void galleryPictureStaysAsItIs() throws Exception {
        // A temporary file outside the app's files directory plays the user's own picture; its
        // bytes are kept to prove later that it is not rewritten.
        File original = File.createTempFile("IMG_", ".jpg");
        try (FileOutputStream out = new FileOutputStream(original)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] before = Files.readAllBytes(original.toPath());
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        FormFragment form = (FormFragment) act.getSupportFragmentManager().findFragmentByTag("form");
        View button = field("attach_image");
        ViewGroup row = (ViewGroup) button.getParent();
        // The view right after the button in its row holds, as its tag, the path of the picture
        // attached to the field.
        View shown = row.getChildAt(row.indexOfChild(button) + 1);
        // The first round returns the real path; the second returns null, so the tag must still
        // point at the copy made in the first round.
        for (String picked : new String[]{original.getPath(), null}) {
            MediaStoreStandIn.picked = picked;
            button.performClick();
            form.onContextItemSelected(new RoboMenuItem(R.id.escogerFoto));
            shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")));
            assertArrayEquals(before, Files.readAllBytes(original.toPath()));
            // The copy keeps the original's file name but lives in the app's external files
            // directory.
            assertEquals(new File(act.getExternalFilesDir(null), original.getName()).getPath(), shown.getTag());
        }
        original.delete();
    }
}

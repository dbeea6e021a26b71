/*
 * Drives the form host's actions that leave the form: picking a location, scanning a barcode,
 * taking or choosing an image, calling, opening links, navigating, creating a task, running
 * reference SQL, reading reference files, geocoding an address and sending an event. Each test
 * opens the same form, then sends a JSON action message to the activity. Where the host starts
 * another screen for a result, the test takes that intent, either builds the real screen under
 * Robolectric or plays its part itself, and feeds the result back with receiveResult; the reply
 * then arrives on the callback the message named. The Google Maps and place geocoder shadows in
 * the class configuration let the picker and address translation run without a real map. Where a
 * test grants a permission it does so before sending the action; the barcode test leaves the
 * camera ungranted so as to walk through the request first.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;

import com.renvaro.business.FormManager;
import com.renvaro.utilities.ResourceFileManager;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

/** The form actions that reach other screens, the device and the reference data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleMaps.ShadowMapFragment.class, ShadowGoogleMaps.ShadowGoogleMap.class,
        ShadowGoogleMaps.ShadowMarker.class, ShadowGoogleMaps.ShadowCameraUpdate.class,
        ShadowGoogleMaps.ShadowCameraUpdateFactory.class, ShadowPlaceGeocoder.class}, instrumentedPackages = "com.google.android.gms.maps")
public class TaskActivityActionsTest extends TaskActivityTestBase {

    // The picker starts at the location the form gives and moves to the network fix on request;
    // after select, the host replies with the fix's coordinates, not the starting ones.
    @Test
    public void currentLocationPickedOnTheMapIsReturnedToTheForm() throws Exception {
        openForm();
        // Granted before the message so that the picker started from it can read the simulated
        // network fix later on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String callback = nextCallback();
        // With initialLocationParts given as two strings, the marker starts at latitude 51.5007,
        // as checked below; isReadonly false keeps the select action on offer.
        activity.callHost(message("PickLocation", new JSONObject().put("callback", callback)
                .put("initialLocationType", 0).put("initialLocationParts", new JSONArray().put("51.5007").put("-0.1246"))
                .put("predefinedLocationType", 0).put("isReadonly", false)));
        // The intent the host built is replayed into a real SelectLocationActivity, so the
        // picker's own code reads the extras the host put in it.
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, started).setup().get();
        // the marker starts where the form said
        assertEquals(51.5007, waitFor(() -> picker._marker).getPosition().latitude, 1e-6);

        // The fix is at a different point from the start, so a move to it can be seen: the marker
        // reaches latitude 54.9783 only after the current-location item reads this fix.
        networkFix(54.9783, -1.6178);
        shadowOf(picker).clickMenuItem(R.id.menu_current_location);
        // The marker moves some time after the click, so the exact latitude is waited for rather
        // than asserted at once.
        waitFor(() -> picker._marker.getPosition().latitude == 54.9783);
        shadowOf(picker).clickMenuItem(R.id.menu_select);
        assertTrue(picker.isFinishing());

        // The picker's result code and intent go back to the host as if the system delivered them,
        // and the host then answers the callback.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject response = reply(callback);
        assertFalse(response.getBoolean("userCancelled"));
        assertEquals(54.9783, response.getDouble("latitude"), 1e-6);
        assertEquals(-1.6178, response.getDouble("longitude"), 1e-6);
    }

    // Select needs a placed marker; home is shown when the form gave predefined parts; a read-only
    // request never offers select.
    @Test
    public void locationPickerOffersItsActionsOnlyWithAMarkerAndNeverWhenReadOnly() throws Exception {
        openForm();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // no initial location: the marker waits for the current location
        activity.callHost(message("PickLocation", new JSONObject().put("callback", nextCallback())
                .put("initialLocationType", 0).put("predefinedLocationType", 0)
                .put("predefinedLocationParts", new JSONArray().put("54.97").put("-1.61")).put("isReadonly", false)));
        // Without initialLocationParts no marker is placed until a fix arrives;
        // predefinedLocationParts is what makes the home item visible later on.
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, started).setup().get();
        // Idling the main looper first lets posted setup finish, so the missing marker and missing
        // select item below are the settled state rather than a race.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picker._marker);
        // The options menu may not have been built at all yet, so either no menu or a menu without
        // select counts as not offering it.
        assertTrue(shadowOf(picker).getOptionsMenu() == null || shadowOf(picker).getOptionsMenu().findItem(R.id.menu_select) == null);
        networkFix(54.9783, -1.6178);
        // Only the fix places the marker, and select appears some time after it, so both are
        // waited for.
        waitFor(() -> picker._marker);
        // once the marker is placed, select is offered, and home as the form gave one
        waitFor(() -> shadowOf(picker).getOptionsMenu().findItem(R.id.menu_select));
        assertTrue(shadowOf(picker).getOptionsMenu().findItem(R.id.menu_home_location).isVisible());

        // A second request, now read-only and with a starting location: the marker appears at once
        // from the parts, yet select must stay absent.
        activity.callHost(message("PickLocation", new JSONObject().put("callback", nextCallback())
                .put("initialLocationType", 0).put("initialLocationParts", new JSONArray().put("51.5007").put("-0.1246"))
                .put("predefinedLocationType", 0).put("isReadonly", true)));
        // getNextStartedActivityForResult hands out intents in order, so this one is the viewer's;
        // the picker's was taken above.
        started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        SelectLocationActivity viewer = Robolectric.buildActivity(SelectLocationActivity.class, started).setup().get();
        waitFor(() -> viewer._marker);
        // Idling after the marker lets any menu update the marker triggers run before checking
        // that select is still absent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.menu_select));
    }

    // With the camera not yet granted, the host first asks for the permission and only starts the
    // scanner once the grant comes back.
    @Test
    public void barcodeScannedAfterCameraPermissionIsReturnedToTheForm() throws Exception {
        openForm();
        String callback = nextCallback();
        activity.callHost(message("BarcodeScan", new JSONObject().put("callback", callback)));
        // The request is made on the action's thread; its own intent is taken first, so the next one is the scan's.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent.getAction());
        // The request names the camera; its request code is read back below so the host can match
        // the result to this pending scan.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is set on the application before the callback runs, so a permission check
        // inside onRequestPermissionsResult agrees with the result array passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The scanner is started only after the grant, and possibly on another thread, hence the
        // wait.
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // The scanner's text comes back in the SCAN_RESULT extra; the host passes it to the form
        // as barcodeText.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "5012345678900"));
        assertEquals("5012345678900", reply(callback).getString("barcodeText"));
    }

    // A captured photo becomes an encrypted attachment that can be rotated, is served decrypted to
    // the page, and whose file goes away when the form deletes it.
    @Test
    public void cameraPhotoIsAttachedRotatedServedDecryptedAndDeleted() throws Exception {
        // The attachment is stored encrypted, so the test waits until the signed-in user's
        // credentials are ready, the latch at zero, before opening the form.
        waitFor(() -> ready.getCount() == 0, () -> "the signed-in user's credentials never got ready");
        openForm();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String callback = nextCallback();
        // With -1 for both resolutions the 80 by 60 picture keeps its size, as the rotation check
        // below shows.
        activity.callHost(message("Camera", new JSONObject().put("callback", callback).put("resolutionX", -1).put("resolutionY", -1)));
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // the camera writes its picture where the FileProvider address it was given points
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".provider", output.getAuthority());
        // The test plays the camera: an 80 by 60 JPEG is written into the app's external pictures
        // directory under the file name the URI ends with.
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no data intent; the host finds the picture through the file it named
        // and replies with the new attachment's id.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        int attachmentId = reply(callback).getInt("attachmentId");

        // The rotation swaps the sides, so 80 wide by 60 high comes back 60 wide by 80 high, read
        // through the same interception the page uses.
        Bitmap rotated = served(call("RotateImage", new JSONObject().put("attachmentId", attachmentId)));
        assertEquals(60, rotated.getWidth());
        assertEquals(80, rotated.getHeight());

        // deleting the photo in the form deletes its encrypted file too
        File stored = activity._task.getWorkingTask().getAttachmentFile(attachmentId);
        assertTrue(stored.exists());
        call("DeleteAttachment", new JSONObject().put("attachmentId", attachmentId), false);
        // The file may be removed off the calling thread, so its absence is waited for.
        waitFor(() -> !stored.exists(), () -> stored + " is still there");
    }

    @Test
    public void galleryImageIsScaledToTheFormsResolution() throws Exception {
        waitFor(() -> ready.getCount() == 0, () -> "the signed-in user's credentials never got ready");
        openForm();
        String callback = nextCallback();
        // The form asks for 40 by 30; the picked image is 160 by 120, the same shape, so scaling
        // by a quarter gives exactly 40 by 30.
        activity.callHost(message("SelectGalleryImage", new JSONObject().put("callback", callback).put("resolutionX", 40).put("resolutionY", 30)));
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        // The gallery is played by a file in the cache directory, returned as a file URI in the
        // result's data.
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        int attachmentId = reply(callback).getInt("attachmentId");

        // GetImageUrl replies with the URL and the size; served decodes the bytes the web view
        // would be given for that URL.
        JSONObject image = call("GetImageUrl", new JSONObject().put("attachmentId", attachmentId));
        Bitmap attached = served(image);
        assertEquals(40, attached.getWidth());
        assertEquals(30, attached.getHeight());
        // the form is told the size of the image it is served
        assertEquals(40, image.getInt("width"));
        assertEquals(30, image.getInt("height"));
    }

    // Each action starts its screen with a plain startActivity, checked in the order the actions
    // were sent.
    @Test
    public void callLinkAndNavigationStartTheirScreens() throws Exception {
        openForm();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM, a GSM phone type and the CALL_PHONE grant are set before the call, so any
        // telephony state the host consults reports a usable phone.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The reply is not read; the check is on the direct-call intent, whose data is a tel: URI
        // built from the number.
        call("Call", new JSONObject().put("number", "01911234567"), false);
        assertStarted(Intent.ACTION_CALL, "tel:01911234567");
        call("OpenUrl", new JSONObject().put("url", "https://example.org/help"), false);
        assertStarted(Intent.ACTION_VIEW, "https://example.org/help");
        // Address and postcode are joined with one space into the maps URL's daddr query, and the
        // space is left unencoded in the data string.
        call("LaunchNavigation", new JSONObject().put("address", "1 High Street").put("postcode", "NE1 1AA"), false);
        assertStarted(Intent.ACTION_VIEW, "http://maps.google.com/maps?daddr=1 High Street NE1 1AA");
    }

    // A form link in OpenUrl opens a new TaskActivity for the named form with the given data
    // instead of viewing a URL.
    @Test
    public void createTaskLinkOpensTheNamedFormWithItsData() throws Exception {
        openForm();
        String data = "{\"RepairDescription\":\"Loose tile\"}";
        // The form type and the initial data both travel base64-encoded in the link's query; the
        // host decodes them before looking the form up by name.
        call("OpenUrl", new JSONObject().put("url", "firsttouch://CreateTask?formType=" + base64("Report a Repair")
                + "&data=" + base64(data)), false);
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        // The form id extra is the id of the named definition, and the initial data reaches the
        // new task unchanged.
        assertEquals(FormManager.getInstance().getFormDefinition("Report a Repair").getId(), started.getSerializableExtra(TaskActivity.INTENT_FORM_ID));
        assertEquals(data, started.getStringExtra(TaskActivity.INTENT_INITIAL_DATA));
    }

    // ExecuteSql finds a reference database by its short name, runs writes and reads on it, keeps
    // large numbers whole and refuses paths outside its folder.
    @Test
    public void sqlRunsOnAReferenceDatabaseInsideItsFolder() throws Exception {
        openForm();
        // The stored file has an extra dotted segment in its name that the form leaves out: the
        // form asks for Lookups.db and the host finds this file in the database directory.
        File file = new File(ResourceFileManager.getDatabaseDirectory(), "Lookups.0000abcd.db");
        try (SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            database.execSQL("CREATE TABLE Trades (Name TEXT)");
        }
        // The insert reports one row affected; the select after it shows the row was written to
        // that same file.
        JSONObject inserted = call("ExecuteSql", new JSONObject().put("database", "Lookups.db").put("statement", "INSERT INTO Trades VALUES ('Plumber')"));
        assertEquals(1, inserted.getInt("rowsAffected"));
        JSONObject selected = call("ExecuteSql", new JSONObject().put("database", "Lookups.db").put("statement", "SELECT Name FROM Trades"));
        assertEquals("Plumber", selected.getJSONArray("rows").getJSONObject(0).getString("Name"));
        // 64-bit integers (such as a time in milliseconds) and reals reach the form whole
        JSONObject numbers = call("ExecuteSql", new JSONObject().put("database", "Lookups.db")
                .put("statement", "SELECT 4102444800000 AS Due, 54.9783 AS Latitude")).getJSONArray("rows").getJSONObject(0);
        // 4102444800000 lies beyond the 32-bit range, so reading back the same long shows it was
        // not narrowed; the real is compared with zero tolerance.
        assertEquals(4102444800000L, numbers.getLong("Due"));
        assertEquals(54.9783, numbers.getDouble("Latitude"), 0);
        // a name reaching out of the databases folder is refused
        assertFalse(call("ExecuteSql", new JSONObject().put("database", "../Database/Lookups.db").put("statement", "SELECT 1")).getBoolean("succeeded"));
    }

    // Like the databases, a reference file is found by a name without the extra dotted segment
    // that the stored asset carries.
    @Test
    public void referenceFileContentsAreReturnedToTheForm() throws Exception {
        openForm();
        // The reply's contents are compared with the asset file read straight from the source
        // tree.
        JSONObject read = call("GetFileContents", new JSONObject().put("fileName", "SelfServiceForm.js"));
        assertTrue(read.getBoolean("succeeded"));
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/Resource/SelfServiceForm.3bfeba93.js"))), read.getString("fileContents"));
        // A name with no matching file gives succeeded false rather than an error.
        assertFalse(call("GetFileContents", new JSONObject().put("fileName", "NoSuchFile.txt")).getBoolean("succeeded"));
    }

    @Test
    public void addressPartsAreTranslatedIntoALatitudeAndLongitude() throws Exception {
        // The shadow geocoder answers only this exact string, so the host must drop the null part
        // and join the other three parts with single spaces.
        ShadowPlaceGeocoder.places.put("12 Elm Road Newtown NE1 2AB", new double[] {54.97, -1.61});
        openForm();
        JSONObject found = call("TranslateLocationIntoLatLong", new JSONObject()
                .put("locationParts", new JSONArray().put("12 Elm Road").put(JSONObject.NULL).put("Newtown").put("NE1 2AB")));
        assertFalse(found.getBoolean("error"));
        assertEquals(54.97, found.getDouble("latitude"), 0);
        assertEquals(-1.61, found.getDouble("longitude"), 0);
        // An address the shadow geocoder does not know gives error true with the reason text.
        JSONObject missing = call("TranslateLocationIntoLatLong", new JSONObject().put("locationParts", new JSONArray().put("Nowhere")));
        assertTrue(missing.getBoolean("error"));
        assertEquals("Address not found", missing.getString("reason"));
    }

    // A SendEvent message from the form ends up on the server's task queue.
    @Test
    public void eventSentByTheFormReachesTheServer() throws Exception {
        waitFor(() -> ready.getCount() == 0, () -> "the signed-in user's credentials never got ready");
        openForm();
        // The event name arrives prefixed with the form's name and a dot, and its data is carried
        // in the content.
        call("SendEvent", new JSONObject().put("messageName", "RepairChased").put("data", new JSONObject().put("Note", "Any news?")), false);
        // Sending happens in the background, so the received list is polled; on timeout the
        // message gives the count received.
        waitFor(() -> server.taskQueue.received().stream().anyMatch(r -> "Report a Repair.RepairChased".equals(r.messageName)
                && r.content.contains("Any news?")), () -> "the stand-in received " + server.taskQueue.received().size() + " events/requests");
    }

    // --- helpers ---

    private void openForm() throws Exception {
        // Every test here uses the same form, looked up by name so the id matches the definition
        // the form manager loaded.
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
    }

    // Enables the network provider and feeds it one fix stamped with the current time, so the fix
    // is never older than the running test.
    private void networkFix(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    // Takes the next plainly started intent, so actions checked with it must be checked in the
    // order they were sent.
    private void assertStarted(String action, String data) throws Exception {
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    // NO_WRAP keeps the encoding on one line with no newline inside the link's query; getBytes
    // uses the default charset, which is enough for the ASCII text passed here.
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** The image the form's page gets for an image URL the host handed it. */
    private Bitmap served(JSONObject image) throws Exception {
        WebView viewer = activity.findViewById(R.id.task_viewer);
        return BitmapFactory.decodeStream(shadowOf(viewer).getWebViewClient()
                .shouldInterceptRequest(viewer, "file://" + image.getString("imageUrl")).getData());
    }
}

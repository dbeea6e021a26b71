/*
 * Hosts an HTML task form in a WebView and acts as its native side. Once the application reports
 * it is ready, LoadTask finds or creates the task for the intent's form id. initialiseTaskViewer
 * then copies the form page and loads it, with this activity exposed to JavaScript as
 * NativeHostProxy. The form calls callHost with JSON, each call runs on a pool thread, and replies
 * go back through invokeResponseScript as calls of the named JavaScript callback carrying
 * userState and a response object. Work done in other activities (camera, gallery, barcode,
 * signature, location picker) keeps its callback in the serialisable state object and is answered
 * from onActivityResult once hideStatusPanel has marked the task loaded.
 */
package com.renvaro.selfservice;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.FormManager;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.SharedStorage;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.comms.SendRequestMessageCommsRequest;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.BasicFormDefinition;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.WorkingTask;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.business.tasks.exceptions.TaskDeletedException;
import com.renvaro.business.tasks.json.JsonNavigationHistory;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.ResourceFileManager;
import com.renvaro.utilities.EventLog;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.keyboard.KeyboardVisibilityDetector;
import app.keyboard.KeyboardVisibilityMonitor;
import app.keyboard.KeyboardVisibilityWatcher;
import app.keyboard.VisibilityCallback;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a Task.
 */
public class TaskActivity extends AppCompatActivity {
    // Log tag
    static final String Tag = "TaskActivity";

    /**
     * Values checked by setNavigationButtonAction: "None" hides the button, "Finish" shows the
     * submit or close caption, and any other value becomes the button's caption.
     */
    private final static String ButtonActionNone = "None";
    private final static String ButtonActionFinish = "Finish";

    // Standard intent parameters
    public static final String INTENT_FORM_ID = "FormId";
    /**
     * Optional intent extra holding JSON text that LoadTask parses as the initial data of a new
     * task; if it is present, LoadTask discards any existing task for the same form instead of
     * reusing it.
     */
    public static final String INTENT_INITIAL_DATA = "InitialData";

    /**
     * Keys of the JSON objects exchanged with the form; for example, getCurrentLocationCallback
     * builds a response with latitude, longitude, error and reason, which invokeResponseScript
     * wraps under the response key next to userState.
     */
    private final static String JsonAction = "action";
    private final static String JsonActionName = "actionName";
    private final static String JsonAddress = "address";
    private final static String JsonAppName = "appName";
    private final static String JsonAppVersion = "appVersion";
    private final static String JsonAttachmentId = "attachmentId";
    private final static String JsonBackgroundText = "backgroundText";
    private final static String JsonBarcodeText = "barcodeText";
    private final static String JsonButtons = "buttons";
    private final static String JsonCallback = "callback";
    private final static String JsonCapabilities = "capabilities";
    private final static String JsonColumnCount = "columnCount";
    private final static String JsonCompletedSubTaskId = "completedSubTaskId";
    private final static String JsonCurrentHeight = "currentHeight";
    private final static String JsonCurrentWidth = "currentWidth";
    private final static String JsonData = "data";
    private final static String JsonDataTree = "dataTree";
    private final static String JsonDatabase = "database";
    private final static String JsonDeviceName = "deviceName";
    private final static String JsonDeviceSize = "deviceSize";
    private final static String JsonEnvironmentName = "environmentName";
    private final static String JsonError = "error";
    private final static String JsonErrors = "errors";
    private final static String JsonFormTypeName = "formTypeName";
    private final static String JsonHeight = "height";
    private final static String JsonImageUrl = "imageUrl";
    private final static String JsonInitialLocationParts = "initialLocationParts";
    private final static String JsonInitialLocationType = "initialLocationType";
    private final static String JsonInterval = "interval";
    private final static String JsonIsReadonly = "isReadonly";
    private final static String JsonKey = "key";
    private final static String JsonLandscapeWidth = "landscapeWidth";
    private final static String JsonLatitude = "latitude";
    private final static String JsonLocationParts = "locationParts";
    private final static String JsonLongitude = "longitude";
    private final static String JsonMaxValue = "maxValue";
    private final static String JsonMessage = "message";
    private final static String JsonMessageName = "messageName";
    private final static String JsonMinValue = "minValue";
    private final static String JsonNavigationHistory = "navigationHistory";
    private final static String JsonNumber = "number";
    private final static String JsonOsName = "osName";
    private final static String JsonOsVersion = "osVersion";
    private final static String JsonPackageName = "packageName";
    private final static String JsonParameters = "parameters";
    private final static String JsonPromptText = "promptText";
    private final static String JsonPostcode = "postcode";
    private final static String JsonPredefinedLocationParts = "predefinedLocationParts";
    private final static String JsonPredefinedLocationType = "predefinedLocationType";
    private final static String JsonReason = "reason";
    private final static String JsonReadOnly = "readOnly";
    private final static String JsonResolutionX = "resolutionX";
    private final static String JsonResolutionY = "resolutionY";
    private final static String JsonResourceName = "resourceName";
    private final static String JsonResponse = "response";
    private final static String JsonResult = "result";
    private final static String JsonRows = "rows";
    private final static String JsonRowsAffected = "rowsAffected";
    private final static String JsonSeverity = "severity";
    private final static String JsonSharedStorage = "sharedStorageValues";
    private final static String JsonSignature = "signature";
    private final static String JsonStatement = "statement";
    private final static String JsonSucceeded = "succeeded";
    private final static String JsonSubTaskId = "subTaskId";
    private final static String JsonTaskEnvironmentId = "taskEnvironment";
    private final static String JsonTaskId = "taskId";
    private final static String JsonText = "text";
    private final static String JsonType = "type";
    private final static String JsonUrl = "url";
    private final static String JsonUserCancelled = "userCancelled";
    private final static String JsonUserProperties = "userProperties";
    private final static String JsonUserState = "userState";
    private final static String JsonValue = "value";
    private final static String JsonWidth = "width";

    private final static String ActionOpenTaskCommand = "OpenTask";
    private final static String ActionGetTaskCommand = "GetTask";
    private final static String ActionSaveTaskCommand = "SaveTask";
    private final static String ActionSaveNavigationHistory = "SaveNavigationHistory";
    private final static String ActionGetNavigationHistoryCommand = "GetNavigationHistory";
    private final static String ActionCompleteTaskCommand = "CompleteTask";
    private final static String ActionMakeRequestCommand = "MakeRequest";
    private final static String ActionGetDataListCommand = "GetDataList";
    private final static String ActionGetDataTreeCommand = "GetDataTree";
    private final static String ActionAcknowledgeRequestCompleteCommand = "AcknowledgeRequestComplete";
    private final static String ActionValidationErrorCommand = "ValidationError";
    private final static String ActionDeleteAttachmentCommand = "DeleteAttachment";
    private final static String ActionGetImageUrlCommand = "GetImageUrl";
    private final static String ActionRotateImageCommand = "RotateImage";
    private final static String ActionLogCommand = "Log";
    private final static String ActionShowDialogCommand = "ShowDialog";
    private final static String ActionSetLeftNavButtonActionCommand = "SetLeftNavButtonAction";
    private final static String ActionSetRightNavButtonActionCommand = "SetRightNavButtonAction";
    private final static String ActionSetSharedStorageValue = "SetSharedStorageValue";
    private final static String ActionCreateSubTaskCommand = "CreateSubTask";
    private final static String ActionCompleteSubTaskCommand = "CompleteSubTask";
    private final static String ActionDeleteSubTask = "DeleteSubTask";
    private final static String ActionSelectDateTime = "SelectDateTime";
    private final static String ActionBarcodeScan = "BarcodeScan";
    private final static String ActionGetCurrentLocation = "GetCurrentLocation";
    private final static String ActionPickLocation = "PickLocation";
    private final static String ActionGetSignature = "GetSignature";
    private final static String ActionGetSignatureImageUrl = "GetSignatureImageUrl";
    private final static String ActionCameraCommand = "Camera";
    private final static String ActionSelectGalleryImage = "SelectGalleryImage";
    private final static String ActionCall = "Call";
    private final static String ActionSendEvent = "SendEvent";
    private final static String ActionGetFileContentsCommand = "GetFileContents";
    private final static String ActionLaunchNavigation = "LaunchNavigation";
    private final static String ActionOpenUrl = "OpenUrl";
    private final static String ActionExecuteSql = "ExecuteSql";
    private final static String ActionTranslateLocationIntoLatLong = "TranslateLocationIntoLatLong";

    /**
     * Prefix joined to the working page path in loadTask to form the URL handed to
     * WebView.loadUrl.
     */
    private final static String FileProtocol = "file:///";
    /**
     * Fixed name of the photo file that cameraCapture asks the camera app to write and that
     * receiveCameraCallback reads and then deletes, so each capture overwrites the previous
     * temporary file.
     */
    private final static String ImageFileName = "1stTouch_img.jpg";
    private final static String HtmlFormTag = "HtmlForm";
    // The longest onStop waits for the form to answer saveState
    private final static long SaveStateTimeoutMilliseconds = 3000;

    // Permission and activity request codes
    private final static int BarcodeScanRequestCode = 1;
    /**
     * Only onRequestPermissionsResult handles this code; a grant places a call to
     * state.TelephoneNumber. The codes 1 to 9 are all distinct. BarcodeScanRequestCode is used
     * both for the permission request and for the scanner activity, because these two results
     * arrive through different callbacks.
     */
    final static int CallPhonePermissionsRequestCode = 2;
    private final static int CameraPermissionsRequestCode = 3;
    /**
     * onActivityResult handles this code whatever the result code is; receiveCameraCallback acts
     * only while state.CameraCallback is set.
     */
    private final static int CameraRequestCode = 4;
    private final static int GetCurrentLocationPermissionsRequestCode = 5;
    private final static int PickLocationPermissionsRequestCode = 6;
    private final static int PickLocationRequestCode = 7;
    final static int SelectGalleryImageRequestCode = 8;
    final static int SignatureRequestCode = 9;

    // Capabilities
    private final static String JsonCameraCapability = "Camera";
    /**
     * Capability names that getDeviceInfo lists: Phone when the phone type is not none, Navigation
     * when the location feature exists, and Camera when the camera feature exists.
     */
    private final static String JsonNavigationCapability = "Navigation";
    private final static String JsonPhoneCapability = "Phone";
    private final static String JsonAndroidOsName = "Android";

    /**
     * Static, so getDeviceInfo builds it once and every instance of the activity then returns that
     * same object.
     */
    private static JSONObject _deviceInfo;

    /**
     * The task being edited. LoadTask assigns it on a background thread, and onBackPressed,
     * getImageUrl, rotateImage and the camera and gallery handlers read its working task.
     */
    Task _task;
    SendRequestMessageCommsRequest _request;

    /**
     * The single action runOnTaskLoaded keeps until loading ends; hideStatusPanel runs it once and
     * then sets it back to null.
     */
    private Runnable _taskLoadedRunnable;
    /**
     * Runs each callHost call; a cached pool starts a thread for each concurrent call and reuses
     * idle ones.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * False while the dialog panel is shown; the WebView touch listener returns its negation, so
     * touches are consumed and never reach the form during a dialog.
     */
    private boolean _taskViewerEnabled = true;
    /**
     * Kept so that onDestroy can unregister the keyboard detection set up in onCreate.
     */
    private KeyboardVisibilityWatcher _keyboardVisibilityEvent;

    /**
     * Set once, on the UI thread, by hideStatusPanel; until then runOnTaskLoaded stores its action
     * instead of running it.
     */
    private boolean _taskLoaded = false;

    // State (Saved during rotation)
    TaskActivityState state;

    /**
     * Restores the saved state so that pending callback names survive recreation. It then sets up
     * the window, orientation and keyboard handling, and waits for the application to be ready
     * before loading the task.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh TaskActivityState is used on first launch or when the bundle lacks the "state"
        // key that onSaveInstanceState writes.
        if (savedInstanceState != null && savedInstanceState.containsKey("state")) {
            state = (TaskActivityState)
                    savedInstanceState.getSerializable("state");
        } else {
            state = new TaskActivityState();
        }

        // FLAG_SECURE blocks screenshots and screen recording of the form unless developer mode is
        // on; with the default of false the window is secure.
        if (!ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_task);

        // Screens whose smallest width is below Application.SCREEN_WIDTH_LARGE stay in portrait,
        // turning by sensor only between the two portrait orientations.
        if (getResources().getConfiguration().smallestScreenWidthDp < Application.SCREEN_WIDTH_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The bottom navigation bar is hidden while the keyboard is visible and shown again when
        // the keyboard goes away.
        VisibilityCallback visibilityCallback = new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                findViewById(R.id.task_navigation).setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
        };

        int mode = getWindow().getAttributes().softInputMode;

        // The keyboard detection depends on the window resizing when the keyboard opens, so a
        // window whose soft input mode has the adjust-nothing bits set is refused by throwing.
        if ((mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING."
                    + " In this case window will not be resized");
        }

        // Setup keyboard visibility event
        View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // The detector listens to global layout changes of the content root view; the monitor
        // wraps it so onDestroy can unregister it.
        KeyboardVisibilityDetector detector = new KeyboardVisibilityDetector(rootView, visibilityCallback);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(detector);
        _keyboardVisibilityEvent = new KeyboardVisibilityMonitor(this, detector);

        // LoadTask is started on the UI thread, where AsyncTask.execute must be called, and only
        // after the application reports it is ready; preparation state changes are ignored.
        Application.registerApplicationReadyListener(new ApplicationReadyListener() {
            @Override
            public void onApplicationReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new LoadTask().execute();
                    }
                });
            }

            @Override
            public void onApplicationPreparationStateChange(String preparationState) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregister the keyboard visibility listener
        _keyboardVisibilityEvent.unregister();
        super.onDestroy();
    }

    /**
     * For a submittable task while a user is signed in, back asks whether to save or discard;
     * otherwise the activity closes straight away.
     */
    @Override
    public void onBackPressed() {
        try {
            if ((_task != null) && !_task.getWorkingTask().getFormDefinition().isTasksNotSubmittable() &&
                    NewAuthenticator.getInstance().isLoggedIn()) {
                // Save tells the task manager the task is closing and keeps it. Discard also
                // abandons and deletes the task, and a failure there is logged before the activity
                // still closes. The third button has no callback, so it only hides the dialog and
                // the activity stays open.
                showDialog(getString(R.string.task_save_progress_prompt),
                        getString(R.string.task_save_progress_save), new Runnable() {
                            @Override
                            public void run() {
                                ((Application) ApplicationBase.getGlobalContext()).getTaskManager()
                                        .closingTask(_task.getWorkingTask());
                                TaskActivity.super.onBackPressed();
                            }
                        },
                        getString(R.string.task_save_progress_discard), new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((Application) ApplicationBase.getGlobalContext()).getTaskManager()
                                            .closingTask(_task.getWorkingTask());
                                    _task.abandon();
                                    _task.delete();
                                } catch (FailedToSaveTaskException e) {
                                    EventLog.logException(e);
                                }
                                TaskActivity.super.onBackPressed();
                            }
                        }, getString(R.string.dialog_cancel_button_text), null);
            } else {
                super.onBackPressed();
            }
        } catch (UnknownFormException | IOException | TaskDeletedException e) {
            // If the form definition cannot be read, the exception is logged and
            // super.onBackPressed is not called, so the activity stays open.
            EventLog.logException(e);
        }
    }

    @Override
    public void onStop() {
        // onStop blocks the UI thread until the form answers saveState by calling callHost with
        // the SaveTask action, whose handler notifies this same activity. The wait ends after
        // SaveStateTimeoutMilliseconds when no answer comes (a page not yet loaded, or a form
        // that never answers), or when the thread is interrupted; stopping then carries on.
        synchronized (this) {
            invokeScript("saveState");
            try {
                wait(SaveStateTimeoutMilliseconds);
            } catch (InterruptedException e) {
            }
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole TaskActivityState, including pending callback names and user states, goes into
        // the bundle under "state", the key onCreate looks for.
        outState.putSerializable("state", state);

        super.onSaveInstanceState(outState);
    }

    /**
     * Called from the form's JavaScript through the NativeHostProxy interface.
     *
     * @param data The JSON encoded call from the form.
     */
    @JavascriptInterface
    public void callHost(String data) {
        // The call is handed to a cached thread pool so the JavaScript bridge thread returns at
        // once. Each call may get its own thread, so calls run concurrently and replies can reach
        // the form in a different order from the calls. ActionRunnable dispatches every action.
        threadPool.execute(new ActionRunnable(this, data));
    }

    final void showDialog(final String text, final String leftButtonText, final Runnable leftButtonCallback,
                          final String middleButtonText, final Runnable middleButtonCallback,
                          final String rightButtonText, final Runnable rightButtonCallback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Form touches are disabled before the panel appears; a button click or hideDialog
                // enables them again.
                _taskViewerEnabled = false;

                FrameLayout dialogPanel = (FrameLayout) findViewById(R.id.dialog_panel);
                TextView dialogText = (TextView) findViewById(R.id.dialog_text);
                TextView leftButton = (TextView) findViewById(R.id.dialog_left_button);
                TextView middleButton = (TextView) findViewById(R.id.dialog_middle_button);
                TextView rightButton = (TextView) findViewById(R.id.dialog_right_button);

                dialogText.setText(text);
                // A null button text hides that button, so showDialog(text) shows a panel with no
                // buttons that only hideDialog can close.
                configureDialogButton(dialogPanel, leftButton, leftButtonText, leftButtonCallback);
                configureDialogButton(dialogPanel, middleButton, middleButtonText, middleButtonCallback);
                configureDialogButton(dialogPanel, rightButton, rightButtonText, rightButtonCallback);
                dialogPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the text in a dialog without buttons; AcknowledgeRequestComplete (hideDialog) closes it.
     */
    final void showMessage(String text) {
        showDialog(text);
    }

    /**
     * Replaces the text of the dialog shown by showMessage while a request is in progress.
     */
    final void setProgressDialogContentText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.dialog_text)).setText(text);
            }
        });
    }

    private void showDialog(String text) {
        showDialog(text, null, null, null, null,
                null, null);
    }

    final void showDialog(String text, String leftButtonText, Runnable leftButtonCallback) {
        showDialog(text, leftButtonText, leftButtonCallback, null, null,
                null, null);
    }

    /**
     * The shorter overloads pass null for the unused buttons; with two buttons the left and right
     * slots are filled and the middle one stays hidden.
     */
    final void showDialog(String text, String leftButtonText, Runnable leftButtonCallback,
                          String rightButtonText, Runnable rightButtonCallback) {
        showDialog(text, leftButtonText, leftButtonCallback, null, null,
                rightButtonText, rightButtonCallback);
    }

    final void barcodeScan() {
        // Without camera permission a request is made, and onRequestPermissionsResult calls
        // barcodeScan again on a grant; a denial sends nothing to the form.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, BarcodeScanRequestCode);
        } else {
            // Replaces the process's VM policy with one that has no checks enabled before the
            // scanner starts.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent intent = new Intent(ApplicationBase.getGlobalContext(), CaptureActivity.class);
            // The scanner is told not to save a scan history, and its result returns to
            // onActivityResult under BarcodeScanRequestCode.
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.putExtra("SAVE_HISTORY", false);
            startActivityForResult(intent, BarcodeScanRequestCode);
        }
    }

    final void cameraCapture() {
        // Same permission pattern as barcodeScan, using CameraPermissionsRequestCode, so a grant
        // repeats cameraCapture.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CameraPermissionsRequestCode);
        } else {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes to the fixed file in the app's external Pictures directory,
            // shared through a FileProvider whose authority is the package name plus ".provider";
            // receiveCameraCallback later reads that same path.
            String authority = getPackageName() + ".provider";
            File cameraImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + ImageFileName);
            startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, authority, cameraImage)), CameraRequestCode);
        }
    }

    /**
     * Each visible button closes the panel and enables the form before running its callback, so a
     * callback that opens another dialog is not hidden by the click.
     */
    private void configureDialogButton(final FrameLayout dialogPanel, final TextView button,
                                       final String text, final Runnable buttonCallback) {
        if (text != null) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPanel.setVisibility(View.GONE);
                    _taskViewerEnabled = true;

                    if (buttonCallback != null) {
                        buttonCallback.run();
                    }
                }
            });
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Files under the Images working directory hold encrypted Base64 text; this loads them,
     * decodes them and serves the bytes as JPEG. Any failure is logged and null is returned, which
     * the WebView treats as no interception.
     */
    private WebResourceResponse decryptImageAttachment(File attachment) {
        try {
            String encodedImageData = EncryptedDataSerialiser.load(attachment);

            byte[] decodedImageData = Base64.decode(encodedImageData, Base64.DEFAULT);
            ByteArrayInputStream imgData = new ByteArrayInputStream(decodedImageData);

            return new WebResourceResponse("image/jpeg", "UTF-8", imgData);
        } catch (Exception e) {
            com.renvaro.utilities.EventLog.logException(LogSeverity.Error, e, "Error decrypting image file");
            return null;
        }
    }

    /**
     * Runs one statement in its own transaction and reads changes() before the transaction ends,
     * on the same connection, so the count belongs to this statement; an UPDATE touching 3 rows
     * returns 3. If execSQL throws, the transaction ends without being marked successful, so it is
     * rolled back and the exception propagates.
     */
    final int executeNonQuery(SQLiteDatabase db, String statement) {
        db.beginTransaction();
        int rowsAffected = 0;
        try {
            db.execSQL(statement);
            rowsAffected = getAffectedRows(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowsAffected;
    }

    /**
     * Each row becomes a JSON object keyed by column name, with values typed by the cursor's
     * column type: blob as byte array, float as double, integer as long, and anything else as
     * string. Rows keep cursor order, and a query with no rows gives an empty array.
     */
    final JSONArray executeQuery(SQLiteDatabase db, String statement) throws JSONException {
        JSONArray array = new JSONArray();
        // Try-with-resources closes the cursor even when a put throws JSONException.
        try (Cursor existingTableCursor = db.rawQuery((statement), null)) {
            while (existingTableCursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int index = 0; index < existingTableCursor.getColumnCount(); index++) {
                    if (existingTableCursor.getType(index) == Cursor.FIELD_TYPE_BLOB) {
                        row.put(existingTableCursor.getColumnName(index), existingTableCursor.getBlob(index));
                    } else if (existingTableCursor.getType(index) == Cursor.FIELD_TYPE_FLOAT) {
                        row.put(existingTableCursor.getColumnName(index), existingTableCursor.getDouble(index));
                    } else if (existingTableCursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
                        row.put(existingTableCursor.getColumnName(index), existingTableCursor.getLong(index));
                    } else if (existingTableCursor.getType(index) == Cursor.FIELD_TYPE_NULL) {
                        // org.json's put removes the key for a null value, so a SQL NULL column is
                        // absent from the row object rather than present as null.
                        row.put(existingTableCursor.getColumnName(index), (Object) null);
                    } else {
                        row.put(existingTableCursor.getColumnName(index), existingTableCursor.getString(index));
                    }
                }
                array.put(row);
            }
        }

        return array;
    }

    /**
     * SQLite's changes() gives the number of rows changed by the most recent INSERT, UPDATE or
     * DELETE on this connection; 0 is returned if the query yields no row.
     */
    private int getAffectedRows(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT changes()", null)) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return 0;
    }

    /*
        Native callback functions
     */

    final void getCurrentLocation() {
        // Without fine location permission a request is made. onRequestPermissionsResult calls
        // this again on a grant, or on a denial replies to the form with error true and reason "No
        // location available".
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GetCurrentLocationPermissionsRequestCode);
        } else {
            // The lookup starts on the UI thread with a Handler created there, and both of its
            // outcomes end in getCurrentLocationCallback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImmediateLocationSubscriptionThread.getLocationWaitForResult(TaskActivity.this, new Handler(),
                            new ILocationCallbackHandler() {
                                @Override
                                public void onLocationFetchFailed() {
                                    // A failure replies with latitude and longitude 0 and error
                                    // true; a fix replies with its coordinates, error false and an
                                    // empty reason.
                                    getCurrentLocationCallback(0, 0, true, "No location available");
                                }

                                @Override
                                public void onLocationChanged(Location location) {
                                    getCurrentLocationCallback(location.getLatitude(), location.getLongitude(), false, "");
                                }

                            }, 10000L);
                }
            });
        }
    }

    /**
     * The callback name and user state are read from state, so both the direct call and the retry
     * after a permission prompt reply to the same form callback.
     */
    private void getCurrentLocationCallback(double latitude, double longitude, boolean error, String reason) {
        try {
            JSONObject response = new JSONObject();
            response.put(JsonLatitude, latitude);
            response.put(JsonLongitude, longitude);
            response.put(JsonError, error);
            response.put(JsonReason, reason);

            invokeResponseScript(state.GetCurrentLocationCallback, state.GetCurrentLocationUserState, response);
        } catch (JSONException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while notifying the HTML form");
        }
    }

    /**
     * Copies the attachment's file under a timestamped name into the Images working directory and
     * replies with the copy's path and pixel size. The copy stays encrypted on disk;
     * shouldInterceptRequest decrypts it when the form loads that path.
     */
    final void getImageUrl(int attachmentId, String callback, String userState) throws IOException, JSONException,
            GeneralSecurityException, AuthenticationException {
        File originalImage = _task.getWorkingTask().getAttachmentFile(attachmentId);
        File imagesDirectory = new File(ResourceFileManager.getWorkingDirectory(), "Images");

        // mkdir creates only the last directory, so the working directory itself must already
        // exist.
        if (!imagesDirectory.exists()) {
            imagesDirectory.mkdir();
        }

        File decrypted = new File(imagesDirectory, originalImage.getName());
        String extension = FileUtility.getExtension(decrypted);
        DateTime now = new DateTime();
        String timestamp = DateTimeFormat.forPattern("yyyyMMddHHmmss").print(now);
        // The timestamp, accurate to the second, goes into the new extension, so copies made in
        // different seconds get different names and the form receives a new URL.
        decrypted = FileUtility.changeExtension(decrypted, String.format(".%1$s%2$s", timestamp, extension));

        FileUtility.copy(originalImage, decrypted);

        // The size is read from the decrypted image, as decryptImageAttachment serves it.
        byte[] imageData = Base64.decode(EncryptedDataSerialiser.load(decrypted), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        JSONObject response = new JSONObject();
        response.put(JsonImageUrl, decrypted.getPath());
        // Width and height are 0 when the image can't be decoded as a bitmap.
        response.put(JsonWidth, image != null ? image.getWidth() : 0);
        response.put(JsonHeight, image != null ? image.getHeight() : 0);

        invokeResponseScript(callback, userState, response);
    }

    /**
     * Looks up a bundled image by name through ResourceOrAssetFileRetriever, scaled to the screen
     * width, and serves it as PNG bytes at quality 100. Null is returned when no image is found or
     * any exception occurs; the caller then keeps looking through the sibling files.
     */
    private WebResourceResponse getWebResourceResponseFromImageAsset(WebView view, String imageName) {
        WebResourceResponse result = null;
        try {
            // Override images are scaled to the screen width.
            BitmapDrawable imageBitmap = (BitmapDrawable) ResourceOrAssetFileRetriever.getImage(imageName,
                    (Activity) view.getContext(), view.getResources().getConfiguration().screenWidthDp);
            if (imageBitmap == null) {
                return null;
            }
            Bitmap b = imageBitmap.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            ByteArrayInputStream imgData = new ByteArrayInputStream(byteArray);
            result = new WebResourceResponse("text/html", "UTF-8", imgData);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Adds each image in imageData (name to Base64 JPEG data) to the working task as an
     * attachment, so that it is sent with the task.
     */
    final void createTaskImages(WorkingTask task, JSONObject imageData) {
        // Each image is added on its own, so a bad Base64 value or a failed save is logged and the
        // loop carries on with the remaining names.
        java.util.Iterator<String> names = imageData.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                task.addAttachment(Base64.decode(imageData.getString(name), Base64.DEFAULT));
            } catch (Exception e) {
                EventLog.logException(LogSeverity.Error, e, "An error occurred while saving the task image " + name);
            }
        }
    }

    /**
     * Shows a date picker (withTime false), a time picker (withTime true, withDate false) or a date
     * picker followed by a time picker (both true). The picked value goes to the "callback" named in
     * parameters.
     */
    final void dateTimePicker(boolean withTime, boolean withDate, JSONObject parameters, String userState,
                              DateTime value, DateTime minValue, DateTime maxValue) {
        // withDate is read only when withTime is true, so withTime false always gives the date
        // picker alone.
        if (!withTime) {
            new DatePickerRunnable(parameters, userState, value, minValue, maxValue).run();
        } else if (!withDate) {
            new TimePickerRunnable(parameters, userState, value).run();
        } else {
            new DateTimePickerRunnable(parameters, userState, value, minValue, maxValue).run();
        }
    }

    /**
     * Opens a date picker at dateValue, bounded by the optional min and max values;
     * DateSetListener sends the chosen date.
     */
    private class DatePickerRunnable implements Runnable {

        @Override
        public void run() {
            TaskActivity activity = TaskActivity.this;

            // the picker's month is zero-based
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DateSetListener(this), dateValue.getYear(), dateValue.getMonthOfYear() - 1, dateValue.getDayOfMonth());

            // A null min or max leaves the picker unbounded on that side.
            if (dateMinDateValue != null)
                (datePickerDialog.getDatePicker()).setMinDate(dateMinDateValue.getMillis());

            if (dateMaxDateValue != null)
                (datePickerDialog.getDatePicker()).setMaxDate(dateMaxDateValue.getMillis());

            datePickerDialog.show();
        }

        final DateTime dateMaxDateValue;

        final DateTime dateMinDateValue;

        final DateTime dateValue;

        final String userState;

        final JSONObject parameters;

        DatePickerRunnable(final JSONObject parameters, final String userState, final DateTime dateValue, final DateTime dateMinDateValue, final DateTime dateMaxDateValue) {
            this.parameters = parameters;

            this.userState = userState;

            this.dateValue = dateValue;

            this.dateMinDateValue = dateMinDateValue;

            this.dateMaxDateValue = dateMaxDateValue;
        }
    }

    /**
     * Replies with the chosen date under "value" as "yyyy/MM/dd". If parameters has no "callback",
     * getString throws JSONException, which is logged, and no reply is sent.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            try {
                TaskActivity activity = TaskActivity.this;
                String callback = outer.parameters.getString("callback");
                String userState = outer.userState;
                JSONObject result = new JSONObject();
                // the picker's month is zero-based
                result.put("value", (new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0)).toString("yyyy/MM/dd"));
                activity.invokeResponseScript(callback, userState, result);
            } catch (final JSONException ex) {
                EventLog.logException(ex);
            }
        }

        final DatePickerRunnable outer;

        DateSetListener(final DatePickerRunnable outer) {
            this.outer = outer;
        }
    }

    /**
     * Shows a time picker at timeValue's hour and minute; the true passed to TimePickerDialog
     * selects the 24-hour view, and TimeSetListener sends the result.
     */
    private class TimePickerRunnable implements Runnable {

        @Override
        public void run() {
            boolean _flag = true;

            TaskActivity activity = TaskActivity.this;

            (new TimePickerDialog(activity, new TimeSetListener(this), timeValue.getHourOfDay(), timeValue.getMinuteOfHour(), _flag)).show();
        }

        final DateTime timeValue;

        final String userState;

        final JSONObject parameters;

        TimePickerRunnable(final JSONObject parameters, final String userState, final DateTime timeValue) {
            this.parameters = parameters;

            this.userState = userState;

            this.timeValue = timeValue;
        }
    }

    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            try {
                TaskActivity activity = TaskActivity.this;
                String callback = outer.parameters.getString("callback");
                String userState = outer.userState;
                JSONObject result = new JSONObject();
                // The time is built on a fixed day with zero seconds and milliseconds, so
                // roundDateTime, which works within the second, leaves it as picked; 14:05 is sent
                // as "14:05:00". A missing "interval" throws JSONException, which is logged, and
                // no reply is sent.
                result.put("value", activity.roundDateTime(new DateTime(1, 1, 1, hour, minute), outer.parameters.getInt("interval")).toString("HH:mm:ss"));
                activity.invokeResponseScript(callback, userState, result);
            } catch (final JSONException ex) {
                EventLog.logException(ex);
            }
        }

        final TimePickerRunnable outer;

        TimeSetListener(final TimePickerRunnable outer) {
            this.outer = outer;
        }
    }

    /**
     * Runs the two-step picker: a date picker whose DateTimeDateSetListener opens a 24-hour time
     * picker at dateTimeValue's hour and minute, and DateTimeTimeSetListener then sends the
     * combined value. Cancelling either dialog sends nothing.
     */
    private class DateTimePickerRunnable implements Runnable {

        @Override
        public void run() {
            TaskActivity activity = TaskActivity.this;

            // the picker's month is zero-based
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DateTimeDateSetListener(this), dateTimeValue.getYear(), dateTimeValue.getMonthOfYear() - 1, dateTimeValue.getDayOfMonth());

            if (dateTimeMinDateValue != null)
                (datePickerDialog.getDatePicker()).setMinDate(dateTimeMinDateValue.getMillis());

            if (dateTimeMaxDateValue != null)
                (datePickerDialog.getDatePicker()).setMaxDate(dateTimeMaxDateValue.getMillis());

            datePickerDialog.show();
        }

        final DateTime dateTimeMaxDateValue;

        final DateTime dateTimeMinDateValue;

        final DateTime dateTimeValue;

        final String userState;

        final JSONObject parameters;

        DateTimePickerRunnable(final JSONObject parameters, final String userState, final DateTime dateTimeValue, final DateTime dateTimeMinDateValue, final DateTime dateTimeMaxDateValue) {
            this.parameters = parameters;

            this.userState = userState;

            this.dateTimeValue = dateTimeValue;

            this.dateTimeMinDateValue = dateTimeMinDateValue;

            this.dateTimeMaxDateValue = dateTimeMaxDateValue;
        }
    }

    /**
     * Passes the picked year, zero-based month and day on to the time step, where they are
     * combined with the picked time.
     */
    private class DateTimeDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            boolean _flag = true;

            TaskActivity activity = TaskActivity.this;

            (new TimePickerDialog(activity, new DateTimeTimeSetListener(this, year, monthOfYear, dayOfMonth), outer.dateTimeValue.getHourOfDay(), outer.dateTimeValue.getMinuteOfHour(), _flag)).show();
        }

        final DateTimePickerRunnable outer;

        DateTimeDateSetListener(final DateTimePickerRunnable outer) {
            this.outer = outer;
        }
    }

    /**
     * Replies with the stored date plus the picked time under "value" as "yyyy/MM/dd HH:mm:ss",
     * with the zero-based month raised by one (picker month 11 becomes 12). The seconds are always
     * 00, since only the hour and minute are set.
     */
    private class DateTimeTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            try {
                DateTimePickerRunnable dateTimeTask = outer.outer;
                TaskActivity activity = TaskActivity.this;
                String callback = dateTimeTask.parameters.getString("callback");
                String userState = outer.outer.userState;
                JSONObject result = new JSONObject();
                // the picker's month is zero-based
                result.put("value", activity.roundDateTime(new DateTime(year, month + 1, dayOfMonth, hour, minute), outer.outer.parameters.getInt("interval")).toString("yyyy/MM/dd HH:mm:ss"));
                activity.invokeResponseScript(callback, userState, result);
            } catch (final JSONException ex) {
                EventLog.logException(ex);
            }
        }

        final int year;

        final int month;

        final int dayOfMonth;

        final DateTimeDateSetListener outer;

        DateTimeTimeSetListener(final DateTimeDateSetListener outer, final int year, final int month, final int dayOfMonth) {
            this.outer = outer;

            this.year = year;

            this.month = month;

            this.dayOfMonth = dayOfMonth;
        }
    }

    /**
     * Ends a completed submission: the activity closes, returning the id of the submitted task.
     */
    final void finishSubmissionWithResult(final UUID requestId) {
        // The request id is set as the "RequestId" extra of a RESULT_OK result before finish, so
        // the activity that started this one receives it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, new Intent().putExtra("RequestId", requestId));
                finish();
            }
        });
    }

    /**
     * Hides the dialog panel and enables form touches again; this closes any dialog, including one
     * shown without buttons.
     */
    final void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.dialog_panel).setVisibility(View.GONE);

                _taskViewerEnabled = true;
            }
        });
    }

    /**
     * Hides the status panel, and the first time only, marks the task loaded and runs the action
     * saved by runOnTaskLoaded; later calls only hide the panel.
     */
    final synchronized void hideStatusPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.status_panel).setVisibility(View.GONE);

                if (!_taskLoaded) {
                    _taskLoaded = true;
                    if (_taskLoadedRunnable != null) {
                        _taskLoadedRunnable.run();
                        _taskLoadedRunnable = null;
                    }
                }
            }
        });
    }

    private void initialiseTaskViewer() {
        WebView taskViewer = (WebView) findViewById(R.id.task_viewer);
        WebSettings taskViewerSettings = taskViewer.getSettings();
        taskViewerSettings.setJavaScriptEnabled(true);
        taskViewerSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        taskViewerSettings.setSaveFormData(false);
        taskViewerSettings.setAllowFileAccess(true);

        // Clears any form autofill data that the WebView kept from earlier pages.
        taskViewer.clearFormData();

        // Web contents debugging is a process-wide WebView setting, turned on here only in
        // developer mode.
        if (ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Both request callbacks, the string one and the WebResourceRequest one, go to the same
        // handler, which receives the default response as its fallback.
        taskViewer.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String requestUri) {
                return TaskActivity.this.shouldInterceptRequest(webView, requestUri,
                        super.shouldInterceptRequest(webView, requestUri));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return TaskActivity.this.shouldInterceptRequest(view, request.getUrl().toString(),
                        super.shouldInterceptRequest(view, request));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                EventLog.addLogEntry(LogSeverity.Trace, String.format("Page loaded: %1$s", url));
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                EventLog.addLogEntry(LogSeverity.Trace, String.format("Page loading: %1$s", url));
            }

            // Loading errors are only logged with their code and description; the page is not
            // reloaded.
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                EventLog.addLogEntry(LogSeverity.Warning, String.format("JavaScript Error (%1$d)\n%2$s",
                        errorCode, description));
            }
        });
        // Exposes this activity to the page as NativeHostProxy; callHost is the only
        // @JavascriptInterface method in this class.
        taskViewer.addJavascriptInterface(this, "NativeHostProxy");
        // Returning true consumes the touch, so the form receives no input while
        // _taskViewerEnabled is false.
        taskViewer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !_taskViewerEnabled;
            }
        });

        try {
            Intent intent = getIntent();

            if (intent != null) {
                // The form id comes from INTENT_FORM_ID; any failure while loading it is logged
                // and the viewer stays empty.
                UUID formId = (UUID) intent.getSerializableExtra(INTENT_FORM_ID);
                loadTask(formId);
            }
        } catch (Exception e) {
            EventLog.logException(LogSeverity.Error, e);
        }
    }

    /**
     * Wraps the reply as {userState, response}, leaving response out when it is null, and calls
     * the named callback with that JSON text as its only argument, for example
     * cb({"userState":"s","response":{...}}). Failures are logged.
     */
    final void invokeResponseScript(final String callback, final String userState, final JSONObject response) {
        EventLog.addLogEntry(LogSeverity.Trace, "invokeResponseScript for callback " + userState);

        try {
            JSONObject reply = new JSONObject();
            reply.put(JsonUserState, userState);
            if (response != null) {
                reply.put(JsonResponse, response);
            }
            invokeScript(callback, ApplicationBase.getJSONMapper().writeValueAsString(reply));
        } catch (Exception e) {
            EventLog.logException(e, "Error invoking response script: " + callback + " " + userState + " " + response.toString());
        }
    }

    /**
     * Builds "javascript:name(p1, p2)" from the raw parameter strings, so each one must already be
     * a JavaScript expression such as JSON text; invokeScript("saveState") gives
     * "javascript:saveState()". The script runs on the UI thread after the WebView cache is
     * cleared, and its result is ignored.
     */
    private void invokeScript(final String methodName, final String... parameters) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView taskViewer = (WebView) findViewById(R.id.task_viewer);
                StringBuilder script = new StringBuilder("javascript:");
                script.append(methodName);
                script.append("(");

                int index = 0;
                while (index < parameters.length) {
                    script.append(parameters[index++]);

                    if (index < parameters.length) {
                        script.append(", ");
                    }
                }

                script.append(")");

                taskViewer.clearCache(true);
                taskViewer.evaluateJavascript(script.toString(), null);
            }
        });
    }

    /**
     * Case-insensitive check of the ending: "Logo.PNG" counts as an image and "logo.svg" does not.
     */
    private boolean isRequestURIAnImage(String requestURI) {
        String imageRequest = requestURI.toLowerCase(Locale.ENGLISH);
        return imageRequest.endsWith(".png") || imageRequest.endsWith(".jpg") || imageRequest.endsWith(".jpeg") ||
                imageRequest.endsWith(".bmp") || imageRequest.endsWith(".gif");
    }

    /**
     * Reloads the page for the current task's form type; a failure is logged and its message is
     * shown in a dialog with an OK button.
     */
    final void navigateToOpenedForm() {
        try {
            loadTask(_task.getWorkingTask().getFormTypeId());

        } catch (final Exception ex) {
            EventLog.logException(ex);

            showDialog(ex.getMessage(), getString(R.string.dialog_ok_button_text), null);
        }
    }

    /**
     * Besides loading the page, this records from the form definition the submittable flag and the
     * custom completion message settings; setNavigationButtonAction reads _tasksNotSubmittable.
     */
    final void loadTask(UUID formId) throws UnknownFormException, IOException {
        // Retrieve the form definition
        BasicFormDefinition formDefinition = (BasicFormDefinition)
                FormManager.getInstance().getFormDefinition(formId);
        _tasksNotSubmittable = formDefinition.isTasksNotSubmittable();
        _useCustomCompletionMessage = formDefinition.isUseCustomCompletionMessage();
        _customCompletionMessage = formDefinition.getCustomCompletionMessage();
        File originalWebpageFile = FormManager.getInstance().getWorkingFormDefinitionFileName(formId);
        // The page is a copy whose path has ".htmlform" replaced by ".html" (form.htmlform becomes
        // form.html); any older copy is deleted first so the fresh copy replaces it.
        File workingWebpageFile = new File(originalWebpageFile.getPath().replace(".htmlform", ".html"));

        // Replace any previous copy of the page
        if (workingWebpageFile.exists()) {
            workingWebpageFile.delete();
        }
        FileUtility.copy(originalWebpageFile, workingWebpageFile);

        // loadUrl only starts the load; the page finishes loading later, on its own.
        WebView taskViewer = (WebView) findViewById(R.id.task_viewer);
        taskViewer.loadUrl(FileProtocol + workingWebpageFile);
    }

    /**
     * Opens SelectLocationActivity seeded from the PickLocation fields of state. Without fine
     * location permission it asks first; onRequestPermissionsResult then calls this again, or
     * replies to the form as cancelled.
     */
    final void pickLocation() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PickLocationPermissionsRequestCode);
        } else {
            Intent intent = new Intent(this, SelectLocationActivity.class);
            intent.putExtra("InitialLocationType", state.PickLocationInitialLocationType);
            // For an address, each non-null part is followed by a space, so ["a", null, "b"] gives
            // "a b "; an empty or null list adds no address. Otherwise exactly two parts pass as
            // latitude and longitude strings, and any other count passes no position.
            if (state.PickLocationInitialLocationType == SelectLocationActivity.ADDRESS) {
                if ((state.PickLocationInitialLocationParts != null) && state.PickLocationInitialLocationParts.size() > 0) {
                    StringBuilder address = new StringBuilder();
                    for (String part : state.PickLocationInitialLocationParts) {
                        if (part != null) {
                            address.append(part);
                            address.append(" ");
                        }
                    }
                    intent.putExtra("InitialAddress", address.toString());
                }
            } else {
                if (state.PickLocationInitialLocationParts != null && state.PickLocationInitialLocationParts.size() == 2) {
                    intent.putExtra("InitialLatitude", state.PickLocationInitialLocationParts.get(0));
                    intent.putExtra("InitialLongitude", state.PickLocationInitialLocationParts.get(1));
                }
            }
            intent.putExtra("PredefinedLocationType", state.PickLocationPredefinedLocationType);
            // When the predefined type is 2, the predefined parts are joined the same way, but an
            // empty list still adds "" as the address. Other types take exactly two parts as
            // latitude and longitude.
            if (state.PickLocationPredefinedLocationType == 2) {
                if (state.PickLocationPredefinedLocationParts != null) {
                    StringBuilder address = new StringBuilder();
                    for (String part : state.PickLocationPredefinedLocationParts) {
                        if (part != null) {
                            address.append(part);
                            address.append(" ");
                        }
                    }
                    intent.putExtra("PredefinedAddress", address.toString());
                }
            } else {
                if (state.PickLocationPredefinedLocationParts != null && state.PickLocationPredefinedLocationParts.size() == 2) {
                    intent.putExtra("PredefinedLatitude", state.PickLocationPredefinedLocationParts.get(0));
                    intent.putExtra("PredefinedLongitude", state.PickLocationPredefinedLocationParts.get(1));
                }
            }
            intent.putExtra("ReadOnly", state.PickLocationReadonly);
            startActivityForResult(intent, PickLocationRequestCode);
        }
    }

    /**
     * Every caller in this class passes error false: onActivityResult sends the chosen coordinates
     * with userCancelled false, and other result codes or a denied permission send 0, 0 with
     * userCancelled true.
     */
    private void pickLocationCallback(double latitude, double longitude, boolean userCancelled, boolean error, String reason) {
        try {
            JSONObject response = new JSONObject();
            response.put(JsonLatitude, latitude);
            response.put(JsonLongitude, longitude);
            response.put(JsonUserCancelled, userCancelled);
            response.put(JsonError, error);
            response.put(JsonReason, reason);

            invokeResponseScript(state.PickLocationCallback, state.PickLocationUserState, response);
        } catch (JSONException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while notifying the HTML form");
        }
    }

    /**
     * The reply is sent whatever the result code. A null data intent gives a null barcodeText,
     * which org.json's put removes, so the response then has no barcodeText key.
     */
    private void receiveBarcodeScanCallback(Intent data) {
        try {
            String callback = state.BarcodeScanCallback;
            String userState = state.BarcodeScanUserState;

            JSONObject response = new JSONObject();
            // No result data is returned when the scan is cancelled
            response.put(JsonBarcodeText, data != null ? data.getStringExtra("SCAN_RESULT") : null);

            invokeResponseScript(callback, userState, response);
        } catch (JSONException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while notifying the HTML form");
        }
    }

    /**
     * The capture image response from the camera.
     */
    private void receiveCameraCallback() {
        // Does nothing unless a camera callback is pending. It reads the EXIF orientation, decodes
        // the photo at a power-of-two sample size, scales and rotates it upright, and stores it as
        // a JPEG attachment at quality 70. It then replies with the attachment id and file path,
        // clears the pending callback and deletes the temporary photo.
        try {
            if (state.CameraCallback != null) {
                File cameraImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + ImageFileName);
                ExifInterface exif = new ExifInterface(cameraImage.getAbsolutePath());
                int orientationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // ROTATE_270 adds up to 270 degrees; any other EXIF value, including the flip
                // values, leaves 0, so no rotation is applied.
                int orientation = 0;
                switch (orientationExif) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation += 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation += 90;
                        orientation += 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation += 90;
                        orientation += 90;
                        orientation += 90;
                        break;
                }
                // This first decode reads only the dimensions into sizeOptions, without allocating
                // pixels.
                BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                sizeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(cameraImage)), null, sizeOptions);

                int resultantWidth = state.CameraResolutionX;
                int resultantHeight = state.CameraResolutionY;

                // -1 in either resolution means the photo keeps its own size, and the sample size
                // loop below then stays at 1.
                if ((resultantWidth == -1) || (resultantHeight == -1)) {
                    resultantWidth = sizeOptions.outWidth;
                    resultantHeight = sizeOptions.outHeight;
                }

                // The sample size doubles while halving again would still cover the target. A
                // 4000x3000 photo with a 1000x750 target goes 1, 2, 4 and stops, because 4000/4/2
                // = 500 is below 1000; decoding at inSampleSize 4 gives 1000x750.
                int scaleOf2 = 1;

                while ((sizeOptions.outWidth / scaleOf2 / 2 >= resultantWidth) && (sizeOptions.outHeight / scaleOf2 / 2 >= resultantHeight)) {
                    scaleOf2 *= 2;
                }

                // Load the bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scaleOf2;
                Bitmap attachment = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(cameraImage)), null, options);

                // Scale the image
                attachment = scaleImage(attachment, resultantWidth, resultantHeight);
                // Rotation comes after scaling, so scaleImage matches the unrotated bitmap. A
                // landscape 1000x750 photo with ROTATE_90 and a 750x1000 target is scaled to
                // 1000x750 and then turned to 750x1000.
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    attachment = Bitmap.createBitmap(attachment, 0, 0,
                            attachment.getWidth(), attachment.getHeight(), matrix, true);
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The reply is sent only when compression succeeds; the callback is cleared and
                // the photo deleted in either case.
                if (attachment.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)) {
                    Attachment savedAttachment = _task.getWorkingTask().addAttachment(outputStream.toByteArray());

                    JSONObject response = new JSONObject();

                    response.put(JsonAttachmentId, savedAttachment.getId());
                    response.put("fileName", savedAttachment.getFile().getPath());

                    invokeResponseScript(state.CameraCallback, state.CameraUserState, response);
                }

                outputStream.flush();
                outputStream.close();

                state.CameraCallback = null;
                state.CameraUserState = null;

                cameraImage.delete();
            }
        } catch (IOException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while rerieving the captured image");
        } catch (JSONException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while notifying the HTML form");
        }
    }

    /**
     * The selected image response from the gallery.
     *
     * @param data The result intent holding the selected image.
     */
    private void receiveSelectGalleryImageCallback(Intent data) {
        // Follows the camera path for the image URI in the result intent, without EXIF rotation;
        // onActivityResult calls it only on RESULT_OK.
        try {
            if (state.SelectGalleryCallback != null) {
                Uri selectedImage = data.getData();

                BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                sizeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, sizeOptions);

                int resultantWidth = state.SelectGalleryResolutionX;
                int resultantHeight = state.SelectGalleryResolutionY;

                // The same -1 rule as for the camera: the image keeps its own size and the sample
                // size stays 1.
                if ((resultantWidth == -1) || (resultantHeight == -1)) {
                    resultantWidth = sizeOptions.outWidth;
                    resultantHeight = sizeOptions.outHeight;
                }

                int scaleOf2 = 1;

                while ((sizeOptions.outWidth / scaleOf2 / 2 >= resultantWidth) && (sizeOptions.outHeight / scaleOf2 / 2 >= resultantHeight)) {
                    scaleOf2 *= 2;
                }

                // Load the bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scaleOf2;
                Bitmap attachment = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);

                // Scale the image
                attachment = scaleImage(attachment, resultantWidth, resultantHeight);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                if (attachment.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)) {
                    Attachment savedAttachment = _task.getWorkingTask().addAttachment(outputStream.toByteArray());

                    JSONObject response = new JSONObject();

                    response.put(JsonAttachmentId, savedAttachment.getId());
                    response.put("fileName", savedAttachment.getFile().getPath());

                    invokeResponseScript(state.SelectGalleryCallback, state.SelectGalleryUserState, response);
                }

                outputStream.flush();
                outputStream.close();

                state.SelectGalleryCallback = null;
                state.SelectGalleryUserState = null;
            }
        } catch (IOException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while rerieving the captured image");
        } catch (JSONException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while notifying the HTML form");
        }
    }

    /**
     * Rotates a stored image attachment 90 degrees clockwise in place. It decrypts and decodes the
     * image, rotates it, and saves it encrypted to the same file as a JPEG at quality 70, so each
     * call adds a quarter turn and another lossy re-encode. Errors are logged and no reply is
     * sent.
     */
    final void rotateImage(int attachmentId) {
        try {
            File attachment = _task.getWorkingTask().getAttachmentFile(attachmentId);

            Bitmap original = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(
                    EncryptedDataSerialiser.load(attachment), Base64.DEFAULT)));
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                original.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                EncryptedDataSerialiser.save(Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT), attachment);
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while rotating the image.");
        } catch (GeneralSecurityException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while rotating the image.");
        } catch (AuthenticationException e) {
            EventLog.logException(LogSeverity.Error, e, "An error occurred while rotating the image.");
        }
    }

    /**
     * Rounds the date time to the specified interval.
     *
     * @param value    The date time value to round.
     * @param interval The interval in milliseconds in which to round.
     * @return The DateTime value rounded to the nearest interval
     */
    final DateTime roundDateTime(DateTime value, int interval) {
        // Rounds only the millisecond-of-second part to the nearest multiple of interval, with
        // halves going up. With interval 250, 130 ms gives remainder 130, and 260 ≥ 250, so 120 is
        // added to reach 250; 100 ms gives 200 < 250, so it drops to 0. An interval of 0 or less,
        // or a remainder of 0, leaves the value unchanged.
        if (interval > 0) {
            int remainder = value.getMillisOfSecond() % interval;
            if (remainder * 2 >= interval) {
                int difference = interval - remainder;
                if (difference != 0) {
                    value = value.plusMillis(difference);
                }
            } else {
                if (remainder != 0) {
                    value = value.minusMillis(remainder);
                }
            }
        }

        return value;
    }

    /**
     * Runs the specified runnable once the task has been loaded or immediately if the task has already finished loading.
     *
     * @param runnable The action to run post load.
     */
    private synchronized void runOnTaskLoaded(Runnable runnable) {
        // If the task is loaded, the action runs at once on the caller's thread. Otherwise it is
        // stored, replacing any action stored earlier, so only the last one given before loading
        // ends will run.
        if (_taskLoaded) {
            runnable.run();
        } else {
            _taskLoadedRunnable = runnable;
        }
    }

    /**
     * Submission time constraint checked by CompleteTask. An empty message means no constraint.
     */
    String _submissionTimeConstraintNotificationMessage = "";
    String _submissionTimeConstraintNotificationType = "";
    int _submissionTimeLimit;

    /**
     * Set from the form definition in loadTask; _tasksNotSubmittable makes the Finish action show
     * the close caption instead of submit.
     */
    boolean _tasksNotSubmittable;
    boolean _useCustomCompletionMessage;
    String _customCompletionMessage;

    /**
     * Saves the supplied task data and navigation history against the matching working task, if there is one.
     *
     * @param formData          The form data to save.
     * @param navigationHistory The navigation history to save against the task.
     */
    final void saveTask(JSONObject formData, JSONObject navigationHistory) throws FailedToSaveTaskException, FailedToStoreNavigationHistoryException, JSONException {
        // The working task is found by formData's "id". A missing id throws JSONException and a
        // malformed one throws IllegalArgumentException from UUID.fromString. When no working task
        // matches, nothing is saved and no error is raised. The navigation history goes on the
        // Task with the same data id.
        UUID taskId = UUID.fromString(formData.getString("id"));
        WorkingTask task = ((Application) ApplicationBase.getGlobalContext()).getTaskManager().getWorkingTaskByDataId(taskId);

        // Save the changes to the task
        if (task != null) {
            task.save(formData); // Save the data
            ((Application) ApplicationBase.getGlobalContext()).getTaskManager().getTaskByDataId(UUID.fromString(formData.getString("id"))).setNavigationHistory(
                    new JsonNavigationHistory(navigationHistory));
        }
    }

    /**
     * Scales the image to the specified size, swapping the dimensions to match the orientation of the bitmap.
     *
     * @param bitmap The bitmap image to scale.
     * @param width  The width of the image to scale to.
     * @param height The height of the image to scale to.
     * @return A new bitmap instance with the scaled image.
     */
    private Bitmap scaleImage(Bitmap bitmap, int width, int height) {
        // The target is first put in portrait order, with the smaller side as width, then swapped
        // if the bitmap is wider than tall. So a 1000x750 target gives 1000x750 for a 1600x1200
        // bitmap and 750x1000 for a 1200x1600 one, and a square bitmap gets portrait order. The
        // bitmap's own aspect ratio is not kept when it differs from the target's.
        if (width >= height) {
            int temp = width;
            width = height;
            height = temp;
        }

        if (bitmap.getWidth() > bitmap.getHeight()) {
            int temp = width;
            width = height;
            height = temp;
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Sets the caption and action of a navigation button.
     *
     * @param button The button to configure the action of.
     * @param action The action the button should perform.
     */
    final void setNavigationButtonAction(final Button button, final String action) {
        // Runs on the UI thread because it changes views; INVISIBLE, unlike GONE, keeps the
        // button's space in the layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action.equals(ButtonActionNone)) {
                    button.setVisibility(View.INVISIBLE);
                } else if (_tasksNotSubmittable && action.equals(ButtonActionFinish)) {
                    button.setText(R.string.task_close);
                    button.setVisibility(View.VISIBLE);
                } else if (action.equals(ButtonActionFinish)) {
                    button.setText(R.string.task_submit);
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setText(action);
                    button.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * When true, the right navigation button closes the activity instead of passing the tap to the
     * form.
     */
    boolean nextIsClose = false;
    private WebResourceResponse shouldInterceptRequest(WebView webView, String requestUri, WebResourceResponse response) {
        try {
            // The query string is removed before parsing, so "page.html?v=2" resolves to the file
            // page.html.
            int queryParameterIndex = requestUri.contains("?") ? requestUri.indexOf("?") : -1;

            if (queryParameterIndex >= 0) {
                requestUri = requestUri.substring(0, queryParameterIndex);
            }

            URI uri = URI.create(requestUri);

            // Only file URLs are handled. A missing file whose name matches a sibling image
            // case-insensitively is served as the bundled image of that sibling's name, and an
            // existing file under the Images working directory is decrypted. Every other request,
            // and any exception, returns the default response passed in.
            if (uri.getScheme().equals("file")) {
                File uriFile = new File(uri);

                if (!uriFile.exists()) {
                    // Look for a sibling image whose name differs only in case
                    String uriName = uriFile.getName();
                    File parent = uriFile.getParentFile();
                    File[] siblingFiles = parent.listFiles();

                    for (File siblingFile : siblingFiles) {
                        if ((siblingFile.getName().equalsIgnoreCase(uriName)) && isRequestURIAnImage(uriName)) {
                            WebResourceResponse imageResponse = getWebResourceResponseFromImageAsset(webView, siblingFile.getName());

                            if (imageResponse != null) {
                                // We've found an image resource
                                return imageResponse;
                            }
                        }
                    }
                } else if (uriFile.getAbsolutePath().contains((new File(ResourceFileManager.getWorkingDirectory(), "Images").getPath()))) {
                    return decryptImageAttachment(uriFile);
                }
            }
        } catch (Exception exception) {
            EventLog.logException(exception, "Unable to parse uri: " + requestUri + ".  File name must match case.");
        }

        return response;
    }

    /**
     * Builds a dialog button action that sends the "result" value from contents back to the form;
     * a missing "result" is logged and nothing is sent.
     */
    final Runnable showDialogCallback(final String callback, final String userState, final JSONObject contents) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject();
                    response.put(JsonResult, contents.getString(JsonResult));
                    invokeResponseScript(callback, userState, response);
                } catch (JSONException jsonException) {
                    EventLog.logException(jsonException);
                }
            }
        };
    }

    /**
     * Shows the status panel with the text of a string resource; hideStatusPanel hides it again.
     */
    private void showStatusPanel(final int messageResourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView statusPanel = (TextView)findViewById(R.id.status_panel);
                statusPanel.setText(getString(messageResourceId));
                findViewById(R.id.status_panel).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Built on the first call only, with the app name, version, OS name and version, device model,
     * package name, environment and capabilities. A missing package version is stored as "". A
     * JSONException is logged, and the partly filled object stays cached.
     */
    public JSONObject getDeviceInfo() {
        if (TaskActivity._deviceInfo == null) {
            try {
                TaskActivity._deviceInfo = new JSONObject();
                _deviceInfo.put(JsonAppName, getString(R.string.app_name));

                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    _deviceInfo.put(JsonAppVersion, packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    EventLog.logException(LogSeverity.Warning, e, "Unable to retrieve application version.");
                    _deviceInfo.put(JsonAppVersion, "");
                }

                _deviceInfo.put(JsonOsName, JsonAndroidOsName);
                _deviceInfo.put(JsonOsVersion, Build.VERSION.RELEASE);
                _deviceInfo.put(JsonDeviceName, Build.MODEL);
                _deviceInfo.put(JsonPackageName, getPackageName());
                _deviceInfo.put(JsonEnvironmentName, ServiceLocator.Instance.getEnvironment());
                JSONArray capabilities = new JSONArray();
                // Phone is listed for any phone type except PHONE_TYPE_NONE; Navigation and Camera
                // follow the package manager's system feature flags.
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    capabilities.put(JsonPhoneCapability);
                }
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                    capabilities.put(JsonNavigationCapability);
                }
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    capabilities.put(JsonCameraCapability);
                }
                _deviceInfo.put(JsonCapabilities, capabilities);
            } catch (JSONException e) {
                EventLog.logException(Tag, e);
            }
        }
        return _deviceInfo;
    }

    /**
     * Copies every shared storage entry into an array of {key, value} objects; an entry that fails
     * is logged and skipped.
     */
    public JSONArray getSharedStorageValues() {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> item : SharedStorage.Instance.getValues().entrySet()) {
            try {
                JSONObject value = new JSONObject();
                value.put(JsonKey, item.getKey());
                value.put(JsonValue, item.getValue());
                array.put(value);
            } catch (JSONException e) {
                EventLog.logException(LogSeverity.Warning, e, "An error occurred while reading the shared storage values.");
            }
        }
        return array;
    }

    /**
     * Passes the left navigation tap to the form's leftNavButtonTapped function; the View argument
     * is not used.
     */
    public void leftNavigationButtonTapped(View view) {
        invokeScript("leftNavButtonTapped");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handling goes through runOnTaskLoaded, so a result that arrives while the form is still
        // loading, for example after the activity was recreated, waits until hideStatusPanel marks
        // the task loaded.
        super.onActivityResult(requestCode, resultCode, data);

        EventLog.addLogEntry(LogSeverity.Information, "onActivityResult " + requestCode + " " + resultCode);

        runOnTaskLoaded(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case SignatureRequestCode:
                        // The signature is sent only on RESULT_OK, as Base64 of the "Signature"
                        // byte extra; other result codes send nothing.
                        if (resultCode == RESULT_OK) {
                            try {
                                final String callback = state.SignatureCallback;
                                final String userState = state.SignatureUserState;
                                JSONObject response = new JSONObject();
                                response.put(JsonSignature, Base64.encodeToString(data.getByteArrayExtra("Signature"),
                                        Base64.DEFAULT));
                                invokeResponseScript(callback, userState, response);
                            } catch (JSONException e) {
                                EventLog.logException(LogSeverity.Error, e, "An error occurred while notifying the HTML form");
                            }
                        }
                        break;
                    // Called whatever the result code is; receiveCameraCallback's own check of
                    // state.CameraCallback decides whether anything happens.
                    case CameraRequestCode:
                        receiveCameraCallback();
                        break;
                    case BarcodeScanRequestCode:
                        receiveBarcodeScanCallback(data);
                        break;
                    case SelectGalleryImageRequestCode:
                        if (resultCode == RESULT_OK) {
                            receiveSelectGalleryImageCallback(data);
                        }
                        break;
                    // RESULT_OK sends the chosen coordinates, which default to 0 when the extras
                    // are missing; any other result code replies as a cancel with 0, 0.
                    case PickLocationRequestCode:
                        if (resultCode == RESULT_OK) {
                            double latitude = data.getDoubleExtra("Latitude", 0);
                            double longitude = data.getDoubleExtra("Longitude", 0);

                            pickLocationCallback(latitude, longitude, false, false, "");
                        } else {
                            pickLocationCallback(0, 0, true, false, "");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each grant repeats the original call, which now passes its permission check. Denials for
        // barcode, phone and camera send nothing, while the location denials reply with an error
        // or a cancel.
        switch (requestCode) {
            case BarcodeScanRequestCode: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    barcodeScan();
                }
                break;
            }
            case CallPhonePermissionsRequestCode: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL places the call to state.TelephoneNumber straight away rather
                    // than opening the dialler.
                    Intent intent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + state.TelephoneNumber));
                    startActivity(intent);
                }
                break;
            }
            case CameraPermissionsRequestCode: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraCapture();
                }
                break;
            }
            case GetCurrentLocationPermissionsRequestCode: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();
                } else {
                    getCurrentLocationCallback(0, 0, true, "No location available");
                }
                break;
            }
            case PickLocationPermissionsRequestCode: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickLocation();
                } else {
                    pickLocationCallback(0, 0, true, false, "");
                }
                break;
            }
        }
    }

    /**
     * checkIfInactivityPasswordPromptRequired is called before super.onResume each time the
     * activity returns to the front.
     */
    @Override
    public void onResume() {
        ((Application) getApplication()).checkIfInactivityPasswordPromptRequired(this);
        super.onResume();
    }

    /**
     * Finds or creates the task on a background thread, then onPostExecute on the UI thread sets
     * up the WebView and loads the form. Its constructor is private, and in this class only the
     * ready listener in onCreate starts it.
     */
    public class LoadTask extends AsyncTask<Void, Void, Boolean> {
        private LoadTask() {
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Boolean result = Boolean.FALSE;
            try {
                UUID formId = (UUID) getIntent().getSerializableExtra(INTENT_FORM_ID);

                JSONObject initialData = null;
                if (getIntent().hasExtra(INTENT_INITIAL_DATA)) {
                    initialData = new JSONObject(getIntent().getStringExtra(INTENT_INITIAL_DATA));
                }

                // Find an existing task or create a new one
                NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
                // Only the first task with a matching form type is considered. It is reused only
                // when a user is signed in, no initial data was given and its form is submittable;
                // otherwise it is abandoned and deleted and a new task is created below. Any
                // exception is logged and leaves result false.
                for (Task t : ((Application) getApplication()).getTaskManager().getTaskList()) {
                    if (t.getFormTypeId() != null && t.getFormTypeId().equals(formId)) {
                        EventLog.addLogEntry(LogSeverity.Trace, "Found task: " + t.getTaskQueueId().toString());
                        if ((credentials == null || StringUtility.isNullOrEmpty(credentials.getUserName()))
                                || initialData != null
                                || t.getWorkingTask().getFormDefinition().isTasksNotSubmittable()) {
                            // No signed in user, initial data supplied or the task can't be submitted
                            t.abandon();
                            t.delete();
                        } else {
                            _task = t;
                        }
                        break;
                    }
                }
                if (_task == null) {
                    // The initial data passed here is null when the intent has no
                    // INTENT_INITIAL_DATA extra.
                    _task = ((Application) getApplication()).getTaskManager().createUnscheduledTask(formId, initialData);
                    EventLog.addLogEntry(LogSeverity.Trace, "Created task: " + _task.getTaskQueueId().toString());
                }
                result = Boolean.TRUE;
            } catch (Exception e) {
                EventLog.logException(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The viewer is set up whether or not doInBackground succeeded; the result flag is not
            // read.
            initialiseTaskViewer();
        }
    }

    /**
     * With nextIsClose set, the right button only finishes the activity; otherwise the tap goes to
     * the form's rightNavButtonTapped function.
     */
    public void rightNavigationButtonTapped(View view) {
        if (nextIsClose) {
            finish();
        } else {
            invokeScript("rightNavButtonTapped");
        }
    }
}

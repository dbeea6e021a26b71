/*
 * Carries out one action request given as JSON text, which is logged as arriving through the
 * JavaScript interface. The text is parsed, its actionName is mapped to a number, and a second
 * switch on that number performs the action against the TaskActivity the runnable was built with.
 * Most actions read their inputs from the optional parameters object. Where the page expects an
 * answer, they hand a JSONObject, the request's callback name and its userState to
 * invokeResponseScript. Actions that start another screen or system service first store their
 * callback, user state and options in taskActivity.state, where they remain after this runnable
 * returns. Work for the views is posted back through runOnUiThread, and any exception that escapes
 * an action is logged and shown in a dialog.
 */
package com.renvaro.selfservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.ConnectionStatus;
import com.renvaro.business.FormManager;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.SharedStorage;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.forms.datasources.DataList;
import com.renvaro.business.forms.datasources.DataTree;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.exceptions.FailedToCreateTaskException;
import com.renvaro.business.tasks.exceptions.FailedToOpenTaskException;
import com.renvaro.business.tasks.json.JsonNavigationHistory;
import com.renvaro.common.FileUtility;
import com.renvaro.common.Signature;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import androidx.core.content.ContextCompat;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance handles one message. The activity reference is shared with every callback the
 * actions create, so those callbacks may still run after run() has returned.
 */
class ActionRunnable implements Runnable
{
    /**
     * Target of every action, and the holder of per-action state (state, _task, _request) that
     * outlives this runnable.
     */
    final TaskActivity taskActivity;
    /**
     * Raw JSON request text. It is parsed on each run, logged verbatim at trace level, and logged
     * again in full if processing fails.
     */
    final String message;
    
    public ActionRunnable(TaskActivity taskActivity, final String message)
    {
        this.taskActivity = taskActivity;
        this.message = message;
    }

    /**
     * Parses the request, dispatches it, and reports any escaping exception through a dialog
     * showing that exception's message. Nothing is rethrown to the caller.
     */
    @Override
    public void run()
    {
        EventLog.addLogEntry(LogSeverity.Trace, "JavascriptInterface: " + this.message);
        try{

            // Looked up for every action, though only GetTask reads its width and height.
            WebView webView = (WebView) taskActivity.findViewById(R.id.task_viewer);

            // Malformed JSON throws here and lands in the outer catch, so no action runs and no
            // callback is invoked.
            JSONObject message = ApplicationBase.getJSONMapper().readValue(this.message, JSONObject.class);

            // A missing actionName throws JSONException, which is handled the same way as
            // malformed input.
            final String actionName = message.getString("actionName");

            // Map the action name onto a number for the dispatch below
            int actionNumber = -1;

            // Null when the request has no parameters object. Actions that read parameters then
            // fail with a NullPointerException caught by the outer handler, while
            // AcknowledgeRequestComplete needs none.
            JSONObject parameters = message.optJSONObject("parameters");

            String userState;
            // org.json's isNull is true both for an absent key and for an explicit JSON null, so
            // either becomes a Java null. Any other value is passed on as a string; for example, a
            // number 5 becomes "5".
            if (message.isNull("userState")) userState = null;
            else userState = message.optString("userState");

            // Names are matched case-sensitively. An unknown name leaves actionNumber at -1, which
            // falls to the default branch and is logged as unsupported.
            switch (actionName)
            {
                case "AcknowledgeRequestComplete":
                    actionNumber = 0;
                    break;
                case "BarcodeScan":
                    actionNumber = 1;
                    break;
                case "Call":
                    actionNumber = 2;
                    break;
                case "Camera":
                    actionNumber = 3;
                    break;
                case "CreateSubTask":
                    actionNumber = 4;
                    break;
                case "CompleteSubTask":
                    actionNumber = 5;
                    break;
                case "CompleteTask":
                    actionNumber = 6;
                    break;
                case "DeleteAttachment":
                    actionNumber = 7;
                    break;
                case "DeleteSubTask":
                    actionNumber = 8;
                    break;
                case "ExecuteSql":
                    actionNumber = 9;
                    break;
                case "GetCurrentLocation":
                    actionNumber = 10;
                    break;
                case "GetDataList":
                    actionNumber = 11;
                    break;
                case "GetDataTree":
                    actionNumber = 12;
                    break;
                case "GetImageUrl":
                    actionNumber = 13;
                    break;
                case "GetNavigationHistory":
                    actionNumber = 14;
                    break;
                case "GetSignature":
                    actionNumber = 15;
                    break;
                case "GetSignatureImageUrl":
                    actionNumber = 16;
                    break;
                case "GetTask":
                    actionNumber = 17;
                    break;
                case "LaunchNavigation":
                    actionNumber = 18;
                    break;
                case "Log":
                    actionNumber = 19;
                    break;
                case "MakeRequest":
                    actionNumber = 20;
                    break;
                case "OpenTask":
                    actionNumber = 21;
                    break;
                case "OpenUrl":
                    actionNumber = 22;
                    break;
                case "PickLocation":
                    actionNumber = 23;
                    break;
                case "RotateImage":
                    actionNumber = 24;
                    break;
                case "SaveNavigationHistory":
                    actionNumber = 25;
                    break;
                case "SaveTask":
                    actionNumber = 26;
                    break;
                case "SelectDateTime":
                    actionNumber = 27;
                    break;
                case "SelectGalleryImage":
                    actionNumber = 28;
                    break;
                case "SendEvent":
                    actionNumber = 29;
                    break;
                case "SetLeftNavButtonAction":
                    actionNumber = 30;
                    break;
                case "SetRightNavButtonAction":
                    actionNumber = 31;
                    break;
                case "SetSharedStorageValue":
                    actionNumber = 32;
                    break;
                case "ShowDialog":
                    actionNumber = 33;
                    break;
                case "TranslateLocationIntoLatLong":
                    actionNumber = 34;
                    break;
                case "ValidationError":
                    actionNumber = 35;
                    break;
                case "GetFileContents":
                    actionNumber = 36;
                    break;
            }

            // Each case number is paired with the name in the comment beside it. Adding an action
            // needs a matching entry in both switches, or the new name will be logged as
            // unsupported.
            switch (actionNumber)
            {
                case 0: // AcknowledgeRequestComplete
                    // Takes no parameters and only closes the dialog currently shown.
                    taskActivity.hideDialog();
                    break;

                case 1: // BarcodeScan
                    // Callback and user state are stored on taskActivity.state before barcodeScan
                    // is called. This runnable itself sends no reply for the scan.
                    taskActivity.state.BarcodeScanCallback = parameters.getString("callback");
                    taskActivity.state.BarcodeScanUserState = userState;
                    taskActivity.barcodeScan();
                    break;

                case 2: // Call
                    TelephonyManager telephony = (TelephonyManager) taskActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    // The call is placed only when the SIM reports ready and the device has a
                    // phone radio. Otherwise the number is shown in a dialog for the user to dial
                    // themselves.
                    if ((telephony.getSimState() == TelephonyManager.SIM_STATE_READY) &&
                            (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) //Check for hardware as well as Service provider
                    {
                        // Without CALL_PHONE, the number is kept in state and the permission is
                        // requested with CallPhonePermissionsRequestCode. The return leaves run()
                        // at once, so no call is placed here.
                        if (ContextCompat.checkSelfPermission(taskActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            taskActivity.state.TelephoneNumber = parameters.getString("number");
                            taskActivity.requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, TaskActivity.CallPhonePermissionsRequestCode);
                            return;
                        } else {
                            // ACTION_CALL dials straight away instead of opening the dialer, which
                            // is why the permission check above is needed.
                            taskActivity.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + parameters.getString("number"))));
                        }
                    }
                    else
                    { taskActivity.showDialog(String.format("Please Call %s.", parameters.getString("number")), taskActivity.getString(R.string.dialog_ok_button_text), null); }
                    break;

                case 3: // Camera
                    // The resolutions are required integers. A missing or non-numeric one throws
                    // before cameraCapture runs, although the callback and user state have already
                    // been written to state.
                    taskActivity.state.CameraCallback = parameters.getString("callback");
                    taskActivity.state.CameraUserState = userState;
                    taskActivity.state.CameraResolutionX = parameters.getInt("resolutionX");
                    taskActivity.state.CameraResolutionY = parameters.getInt("resolutionY");
                    taskActivity.cameraCapture();
                    break;

                case 4: // CreateSubTask
                    try
                    {
                        // On success, the page receives succeeded true plus the new sub-task id as
                        // a string.
                        UUID subTaskId = taskActivity._task.createSubTask(parameters.getString("formTypeName"), parameters.getJSONObject("data"));

                        JSONObject result  = new JSONObject();
                        result.put("succeeded", true);
                        result.put("subTaskId", subTaskId.toString());

                        taskActivity.invokeResponseScript(parameters.getString("callback"), userState, result);
                    }
                    catch (FailedToCreateTaskException e)
                    {
                        // On FailedToCreateTaskException the page still gets a reply, succeeded
                        // false, before the error dialog appears. Any other exception skips the
                        // reply and reaches the outer handler.
                        JSONObject result  = new JSONObject();
                        result.put("succeeded", false);

                        taskActivity.invokeResponseScript(parameters.getString("callback"), userState, result);

                        taskActivity.showDialog(e.getMessage(), taskActivity.getString(R.string.dialog_ok_button_text), null);
                    }
                    break;

                case 5: // CompleteSubTask
                    // The sub-task is completed and the task is saved with the same data object
                    // before any confirmation is shown. A missing navigationHistory throws after
                    // completeSubTask has already run.
                    taskActivity._task.completeSubTask(parameters.getJSONObject("data"));
                    taskActivity.saveTask(parameters.getJSONObject("data"), parameters.getJSONObject("navigationHistory"));
                    // The dialog is built on the UI thread and always shows
                    // _customCompletionMessage. Its OK action cancels any request still pending
                    // and then closes the activity; the cancel button has no action.
                    taskActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            taskActivity.showDialog(taskActivity._customCompletionMessage, taskActivity.getString(R.string.dialog_ok_button_text), new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // _request is assigned by MakeRequest below and set
                                            // back to null by its callbacks, so here it is
                                            // non-null only while such a request is outstanding.
                                            if (taskActivity._request != null)
                                            {
                                                taskActivity._request.cancel();
                                            }
                                            taskActivity.finish();
                                        }
                                    },
                                    taskActivity.getString(R.string.dialog_cancel_button_text),
                                    null);
                        }
                    });

                    break;

                case 6: // CompleteTask
                    // When tasks may be submitted, the user is asked to confirm first. Otherwise
                    // the else branch saves the data and closes the activity without any
                    // submission.
                    if (!taskActivity._tasksNotSubmittable)
                    {
                        // The prompt is the custom completion message when
                        // _useCustomCompletionMessage is set, and the standard confirm string
                        // otherwise. Cancelling does nothing.
                        taskActivity.showDialog(
                                taskActivity._useCustomCompletionMessage ? taskActivity._customCompletionMessage : taskActivity.getString(R.string.task_confirm_complete_task),
                                taskActivity.getString(R.string.dialog_ok_button_text),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Holds the actual submission so it can run either
                                        // straight away or from the time-window notice below,
                                        // without duplicating the steps.
                                        Runnable saveImageAndSubmitTaskRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // Images are created only when the imageData key
                                                // exists. optJSONObject gives null if the value is
                                                // present but is not an object.
                                                if (parameters.has("imageData"))
                                                {
                                                    taskActivity.createTaskImages(taskActivity._task.getWorkingTask(), parameters.optJSONObject("imageData"));
                                                }
                                                // Promotion returns the id of the queued request,
                                                // which is later passed to
                                                // finishSubmissionWithResult to close out this
                                                // submission.
                                                final UUID requestId = taskActivity._task.promoteToSpooltask();

                                                // The monitor stays registered until requestComplete
                                                // fires. It then unregisters itself before finishing
                                                // the submission, so it is not notified again for
                                                // later requests.
                                                TaskEventManager.Instance.onRequestQueued(new RequestQueueMonitor() {
                                                    @Override
                                                    protected boolean processRequestQueue() { return true; }

                                                    @Override
                                                    protected void requestComplete()
                                                    {
                                                        TaskEventManager.Instance.removeOnRequestQueued(this);
                                                        taskActivity.finishSubmissionWithResult(requestId);
                                                    }
                                                });
                                            }
                                        };

                                        // An empty notification message turns the time-window
                                        // check off entirely and submits at once.
                                        if (taskActivity._submissionTimeConstraintNotificationMessage.length() == 0)
                                        {
                                            saveImageAndSubmitTaskRunnable.run();
                                        }
                                        else
                                        {
                                            Date currentDateTime = new Date();
                                            Date minDateTime = taskActivity._task.getWorkingTask().getStartDateTime();
                                            Date maxDateTime = taskActivity._task.getWorkingTask().getEndDateTime();

                                            // Submission falls outside the window when it is
                                            // earlier than the task's start, or when a positive
                                            // limit is set and now is later than the end plus the
                                            // limit in minutes. Example: an end of 14:00 with a
                                            // limit of 30 gives a cut-off of 14:30, so submitting
                                            // at 14:31 triggers the notice. The 60000L literal
                                            // makes the product long, so a large minute count
                                            // cannot overflow int.
                                            if ((minDateTime != null && minDateTime.compareTo(currentDateTime) > 0) ||
                                                    (taskActivity._submissionTimeLimit > 0 && maxDateTime != null &&
                                                    currentDateTime.compareTo(new Date(maxDateTime.getTime() + taskActivity._submissionTimeLimit * 60000L)) > 0))
                                            {
                                                // Type Limit (matched case-insensitively) blocks
                                                // submission: the notice's only button just closes
                                                // it. Any other type lets the user submit anyway
                                                // with OK or stop with No.
                                                if (taskActivity._submissionTimeConstraintNotificationType.equalsIgnoreCase("Limit"))
                                                {
                                                    taskActivity.showDialog(taskActivity._submissionTimeConstraintNotificationMessage, "OK", null);
                                                }
                                                else
                                                {
                                                    taskActivity.showDialog(taskActivity._submissionTimeConstraintNotificationMessage, "OK", saveImageAndSubmitTaskRunnable, "No", null);
                                                }
                                            }
                                            else
                                            {
                                                // Inside the window, the submission proceeds without
                                                // a prompt.
                                                saveImageAndSubmitTaskRunnable.run();
                                            }
                                        }
                                    }
                                },
                                taskActivity.getString(R.string.dialog_cancel_button_text),
                                null);
                    }
                    else
                    {
                        // Non-submittable tasks are only saved. The data object is required, and
                        // if it is missing the outer handler runs and the activity stays open.
                        taskActivity._task.getWorkingTask().save(parameters.getJSONObject("data"));
                        taskActivity.finish();
                    }
                    break;

                case 7: // DeleteAttachment
                    // No reply is sent. The attachment id must be an integer.
                    taskActivity._task.getWorkingTask().deleteAttachment(parameters.getInt("attachmentId"));
                    break;

                case 8: // DeleteSubTask
                    // The id must be a valid UUID string. UUID.fromString throws
                    // IllegalArgumentException otherwise, which is reported through the outer
                    // handler.
                    taskActivity._task.deleteSubTask(UUID.fromString(parameters.getString("subTaskId")));
                    break;

                case 9: // ExecuteSql
                    // The result object is shared by the success and failure paths, so a single
                    // callback at the end reports either outcome.
                    JSONObject result = new JSONObject();
                    try
                    {
                        String databaseName = parameters.getString("database");
                        // Names that are absolute or contain a .. segment are refused as though
                        // the file did not exist. The error text sent back is then the name
                        // itself.
                        if (!isContainedName(databaseName))
                        {
                            throw new FileNotFoundException(databaseName);
                        }

                        File resourceFile = ResourceFileManager.getDatabaseFileName(databaseName);

                        // Opened read-write for each request and closed in the finally below, so
                        // no handle is kept between requests. A failure to open is a
                        // SQLiteException and is answered by the handler below.
                        SQLiteDatabase database = SQLiteDatabase.openDatabase(resourceFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                        try
                        {
                            // Only the leading word decides the path. For example, "  SELECT id
                            // FROM t" trims and lowercases to "select id from t" and returns rows,
                            // while an UPDATE returns rowsAffected. The original, untrimmed text
                            // is what gets executed.
                            String trimmedLowerCaseSql = parameters.getString("statement").trim().toLowerCase();
                            if (trimmedLowerCaseSql.startsWith("select"))
                            {
                                result.put("rows", taskActivity.executeQuery(database, parameters.getString("statement")));
                            }
                            else
                            {
                                result.put("rowsAffected", taskActivity.executeNonQuery(database, parameters.getString("statement")));
                            }
                            result.put("succeeded", true);
                        }
                        finally
                        {
                            // Runs even when the statement throws, so the database is closed
                            // before the SQLiteException handler builds the failure reply.
                            database.close();
                        }
                    }
                    catch (FileNotFoundException ex)
                    {
                        // A refused or missing file gives succeeded false, with the exception
                        // message as error.
                        result.put("succeeded", false);
                        result.put("error", ex.getMessage());
                    }
                    catch (SQLiteException ex)
                    {
                        // Any SQLite error is reported the same way, so the page can tell failures
                        // apart only by the error text.
                        result.put("succeeded", false);
                        result.put("error", ex.getMessage());
                    }

                    // Reached after success or after either handled failure. A missing callback or
                    // statement key throws JSONException instead, which skips this reply.
                    taskActivity.invokeResponseScript(parameters.getString("callback"), userState, result);
                    break;

                case 10: // GetCurrentLocation
                    // Callback and user state are stored on state before getCurrentLocation runs;
                    // no reply is sent from here.
                    taskActivity.state.GetCurrentLocationCallback = parameters.getString("callback");
                    taskActivity.state.GetCurrentLocationUserState = userState;
                    taskActivity.getCurrentLocation();
                    break;

                case 11: // GetDataList
                    // The list's JSON is sent as the whole response object, whereas GetDataTree
                    // below wraps its tree under a dataTree key.
                    taskActivity.invokeResponseScript(parameters.getString("callback"), userState, new DataList(parameters.getString("resourceName")).saveToJson());
                    break;

                case 12: // GetDataTree
                    taskActivity.invokeResponseScript(parameters.getString("callback"), userState, new JSONObject().put("dataTree", new DataTree(parameters.getString("resourceName")).saveToJson()));
                    break;

                case 13: // GetImageUrl
                    // Delegates both the lookup and the reply to getImageUrl, which receives the
                    // callback and user state directly.
                    taskActivity.getImageUrl(parameters.getInt("attachmentId"), parameters.getString("callback"), userState);
                    break;

                case 14: // GetNavigationHistory
                    // The cast requires the task's history to be a JsonNavigationHistory. Any
                    // other type throws ClassCastException into the outer handler.
                    taskActivity.invokeResponseScript(parameters.getString("callback"), userState, new JSONObject().put("navigationHistory", ((JsonNavigationHistory) taskActivity._task.getNavigationHistory()).getJSONData()));
                    break;

                case 15: // GetSignature
                    // The callback and user state wait in state while the capture screen is open.
                    taskActivity.state.SignatureCallback = parameters.getString("callback");

                    taskActivity.state.SignatureUserState = userState;

                    // The page's backgroundText becomes the BackgroundText extra. Android delivers
                    // the screen's result to onActivityResult with SignatureRequestCode.
                    Intent signatureIntent = new Intent(taskActivity, SignatureCaptureActivity.class).putExtra("BackgroundText", parameters.getString("backgroundText"));

                    taskActivity.startActivityForResult(signatureIntent, TaskActivity.SignatureRequestCode);

                    break;

                case 16: // GetSignatureImageUrl
                    Signature signature = new Signature(parameters.getString("signature"));
                    // Decodes the signature string and draws it black on a white background.
                    Bitmap signatureImage = signature.toBitmap(Color.BLACK, Color.WHITE, 3);

                    // Images go in a SignatureImages folder under the working directory, created
                    // on first use with mkdir, which does not create missing parent folders.
                    File cacheDirectory = new File(ResourceFileManager.getWorkingDirectory(), "SignatureImages");

                    if (!cacheDirectory.exists()) {cacheDirectory.mkdir();}

                    // A random UUID name gives each request its own file, so earlier images are
                    // never overwritten. Nothing here removes old files.
                    File imageFile = new File(cacheDirectory, UUID.randomUUID().toString() + ".jpg");

                    if (!imageFile.exists()) {imageFile.createNewFile();}

                    FileOutputStream fileOutputStream=null;

                    try
                    {
                        fileOutputStream = new FileOutputStream(imageFile);
                        // JPEG at quality 70. The page gets the file path only when compress
                        // reports success; otherwise a warning is logged and no reply is sent.
                        if (signatureImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream))
                        {
                            taskActivity.invokeResponseScript(parameters.getString("callback"), userState, new JSONObject().put("imageUrl", imageFile.getPath()));
                        }
                        else
                        {
                            EventLog.addLogEntry(LogSeverity.Warning, "Failed to save signature image.");
                        }
                    }
                    finally
                    {
                        // The stream is closed whatever happens. An IOException from close is
                        // ignored, so it cannot replace an exception already in flight.
                        if (fileOutputStream!=null)
                        {
                            try
                            {
                                fileOutputStream.close();
                            }
                            catch (IOException e)
                            { }
                        }
                    }

                    break;

                case 17: // GetTask
                    // A non-null taskId switches the working task first, so every field below
                    // describes that task.
                    if (parameters.has("taskId") && !parameters.isNull("taskId")) {taskActivity._task.setWorkingTaskId(UUID.fromString(parameters.getString("taskId")));}

                    JSONObject results = new JSONObject();
                    results.put("data", taskActivity._task.getWorkingTask().saveToJson());
                    results.put("navigationHistory", ((JsonNavigationHistory) taskActivity._task.getNavigationHistory()).getJSONData());
                    // columnCount and readOnly are fixed at 1 and false for every request.
                    results.put("columnCount", 1);
                    results.put("readOnly", false);
                    // userProperties are included only when credentials exist;
                    // getCurrentCredentials is called once to test and once to read.
                    if (NewAuthenticator.getInstance().getCurrentCredentials() != null) { results.put("userProperties", NewAuthenticator.getInstance().getCurrentCredentials().getUserProperties().saveToJSON()); }
                    results.put("sharedStorageValues", taskActivity.getSharedStorageValues());
                    // Sizes come from the WebView's current layout, in pixels. landscapeWidth is
                    // given the current height.
                    results.put("currentWidth", webView.getWidth());
                    results.put("currentHeight", webView.getHeight());
                    results.put("landscapeWidth", webView.getHeight());
                    // Large when the smallest screen width in dp reaches
                    // Application.SCREEN_WIDTH_LARGE, and Regular below it.
                    results.put("deviceSize", (taskActivity.getResources().getConfiguration().smallestScreenWidthDp < Application.SCREEN_WIDTH_LARGE ? "Regular" : "Large"));
                    // org.json removes a key when put is given null, so with no completed sub-task
                    // the completedSubTaskId key is absent rather than null.
                    results.put("completedSubTaskId", taskActivity._task.getCompletedSubTaskId() != null ? taskActivity._task.getCompletedSubTaskId().toString() : null);
                    results.put("taskEnvironment", taskActivity.getDeviceInfo());

                    taskActivity.invokeResponseScript(parameters.getString("callback"), userState, results);
                    break;

                case 18: // LaunchNavigation
                    // Opens a maps web address with the destination set to the address and the
                    // postcode joined by one space. The text is concatenated as given, and
                    // whichever app handles the view intent shows it.
                    taskActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + parameters.getString("address") + " " + parameters.getString("postcode"))));
                    break;

                case 19: // Log
                    // Severity names are matched case-insensitively, and entries are tagged
                    // HtmlForm to separate them from the app's own log lines.
                    EventLog.addLogEntry("HtmlForm", LogSeverity.valueOfIgnoreCase(parameters.getString("severity")), parameters.getString("message"));
                    break;

                case 20: // MakeRequest
                    // Compares enum positions, so any connection status declared at or after
                    // Online counts as connected.
                    if (RemoteConnectionState.getInstance().getConnectionState().ordinal() >= ConnectionStatus.Online.ordinal())
                    {
                        // The prompt text is shown before the request is sent; hideStatusPanel is
                        // called later, on completion or cancellation.
                        taskActivity.showMessage(parameters.getString("promptText"));

                        // The tenant id resource is used unless DeveloperModeActive is true in
                        // config, in which case the configured TenantId replaces it.
                        String organisationIdentifier = taskActivity.getString(R.string.tenant_id);
                        if (ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false))
                        {
                            organisationIdentifier = ConfigSettings.getInstance().getValueString("TenantId");
                        }

                        // The pending request is kept in _request so CompleteSubTask can cancel
                        // it. Both callbacks set it back to null when they finish.
                        taskActivity._request = TaskEventManager.Instance.sendRequestAsync(
                                parameters.getString("messageName"),
                                taskActivity._task.getWorkingTask(),
                                parameters.getString("data"),
                                TaskDataFormat.Json,
                                DateTime.now(),
                                organisationIdentifier,
                                new TaskRequestResponseCallback(taskActivity)
                                {
                                    @Override
                                    public void onComplete(String responseData) throws JSONException
                                    {
                                        // When the callback's cancelled flag is set, the page gets
                                        // no reply and only the status panel is hidden.
                                        if (!this.cancelled)
                                        {
                                            JSONObject response = new JSONObject();
                                            response.put("result", "Complete");
                                            response.put("data", responseData);

                                            // Response data is applied to the working task before
                                            // the page is told, so the task saved below, and a
                                            // later GetTask, include it.
                                            if (parameters.has("applyResponseToWorkingTask") && parameters.getBoolean("applyResponseToWorkingTask")) {
                                                taskActivity._task.getWorkingTask().applyFormData(responseData, taskActivity._task.getWorkingTaskId().toString());
                                            }

                                            taskActivity.invokeResponseScript(parameters.getString("callback"), userState, response);

                                            // Hiding the panel and saving run on the UI thread. A
                                            // save failure is logged but not reported to the page,
                                            // which has already had its reply.
                                            taskActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    taskActivity.hideStatusPanel();

                                                    try {
                                                        taskActivity.saveTask(
                                                                taskActivity._task.getWorkingTask().saveToJson(),
                                                                ((JsonNavigationHistory) taskActivity._task.getNavigationHistory()).getJSONData());
                                                    } catch (Exception e) {
                                                        EventLog.logException(LogSeverity.Error, e, "Error saving the task after a request");
                                                    }
                                                }
                                            });
                                        }
                                        else
                                        {
                                            taskActivity.hideStatusPanel();
                                        }
                                        // Cleared on both the completed and the cancelled paths.
                                        taskActivity._request = null;
                                    }

                                    @Override
                                    public void onError(String reason) throws JSONException
                                    {
                                        // A failed request reports Failed with the reason unless
                                        // it was cancelled. This path leaves the status panel as
                                        // it is.
                                        if (!cancelled)
                                        {
                                            JSONObject response  = new JSONObject();
                                            response.put("result", "Failed");
                                            response.put("reason", reason);

                                            taskActivity.invokeResponseScript(parameters.getString("callback"), userState, response);
                                        }

                                        taskActivity._request = null;
                                    }
                                }
                        );
                    }
                    else //disconnected
                    {
                        // When offline, the page gets Failed at once with no reason key, and
                        // nothing is sent.
                        JSONObject resultObject  = new JSONObject();
                        resultObject.put("result", "Failed");

                        taskActivity.invokeResponseScript(parameters.getString("callback"), userState, resultObject);
                    }
                    break;

                case 21: // OpenTask
                    try
                    {
                        // Both taskId and data are optional and become null when absent or JSON
                        // null. The page gets no reply on success, only on failure.
                        taskActivity._task.openTask(
                                (parameters.has("taskId") && !parameters.isNull("taskId") ? UUID.fromString(parameters.getString("taskId")) : null),
                                (parameters.has("data") && !parameters.isNull("data") ? parameters.getJSONObject("data") : null));

                        // Navigation to the newly opened form runs on the UI thread.
                        taskActivity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                taskActivity.navigateToOpenedForm();
                            }
                        });
                    }
                    catch (FailedToOpenTaskException e)
                    {
                        // On FailedToOpenTaskException the page gets succeeded false and the user
                        // sees the exception text.
                        JSONObject opentask  = new JSONObject();
                        opentask.put("succeeded", false);

                        taskActivity.invokeResponseScript(parameters.getString("callback"), userState, opentask);

                        taskActivity.showDialog(e.getMessage(), taskActivity.getString(R.string.dialog_ok_button_text), null);
                    }
                    break;

                case 22: // OpenUrl
                    // URLs in the custom scheme checked below are handled in-app, matched
                    // case-insensitively. Any other URL is handed to the system as ACTION_VIEW.
                    Uri uri = Uri.parse(parameters.getString("url"));

                    if (uri.getScheme().equalsIgnoreCase("firsttouch"))
                    {
                        // The host part names the in-app action. Only CreateTask is handled; any
                        // other host does nothing.
                        String action = uri.getHost();

                        String formTypeParam = uri.getQueryParameter("formType");
                        String dataParam = uri.getQueryParameter("data");

                        if (action.equalsIgnoreCase("CreateTask"))
                        {
                            try
                            {
                                // formType carries the form name in Base64; for example, "QWJj"
                                // decodes to "Abc". An empty result gets the no_form_name message.
                                String formName = new String(Base64.decode(formTypeParam, Base64.DEFAULT));
                                if (!StringUtility.isNullOrEmpty(formName))
                                {
                                    try
                                    {
                                        // Throws UnknownFormException when no definition has that
                                        // name. That case is answered with form_not_found,
                                        // formatted with the name.
                                        UUID formId = FormManager.getInstance().getFormDefinition(formName).getId();

                                        // Validate the provided form data is valid json
                                        if (!StringUtility.isNullOrEmpty(dataParam))
                                        {
                                            // Parsed only to validate. Data that does not decode
                                            // to a JSON object throws and is reported by this
                                            // branch's outer catch as invalid form data.
                                            new JSONObject(new String(Base64.decode(dataParam, Base64.DEFAULT)));
                                        }

                                        // Start the TaskActivity with parameters
                                        Intent intent = new Intent(taskActivity, TaskActivity.class);

                                        // A new TaskActivity is started for the form. FormId is
                                        // always set, and InitialData only when data was given,
                                        // holding the decoded JSON text.
                                        intent.putExtra("FormId", formId);

                                        if (!StringUtility.isNullOrEmpty(dataParam))
                                        {
                                            intent.putExtra("InitialData", new String(Base64.decode(dataParam, Base64.DEFAULT)));
                                        }

                                        taskActivity.startActivity(intent);
                                    }
                                    catch (UnknownFormException ex)
                                    {
                                        taskActivity.showDialog( String.format(taskActivity.getString(R.string.form_not_found), formName), taskActivity.getString(R.string.dialog_ok_button_text), null );
                                    }
                                }
                                else
                                {
                                    taskActivity.showDialog(taskActivity.getString(R.string.no_form_name), taskActivity.getString(R.string.dialog_ok_button_text), null );
                                }
                            }
                            catch (Exception ex)
                            {
                                // Catches any other failure in this branch, such as bad Base64 or
                                // invalid JSON, shows form_data_invalid and logs the exception.
                                taskActivity.showDialog(taskActivity.getString(R.string.form_data_invalid), taskActivity.getString(R.string.dialog_ok_button_text), null );
                                EventLog.logException(ex);
                            }
                        }
                    }
                    else
                    {
                        // Other URLs are parsed again from the parameter and opened by whatever
                        // app handles them.
                        taskActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parameters.getString("url"))));
                    }
                    break;

                case 23: // PickLocation
                    // Callback, user state and all pick options are gathered into state before
                    // pickLocation runs.
                    taskActivity.state.PickLocationCallback = parameters.getString("callback");

                    taskActivity.state.PickLocationUserState = userState;
                    // Both part lists are replaced with fresh lists each time, so parts from an
                    // earlier pick never carry over. Null array entries are skipped.
                    taskActivity.state.PickLocationInitialLocationParts = new ArrayList<String>();
                    if (parameters.has("initialLocationParts") && !parameters.isNull("initialLocationParts"))
                    {
                        JSONArray jsonArray = parameters.getJSONArray("initialLocationParts");
                        for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++)
                        {
                            if (!jsonArray.isNull(jsonIndex)) {taskActivity.state.PickLocationInitialLocationParts.add(jsonArray.getString(jsonIndex));}
                        }
                    }

                    // The location types are required integers, and isReadonly is a required
                    // boolean. Any of them missing throws before pickLocation runs.
                    taskActivity.state.PickLocationInitialLocationType = parameters.getInt("initialLocationType");
                    taskActivity.state.PickLocationPredefinedLocationParts = new ArrayList<String>();
                    if (parameters.has("predefinedLocationParts") && !parameters.isNull("predefinedLocationParts"))
                    {
                        JSONArray jsonArray = parameters.getJSONArray("predefinedLocationParts");
                        for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++)
                        {
                            if (!jsonArray.isNull(jsonIndex)) {taskActivity.state.PickLocationPredefinedLocationParts.add(jsonArray.getString(jsonIndex));}
                        }
                    }

                    taskActivity.state.PickLocationPredefinedLocationType = parameters.getInt("predefinedLocationType");
                    taskActivity.state.PickLocationReadonly = parameters.getBoolean("isReadonly");

                    taskActivity.pickLocation();
                    break;

                case 24: // RotateImage
                    // Rotation happens first, then getImageUrl replies with the attachment's URL,
                    // so the page is answered after the image has changed.
                    taskActivity.rotateImage(parameters.getInt("attachmentId"));
                    taskActivity.getImageUrl(parameters.getInt("attachmentId"), parameters.getString("callback"), userState);
                    break;

                case 25: // SaveNavigationHistory
                    // Replaces the task's history with one built from the given object. No reply
                    // is sent.
                    taskActivity._task.setNavigationHistory(new JsonNavigationHistory(parameters.getJSONObject("navigationHistory")));
                    break;

                case 26: // SaveTask
                    // Both data and navigationHistory are required objects.
                    taskActivity.saveTask(parameters.getJSONObject("data"), parameters.getJSONObject("navigationHistory"));
                    // notify must be called while holding the activity's monitor, or it throws
                    // IllegalMonitorStateException. It wakes one thread waiting on the activity,
                    // only after the save has returned.
                    synchronized(taskActivity)
                    {
                        taskActivity.notify();
                    }
                    break;

                case 27: // SelectDateTime
                    // The type picks the parse pattern and which bounds are read.
                    String type = parameters.getString("type");
                    DateTime value;
                    DateTime minValue;
                    DateTime maxValue;
    
                    // Any type other than Date, Time or DateTime falls through with no picker and
                    // no reply.
                    switch (type)
                    {
                        case "Date":
                            // Date uses the yyyy/MM/dd pattern. A missing or null value defaults
                            // to the current moment, and min and max are optional bounds in the
                            // same pattern.
                            value = parameters.has("value") && !parameters.isNull("value") ? DateTime.parse(parameters.getString("value"), DateTimeFormat.forPattern("yyyy/MM/dd")) : DateTime.now();
                            minValue = parameters.has("minValue") && !parameters.isNull("minValue") ? DateTime.parse(parameters.getString("minValue"), DateTimeFormat.forPattern("yyyy/MM/dd")) : null;
                            maxValue = parameters.has("maxValue") && !parameters.isNull("maxValue") ? DateTime.parse(parameters.getString("maxValue"), DateTimeFormat.forPattern("yyyy/MM/dd")) : null;

                            // Copied into final locals because the anonymous runnable can capture
                            // only effectively final variables, and value, minValue and maxValue
                            // are assigned in several cases.
                            final DateTime callbackDate = value;
                            final DateTime callbackMinDate = minValue;
                            final DateTime callbackMaxDate = maxValue;

                            // The picker is shown on the UI thread. The two flags are false, false
                            // for Date; true, false for Time; and true, true for DateTime.
                            taskActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    taskActivity.dateTimePicker(false, false, parameters, userState, callbackDate, callbackMinDate, callbackMaxDate);
                                }
                            });
                            break;

                        case "Time":
                            // Time uses HH:mm:ss and is rounded by the required interval. No
                            // bounds are read for this type.
                            value = parameters.has("value") && !parameters.isNull("value") ? DateTime.parse(parameters.getString("value"), DateTimeFormat.forPattern("HH:mm:ss")) : DateTime.now();
                            value = taskActivity.roundDateTime(value, parameters.getInt("interval"));

                            final DateTime callbackTime = value;
                            taskActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    taskActivity.dateTimePicker(true, false, parameters, userState, callbackTime, null, null);
                                }
                            });

                            break;

                        case "DateTime":
                            // DateTime uses yyyy/MM/dd HH:mm:ss, is rounded like Time, and also
                            // accepts optional bounds in that pattern.
                            value = parameters.has("value") && !parameters.isNull("value") ? DateTime.parse(parameters.getString("value"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : DateTime.now();
                            value = taskActivity.roundDateTime(value, parameters.getInt("interval"));

                            minValue = parameters.has("minValue") && !parameters.isNull("minValue") ? DateTime.parse(parameters.getString("minValue"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : null;
                            maxValue = parameters.has("maxValue") && !parameters.isNull("maxValue") ? DateTime.parse(parameters.getString("maxValue"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : null;

                            final DateTime callbackDateTime = value;
                            final DateTime callbackMinDateTime = minValue;
                            final DateTime callbackMaxDateTime = maxValue;

                            taskActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    taskActivity.dateTimePicker(true, true, parameters, userState, callbackDateTime, callbackMinDateTime, callbackMaxDateTime);
                                }
                            });
                            break;
                    }
                    break;

                case 28: // SelectGalleryImage
                    taskActivity.state.SelectGalleryCallback = parameters.getString("callback");
                    taskActivity.state.SelectGalleryUserState = userState;
                    taskActivity.state.SelectGalleryResolutionX = parameters.getInt("resolutionX");
                    taskActivity.state.SelectGalleryResolutionY = parameters.getInt("resolutionY");

                    Intent intent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
                    taskActivity.startActivityForResult(intent, TaskActivity.SelectGalleryImageRequestCode);
                    break;

                case 29: // SendEvent
                    // The data object is sent as JSON text stamped with the current time. No reply
                    // goes to the page.
                    TaskEventManager.Instance.sendEvent(parameters.getString("messageName"), taskActivity._task.getWorkingTask(), parameters.getJSONObject("data").toString(), TaskDataFormat.Json, DateTime.now());
                    break;

                case 30: // SetLeftNavButtonAction
                    // The left button takes the given action, and the status panel is hidden.
                    taskActivity.setNavigationButtonAction(taskActivity.<Button>findViewById(R.id.left_navigation_button), parameters.getString("action"));
                    taskActivity.hideStatusPanel();
                    break;

                case 31: // SetRightNavButtonAction
                    taskActivity.setNavigationButtonAction(taskActivity.<Button>findViewById(R.id.right_navigation_button), parameters.getString("action"));
                    // nextIsClose is set only when tasks cannot be submitted and the action is
                    // exactly Finish, compared case-sensitively. Every other call resets it to
                    // false.
                    if (taskActivity._tasksNotSubmittable && parameters.getString("action").equals("Finish"))
                    {
                        taskActivity.nextIsClose = true;
                    } else
                    {
                        taskActivity.nextIsClose = false;
                    }
                    taskActivity.hideStatusPanel();
                    break;

                case 32: // SetSharedStorageValue
                    // Key and value are both required strings. No reply is sent.
                    SharedStorage.Instance.setValue(parameters.getString("key"), parameters.getString("value"));
                    break;

                case 33: // ShowDialog
                    // The number of buttons picks the dialog form. None shows a plain message with
                    // no callback; one to three give each button a callback built from its own
                    // JSON object; four or more show nothing.
                    JSONArray buttons = parameters.getJSONArray("buttons");

                    if (buttons.length() == 0)
                    {
                        taskActivity.showMessage(parameters.getString("message"));
                    }
                    else if (buttons.length() == 1)
                    {
                        taskActivity.showDialog(parameters.getString("message"), buttons.getJSONObject(0).getString("text"), taskActivity.showDialogCallback(parameters.getString("callback"), userState, buttons.getJSONObject(0)));
                    }
                    else if (buttons.length() == 2)
                    {
                        taskActivity.showDialog(parameters.getString("message"), buttons.getJSONObject(0).getString("text"), taskActivity.showDialogCallback(parameters.getString("callback"), userState, buttons.getJSONObject(0)), buttons.getJSONObject(1).getString("text"), taskActivity.showDialogCallback(parameters.getString("callback"), userState, buttons.getJSONObject(1)));
                    }
                    else if (buttons.length() == 3)
                    {
                        taskActivity.showDialog(parameters.getString("message"), buttons.getJSONObject(0).getString("text"), taskActivity.showDialogCallback(parameters.getString("callback"), userState, buttons.getJSONObject(0)), buttons.getJSONObject(1).getString("text"), taskActivity.showDialogCallback(parameters.getString("callback"), userState, buttons.getJSONObject(1)), buttons.getJSONObject(2).getString("text"), taskActivity.showDialogCallback(parameters.getString("callback"), userState, buttons.getJSONObject(2)));
                    }
                    break;

                case 34: // TranslateLocationIntoLatLong
                    // Non-null parts are joined with a space after each; for example, ["1 High
                    // St", null, "Town"] becomes "1 High St Town ".
                    JSONArray locationParts = parameters.getJSONArray("locationParts");
                    StringBuilder addressBuilder = new StringBuilder();
                    for (int jsonIndex = 0; jsonIndex < locationParts.length(); jsonIndex++)
                    {
                        if (!locationParts.isNull(jsonIndex)) {addressBuilder.append(locationParts.getString(jsonIndex)).append(" ");}
                    }

                    JSONObject returnValues = new JSONObject();

                    try
                    {
                        Geocoder geocoder = new Geocoder(taskActivity);
                        // Asks for up to five matches but uses only the first.
                        List<Address> addresses = geocoder.getFromLocationName(addressBuilder.toString(), 5);

                        if (addresses.size() > 0)
                        {
                            Address address = addresses.get(0);
                            returnValues.put("latitude", address.getLatitude());
                            returnValues.put("longitude", address.getLongitude());
                            returnValues.put("error", false);
                            returnValues.put("reason", "");
                        }
                        else
                        {
                            // With no match the reply still goes out, with zero coordinates, error
                            // true and a reason.
                            returnValues.put("latitude", 0);
                            returnValues.put("longitude", 0);
                            returnValues.put("error", true);
                            returnValues.put("reason", "Address not found");
                        }

                        taskActivity.invokeResponseScript(parameters.getString("callback"), userState, returnValues);
                    }
                    catch (Exception e)
                    {
                        // Any exception, such as the geocoding service being unavailable, is
                        // logged as a warning and answered the same way, with the exception
                        // message as the reason.
                        EventLog.logException(LogSeverity.Warning, e);

                        returnValues.put("latitude", 0);
                        returnValues.put("longitude", 0);
                        returnValues.put("error", true);
                        returnValues.put("reason", e.getMessage());

                        taskActivity.invokeResponseScript(parameters.getString("callback"), userState, returnValues);
                    }
                    break;

                case 35: // ValidationError
                    // Messages are joined with a line break between them but not after the last:
                    // errors A and B give A, a break, then B. An empty array shows an empty
                    // dialog.
                    StringBuilder stringBuilder = new StringBuilder();

                    JSONArray validationErrors = parameters.getJSONArray("errors");

                    for (int jsonIndex = 0; jsonIndex < validationErrors.length(); jsonIndex++)
                    {
                        stringBuilder.append(validationErrors.getJSONObject(jsonIndex).getString("message"));

                        if (jsonIndex != (validationErrors.length() - 1))
                        { stringBuilder.append("\n"); }
                    }

                    taskActivity.showDialog(stringBuilder.toString(), taskActivity.getString(R.string.dialog_ok_button_text), null);
                    break;

                case 36: // GetFileContents
                    JSONObject returnObject = new JSONObject();

                    // The callback is read before the try, so the reply can still be sent after
                    // the IOException handler runs.
                    String responseCallback = parameters.getString("callback");
                    String contentsFileName = parameters.getString("fileName");

                    try
                    {
                        // Uses the same name check as ExecuteSql. A refused name surfaces as
                        // FileNotFoundException, which the IOException handler turns into
                        // succeeded false.
                        if (!isContainedName(contentsFileName))
                        {
                            throw new FileNotFoundException(contentsFileName);
                        }

                        // The whole file is read as text from the resource folder.
                        String fileContents = FileUtility.readAllText(ResourceFileManager.getResourceFileName(contentsFileName));
                        returnObject.put("fileContents", fileContents);
                        returnObject.put("succeeded", true);
                    }
                    catch (IOException e)
                    {
                        returnObject.put("succeeded", false);
                        returnObject.put("error", e.getMessage());
                    }

                    taskActivity.invokeResponseScript(responseCallback, userState, returnObject);
                    break;

                default:
                    // Reached only for actionNumber -1, i.e. a name missing from the first switch.
                    // Nothing is sent back to the page.
                    EventLog.addLogEntry(LogSeverity.Error, "UNSUPPORTED ACTION: " + actionName);
                    break;
            }
        }
        catch (Exception e)
        {
            // Any exception from parsing or an action ends here. It is logged with the raw
            // message, and its text is shown in an OK dialog; the page gets no reply.
            EventLog.logException(LogSeverity.Error, e, "Error processing message: " + this.message);
            taskActivity.showDialog(e.getMessage(), taskActivity.getString(R.string.dialog_ok_button_text), null);
        }
    }

    // A name resolves inside its base folder when it is relative and has no parent segments
    private static boolean isContainedName(String name)
    {
        // A null name passes this check; both callers read the name with getString.
        if (name == null) return true;
        // Rejects absolute paths and any name that starts with either separator, such as /data or
        // \data.
        if (new File(name).isAbsolute() || name.startsWith("/") || name.startsWith("\\")) return false;
        // Splits on both / and \ so a .. segment is caught in either style. "a/../b" and "a\..\b"
        // fail, while "a..b" and "data/file.db" pass because no segment is exactly "..".
        for (String part : name.split("[/\\\\]"))
        {
            if (part.equals("..")) return false;
        }
        return true;
    }
};

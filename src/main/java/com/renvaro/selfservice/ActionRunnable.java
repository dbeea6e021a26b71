package com.renvaro.selfservice;

import a0.f_2;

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
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class ActionRunnable implements Runnable
{
    final TaskActivity taskActivity;
    final String message;
    
    public ActionRunnable(TaskActivity taskActivity, final String message)
    {
        this.taskActivity = taskActivity;
        this.message = message;
    }

    @Override
    public void run()
    {
        EventLog.addLogEntry(LogSeverity.Trace, "JavascriptInterface: " + this.message);
        try{

            WebView webView = (WebView) taskActivity.findViewById(R.id.task_viewer);

            g8.b_2 message = ApplicationBase.getJSONMapper().readValue(this.message, g8.b_2.class);

            final String actionName = message.h("actionName");

            // Map the action name onto a number for the dispatch below
            int actionNumber = -1;

            g8.b_2 parameters = message.p("parameters");

            String userState;
            if (message.j("userState")) userState = null;
            else userState = message.q("userState");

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

            switch (actionNumber)
            {
                case 0: // AcknowledgeRequestComplete
                    taskActivity.hideDialog();
                    break;

                case 1: // BarcodeScan
                    taskActivity.state.BarcodeScanCallback = parameters.h("callback");
                    taskActivity.state.BarcodeScanUserState = userState;
                    taskActivity.barcodeScan();
                    break;

                case 2: // Call
                    TelephonyManager telephony = (TelephonyManager) taskActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    if ((telephony.getSimState() == TelephonyManager.SIM_STATE_READY) &&
                            (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) //Check for hardware as well as Service provider
                    {
                        if (f_2.a(taskActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            taskActivity.state.TelephoneNumber = parameters.h("number");
                            taskActivity.requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 2);
                            return;
                        } else {
                            taskActivity.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + parameters.h("number"))));
                        }
                    }
                    else
                    { taskActivity.showDialog(String.format("Please Call %s.", parameters.h("number")), taskActivity.getString(R.string.dialog_ok_button_text), null); }
                    break;

                case 3: // Camera
                    taskActivity.state.CameraCallback = parameters.h("callback");
                    taskActivity.state.CameraUserState = userState;
                    taskActivity.state.CameraResolutionX = parameters.d("resolutionX");
                    taskActivity.state.CameraResolutionY = parameters.d("resolutionY");
                    taskActivity.cameraCapture();
                    break;

                case 4: // CreateSubTask
                    try
                    {
                        UUID subTaskId = taskActivity._task.createSubTask(parameters.h("formTypeName"), parameters.f("data"));

                        g8.b_2 result  = new g8.b_2();
                        result.w("succeeded", true);
                        result.t(subTaskId.toString(), "subTaskId");

                        taskActivity.invokeResponseScript(parameters.h("callback"), userState, result);
                    }
                    catch (FailedToCreateTaskException e)
                    {
                        g8.b_2 result  = new g8.b_2();
                        result.w("succeeded", false);

                        taskActivity.invokeResponseScript(parameters.h("callback"), userState, result);

                        taskActivity.showDialog(e.getMessage(), taskActivity.getString(R.string.dialog_ok_button_text), null);
                    }
                    break;

                case 5: // CompleteSubTask
                    taskActivity._task.completeSubTask(parameters.f("data"));
                    taskActivity.saveTask(parameters.f("data"), parameters.f("navigationHistory"));
                    taskActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            taskActivity.showDialog(taskActivity._customCompletionMessage, taskActivity.getString(R.string.dialog_ok_button_text), new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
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
                    if (!taskActivity._tasksNotSubmittable)
                    {
                        taskActivity.showDialog(
                                taskActivity._useCustomCompletionMessage ? taskActivity._customCompletionMessage : taskActivity.getString(R.string.task_confirm_complete_task),
                                taskActivity.getString(R.string.dialog_ok_button_text),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Runnable saveImageAndSubmitTaskRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                if (parameters.i("imageData"))
                                                {
                                                    taskActivity.createTaskImages(taskActivity._task.getWorkingTask(), parameters.p("imageData"));
                                                }
                                                final UUID requestId = taskActivity._task.promoteToSpooltask();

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

                                        if (taskActivity._submissionTimeConstraintNotificationMessage.length() == 0)
                                        {
                                            saveImageAndSubmitTaskRunnable.run();
                                        }
                                        else
                                        {
                                            Date currentDateTime = new Date();
                                            Date minDateTime = taskActivity._task.getWorkingTask().getStartDateTime();
                                            Date maxDateTime = taskActivity._task.getWorkingTask().getEndDateTime();

                                            if (minDateTime != null && minDateTime.compareTo(currentDateTime) > 0)
                                            {
                                                taskActivity.showDialog(taskActivity._submissionTimeConstraintNotificationMessage, "OK", saveImageAndSubmitTaskRunnable, "No", null);
                                            }
                                            else if (taskActivity._submissionTimeLimit > 0 && maxDateTime != null &&
                                                    currentDateTime.compareTo(new Date(maxDateTime.getTime() + taskActivity._submissionTimeLimit * 60000L)) > 0)
                                            {
                                                taskActivity.showDialog(taskActivity._submissionTimeConstraintNotificationMessage, "OK", saveImageAndSubmitTaskRunnable, "No", null);
                                            }
                                            else if (taskActivity._submissionTimeConstraintNotificationType.equalsIgnoreCase("Limit"))
                                            {
                                                taskActivity.showDialog(taskActivity._submissionTimeConstraintNotificationMessage, "OK", null);
                                            }
                                            else
                                            {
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
                        taskActivity._task.getWorkingTask().save(parameters.f("data"));
                        taskActivity.finish();
                    }
                    break;

                case 7: // DeleteAttachment
                    taskActivity._task.getWorkingTask().deleteAttachment(parameters.d("attachmentId"));
                    break;

                case 8: // DeleteSubTask
                    taskActivity._task.deleteSubTask(UUID.fromString(parameters.h("subTaskId")));
                    break;

                case 9: // ExecuteSql
                    g8.b_2 result = new g8.b_2();
                    try
                    {
                        String databaseName = parameters.h("database");
                        if (!isContainedName(databaseName))
                        {
                            throw new FileNotFoundException(databaseName);
                        }

                        File resourceFile = ResourceFileManager.getDatabaseFileName(databaseName);

                        SQLiteDatabase database = SQLiteDatabase.openDatabase(resourceFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                        try
                        {
                            String trimmedLowerCaseSql = parameters.h("statement").trim().toLowerCase();
                            if (trimmedLowerCaseSql.startsWith("select"))
                            {
                                result.t(taskActivity.executeQuery(database, parameters.h("statement")), "rows");
                            }
                            else
                            {
                                result.s(taskActivity.executeNonQuery(database, parameters.h("statement")), "rowsAffected");
                            }
                            result.w("succeeded", true);
                        }
                        finally
                        {
                            database.close();
                        }
                    }
                    catch (FileNotFoundException ex)
                    {
                        result.w("succeeded", false);
                        result.t(ex.getMessage(), "error");
                    }
                    catch (SQLiteException ex)
                    {
                        result.w("succeeded", false);
                        result.t(ex.getMessage(), "error");
                    }

                    taskActivity.invokeResponseScript(parameters.h("callback"), userState, result);
                    break;

                case 10: // GetCurrentLocation
                    taskActivity.state.GetCurrentLocationCallback = parameters.h("callback");
                    taskActivity.state.GetCurrentLocationUserState = userState;
                    taskActivity.getCurrentLocation();
                    break;

                case 11: // GetDataList
                    taskActivity.invokeResponseScript(parameters.h("callback"), userState, new DataList(parameters.h("resourceName")).saveToJson());
                    break;

                case 12: // GetDataTree
                    taskActivity.invokeResponseScript(parameters.h("callback"), userState, new g8.b_2().t(new DataTree(parameters.h("resourceName")).saveToJson(), "dataTree"));
                    break;

                case 13: // GetImageUrl
                    taskActivity.getImageUrl(parameters.d("attachmentId"), parameters.h("callback"), userState);
                    break;

                case 14: // GetNavigationHistory
                    taskActivity.invokeResponseScript(parameters.h("callback"), userState, new g8.b_2().t(((JsonNavigationHistory) taskActivity._task.getNavigationHistory()).getJSONData(), "navigationHistory"));
                    break;

                case 15: // GetSignature
                    taskActivity.state.SignatureCallback = parameters.h("callback");

                    taskActivity.state.SignatureUserState = userState;

                    Intent signatureIntent = new Intent(taskActivity, SignatureCaptureActivity.class).putExtra("BackgroundText", parameters.h("backgroundText"));

                    taskActivity.startActivityForResult(signatureIntent, 9);

                    break;

                case 16: // GetSignatureImageUrl
                    Signature signature = new Signature(parameters.h("signature"));
                    Bitmap signatureImage = signature.toBitmap(Color.BLACK, Color.WHITE, 3);

                    File cacheDirectory = new File(ResourceFileManager.getWorkingDirectory(), "SignatureImages");

                    if (!cacheDirectory.exists()) {cacheDirectory.mkdir();}

                    File imageFile = new File(cacheDirectory, UUID.randomUUID().toString() + ".jpg");

                    if (!imageFile.exists()) {imageFile.createNewFile();}

                    FileOutputStream fileOutputStream=null;

                    try
                    {
                        fileOutputStream = new FileOutputStream(imageFile);
                        if (signatureImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream))
                        {
                            taskActivity.invokeResponseScript(parameters.h("callback"), userState, new g8.b_2().t(imageFile.getPath(), "imageUrl"));
                        }
                        else
                        {
                            EventLog.addLogEntry(LogSeverity.Warning, "Failed to save signature image.");
                        }
                    }
                    finally
                    {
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
                    if (parameters.i("taskId") && !parameters.j("taskId")) {taskActivity._task.setWorkingTaskId(UUID.fromString(parameters.h("taskId")));}

                    g8.b_2 results = new g8.b_2();
                    results.t(taskActivity._task.getWorkingTask().saveToJson(), "data");
                    results.t(((JsonNavigationHistory) taskActivity._task.getNavigationHistory()).getJSONData(), "navigationHistory");
                    results.s(1, "columnCount");
                    results.w("readOnly", false);
                    if (NewAuthenticator.getInstance().getCurrentCredentials() != null) { results.t(NewAuthenticator.getInstance().getCurrentCredentials().getUserProperties().saveToJSON(), "userProperties"); }
                    results.t(taskActivity.getSharedStorageValues(), "sharedStorageValues");
                    results.s(webView.getWidth(), "currentWidth");
                    results.s(webView.getHeight(), "currentHeight");
                    results.s(webView.getHeight(), "landscapeWidth");
                    results.t((taskActivity.getResources().getConfiguration().smallestScreenWidthDp < 600 ? "Regular" : "Large"), "deviceSize");
                    results.t(taskActivity._task.getCompletedSubTaskId() != null ? taskActivity._task.getCompletedSubTaskId().toString() : null, "completedSubTaskId");
                    results.t(taskActivity.getDeviceInfo(), "taskEnvironment");

                    taskActivity.invokeResponseScript(parameters.h("callback"), userState, results);
                    break;

                case 18: // LaunchNavigation
                    taskActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + parameters.h("address") + " " + parameters.h("postcode"))));
                    break;

                case 19: // Log
                    EventLog.addLogEntry("HtmlForm", LogSeverity.valueOfIgnoreCase(parameters.h("severity")), parameters.h("message"));
                    break;

                case 20: // MakeRequest
                    if (RemoteConnectionState.getInstance().getConnectionState().ordinal() >= ConnectionStatus.Online.ordinal())
                    {
                        taskActivity.showMessage(parameters.h("promptText"));

                        String organisationIdentifier = taskActivity.getString(R.string.tenant_id);
                        if (ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false))
                        {
                            organisationIdentifier = ConfigSettings.getInstance().getValueString("TenantId");
                        }

                        taskActivity._request = TaskEventManager.Instance.sendRequestAsync(
                                parameters.h("messageName"),
                                taskActivity._task.getWorkingTask(),
                                parameters.h("data"),
                                TaskDataFormat.Json,
                                a8.c_2.f(),
                                organisationIdentifier,
                                new TaskRequestResponseCallback(taskActivity)
                                {
                                    @Override
                                    public void onComplete(String responseData)
                                    {
                                        if (!this.cancelled)
                                        {
                                            g8.b_2 response = new g8.b_2();
                                            response.t("Complete", "result");
                                            response.t(responseData, "data");

                                            if (parameters.i("applyResponseToWorkingTask") && parameters.b("applyResponseToWorkingTask")) {
                                                taskActivity._task.getWorkingTask().applyFormData(responseData, taskActivity._task.getWorkingTaskId().toString());
                                            }

                                            taskActivity.invokeResponseScript(parameters.h("callback"), userState, response);

                                            taskActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    taskActivity.hideStatusPanel();

                                                    taskActivity.saveTask(
                                                            taskActivity._task.getWorkingTask().saveToJson(),
                                                            ((JsonNavigationHistory) taskActivity._task.getNavigationHistory()).getJSONData());
                                                }
                                            });
                                        }
                                        else
                                        {
                                            taskActivity.hideStatusPanel();
                                        }
                                        taskActivity._request = null;
                                    }

                                    @Override
                                    public void onError(String reason)
                                    {
                                        if (!cancelled)
                                        {
                                            g8.b_2 response  = new g8.b_2();
                                            response.t("Failed", "result");
                                            response.t(reason, "reason");

                                            taskActivity.invokeResponseScript(parameters.h("callback"), userState, response);
                                        }

                                        taskActivity._request = null;
                                    }
                                }
                        );
                    }
                    else //disconnected
                    {
                        g8.b_2 resultObject  = new g8.b_2();
                        resultObject.t("Failed", "result");

                        taskActivity.invokeResponseScript(parameters.h("callback"), userState, resultObject);
                    }
                    break;

                case 21: // OpenTask
                    try
                    {
                        taskActivity._task.openTask(
                                (parameters.i("taskId") && !parameters.j("taskId") ? UUID.fromString(parameters.h("taskId")) : null),
                                (parameters.i("data") && !parameters.j("data") ? parameters.f("data") : null));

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
                        g8.b_2 opentask  = new g8.b_2();
                        opentask.w("succeeded", false);

                        taskActivity.invokeResponseScript(parameters.h("callback"), userState, opentask);

                        taskActivity.showDialog(e.getMessage(), taskActivity.getString(R.string.dialog_ok_button_text), null);
                    }
                    break;

                case 22: // OpenUrl
                    Uri uri = Uri.parse(parameters.h("url"));

                    if (uri.getScheme().equalsIgnoreCase("firsttouch"))
                    {
                        String action = uri.getHost();

                        String formTypeParam = uri.getQueryParameter("formType");
                        String dataParam = uri.getQueryParameter("data");

                        if (action.equalsIgnoreCase("CreateTask"))
                        {
                            try
                            {
                                String formName = new String(Base64.decode(formTypeParam, Base64.DEFAULT));
                                if (!StringUtility.isNullOrEmpty(formName))
                                {
                                    try
                                    {
                                        UUID formId = FormManager.getInstance().getFormDefinition(formName).getId();

                                        // Validate the provided form data is valid json
                                        if (!StringUtility.isNullOrEmpty(dataParam))
                                        {
                                            new g8.b_2(new String(Base64.decode(dataParam, Base64.DEFAULT)));
                                        }

                                        // Start the TaskActivity with parameters
                                        Intent intent = new Intent(taskActivity, TaskActivity.class);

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
                                taskActivity.showDialog(taskActivity.getString(R.string.form_data_invalid), taskActivity.getString(R.string.dialog_ok_button_text), null );
                                EventLog.logException(ex);
                            }
                        }
                    }
                    else
                    {
                        taskActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parameters.h("url"))));
                    }
                    break;

                case 23: // PickLocation
                    taskActivity.state.PickLocationCallback = parameters.h("callback");

                    taskActivity.state.PickLocationUserState = userState;
                    taskActivity.state.PickLocationInitialLocationParts = new ArrayList<String>();
                    if (parameters.i("initialLocationParts") && !parameters.j("initialLocationParts"))
                    {
                        g8.a_2 jsonArray = parameters.e("initialLocationParts");
                        for (int jsonIndex = 0; jsonIndex < jsonArray.f(); jsonIndex++)
                        {
                            if (!jsonArray.e(jsonIndex)) {taskActivity.state.PickLocationInitialLocationParts.add(jsonArray.d(jsonIndex));}
                        }
                    }

                    taskActivity.state.PickLocationInitialLocationType = parameters.d("initialLocationType");
                    taskActivity.state.PickLocationPredefinedLocationParts = new ArrayList<String>();
                    if (parameters.i("predefinedLocationParts") && !parameters.j("predefinedLocationParts"))
                    {
                        g8.a_2 jsonArray = parameters.e("predefinedLocationParts");
                        for (int jsonIndex = 0; jsonIndex < jsonArray.f(); jsonIndex++)
                        {
                            if (!jsonArray.e(jsonIndex)) {taskActivity.state.PickLocationPredefinedLocationParts.add(jsonArray.d(jsonIndex));}
                        }
                    }

                    taskActivity.state.PickLocationPredefinedLocationType = parameters.d("predefinedLocationType");
                    taskActivity.state.PickLocationReadonly = parameters.b("isReadonly");

                    taskActivity.pickLocation();
                    break;

                case 24: // RotateImage
                    taskActivity.rotateImage(parameters.d("attachmentId"));
                    taskActivity.getImageUrl(parameters.d("attachmentId"), parameters.h("callback"), userState);
                    break;

                case 25: // SaveNavigationHistory
                    taskActivity._task.setNavigationHistory(new JsonNavigationHistory(parameters.f("navigationHistory")));
                    break;

                case 26: // SaveTask
                    taskActivity.saveTask(parameters.f("data"), parameters.f("navigationHistory"));
                    synchronized(taskActivity)
                    {
                        taskActivity.notify();
                    }
                    break;

                case 27: // SelectDateTime
                    String type = parameters.h("type");
                    a8.c_2 value;
                    a8.c_2 minValue;
                    a8.c_2 maxValue;
    
                    switch (type)
                    {
                        case "Date":
                            value = parameters.i("value") && !parameters.j("value") ? a8.c_2.h(parameters.h("value"), e8.a_2.a("yyyy/MM/dd")) : a8.c_2.f();
                            minValue = parameters.i("minValue") && !parameters.j("minValue") ? a8.c_2.h(parameters.h("minValue"), e8.a_2.a("yyyy/MM/dd")) : null;
                            maxValue = parameters.i("maxValue") && !parameters.j("maxValue") ? a8.c_2.h(parameters.h("maxValue"), e8.a_2.a("yyyy/MM/dd")) : null;

                            final a8.c_2 callbackDate = value;
                            final a8.c_2 callbackMinDate = minValue;
                            final a8.c_2 callbackMaxDate = maxValue;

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
                            value = parameters.i("value") && !parameters.j("value") ? a8.c_2.h(parameters.h("value"), e8.a_2.a("HH:mm:ss")) : a8.c_2.f();
                            value = taskActivity.roundDateTime(value, parameters.d("interval"));

                            final a8.c_2 callbackTime = value;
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
                            value = parameters.i("value") && !parameters.j("value") ? a8.c_2.h(parameters.h("value"), e8.a_2.a("yyyy/MM/dd HH:mm:ss")) : a8.c_2.f();
                            value = taskActivity.roundDateTime(value, parameters.d("interval"));

                            minValue = parameters.i("minValue") && !parameters.j("minValue") ? a8.c_2.h(parameters.h("minValue"), e8.a_2.a("yyyy/MM/dd HH:mm:ss")) : null;
                            maxValue = parameters.i("maxValue") && !parameters.j("maxValue") ? a8.c_2.h(parameters.h("maxValue"), e8.a_2.a("yyyy/MM/dd HH:mm:ss")) : null;

                            final a8.c_2 callbackDateTime = value;
                            final a8.c_2 callbackMinDateTime = minValue;
                            final a8.c_2 callbackMaxDateTime = maxValue;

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
                    taskActivity.state.SelectGalleryCallback = parameters.h("callback");
                    taskActivity.state.SelectGalleryUserState = userState;
                    taskActivity.state.SelectGalleryResolutionX = parameters.d("resolutionX");
                    taskActivity.state.SelectGalleryResolutionY = parameters.d("resolutionY");

                    Intent intent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
                    taskActivity.startActivityForResult(intent, 8);
                    break;

                case 29: // SendEvent
                    TaskEventManager.Instance.sendEvent(parameters.h("messageName"), taskActivity._task.getWorkingTask(), parameters.f("data").toString(), TaskDataFormat.Json, a8.c_2.f());
                    break;

                case 30: // SetLeftNavButtonAction
                    taskActivity.setNavigationButtonAction(taskActivity.<Button>findViewById(R.id.left_navigation_button), parameters.h("action"));
                    taskActivity.hideStatusPanel();
                    break;

                case 31: // SetRightNavButtonAction
                    taskActivity.setNavigationButtonAction(taskActivity.<Button>findViewById(R.id.right_navigation_button), parameters.h("action"));
                    if (taskActivity._tasksNotSubmittable && parameters.h("action").equals("Finish"))
                    {
                        taskActivity.nextIsClose = true;
                    } else
                    {
                        taskActivity.nextIsClose = false;
                    }
                    taskActivity.hideStatusPanel();
                    break;

                case 32: // SetSharedStorageValue
                    SharedStorage.Instance.setValue(parameters.h("key"), parameters.h("value"));
                    break;

                case 33: // ShowDialog
                    g8.a_2 buttons = parameters.e("buttons");

                    if (buttons.f() == 0)
                    {
                        taskActivity.showMessage(parameters.h("message"));
                    }
                    else if (buttons.f() == 1)
                    {
                        taskActivity.showDialog(parameters.h("message"), buttons.c(0).h("text"), taskActivity.showDialogCallback(parameters.h("callback"), userState, buttons.c(0)));
                    }
                    else if (buttons.f() == 2)
                    {
                        taskActivity.showDialog(parameters.h("message"), buttons.c(0).h("text"), taskActivity.showDialogCallback(parameters.h("callback"), userState, buttons.c(0)), buttons.c(1).h("text"), taskActivity.showDialogCallback(parameters.h("callback"), userState, buttons.c(1)));
                    }
                    else if (buttons.f() == 3)
                    {
                        taskActivity.showDialog(parameters.h("message"), buttons.c(0).h("text"), taskActivity.showDialogCallback(parameters.h("callback"), userState, buttons.c(0)), buttons.c(1).h("text"), taskActivity.showDialogCallback(parameters.h("callback"), userState, buttons.c(1)), buttons.c(2).h("text"), taskActivity.showDialogCallback(parameters.h("callback"), userState, buttons.c(2)));
                    }
                    break;

                case 34: // TranslateLocationIntoLatLong
                    g8.a_2 locationParts = parameters.e("locationParts");
                    StringBuilder addressBuilder = new StringBuilder();
                    for (int jsonIndex = 0; jsonIndex < locationParts.f(); jsonIndex++)
                    {
                        if (!locationParts.e(jsonIndex)) {addressBuilder.append(locationParts.d(jsonIndex)).append(" ");}
                    }

                    g8.b_2 returnValues = new g8.b_2();

                    try
                    {
                        Geocoder geocoder = new Geocoder(taskActivity);
                        List<Address> addresses = geocoder.getFromLocationName(addressBuilder.toString(), 5);

                        if (addresses.size() > 0)
                        {
                            Address address = addresses.get(0);
                            returnValues.u("latitude", address.getLatitude());
                            returnValues.u("longitude", address.getLongitude());
                            returnValues.w("error", false);
                            returnValues.t("", "reason");
                        }
                        else
                        {
                            returnValues.s(0, "latitude");
                            returnValues.s(0, "longitude");
                            returnValues.w("error", true);
                            returnValues.t("Address not found", "reason");
                        }

                        taskActivity.invokeResponseScript(parameters.h("callback"), userState, returnValues);
                    }
                    catch (Exception e)
                    {
                        EventLog.logException(LogSeverity.Warning, e);

                        returnValues.s(0, "latitude");
                        returnValues.s(0, "longitude");
                        returnValues.w("error", true);
                        returnValues.t(e.getMessage(), "reason");

                        taskActivity.invokeResponseScript(parameters.h("callback"), userState, returnValues);
                    }
                    break;

                case 35: // ValidationError
                    StringBuilder stringBuilder = new StringBuilder();

                    g8.a_2 validationErrors = parameters.e("errors");

                    for (int jsonIndex = 0; jsonIndex < validationErrors.f(); jsonIndex++)
                    {
                        stringBuilder.append(validationErrors.c(jsonIndex).h("message"));

                        if (jsonIndex != (validationErrors.f() - 1))
                        { stringBuilder.append("\n"); }
                    }

                    taskActivity.showDialog(stringBuilder.toString(), taskActivity.getString(R.string.dialog_ok_button_text), null);
                    break;

                case 36: // GetFileContents
                    g8.b_2 returnObject = new g8.b_2();

                    String responseCallback = parameters.h("callback");
                    String contentsFileName = parameters.h("fileName");

                    try
                    {
                        if (!isContainedName(contentsFileName))
                        {
                            throw new FileNotFoundException(contentsFileName);
                        }

                        String fileContents = FileUtility.readAllText(ResourceFileManager.getResourceFileName(contentsFileName));
                        returnObject.t(fileContents, "fileContents");
                        returnObject.w("succeeded", true);
                    }
                    catch (IOException e)
                    {
                        returnObject.w("succeeded", false);
                        returnObject.t(e.getMessage(), "error");
                    }

                    taskActivity.invokeResponseScript(responseCallback, userState, returnObject);
                    break;

                default:
                    EventLog.addLogEntry(LogSeverity.Error, "UNSUPPORTED ACTION: " + actionName);
                    break;
            }
        }
        catch (Exception e)
        {
            EventLog.logException(LogSeverity.Error, e, "Error processing message: " + this.message);
            taskActivity.showDialog(e.getMessage(), taskActivity.getString(R.string.dialog_ok_button_text), null);
        }
    }

    // A name resolves inside its base folder when it is relative and has no parent segments
    private static boolean isContainedName(String name)
    {
        if (name == null) return true;
        if (new File(name).isAbsolute() || name.startsWith("/") || name.startsWith("\\")) return false;
        for (String part : name.split("[/\\\\]"))
        {
            if (part.equals("..")) return false;
        }
        return true;
    }
};

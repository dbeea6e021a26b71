/*
 * Hosts task queue updates as an Android bound service that owns a TaskUpdateScheduler and passes
 * most public calls straight through to it. Clients get a binding that wraps this service. The
 * service listens to the scheduler for finished updates, to the authenticator for credential
 * changes and to the form manager for form set changes. The last two are registered in onCreate,
 * and all three are removed in onDestroy. A finished update can post a new-task notification and,
 * for failed or partial runs, an error notification built from that run's errors.
 */
package com.renvaro.business.taskqueue;

import org.joda.time.DateTime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManager;
import com.renvaro.business.FormSetChangeListener;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskCompletedEventListener;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.usernotifications.NewTaskUserNotification;
import com.renvaro.business.usernotifications.TaskUpdateFailedUserNotification;
import com.renvaro.business.usernotifications.TaskUpdatePartialFailureUserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.ObservableCollection;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.List;

public class TaskQueueService extends Service implements TaskUpdateCompletedListener,
  CredentialsStateChangedListener, FormSetChangeListener {

    /**
     * Created with the service, so each service instance has its own task manager and update
     * state.
     */
    private final TaskUpdateScheduler _scheduler = new TaskUpdateScheduler();
    private final TaskQueueServiceBinding _binding;

    public TaskQueueService()
    {
        EventLog.addLogEntry(LogSeverity.Information, "*** Creating Task Queue Service ***");

        _binding = new TaskQueueServiceBinding(this);
        // Registering here means every completion the scheduler reports reaches
        // onTaskUpdateCompleted, which posts the notifications; onDestroy removes it.
        _scheduler.registerTaskUpdatedListener(this);
    }

    /**
     * Picks the notification text: exactly one error gives that error's message, and any other
     * count gives a generic string. For example, three errors and an empty list both give the
     * multiple-errors text.
     */
    private void partialSuccess(List<Throwable> errors) {
        String message;
        if (errors.size() == 1)
            message = errors.get(0).getMessage();
        else
            message = this.getString(R.string.business_multiple_errors_occurred);

        // Partial failures, failures and new tasks each pass their own fixed id to the publisher.
        UserNotificationPublisher.publish(65284,
          new TaskUpdatePartialFailureUserNotification(this, message));
    }

    /**
     * Builds the failure text the same way as partialSuccess: one error gives its own message, and
     * any other count gives the generic one.
     */
    private void taskUpdateFailed(List<Throwable> errors) {
        String message;

        if (errors.size() == 1)
            message = errors.get(0).getMessage();
        else
            message = this.getString(R.string.business_multiple_errors_occurred);

        UserNotificationPublisher.publish(65283,
          new TaskUpdateFailedUserNotification(this, message));
    }

    public DateTime getLastRetrieved(){
        return _scheduler.getLastRetrieved();
    }

    public TaskQueueCompletionDetails getLatestUpdateDetails(){
        return _scheduler.getLatestUpdateDetails();
    }

    public ObservableCollection<Task> getTaskList(){
        return _scheduler.getTaskManager().getTaskList();
    }

    public TaskManager getTaskManager(){
        return _scheduler.getTaskManager();
    }

    public boolean isUpdateInProgress(){
        return _scheduler.isUpdateInProgress();
    }

    @Override
    public IBinder onBind(Intent intent) {
        EventLog.addLogEntry(LogSeverity.Information, "*** Binding to Task Queue Service ***");

        // Every client gets the same binding object, created once in the constructor.
        return _binding;
    }

    @Override
    public void onCreate() {
        EventLog.addLogEntry(LogSeverity.Information, "*** Starting Task Queue Service ***");
        super.onCreate();

        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
        FormManager.getInstance().registerFormSetChangeListener(this);
    }

    @Override
    public void onCredentialsStateChanged(CredentialsState status){
        // All three checks must pass. A Valid state without discovery or user configuration starts
        // nothing, and any non-Valid state is ignored.
        if(status == CredentialsState.Valid
          && DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent()
          && NewAuthenticator.getInstance().isValidUserConfigPresent()) {

            // Passes false, marking the sync as not requested by the user.
            synchroniseTasks(false);
        }
    }

    @Override
    public void onDestroy() {
        EventLog.addLogEntry(LogSeverity.Information, "*** Stopping Task Queue Service ***");

        // Unregisters from all three sources so that none of them keeps calling a destroyed
        // service.
        _scheduler.unregisterTaskUpdatedListener(this);
        NewAuthenticator.getInstance().unregisterCredentialsStateChangedListener(this);
        FormManager.getInstance().unregisterFormSetChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void  onFormSetChanged(List<FormDetails> allForms){
        // Ignores the supplied form list; the scheduler walks its own tasks instead.
        _scheduler.updateTasksAfterFormChange();
    }

    @Override
    public void onFormSetChanging(){
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service if it is killed while started; the
        // intent itself is not used.
        return START_STICKY;
    }

    @Override
    public void onTaskUpdateCompleted(DataEventObject<TaskQueueCompletionDetails> eventObject) {
        TaskQueueCompletionDetails completionDetails = eventObject.getData();

        // The new-task notification does not depend on the completion status, so a partially
        // successful run can post both it and a partial-failure notice.
        if (completionDetails.hasNewTasks())
            UserNotificationPublisher.publish(65282,
              new NewTaskUserNotification(this));

        switch (completionDetails.getCompletionStatus()) {
            case Failed:
                taskUpdateFailed(completionDetails.getErrors());
                break;

            case PartialSuccess:
                partialSuccess(completionDetails.getErrors());
                break;

            // Every other status posts no error notification.
            default:
                break;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EventLog.addLogEntry(LogSeverity.Information, "*** Unbinding to Task Queue Service ***");

        return super.onUnbind(intent);
    }

    public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
        _scheduler.registerTaskCompletedListener(listener);
    }

    public void registerTaskUpdatedListener(TaskUpdateCompletedListener listener) {
        _scheduler.registerTaskUpdatedListener(listener);
    }

    public void registerTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _scheduler.registerTaskUpdatingListener(listener);
    }

    public void registerTasksResetListener(TasksResetEventListener listener) {
        _scheduler.registerTasksResetListener(listener);
    }

    public void synchroniseTasks(boolean userRequest){
        _scheduler.synchroniseTasks(userRequest);
    }

    /** Clears the task list; intended for testing. */
    public void test_removeTasks()
    {
        // Clears the manager's list directly, without firing the tasks-reset event that
        // wipeTasksFromOldServiceOrUser sends.
        _scheduler.getTaskManager().clearTaskList();
    }

    public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
        _scheduler.unregisterTaskCompletedListener(listener);
    }

    public void unregisterTaskUpdatedListener(TaskUpdateCompletedListener listener) {
        _scheduler.unregisterTaskUpdatedListener(listener);
    }

    public void unregisterTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _scheduler.unregisterTaskUpdatingListener(listener);
    }

    public void unregisterTasksResetListener(TasksResetEventListener listener) {
        _scheduler.unregisterTasksResetListener(listener);
    }

    public void wipeTasksFromOldServiceOrUser() {
        // Unlike test_removeTasks, this also notifies reset listeners through the scheduler.
        _scheduler.wipeTasksFromOldServiceOrUser();
    }
}

/*
 * Runs one piece of work against TaskQueueService for a caller that has only a Context. Each call
 * binds to the service and starts the work on a new thread once the connection reports Connected.
 * The work unbinds when it is done. Only one binding exists at a time, held in the connection
 * field, so a second call made before the first work has unbound fails.
 */
package com.renvaro.business.taskqueue;

import android.content.Context;
import android.content.Intent;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.ServiceConnection;

public class TaskQueueServiceCommunicator {
    /**
     * volatile makes the clearing done by the worker thread visible to the next caller's check.
     */
    private volatile ServiceConnection<TaskQueueServiceBinding> connection;
    private Context context;

    public abstract class TaskQueueServiceRunnable implements Runnable {
        private ServiceConnection<TaskQueueServiceBinding> _taskQueueConnection;

        public TaskQueueService getTaskQueueService() {
            // Usable only after the connection reports Connected, which is when the listener
            // starts the thread that calls run.
            return _taskQueueConnection.getBinder().getService();
        }

        public void setServiceConnection(ServiceConnection val) {
            _taskQueueConnection = val;
        }
    }

    public TaskQueueServiceCommunicator(Context context) {
        this.context = context;
    }

    private void callServiceWithRunnable(final TaskQueueServiceRunnable runnable) {
        ServiceConnection connection = getConnection(runnable);

        Intent intent = new Intent(context, TaskQueueService.class);

        context.bindService(intent, connection,
          Context.BIND_AUTO_CREATE + Context.BIND_ABOVE_CLIENT);
    }

    private void cleanUpConnection() {
        context.unbindService(connection);
        connection = null;
    }

    private ServiceConnection getConnection(TaskQueueServiceRunnable runnable) {
        // Enforces the single-binding rule: a call that arrives while a previous binding has not
        // been cleaned up throws here.
        if (connection != null)
            throw new IllegalStateException("Connection already exists");

        // Run the work on a new thread once the service is connected
        ServiceConnection.ServiceConnectionStatusChangeListener listener =   new ServiceConnection.ServiceConnectionStatusChangeListener()
        {
            @Override
            public void onServiceConnectionStatusChanged(DataEventObject<ServiceConnection.ServiceConnectionStatus> e){

                if(e.getData() == ServiceConnection.ServiceConnectionStatus.Connected) {
                    Thread t = new Thread(runnable);
                    t.start();
                }
            }
        };
        connection = new ServiceConnection<TaskQueueServiceBinding>(listener);

        runnable.setServiceConnection(connection);
        return connection;
    }

    public void refreshTaskList() {
        callServiceWithRunnable(new TaskQueueServiceRunnable() {
            @Override
            public void run() {
                getTaskQueueService().getTaskManager().refreshTaskList();
                // Unbinds and clears the field after the work, which lets the next call bind
                // again.
                cleanUpConnection();
            }
        });
    }

    public void wipeTasksFromOldServiceOrUser() {
        callServiceWithRunnable(new TaskQueueServiceRunnable() {
            @Override
            public void run() {
                getTaskQueueService().wipeTasksFromOldServiceOrUser();
                cleanUpConnection();
            }
        });
    }
}

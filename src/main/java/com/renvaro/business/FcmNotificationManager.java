/*
 * Routes incoming push notifications to in-process handlers and to named queues kept in files, and
 * registers the device's Firebase token with the server. A notification that passes the
 * signed-in-user check goes first to the single subscriber for its type, then to every registered
 * queue. A queue with a listener gets the type at once; otherwise the type is appended to that
 * queue's text file, and this backlog is replayed and cleared when a listener registers. Queue
 * names and listeners share the _queueList lock, and the queue names are rebuilt from file names
 * at construction so they outlast a restart. createInstance must run before getInstance returns
 * anything but null.
 */
package com.renvaro.business;

import android.content.Context;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.RegisterExternalNotificationClientCommsRequest;
import com.renvaro.common.FileUtility;
import com.renvaro.common.QualifiedUserName;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FcmNotificationManager {

    /**
     * Callback for a live queue consumer; it receives the bare notification type string, the same
     * value that is otherwise written to the queue file.
     */
    public interface NotificationQueueListener {
        void onNotificationReceived(String type);
    }

    private static final String TAG = FcmNotificationManager.class.getSimpleName();

    /**
     * Set only by createInstance; a second call replaces it, along with the previous instance's
     * subscribers, queue listeners and registration thread.
     */
    private static FcmNotificationManager instance;

    public static void createInstance(Context context) {
        instance = new FcmNotificationManager(context);
    }

    public static FcmNotificationManager getInstance() {
        return instance;
    }

    /**
     * A single worker, so token registrations queued by queueRegistration are sent one after
     * another in submission order, off the thread that completes the Firebase task.
     */
    private final ExecutorService _threadPool = Executors.newSingleThreadExecutor();
    /**
     * At most one subscriber per notification type; subscribe throws rather than replace an
     * existing entry.
     */
    private final HashMap<String, INotificationSubscriber> _subscribers = new HashMap<>();
    /**
     * Names of registered queues; this set is also the monitor guarding both itself and
     * _queueListeners in every method that touches them.
     */
    private final Set<String> _queueList = new HashSet<>();
    /**
     * Maps a queue name to its live listener; a queue without an entry here has its notifications
     * persisted to its file instead.
     */
    private final Map<String, NotificationQueueListener> _queueListeners = new HashMap<>();

    private FcmNotificationManager(Context context) {
        synchronized (_queueList) {
            if (ResourceFileManager.getNotificationQueuesDirectory().exists()) {
                // Each file name minus its last extension becomes a queue name, so orders.txt
                // gives orders, matching the name + ".txt" files that registerNotificationQueue
                // creates.
                for (File queueFile : ResourceFileManager.getNotificationQueuesDirectory().listFiles()) {
                    _queueList.add(StringUtility.substringBeforeLast(queueFile.getName(), "."));
                }
            }
        }
    }

    /**
     * Called from onNotificationReceived for each delivered type. Listeners are called while the
     * lock is held, so a listener that blocks also holds up queue registration calls on other
     * threads.
     */
    private void addNotificationToQueues(String type) {
        synchronized (_queueList) {
            for (String queue : _queueList) {
                NotificationQueueListener listener = _queueListeners.get(queue);
                if (listener != null) {
                    listener.onNotificationReceived(type);
                } else {
                    try {
                        EventLog.addLogEntry(LogSeverity.Information, "Adding notification " + type + " to queue " + queue);
                        File queueFile = new File(ResourceFileManager.getNotificationQueuesDirectory(), queue + ".txt");
                        // The read-modify-write happens under the lock so concurrent appends don't
                        // overwrite each other: a file holding "A;" with type B becomes "A;B;". A
                        // failure is logged, and the loop goes on to the next queue.
                        String currentQueue = FileUtility.readAllText(queueFile);
                        currentQueue += type + ";";
                        FileUtility.writeAllText(queueFile, currentQueue);
                    } catch (IOException e) {
                        EventLog.logException(LogSeverity.Error, e, "Error adding notification " + type + " to queue " + queue);
                    }
                }
            }
        }
    }

    /**
     * Delivers to one queue's listener only. When that queue has no listener, the type is dropped
     * rather than written to the file, and the queue need not be registered.
     */
    public void addNotificationToQueue(String type, String queueName) {
        synchronized (_queueList) {
            NotificationQueueListener listener = _queueListeners.get(queueName);
            if (listener != null) {
                listener.onNotificationReceived(type);
            }
        }
    }

    /**
     * Runs on _threadPool via queueRegistration, with the completed Firebase token task.
     */
    private static void sendRegistrationToken(Task<String> task) {
        // Without a token (no Google Play services or no network) there is nothing to register;
        // notifications then come through the notification service's wait instead.
        if (!task.isSuccessful()) {
            EventLog.logException(TAG, LogSeverity.Warning, task.getException(), "Unable to get a Firebase token");
            NotificationWaiter.start();
            return;
        }
        // The token string from the successful task is the whole request payload, handed to the
        // comms scheduler to send.
        RegisterExternalNotificationClientCommsRequest request = new RegisterExternalNotificationClientCommsRequest(task.getResult());

        CommsScheduler.Instance.send(request);
    }

    /**
     * Matching ignores case. Example: if the current user has a domain and the notification user
     * has none, the else branch runs, so only the user-name parts are compared and a match ignores
     * the domain.
     */
    private boolean isCurrentUser(QualifiedUserName currentUser, QualifiedUserName notificationUser) {
        // If both usernames have domains, then compare domain first.
        // If not, then only compare on username.
        if (currentUser.hasDomain() && notificationUser.hasDomain()) {
            return currentUser.getDomain().equalsIgnoreCase(notificationUser.getDomain())
                    && currentUser.getUserName().equalsIgnoreCase(notificationUser.getUserName());
        } else {
            return currentUser.getUserName().equalsIgnoreCase(notificationUser.getUserName());
        }
    }

    public boolean hasSubscriber(String type) {
        return _subscribers.containsKey(type);
    }

    /**
     * Entry point from FcmNotificationService. It drops the notification without error when nobody
     * is signed in, when the notification names no user, or when it names someone else; only after
     * these checks are the subscriber and queues involved.
     */
    public void onNotificationReceived(final NotificationInfo notification) {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Notification: " + notification.getId() + " " + notification.getType() + " " + notification.getUserName());

        if (NewAuthenticator.getInstance().getCurrentCredentials() == null) {
            return;
        }

        if (StringUtility.isNullOrEmpty(notification.getUserName())) {
            return;
        }

        QualifiedUserName notificationUser = new QualifiedUserName(notification.getUserName());

        if (!isCurrentUser(NewAuthenticator.getInstance().getCurrentCredentials().getQualifiedUserName(), notificationUser)) {
            // This message was for another user but was still delivered to this device.
            EventLog.addLogEntry(TAG, LogSeverity.Trace, String.format("Received notification for another user. Current=%1$s, Notification=%2$s", NewAuthenticator.getInstance().getCurrentCredentials().getQualifiedUserName().toString(), notificationUser.toString()));
            return;
        }

        // Subscriber and queue delivery share one catch, so an exception from the subscriber is
        // logged and the type never reaches the queues.
        try {
            if (_subscribers.containsKey(notification.getType())) {
                INotificationSubscriber subscriber = _subscribers.get(notification.getType());
                subscriber.notificationReceived(notification);
            } else {
                EventLog.addLogEntry(TAG, LogSeverity.Trace, "No subscriber for notification " + notification.getType());
            }
            // Queues get the type whether or not a subscriber exists.
            addNotificationToQueues(notification.getType());
        } catch (Throwable ex) {
            EventLog.logException(TAG, LogSeverity.Error, ex, "Exception receiving notification");
        }
    }

    /**
     * Makes a queue durable: it creates the queues directory and an empty name.txt file when they
     * are missing, then adds the name. A failed file creation is only logged, and the name is
     * still added.
     */
    public void registerNotificationQueue(String queueName) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "FcmNotificationManager.registerNotificationQueue " + queueName);
            if (!ResourceFileManager.getNotificationQueuesDirectory().exists()) {
                ResourceFileManager.getNotificationQueuesDirectory().mkdir();
            }
            File queueFile = new File(ResourceFileManager.getNotificationQueuesDirectory(), queueName + ".txt");
            if (!queueFile.exists()) {
                try {
                    queueFile.createNewFile();
                } catch (IOException e) {
                    EventLog.logException(LogSeverity.Error, e, "FcmNotificationManager.registerNotificationQueue: error creating queue file " + queueName);
                }
            }
            _queueList.add(queueName);
        }
    }

    /**
     * Registers the listener and drains the backlog: each non-empty type stored in the file is
     * delivered in stored order, then the file is emptied. Splitting "A;B;" gives A and B; an
     * empty file gives a single empty string, which is skipped. If the read fails, the listener
     * stays registered and the file is left as it was; if only the final write fails, the same
     * types are replayed at the next registration.
     */
    public void registerNotificationQueueListener(String queueName, NotificationQueueListener listener) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "FcmNotificationManager.registerNotificationQueueListener " + queueName);
            _queueListeners.put(queueName, listener);
            try {
                File queueFile = new File(ResourceFileManager.getNotificationQueuesDirectory(), queueName + ".txt");
                String currentQueue = FileUtility.readAllText(queueFile);
                String[] queueParts = currentQueue.split(";");
                for (String type : queueParts) {
                    if (!StringUtility.isNullOrEmpty(type)) {
                        listener.onNotificationReceived(type);
                    }
                }
                FileUtility.writeAllText(queueFile, "");
            } catch (IOException e) {
                EventLog.logException(LogSeverity.Error, e, "Error reading notifications from queue " + queueName);
            }
        }
    }

    /**
     * userName is only logged; the token request and the send do not depend on it. Where Firebase
     * can't give a token, the notification wait is started instead.
     */
    public void registerUserForNotifications(String userName) {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, String.format("Registering user %1$s for notifications", userName));
        // Once the token is available, send it to the server on the background thread
        try {
            // The completion listener fires on both success and failure; sendRegistrationToken
            // tells the two apart.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> queueRegistration(this, task));
        } catch (IllegalStateException ex) {
            // No Firebase app in this process (no Firebase configuration), so no token.
            EventLog.logException(TAG, LogSeverity.Warning, ex, "Firebase is not available");
            NotificationWaiter.start();
        }
    }

    /**
     * This method is static and takes the manager explicitly, so the lambda above passes this; the
     * task is handed to the manager's single worker thread.
     */
    public static void queueRegistration(FcmNotificationManager manager, final Task<String> task) {
        manager._threadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendRegistrationToken(task);
            }
        });
    }

    /**
     * Throws IllegalArgumentException for a type that already has a subscriber, leaving the
     * existing one in place.
     */
    public void subscribe(INotificationSubscriber subscriber, String notificationType) {
        if (_subscribers.containsKey(notificationType))
        {
            throw new IllegalArgumentException(
                    String.format(
                            "A subscriber for notifications of type '%s' has already been added",
                            notificationType));
        }

        _subscribers.put(notificationType, subscriber);
    }

    /**
     * Deletes the queue file, discarding any pending types, and forgets the name. A listener
     * registered for the queue stays in _queueListeners until unregisterNotificationQueueListener
     * is called.
     */
    public void unregisterNotificationQueue(String queueName) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "FcmNotificationManager.unregisterNotificationQueue " + queueName);
            File queueFile = new File(ResourceFileManager.getNotificationQueuesDirectory(), queueName + ".txt");
            if (queueFile.exists()) {
                queueFile.delete();
            }
            _queueList.remove(queueName);
        }
    }

    /**
     * Only detaches the listener. The queue stays registered, so later notifications for it are
     * written to its file again and replayed at the next listener registration.
     */
    public void unregisterNotificationQueueListener(String queueName) {
        synchronized (_queueList) {
            EventLog.addLogEntry(LogSeverity.Trace, "FcmNotificationManager.unregisterNotificationQueueListener " + queueName);
            _queueListeners.remove(queueName);
        }
    }

}

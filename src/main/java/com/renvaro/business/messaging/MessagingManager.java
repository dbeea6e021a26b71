/*
 * Keeps an in-memory map of messages by id in step with the server and with the encrypted files in
 * the messaging directory. synchroniseMessages loads the files on its first run, sends every local
 * status, applies the returned changes, downloads details for unknown ids, publishes notifications
 * and acknowledges newly created messages. The delete and read requests change local state and
 * files first, notify listeners, then send the matching comms request. Each of these three tasks
 * runs on a shared thread pool and holds _tasksLock throughout, so they execute one at a time,
 * while the getters read the map without that lock. A failed sync sets the map back to null so the
 * next one reloads from disk.
 */
package com.renvaro.business.messaging;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.comms.AcknowledgeMessagesCommsRequest;
import com.renvaro.business.comms.CommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.GetUserMessageUpdatesCommsRequest;
import com.renvaro.business.comms.GetUserMessagesCommsRequest;
import com.renvaro.business.comms.MarkMessageAsDeletedCommsRequest;
import com.renvaro.business.comms.MarkMessageAsReadCommsRequest;
import com.renvaro.business.usernotifications.NewMessageUserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.messaging.MessageRecipientStatus;
import com.renvaro.services.messaging.UserMessage;
import com.renvaro.services.messaging.UserMessageStatus;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum MessagingManager {

    Instance;

    private static final String MessagingDirectoryName = "Messaging";
    /**
     * Resolved once by getMessagingDirectory and then reused.
     */
    private static File _messagingDirectory;
    /**
     * A cached pool may run each queued task on its own thread; _tasksLock is what keeps the tasks
     * from overlapping.
     */
    private static ExecutorService _threadPool = Executors.newCachedThreadPool();

    private MessagesUpdatedEventListenerSupport _messagesUpdatedSupport = new MessagesUpdatedEventListenerSupport();
    /**
     * Null until the first sync loads the files, and set back to null when a sync fails; the
     * getters treat null as having no messages.
     */
    private ConcurrentHashMap<UUID, Message> _messages;
    /**
     * Held by the sync, delete and read tasks for their whole run, comms included. Readers don't
     * take it, so the UI thread never waits on a request.
     */
    private final Object _tasksLock = new Object();

    /**
     * Creates the Messaging folder under the application data directory the first time it is asked
     * for. mkdir makes only that last level, so the data directory must already exist.
     */
    public static File getMessagingDirectory() {
        if (_messagingDirectory == null) {
            _messagingDirectory = new File(ApplicationBase.getDataDirectory(), MessagingDirectoryName);
            if (!_messagingDirectory.exists()) {
                _messagingDirectory.mkdir();
            }
        }

        return _messagingDirectory;
    }

    /**
     * Called only from the sync task, so it runs under _tasksLock. Every Created message becomes
     * Received in memory, listeners are told, and then the server gets the collected ids; the
     * request is sent even when the list is empty.
     */
    private void acknowledgeMessages() {

        ArrayList<UUID> acknowledgedMessages = new ArrayList<UUID>();
        for (Message m : _messages.values()) {
            if (m.getStatus().equals(MessageRecipientStatus.Created)) {
                acknowledgedMessages.add(m.getId());
                m.setStatus(MessageRecipientStatus.Received);
            }
        }

        onMessagesUpdated();

        CommsRequest request = new AcknowledgeMessagesCommsRequest(acknowledgedMessages);
        CommsScheduler.Instance.send(request);
        if (!request.getSucceeded()) {
            EventLog.logException(LogSeverity.Error, request.getException(), "Error acknowledging messages");
        }

    }

    /**
     * Rebuilds the map from every file in the directory, keyed by the id in each file name. A file
     * that cannot be read, decrypted or parsed is logged and skipped, so one bad file does not
     * stop the rest from loading.
     */
    private void loadMessages() {
        _messages = new ConcurrentHashMap<>();
        for (File f : getMessagingDirectory().listFiles()) {
            try {
                _messages.put(UUID.fromString(StringUtility.substringBeforeLast(f.getName(), '.')), new Message(f));
            } catch (Exception ex) {
                // Unreadable message
                EventLog.logException(LogSeverity.Warning, ex, "Unable to load message " + f.getName());
            }
        }
    }

    /**
     * Builds the sorted list only when a listener exists. The event fires on whichever pool thread
     * changed the state, and each event carries a fresh list.
     */
    private void onMessagesUpdated() {

        if (_messagesUpdatedSupport.hasListeners()) {
            _messagesUpdatedSupport.fireEvent(new DataEventObject<List<Message>>(this, getMessages()));
        }

    }

    /**
     * Reads without _tasksLock, so it does not wait on a running task. Returns null before the
     * first load, after a failed sync, or for an unknown id.
     */
    public Message getMessage(UUID messageId) {
        if (_messages != null) {
            return _messages.get(messageId);
        } else {
            return null;
        }
    }

    /**
     * Returns a new list each call, newest first. The comparator compares rhs to lhs, so a message
     * sent at 11:00 sorts before one sent at 10:00. When nothing is loaded, the list is empty.
     */
    public List<Message> getMessages() {
        synchronized(this) {
            if (_messages != null) {
                ArrayList<Message> messages = new ArrayList<>(_messages.values());
                java.util.Collections.sort(messages, new Comparator<Message>() {
                    public int compare(Message lhs, Message rhs) {
                        DateTime rhsSendDate = rhs.getSentAt();
                        DateTime lhsSendDate = lhs.getSentAt();
                        // The identity check gives 0 when both sides are the same object,
                        // including when both are null.
                        return rhsSendDate == lhsSendDate ? 0 : rhsSendDate.compareTo(lhsSendDate);
                    }
                });

                return messages;
            } else {
                return new ArrayList<Message>();
            }
        }

    }

    /**
     * Created and Received both count as unread; any other status does not. Before the first load
     * the count is 0.
     */
    public int getNumberOfUnreadMessages() {

        int unreadCount = 0;
        if (_messages != null) {
            for (Message m : _messages.values()) {
                if (m.getStatus().equals(MessageRecipientStatus.Created) || m.getStatus().equals(MessageRecipientStatus.Received)) {
                    unreadCount++;
                }
            }
        }

        return unreadCount;
    }

    /**
     * The map entry and file are removed before the request is sent, so listeners see the deletion
     * even if the server call then fails. The request is sent even when the id was not known
     * locally.
     */
    public void markMessageAsDeleted(final UUID messageId) {

        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (_tasksLock) {
                    Message message = getMessage(messageId);

                    if (message != null) {
                        _messages.remove(messageId);
                        message.delete();
                    }

                    // Update the UI immediately rather than waiting for the comms
                    onMessagesUpdated();

                    CommsRequest request = new MarkMessageAsDeletedCommsRequest(messageId);
                    CommsScheduler.Instance.send(request);
                    if (!request.getSucceeded()) {
                        EventLog.logException(LogSeverity.Error, request.getException(), "Error marking message as deleted: " + messageId.toString());
                    }
                }
            }

        });
    }

    /**
     * Sets the status to Read, saves the file and notifies listeners before telling the server.
     * Any exception in these steps is caught and logged, so it does not escape the pool thread.
     */
    public void markMessageAsRead(final UUID messageId) {

        _threadPool.execute(new Runnable() {
            @Override
            public void run() {

                synchronized(_tasksLock) {
                    try {
                        Message message = _messages.get(messageId);
                        message.setStatus(MessageRecipientStatus.Read);
                        message.save();

                        // Update the UI immediately rather than waiting for the comms
                        onMessagesUpdated();

                        CommsRequest request = new MarkMessageAsReadCommsRequest(messageId);
                        CommsScheduler.Instance.send(request);
                        if (!request.getSucceeded()) {
                            EventLog.logException(LogSeverity.Error, request.getException(), "Error marking message as read: " + messageId.toString());
                        }
                    } catch (Exception e) {
                        EventLog.logException(LogSeverity.Error, e, "Error marking message as read");
                    }
                }
            }
        });
    }

    public void registerMessagesUpdatedListener(MessagesUpdatedEventListener messagesUpdatedEventListener) {
        _messagesUpdatedSupport.registerListener(messagesUpdatedEventListener);
    }

    /**
     * Work is queued on the pool and returns at once; results reach the UI only through the
     * messages-updated event.
     */
    public void synchroniseMessages() {

        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized(_tasksLock) {
                    try {
                        if (_messages == null) {
                            loadMessages();
                        }

                        // Find updates
                        ArrayList<UserMessageStatus> messageStatuses = new ArrayList<UserMessageStatus>();
                        for (UUID id : _messages.keySet()) {
                            UserMessageStatus messageStatus = new UserMessageStatus();
                            messageStatus.setId(id);
                            messageStatus.setStatus(_messages.get(id).getStatus());
                            messageStatuses.add(messageStatus);
                        }

                        CommsRequest commsRequest = new GetUserMessageUpdatesCommsRequest(messageStatuses);
                        CommsScheduler.Instance.send(commsRequest);
                        if (commsRequest.getSucceeded()) {
                            // Process updates
                            ArrayList<UUID> newMessages = new ArrayList<UUID>();
                            // An id not in the map becomes a placeholder holding only id and
                            // status and is queued for download. For a known id the server status
                            // is copied and saved, except Deleted, which drops the entry and its
                            // file.
                            for (UserMessageStatus messageStatus : ((GetUserMessageUpdatesCommsRequest) commsRequest).getMessages()) {
                                Message message = _messages.get(messageStatus.getId());
                                if (message == null) {
                                    // The placeholder is not saved here; it is written to disk
                                    // only once its details are downloaded below.
                                    message = new Message(messageStatus.getId(), messageStatus.getStatus());
                                    _messages.put(messageStatus.getId(), message);

                                    // Won't have the full details for this message yet, add to download list
                                    newMessages.add(messageStatus.getId());
                                } else {
                                    if (!messageStatus.getStatus().equals(MessageRecipientStatus.Deleted)) {
                                        message.setStatus(messageStatus.getStatus());
                                        message.save();
                                    } else {
                                        // Message deleted, just remove the message file
                                        _messages.remove(messageStatus.getId());
                                        message.delete();
                                    }
                                }
                            }
                            // Download new messages
                            if (newMessages.size() > 0) {
                                commsRequest = new GetUserMessagesCommsRequest(newMessages);
                                CommsScheduler.Instance.send(commsRequest);
                                if (commsRequest.getSucceeded()) {
                                    // Each returned message was added to the map as a placeholder
                                    // above; here it is filled in and saved.
                                    for (UserMessage thisMessage : ((GetUserMessagesCommsRequest) commsRequest).getUserMessages()) {
                                        Message message = _messages.get(thisMessage.getId());
                                        message.setSentAt(thisMessage.getSentAt());
                                        message.setTo(thisMessage.getTo());
                                        message.setFrom(thisMessage.getFrom());
                                        message.setSubject(thisMessage.getSubject());
                                        message.setContent(thisMessage.getContent());
                                        message.setStatus(thisMessage.getStatus());

                                        message.save();
                                        // Notifies only for messages not yet Read or Deleted. The
                                        // notification id is the UUID's high 64 bits cast to int,
                                        // which keeps their low 32 bits, so the same message
                                        // always gets the same id.
                                        if (message.getStatus() != MessageRecipientStatus.Read && message.getStatus() != MessageRecipientStatus.Deleted) {
                                            NewMessageUserNotification userNotification = new NewMessageUserNotification(ApplicationBase.getGlobalContext(), thisMessage);
                                            UserNotificationPublisher.publish((int) message.getId().getMostSignificantBits(), userNotification);
                                        }
                                    }
                                } else {
                                    EventLog.logException(LogSeverity.Error, commsRequest.getException(), "Error getting messages");
                                }
                            }

                            // Acknowledge messages
                            acknowledgeMessages();
                        } else {
                            EventLog.logException(LogSeverity.Error, commsRequest.getException(), "Error getting message updates");
                            // Dropping the map makes the next sync reload everything from disk;
                            // until then the getters return empty results.
                            _messages = null;
                        }
                    } catch (Exception e) {
                        EventLog.logException(LogSeverity.Error, e, "Error synchronising messages");
                        // Any exception during the sync ends it the same way, with the map cleared
                        // for a reload from disk on the next run.
                        _messages = null;
                    }

                } // synchronized

            }
        });
    }

    public void unregisterMessagesUpdatedListener(MessagesUpdatedEventListener messagesUpdatedEventListener) {
        _messagesUpdatedSupport.unregisterListener(messagesUpdatedEventListener);
    }

}

/*
 * Shows MessagingManager's messages in a list panel and one message in a detail panel, switching
 * between them by visibility. The activity registers for message updates in onCreate and
 * unregisters in onDestroy. Each update is posted to the UI thread and passed to showMessages,
 * which refreshes the adapter and then either opens a pending message or returns to the list when
 * the shown message is gone. _shownMessage tells which panel is in view, and its id, or the
 * pending one, is carried through recreation in the saved state.
 */
package com.renvaro.selfservice;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaro.android.extensions.ActivityBase;
import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessagesUpdatedEventListener;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.messaging.MessageRecipientStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the user's messages, newest first, and shows one when it is tapped, marking it read. The
 * optional "MessageId" extra (from the launch screen or a new-message notification) opens that
 * message as soon as it has been downloaded. An open message can be deleted.
 */
public class MessagesActivity extends ActivityBase implements MessagesUpdatedEventListener {

    /**
     * One key serves both the launching intent's extras and the saved instance state, so onCreate
     * reads either with the same lookup.
     */
    public static final String MessageIdExtra = "MessageId";

    /**
     * Starts with an empty list, so the list shows its empty view until the first setMessages.
     */
    private final MessagesAdapter _adapter = new MessagesAdapter();
    /**
     * The message to open once it is known, from the extra or the saved state.
     */
    private UUID _pendingMessageId;
    /**
     * Null while the list panel is in view and set while the detail panel shows this message;
     * onBackPressed, onSaveInstanceState and showMessages branch on it.
     */
    private Message _shownMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);
        setTitle(R.string.messages_title);

        ListView list = (ListView) findViewById(R.id.messages_list);
        list.setEmptyView(findViewById(R.id.messages_empty));
        list.setAdapter(_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's message comes from the adapter's current list by position.
                openMessage(_adapter.getItem(position));
            }
        });

        findViewById(R.id.message_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message disappears from the list through the update the delete raises.
                MessagingManager.Instance.markMessageAsDeleted(_shownMessage.getId());
                // Clearing _shownMessage here means the update raised by the delete finds no shown
                // message to look up and only refreshes the list.
                showList();
            }
        });

        // After recreation the saved state is read and the intent extras are ignored; on a first
        // start the extras are read. Either may be null, in which case no message is pending.
        Bundle stateOrParams = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if (stateOrParams != null && stateOrParams.getString(MessageIdExtra) != null) {
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
            _pendingMessageId = UUID.fromString(stateOrParams.getString(MessageIdExtra));
        }

        // Registration comes before the snapshot below, so an update raised after it still reaches
        // this activity.
        MessagingManager.Instance.registerMessagesUpdatedListener(this);
        // Fills the list at once and opens the pending message if the manager already has it with
        // a sent time.
        showMessages(MessagingManager.Instance.getMessages());
        // A message named by a notification may not have been downloaded yet.
        MessagingManager.Instance.synchroniseMessages();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the manager stops calling back this activity.
        MessagingManager.Instance.unregisterMessagesUpdatedListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An open message wins over a pending one; with neither, nothing is saved and the
        // recreated activity starts on the list.
        UUID openId = _shownMessage != null ? _shownMessage.getId() : _pendingMessageId;
        if (openId != null) {
            outState.putString(MessageIdExtra, openId.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a message returns to the list.
        if (_shownMessage != null) {
            showList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMessagesUpdated(final DataEventObject<List<Message>> messages) {
        // showMessages touches views and the adapter, so it runs on the UI thread with the list
        // from the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessages(messages.getData());
            }
        });
    }

    private void showMessages(List<Message> messages) {
        _adapter.setMessages(messages);

        // While an id is pending, the check for a vanished shown message below is skipped.
        if (_pendingMessageId != null) {
            Message message = MessagingManager.Instance.getMessage(_pendingMessageId);
            // A message the manager doesn't know yet, or one with no sent time, leaves the id
            // pending, so a later update tries again.
            if (message != null && message.getSentAt() != null) {
                // Cleared before opening, so later updates do not open the same message again.
                _pendingMessageId = null;
                openMessage(message);
            }
        } else if (_shownMessage != null && MessagingManager.Instance.getMessage(_shownMessage.getId()) == null) {
            // Deleted on the server
            showList();
        }
    }

    private void openMessage(Message message) {
        // Set first, since Back, saved state and the next update decide from it which panel is in
        // view.
        _shownMessage = message;

        ((TextView) findViewById(R.id.message_subject)).setText(message.getSubject());
        ((TextView) findViewById(R.id.message_from)).setText(getString(R.string.message_from, message.getFrom()));
        ((TextView) findViewById(R.id.message_sent_at)).setText(message.getSentAtText());
        ((TextView) findViewById(R.id.message_content)).setText(message.getContent());
        findViewById(R.id.messages_list_panel).setVisibility(View.GONE);
        findViewById(R.id.message_detail).setVisibility(View.VISIBLE);

        // Only a message not yet Read is marked, so reopening a read message makes no call to the
        // manager.
        if (message.getStatus() != MessageRecipientStatus.Read) {
            MessagingManager.Instance.markMessageAsRead(message.getId());
        }
    }

    private void showList() {
        _shownMessage = null;
        findViewById(R.id.message_detail).setVisibility(View.GONE);
        findViewById(R.id.messages_list_panel).setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the list given to setMessages by reference and maps positions straight onto it.
     */
    private class MessagesAdapter extends BaseAdapter {
        private List<Message> _messages = new ArrayList<>();

        public void setMessages(List<Message> messages) {
            // notifyDataSetChanged makes the ListView ask again for the count and the row views.
            _messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return _messages.size();
        }

        @Override
        public Message getItem(int position) {
            return _messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so a row's id changes when the list does.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated against the parent but not attached,
            // since the ListView adds it.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(MessagesActivity.this).inflate(R.layout.messages_list_item, parent, false);
            Message message = getItem(position);
            // Created and Received messages are unread.
            boolean unread = message.getStatus() == MessageRecipientStatus.Created || message.getStatus() == MessageRecipientStatus.Received;

            TextView subject = (TextView) view.findViewById(R.id.messages_list_item_subject);
            subject.setText(message.getSubject());
            // The typeface is set in both cases, because a recycled row may still be bold from an
            // earlier message.
            subject.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) view.findViewById(R.id.messages_list_item_from)).setText(message.getFrom());
            // A message whose details are still downloading has no sent time yet.
            ((TextView) view.findViewById(R.id.messages_list_item_sent_at)).setText(message.getSentAt() != null ? message.getSentAtText() : "");
            // INVISIBLE keeps the marker's space in the row while hiding it.
            view.findViewById(R.id.messages_list_item_unread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

            return view;
        }
    }
}

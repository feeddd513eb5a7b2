/*
 * Shows one conversation and sends new messages to it. The QBDialog arrives serialized in the
 * intent under EXTRA_DIALOG. It sets the title bar, decides whether the info button is shown, and
 * is the target of every load and send. The messages list is shared with the inner adapter:
 * loading replaces its contents, a successful send appends to it, and each change is followed by
 * notifyDataSetChanged and a scroll to the last row. Loading waits for a chat session: if
 * isSessionActive has to log in again, onFinishSessionRecreation does the load instead. Returning
 * from the info screen can replace the dialog or close this screen.
 */
package com.nordavex.chat.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.TimeUtils;
import com.nordavex.data.AppInfo;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Una conversación: sus mensajes y el envío de uno nuevo; en un grupo, acceso a su información.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Extra key for the serialized QBDialog this screen receives; when the dialog is passed on to
     * the info screen, InfoDialogActivity's own EXTRA_DIALOG key is used instead.
     */
    public static final String EXTRA_DIALOG = "dialog";
    /**
     * Request code for the info screen; onActivityResult only acts on results that carry it.
     */
    private static final int INFO_REQUEST = 1927;

    private QBDialog dialog;
    private ListView messagesList;
    private EditText messageEdit;
    /**
     * Backing list of MessagesAdapter; it is only changed in place (clear, addAll, add), so the
     * adapter always sees the same list object.
     */
    private ArrayList<QBChatMessage> messages = new ArrayList<QBChatMessage>();
    private MessagesAdapter messagesAdapter;

    /**
     * The caller's bundle becomes the extras as is, so it must hold the dialog under EXTRA_DIALOG
     * for onCreate to read it.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Must run before showTitle and the info button setup, because both read dialog.
        dialog = (QBDialog) getIntent().getSerializableExtra(EXTRA_DIALOG);
        showTitle();

        messageEdit = (EditText) findViewById(R.id.chatMessageEdit);
        Button sendButton = (Button) findViewById(R.id.chatSendButton);
        sendButton.setBackgroundColor(AppInfo.navbar_bgcolor);
        sendButton.setTextColor(Color.WHITE);
        // la información (nombre y miembros) solo la tienen los grupos
        Button infoButton = (Button) findViewById(R.id.chatInfoButton);
        infoButton.setVisibility(dialog.getType() == QBDialogType.GROUP ? View.VISIBLE : View.GONE);
        infoButton.setBackgroundColor(AppInfo.navbar_bgcolor);
        infoButton.setTextColor(Color.WHITE);

        messagesList = (ListView) findViewById(R.id.chatMessagesList);
        messagesAdapter = new MessagesAdapter();
        // The adapter is attached before any load starts, so the async callbacks only need to
        // notify it.
        messagesList.setAdapter(messagesAdapter);

        // When this returns false a login has started, and onFinishSessionRecreation calls
        // loadMessages if it succeeds.
        if (isSessionActive()) {
            loadMessages();
        }
    }

    private void showTitle() {
        // For a private chat the name is taken from the other member cached in ChatService; if
        // that user isn't cached yet, getDialogName falls back to the dialog's own name.
        title = ChatService.getInstance().getDialogName(dialog);
        TextView txtTitle = (TextView) this.getWindow().findViewById(R.id.title_topbar);
        txtTitle.setText(Html.fromHtml(title));
    }

    /**
     * Fetches the dialog's history and replaces the whole list, so calling it again never
     * duplicates rows.
     */
    private void loadMessages() {
        QBChatService.getInstance().getDialogMessages(dialog, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> result, Bundle args) {
                messages.clear();
                messages.addAll(result);
                messagesAdapter.notifyDataSetChanged();
                // Scrolls to the newest message; with 12 messages the selection is row 11.
                messagesList.setSelection(messages.size() - 1);
            }

            @Override
            public void onError(List<String> errors) {
                crearDialogoClose(getResources().getString(R.string.errorChat)).show();
            }
        });
    }

    /**
     * Sends the trimmed text of the input. Blank or whitespace-only text returns before any
     * request is made.
     */
    public void sendMessage(View v) {
        String text = messageEdit.getText().toString().trim();
        if (text.equals("")) {
            return;
        }
        QBChatMessage message = new QBChatMessage();
        message.setBody(text);
        QBChatService.getInstance().sendMessage(dialog, message, new QBEntityCallbackImpl<QBChatMessage>() {
            @Override
            public void onSuccess(QBChatMessage sent, Bundle args) {
                // The input is cleared only after the service confirms the send, so a failed send
                // keeps the text for another try.
                messageEdit.setText("");
                // The message object handed back by the callback is appended, not the local one
                // built above.
                messages.add(sent);
                messagesAdapter.notifyDataSetChanged();
                messagesList.setSelection(messages.size() - 1);
            }

            @Override
            public void onError(List<String> errors) {
                crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
            }
        });
    }

    /**
     * Passes the current dialog to the info screen and handles its answer in onActivityResult.
     */
    public void goInfo(View v) {
        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra(InfoDialogActivity.EXTRA_DIALOG, dialog);
        startActivityForResult(intent, INFO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INFO_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The info screen hands back an updated dialog, so the field is replaced and the
                // title is rebuilt from it.
                dialog = (QBDialog) data.getSerializableExtra(InfoDialogActivity.EXTRA_DIALOG);
                showTitle();
            } else if (resultCode == 9090) {
                // se ha salido del grupo o lo ha eliminado
                finish();
            }
        }
    }

    @Override
    public void onFinishSessionRecreation(boolean success) {
        if (success) {
            loadMessages();
        } else {
            crearDialogoClose(getResources().getString(R.string.errorChat)).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class MessagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every field below is set on each call and no data from an
                // earlier message remains.
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.list_item_message, parent, false);
            }
            // If the sender is missing from ChatService's cached users, the map returns null and
            // getName turns that into an empty sender name.
            QBChatMessage message = messages.get(position);
            // los mensajes propios a la derecha
            boolean mine = message.getSenderId().equals(ChatService.getInstance().getCurrentUser().getId());
            ((LinearLayout) convertView).setGravity(mine ? Gravity.END : Gravity.START);
            ((TextView) convertView.findViewById(R.id.chatMessageSender)).setText(
                    ChatService.getName(ChatService.getInstance().getDialogsUsers().get(message.getSenderId())));
            ((TextView) convertView.findViewById(R.id.chatMessageBody)).setText(message.getBody());
            ((TextView) convertView.findViewById(R.id.chatMessageTime)).setText(
                    TimeUtils.millisToLongDHMS(message.getDateSent(), ChatActivity.this));
            return convertView;
        }
    }
}

/*
 * Lists the user's chat conversations, opens the chosen one in ChatActivity, and has a button that
 * opens SelectTypeActivity to start a new one. The list is reloaded on every onResume, so coming
 * back from a chat refreshes it. Loading runs in two steps: first the dialogs, then the users,
 * whose data is cached in ChatService before the rows are shown. As in the other chat screens, a
 * missing session makes isSessionActive log in again, and onFinishSessionRecreation then resumes
 * the load. The hasChat extra changes what the back button does.
 */
package com.nordavex.chat.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordavex.Menus.HomeGridActivity;
import com.nordavex.Menus.HomeGridTabletActivity;
import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.TimeUtils;
import com.nordavex.data.AppInfo;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversaciones del usuario (la última con actividad primero); desde aquí se abre una o se crea un chat nuevo.
 */
public class DialogsActivity extends BaseActivity {

    private ListView dialogsList;
    private ProgressBar progressBar;
    /**
     * Shared by DialogsAdapter and the item click listener; a row's position is its index in this
     * list.
     */
    private ArrayList<QBDialog> dialogs = new ArrayList<QBDialog>();
    private DialogsAdapter dialogsAdapter;
    /**
     * Read from the "hasChat" extra in onCreate and used only by onBackPressed.
     */
    boolean hasChat = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogs);

        Intent intent = getIntent();
        hasChat = intent.getBooleanExtra("hasChat", false);

        // *** Barra de título *** //
        title = getResources().getString(R.string.chat);
        TextView txtTitle = (TextView) this.getWindow().findViewById(R.id.title_topbar);
        txtTitle.setText(Html.fromHtml(title));

        Button newChat = (Button) findViewById(R.id.chatNewButton);
        newChat.setBackgroundColor(AppInfo.navbar_bgcolor);
        newChat.setTextColor(Color.WHITE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        dialogsList = (ListView) findViewById(R.id.chatDialogsList);
        // The empty view shows whenever the list has no rows, including before the first load
        // finishes.
        dialogsList.setEmptyView(findViewById(R.id.chatDialogsEmpty));
        dialogsAdapter = new DialogsAdapter();
        dialogsList.setAdapter(dialogsAdapter);
        dialogsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Uses the row position as an index into dialogs, the same way the adapter's
                // getItem does.
                bundle.putSerializable(ChatActivity.EXTRA_DIALOG, dialogs.get(position));
                ChatActivity.start(DialogsActivity.this, bundle);
            }
        });

        // mensaje de la notificación de chat que ha abierto la pantalla
        String message = intent.getStringExtra("message");
        // Shown only when the launching intent carries a "message" extra.
        if (message != null) {
            crearDialogoInfo(message).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // al volver de un chat se actualizan los últimos mensajes
        if (isSessionActive()) {
            // onResume also runs right after onCreate, so this covers the first load too.
            loadDialogs();
        }
    }

    private void loadDialogs() {
        // Only the inner success path hides the bar; if either request fails, it stays visible
        // behind the error dialog.
        progressBar.setVisibility(View.VISIBLE);
        QBChatService.getInstance().getChatDialogs(new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
            @Override
            public void onSuccess(final ArrayList<QBDialog> result, Bundle args) {
                // los usuarios, para mostrar los nombres de los chats privados y de los mensajes
                QBUsers.getUsers(NewGroupActivity.getQBPagedRequestBuilder(0), new QBEntityCallbackImpl<ArrayList<QBUser>>() {
                    @Override
                    public void onSuccess(ArrayList<QBUser> users, Bundle args) {
                        // Users are cached before the dialogs are published, so getDialogName can
                        // name private chats and ChatActivity can name senders when the rows are
                        // drawn.
                        ChatService.getInstance().addDialogsUsers(users);
                        // The list is replaced in place, so repeated resumes don't duplicate rows.
                        dialogs.clear();
                        dialogs.addAll(result);
                        dialogsAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(List<String> errors) {
                        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                crearDialogoClose(getResources().getString(R.string.errorChat)).show();
            }
        });
    }

    @Override
    public void onFinishSessionRecreation(final boolean success) {
        if (success) {
            loadDialogs();
        } else {
            crearDialogoClose(getResources().getString(R.string.errorChat)).show();
        }
    }

    public void newChat(View v) {
        // This screen doesn't create chats itself; SelectTypeActivity takes over.
        startActivity(new Intent(this, SelectTypeActivity.class));
    }

    @Override
    public void onBackPressed() {
        // si se ha llegado desde una notificación de chat no hay menú debajo: se abre el inicio
        if (hasChat) {
            // A smallest width of 600 dp or more selects the tablet home: 720 dp opens
            // HomeGridTabletActivity, 360 dp opens HomeGridActivity.
            boolean tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
            Intent intent = new Intent(this, tablet ? HomeGridTabletActivity.class : HomeGridActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Runs in both cases, so back always leaves this screen.
        finish();
    }

    private class DialogsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dialogs.size();
        }

        @Override
        public Object getItem(int position) {
            return dialogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DialogsActivity.this).inflate(R.layout.list_item_dialog, parent, false);
            }
            // A dialog with no last message shows empty text, and a send time of 0 or less shows
            // no time instead of a formatted one.
            QBDialog dialog = dialogs.get(position);
            ((TextView) convertView.findViewById(R.id.chatDialogName)).setText(ChatService.getInstance().getDialogName(dialog));
            ((TextView) convertView.findViewById(R.id.chatDialogLastMessage)).setText(
                    dialog.getLastMessage() == null ? "" : dialog.getLastMessage());
            ((TextView) convertView.findViewById(R.id.chatDialogTime)).setText(dialog.getLastMessageDateSent() > 0
                    ? TimeUtils.millisToLongDHMS(dialog.getLastMessageDateSent(), DialogsActivity.this) : "");
            return convertView;
        }
    }
}

/*
 * Starts a private chat. It loads the chat users and lists only other users tagged online; a tap
 * creates a private dialog with that user and opens it in ChatActivity. The activity is its own
 * callback for the user request, so onSuccess fills the list. Loading waits for the session in the
 * same way as the other chat screens.
 */
package com.nordavex.chat.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.adapters.UsersAdapter;
import com.nordavex.chat.core.ChatService;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat privado nuevo: se elige uno de los usuarios en línea y se abre la conversación con él.
 */
public class NewDialogActivity extends BaseActivity implements QBEntityCallback<ArrayList<QBUser>> {

    private ListView usersList;
    private ProgressBar progressBar;
    /**
     * Kept across loads; onSuccess skips users that are already in it.
     */
    private List<QBUser> users = new ArrayList<QBUser>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dialog);

        usersList = (ListView) findViewById(R.id.usersList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // *** Barra de título *** //
        title = getResources().getString(R.string.createChat);
        TextView txtTitle = (TextView) this.getWindow().findViewById(R.id.title_topbar);
        txtTitle.setText(Html.fromHtml(title));

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QBUser user = users.get(position);
                List<QBUser> dialogUsers = new ArrayList<QBUser>();
                dialogUsers.add(user);
                // Caching the chosen user lets getDialogName show their name as the chat title in
                // ChatActivity.
                ChatService.getInstance().addDialogsUsers(dialogUsers);

                QBDialog newDialog = new QBDialog();
                // The login is stored as the dialog name, but for a private chat getDialogName
                // prefers the name of the cached other user.
                newDialog.setName(user.getLogin());
                newDialog.setType(QBDialogType.PRIVATE);
                // Only the chosen user is given as occupant.
                newDialog.setOccupantsIds(NewGroupActivity.getUserIds(dialogUsers));
                QBChatService.getInstance().getGroupChatManager().createDialog(newDialog, new QBEntityCallbackImpl<QBDialog>() {
                    @Override
                    public void onSuccess(QBDialog result, Bundle params) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(ChatActivity.EXTRA_DIALOG, result);
                        ChatActivity.start(NewDialogActivity.this, bundle);
                        // Finishing here means that pressing back in the new chat skips this
                        // picker.
                        finish();
                    }

                    @Override
                    public void onError(List<String> errors) {
                        crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
                    }
                });
            }
        });

        if (isSessionActive()) {
            loadUsers();
        }
    }

    private void loadUsers() {
        // Results arrive in this activity's own onSuccess or onError.
        QBUsers.getUsers(NewGroupActivity.getQBPagedRequestBuilder(0), this);
    }

    // los usuarios en línea, menos uno mismo
    @Override
    public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
        for (QBUser user : qbUsers) {
            // A user is kept only if not yet listed, not the current user, and with "online" as
            // the first tag; a user with no tags is skipped.
            if (!users.contains(user) && !user.getId().equals(ChatService.getInstance().getCurrentUser().getId())
                    && user.getTags().size() > 0 && user.getTags().get(0).equals("online")) {
                users.add(user);
            }
        }
        UsersAdapter usersAdapter = new UsersAdapter(users, this);
        // Rows without checkboxes; tapping a row picks the user directly.
        usersAdapter.setCheckType(true);
        usersList.setAdapter(usersAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(List<String> errors) {
        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
    }

    /**
     * Reloads only when the login succeeded.
     */
    @Override
    public void onFinishSessionRecreation(boolean success) {
        if (success) {
            loadUsers();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

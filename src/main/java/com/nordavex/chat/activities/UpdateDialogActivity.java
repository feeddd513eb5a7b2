/*
 * Adds members to an existing group chat. The dialog comes in under InfoDialogActivity's extra
 * key. The chat users are loaded into a checkbox list that leaves out current members and anyone
 * not tagged online, and the add button sends the checked users to the server as new occupants. On
 * success the updated dialog is returned with RESULT_OK and the screen closes. Loading waits for
 * the session like the other chat screens.
 */
package com.nordavex.chat.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.adapters.UsersAdapter;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Añadir miembros a un grupo: usuarios en línea que aún no están en él; devuelve RESULT_OK con el
 * diálogo actualizado (extra "dialog").
 */
public class UpdateDialogActivity extends BaseActivity implements QBEntityCallback<ArrayList<QBUser>> {

    private QBDialog dialog;
    private ListView usersList;
    private ProgressBar progressBar;
    /**
     * Null until the first user list arrives; addUsers treats that as nothing selected.
     */
    private UsersAdapter usersAdapter;
    private List<QBUser> users = new ArrayList<QBUser>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);

        dialog = (QBDialog) getIntent().getSerializableExtra(InfoDialogActivity.EXTRA_DIALOG);
        usersList = (ListView) findViewById(R.id.usersList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // *** Barra de título *** //
        title = getResources().getString(R.string.addUsers);
        TextView txtTitle = (TextView) this.getWindow().findViewById(R.id.title_topbar);
        txtTitle.setText(Html.fromHtml(title));

        Button addButton = (Button) findViewById(R.id.createChatButton);
        addButton.setBackgroundColor(AppInfo.navbar_bgcolor);
        addButton.setTextColor(Color.WHITE);

        // If a login is needed first, onFinishSessionRecreation loads the users instead.
        if (isSessionActive()) {
            loadUsers();
        }
    }

    public void addUsers(View v) {
        // Reads the adapter's live selection; before the users load there is no adapter, which
        // counts as an empty choice.
        List<QBUser> selected = usersAdapter == null ? new ArrayList<QBUser>() : usersAdapter.getSelected();
        // Checks run in order: an empty choice first, then the size limit. 18 members plus 3
        // picked gives 21 and is refused, while 18 plus 2 gives 20 and goes ahead.
        if (selected.isEmpty()) {
            crearDialogoAlerta(getResources().getString(R.string.selectUsers)).show();
        } else if (dialog.getOccupants().size() + selected.size() > 20) {
            // como al crearlo: como máximo 19 personas además de uno mismo
            crearDialogoInfo(getResources().getString(R.string.max19personas)).show();
        } else {
            // Caches the new members so their names can be shown for their messages in the group.
            ChatService.getInstance().addDialogsUsers(selected);
            QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
            // pushAll appends the new ids to occupants_ids, so the existing members stay.
            requestBuilder.pushAll("occupants_ids", NewGroupActivity.getUserIds(selected));
            QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, requestBuilder, new QBEntityCallbackImpl<QBDialog>() {
                @Override
                public void onSuccess(QBDialog dialogRes, Bundle args) {
                    Intent intent = new Intent();
                    // The server's updated dialog goes back to the caller under the same key it
                    // came in with.
                    intent.putExtra(InfoDialogActivity.EXTRA_DIALOG, dialogRes);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(List<String> errors) {
                    crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
                }
            });
        }
    }

    private void loadUsers() {
        QBUsers.getUsers(NewGroupActivity.getQBPagedRequestBuilder(0), this);
    }

    // los usuarios en línea que no están en el grupo
    @Override
    public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
        for (QBUser user : qbUsers) {
            // Current members are left out by id, and only users whose first tag is "online" are
            // offered, as on the new-chat screen.
            if (!users.contains(user) && !dialog.getOccupants().contains(user.getId())
                    && user.getTags().size() > 0 && user.getTags().get(0).equals("online")) {
                users.add(user);
            }
        }
        // A new adapter over the same users list replaces any previous one, so selections made
        // before a reload are dropped.
        usersAdapter = new UsersAdapter(users, this);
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

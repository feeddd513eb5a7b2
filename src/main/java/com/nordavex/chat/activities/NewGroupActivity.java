/*
 * Lets the user name a group chat, pick online users and create a QuickBlox group dialog, which
 * then opens in ChatActivity. onCreate wires the views and requests the user list when a session
 * is already active; otherwise onFinishSessionRecreation requests it once the session is back. The
 * list arrives in onSuccess, which filters it into the users field and rebuilds the adapter. The
 * create button then reads the adapter's selection, checks the network, the name and a 1 to 19
 * member range, and calls createDialog. A long press stores the row position so the context menu
 * can parse that user's login into an id.
 */
package com.nordavex.chat.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.adapters.UsersAdapter;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.IMMResult;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The activity is its own callback for QBUsers.getUsers, so the onSuccess and onError overrides
 * below receive the user query result.
 */
public class NewGroupActivity extends BaseActivity implements QBEntityCallback<ArrayList<QBUser>> {

    /**
     * Number of users asked for per request in getQBPagedRequestBuilder.
     */
    private static final int PAGE_SIZE = 400;

    private UsersAdapter usersAdapter;
    private ListView usersList;
    private ProgressBar progressBar;
    private Button createChatButton;
    private int currentPage = 0;
    /**
     * Filtered users collected across responses; the adapter shows this same list, so list
     * positions index it directly.
     */
    private List<QBUser> users = new ArrayList<QBUser>();
    private EditText groupNameEdit;
    /**
     * Row of the last long-pressed user, set by the long-click listener and read by
     * onContextItemSelected.
     */
    int position_selected;

    private int listViewIndex;
    private int listViewTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_new);

        usersList = (ListView) findViewById(R.id.usersList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // *** Barra de título *** //
        title = getResources().getString(R.string.createChat);
        TextView txtTitle= (TextView) this.getWindow().findViewById(R.id.title_topbar); //titulo de la barra Supior
        txtTitle.setText(Html.fromHtml(title));

        //GroupName//
        groupNameEdit = (EditText) findViewById(R.id.titleGroupNew);


        findViewById(R.id.titleGroupNew).setBackgroundResource(R.drawable.stroke_formfield);
        // The cast depends on stroke_formfield being a shape drawable, and on
        // setBackgroundResource running first; setStroke then draws a 2-pixel border in the navbar
        // color.
        GradientDrawable mDrawable= (GradientDrawable)  findViewById(R.id.titleGroupNew).getBackground();
        mDrawable.setStroke(2, AppInfo.navbar_bgcolor);

        //TextoNewDialog//
        ((TextView)findViewById(R.id.textViewNewDialog)).setText(getString(R.string.selectUsers));

        //createButton//
        createChatButton = (Button) findViewById(R.id.createChatButton);
        createChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // A null active network means there is no connection at all.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                if (isConnected) {
                    // Only an exactly empty name is rejected; a name made of spaces passes.
                    if ((groupNameEdit.getText().toString()).equals("")) {
                        crearDialogoAlerta(getResources().getString(R.string.emptyGroup)).show();
                    } else if (usersAdapter == null) {
                        // la lista de usuarios aún no ha llegado
                        crearDialogoAlerta(getResources().getString(R.string.selectUsers)).show();
                    } else {
                        // This runs before the size check, so ChatService receives the selection
                        // even when the count is then refused.
                        ChatService.getInstance().addDialogsUsers(usersAdapter.getSelected());
                        // Accepts 1 to 19 selected users: 0 or 20 selected shows the max19personas
                        // info dialog instead of creating anything.
                        if (usersAdapter.getSelected().size() <= 19 && usersAdapter.getSelected().size() >= 1) {
                            QBDialog dialogToCreate = new QBDialog();
                            dialogToCreate.setName(groupNameEdit.getText().toString());
                            dialogToCreate.setType(QBDialogType.GROUP);
                            // Occupants are the selected users' ids, in selection order, as built
                            // by getUserIds.
                            dialogToCreate.setOccupantsIds(getUserIds(usersAdapter.getSelected()));

                            QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate, new QBEntityCallbackImpl<QBDialog>() {
                                @Override
                                public void onSuccess(QBDialog dialog, Bundle args) {
                                    // startGroupChat also finishes this activity, so Back from the
                                    // chat does not return here.
                                    startGroupChat(dialog);
                                }

                                @Override
                                public void onError(List<String> errors) {
                                    crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
                                }
                            });
                        } else {
                            crearDialogoInfo(getResources().getString(R.string.max19personas)).show();
                        }
                    }
                } else {
                    crearDialogoAlerta(getResources().getString(R.string.noNetwork)).show();
                }
            }
        });
        createChatButton.setBackgroundColor(AppInfo.navbar_bgcolor);
        createChatButton.setTextColor(Color.WHITE);

        //LongPress userlist//
        usersList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position_selected = position;
                // Opens the menu registered for usersList below; returning true consumes the long
                // press.
                act.openContextMenu(usersList);
                return true;
            }
        });
        // Needed so openContextMenu and onCreateContextMenu work for this list.
        registerForContextMenu(usersList);

        // Without an active session nothing is requested here; onFinishSessionRecreation loads the
        // list when recreation succeeds.
        if (isSessionActive()) {
            loadNextPage();
        }
    }

    @Override
    public void onBackPressed() {
        View v = this.getCurrentFocus();
        if (v != null) {
            // si el teclado estaba abierto solo se oculta; si no, se cierra la actividad
            IMMResult hideResult = new IMMResult();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // hideResult reports whether the keyboard was actually showing, so the first Back only
            // hides the keyboard and a later Back closes the screen.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0, hideResult);
            if (hideResult.getResult() != InputMethodManager.RESULT_HIDDEN) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Builds the paging request: the given page number with PAGE_SIZE (400) users per page.
     */
    public static QBPagedRequestBuilder getQBPagedRequestBuilder(int page) {
        QBPagedRequestBuilder requestBuilder = new QBPagedRequestBuilder();
        requestBuilder.setPage(page);
        requestBuilder.setPerPage(PAGE_SIZE);
        return requestBuilder;
    }

    @Override
    public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
        for (int i=0; i<qbUsers.size(); i++) {
            // Keeps a user only if not already listed, not the logged-in user, and their first tag
            // is "online"; a user with no tags is skipped.
            if (!users.contains(qbUsers.get(i)) &&
                !ChatService.getInstance().getCurrentUser().getId().equals(qbUsers.get(i).getId()) &&
                qbUsers.get(i).getTags().size() > 0 && qbUsers.get(i).getTags().get(0).equals("online")) {
                users.add(qbUsers.get(i));
            }
        }

        // The adapter is rebuilt over the whole accumulated list on each response, which also
        // hides the progress bar.
        usersAdapter = new UsersAdapter(users, this);
        usersList.setAdapter(usersAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(List<String> errors) {
        // A failed user query shows the dialog built by crearDialogoClose with the errorChat
        // message.
        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
    }

    /**
     * Joins the selected users' logins with ", ", for example logins a and b give "a, b"; an empty
     * selection gives an empty string.
     */
    private String usersListToChatName() {
        String chatName = "";
        List<QBUser> qbUserList = usersAdapter.getSelected();
        for (QBUser user : qbUserList) {
            String commaSeparatedString = "";
            if (!chatName.equals("")) {
                commaSeparatedString = ", ";
            }
            chatName += commaSeparatedString + user.getLogin();
        }
        return chatName;
    }

    public void startSingleChat(QBDialog dialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ChatActivity.EXTRA_DIALOG, dialog);
        ChatActivity.start(this, bundle);
        finish();
    }

    private void startGroupChat(QBDialog dialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ChatActivity.EXTRA_DIALOG, dialog);
        ChatActivity.start(this, bundle);
        finish();
    }

    /**
     * Requests the page held in currentPage; the result comes back through onSuccess or onError of
     * this activity.
     */
    private void loadNextPage() {
        QBPagedRequestBuilder requestBuilder = getQBPagedRequestBuilder(currentPage);
        QBUsers.getUsers(requestBuilder, this);
    }

    /**
     * Maps users to their ids, keeping list order.
     */
    public static ArrayList<Integer> getUserIds(List<QBUser> users) {
        ArrayList<Integer> userIds = new ArrayList<Integer>();
        for (QBUser user : users) {
            userIds.add(user.getId());
        }
        return userIds;
    }

    @Override
    public void onStartSessionRecreation() {
    }

    @Override
    public void onFinishSessionRecreation(final boolean success) {
        // The list request and the adapter update it leads to are moved onto the UI thread; a
        // failed recreation leaves the list empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.goDetailUser:
                // el login tiene la forma "<user_id>.<sufijo>"
                String user_id_string = users.get(position_selected).getLogin();
                int user_id;
                StringTokenizer tokenizer = new StringTokenizer(user_id_string, ".");
                user_id_string = tokenizer.nextToken();
                // For the login "42.x" the first token is "42", which parses to 42 and opens that
                // user's detail.
                user_id = Integer.parseInt(user_id_string);

                if(user_id != -1)goDetailUser(user_id);
                break;
        }
        return true;

    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Fills the menu opened by the long press with the go-to-profile entry handled in
        // onContextItemSelected.
        MenuInflater inflater = act.getMenuInflater();
        inflater.inflate(R.menu.menu_goprofile_users, menu);
    }
}

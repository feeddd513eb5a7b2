/*
 * Shows a group chat's details: an editable name and the member list, which is fetched page by
 * page from the user service and filtered to the dialog's occupants minus the current user.
 * Tapping a member, when a network is connected, opens a context menu that can start a private
 * chat, remove the member, or open a detail screen. Back press sends a changed name before
 * returning the dialog as the result, and the out button pulls occupants from the dialog. The
 * click listener and the menu handler share position_selected, and users and usersAdapter are
 * rebuilt each time a page arrives.
 */
package com.nordavex.chat.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Acts as its own callback for the paged user fetch, so each page lands in onSuccess(ArrayList,
 * Bundle) and a failed fetch lands in onError.
 */
public class InfoDialogActivity extends BaseActivity implements QBEntityCallback<ArrayList<QBUser>> {
	
	/**
	 * Users requested per page. A page that comes back exactly this full triggers another fetch,
	 * so a last page of exactly 400 costs one extra request that returns fewer.
	 */
	private static final int        PAGE_SIZE = 400;
	
	public static final String EXTRA_DIALOG = "dialog";
	private QBDialog dialog;
	
	private ListView usersList;
	/**
	 * Index into users of the row last tapped. It is set before the context menu opens and read by
	 * onContextItemSelected, so it relies on users and the adapter sharing the same order.
	 */
	int position_selected;
	
	private UsersAdapter usersAdapter;
	
    private EditText editLabel;
    private Button outButton;
    
    private int listViewIndex;
    private int listViewTop;
    
    private ProgressBar progressBar;

	/**
	 * One-based page number. Resetting it to 1 makes onSuccess clear the list before adding the
	 * next page.
	 */
	private int currentPage = 1;

	private List<QBUser> users = new ArrayList<QBUser>();
	private List<QBUser> usersPrevious = new ArrayList<QBUser>();
	/**
	 * True when the current user's id equals the dialog's user id. It picks the out button text,
	 * the context menu resource and what doGroupAction pulls.
	 */
	boolean isAdmin = false;
	/**
	 * Name at open. The back press compares the edited text against it to decide whether an update
	 * is needed.
	 */
	String originalName = "";
	
    private boolean hasPrevious = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        usersList=(ListView) findViewById(R.id.usersListInfo);
        TextView titleGroup=(TextView) findViewById(R.id.titleGroupLabel);
        editLabel=(EditText) findViewById(R.id.titleGroupEdit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        title=getResources().getString(R.string.infoGroup);
        TextView tv=(TextView) this.getWindow().findViewById(R.id.title_topbar);
		tv.setText(Html.fromHtml(title));
        // Callers must pass the dialog as a serializable extra under EXTRA_DIALOG, because the
        // next lines read from it directly.
        dialog = (QBDialog)getIntent().getSerializableExtra(EXTRA_DIALOG);
        editLabel.setText(dialog.getName());
        this.originalName=dialog.getName();
        editLabel.setBackgroundResource(R.drawable.stroke_formfield);        
		// The cast only holds if the stroke_formfield background set just above is a shape
		// drawable. It then gets a 2-pixel border in the navbar colour.
		GradientDrawable drawable = (GradientDrawable)editLabel.getBackground();
		drawable.setStroke(2,AppInfo.navbar_bgcolor);

		isAdmin=ChatService.getInstance().getCurrentUser().getId().equals(dialog.getUserId());
		  outButton = (Button) findViewById(R.id.outButton);
		  
		  outButton.setBackgroundColor(AppInfo.navbar_bgcolor);
		  outButton.setTextColor(Color.WHITE);
		  
		// For the creator, the out button becomes a remove-group button and the chat icon is
		// shown. The user button is hidden only when the window's layout contains it.
		if(isAdmin){
			  outButton.setText(getString(R.string.removeGroup));
			  this.getWindow().findViewById(R.id.chatIcon).setVisibility(View.VISIBLE);
			  if(this.getWindow().findViewById(R.id.userButton)!=null)
				  this.getWindow().findViewById(R.id.userButton).setVisibility(View.GONE);
		}
	
		
		usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				 // The menu only opens with an active connection. Without one an alert is shown
				 // and position_selected keeps its previous value.
				 ConnectivityManager connec = 
                         (ConnectivityManager)InfoDialogActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
    				NetworkInfo networkInfo = connec.getActiveNetworkInfo();
    				if(networkInfo!=null&&networkInfo.isConnected()){
    					position_selected=position;
    		        	 InfoDialogActivity.this.act.openContextMenu(usersList);
    				}else{
    					crearDialogoAlerta(getResources().getString(R.string.noNetwork)).show();
    				}
			}		
		});
		// Registration is what lets openContextMenu in the click listener show the menu built in
		// onCreateContextMenu.
		registerForContextMenu(usersList);
        // Loads the first page only with a live session. Otherwise onFinishSessionRecreation
        // starts loading after a successful recreation.
        if(isSessionActive()){
        	loadNextPage();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		 View view = this.getCurrentFocus();
		 IMMResult result = new IMMResult();
		 if(view!=null){
			 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		     imm.hideSoftInputFromWindow(view.getWindowToken(),0,result);
		 }
		     // first back press only closes the keyboard
		     if(view==null||result.getResult()!=InputMethodManager.RESULT_HIDDEN){
				// Reached when nothing was focused or this press did not hide the keyboard. An
				// unchanged name returns the dialog at once. An empty name or no network shows an
				// alert and keeps the screen open. Otherwise the rename is sent, and the screen
				// finishes only when the server accepts it.
				QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
				String nameUpdate=editLabel.getText().toString();
				if(!this.originalName.equals(nameUpdate)){
					if(!nameUpdate.equals("")){
						ConnectivityManager connec = 
								(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    				NetworkInfo networkInfo = connec.getActiveNetworkInfo();
	    				if(networkInfo!=null&&networkInfo.isConnected()){
	        				dialog.setName(editLabel.getText().toString());
			        		QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, requestBuilder, new QBEntityCallbackImpl<QBDialog>() {
			        			@Override
			        			public void onSuccess(QBDialog dialog, Bundle args) {
			        				Intent intent = new Intent();
	                                Bundle bun=new Bundle();
	                                bun.putSerializable(EXTRA_DIALOG, dialog);
	                                intent.putExtras(bun);
	                                // With a parent activity the result must be set on the parent,
	                                // or the caller would not receive it.
	                                if(InfoDialogActivity.this.getParent()==null){
	                                	InfoDialogActivity.this.setResult(RESULT_OK, intent);
	                                }else{
	                                	InfoDialogActivity.this.getParent().setResult(RESULT_OK, intent);
	                                }
	                                InfoDialogActivity.this.finish();
	                                hasPrevious=false;
			        			}
			        			@Override
			        			public void onError(List<String> errors) {
			        				crearDialogoClose(getResources().getString(R.string.errorChat)).show();
			        			}
			        		});
	    				}else{
	    					crearDialogoAlerta(getResources().getString(R.string.noNetworkName)).show();
	    				}
					}else{
						crearDialogoAlerta(getResources().getString(R.string.emptyName)).show();
					}
				}else{
					  Intent intent = new Intent();
	                  Bundle bun=new Bundle();
	                  bun.putSerializable(EXTRA_DIALOG, dialog);
	                  intent.putExtras(bun);
	                  if(InfoDialogActivity.this.getParent()==null){
	                	  InfoDialogActivity.this.setResult(RESULT_OK, intent);
	                  }else{
	                	  InfoDialogActivity.this.getParent().setResult(RESULT_OK, intent);
	                  }
	                  InfoDialogActivity.this.finish();
	                  hasPrevious=false;
				}
		     }
	}

	 /**
	  * Builds the request for a one-based page. For example, page 2 at 400 per page covers the
	  * 401st to 800th users.
	  */
	 public static QBPagedRequestBuilder getQBPagedRequestBuilder(int page) {
	        QBPagedRequestBuilder requestBuilder = new QBPagedRequestBuilder();
	        requestBuilder.setPage(page);
	        requestBuilder.setPerPage(PAGE_SIZE);
	        return requestBuilder;
	    }

	/**
	 * Keeps a fetched user only if it is not already listed (by QBUser equality), its id is among
	 * the dialog's occupants, and it is not the current user. For example, with occupants 5, 7 and
	 * 9, current user 7, and a page holding 5, 6 and 7, only 5 is added.
	 */
	@Override
	public void onSuccess(ArrayList<QBUser> newUsers, Bundle bundle) {
		  // the first page fills the list again
		  if(currentPage==1) this.users.clear();
		  for(int i=0;i<newUsers.size();i++){
		  	    Log.i("new", newUsers.get(i).getId()+"$");
	        	if(!this.users.contains(newUsers.get(i))&&dialog.getOccupants().contains(newUsers.get(i).getId())){
	        		if(!newUsers.get(i).getId().equals(ChatService.getInstance().getCurrentUser().getId())){
		            	 this.users.add(newUsers.get(i));
	        		}
	            }
	        }
           // A new adapter is built for every page, given the creator id so it can tell which
           // member is the group's owner.
           usersAdapter = new UsersAdapter(users,this);
           usersAdapter.setCheckType(true);
           usersAdapter.setAdmin(dialog.getUserId());
           usersList.setAdapter(usersAdapter);
           progressBar.setVisibility(View.GONE);
           // a full page: the next one may hold more members
           if(newUsers.size()==PAGE_SIZE){
        	   currentPage++;
        	   loadNextPage();
           }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		 // Chooses the admin or plain menu resource by isAdmin.
		 MenuInflater inflater = act.getMenuInflater();
		 if(isAdmin){
			 inflater.inflate(R.menu.menu_info_users_admin, menu);
		 }else{
			 inflater.inflate(R.menu.menu_info_users, menu);
		 }
	}
	 @Override
	    public boolean onContextItemSelected(MenuItem item) {
	        // The user's status is read from its first tag, so a member with no tags throws here.
	        // Only a member whose first tag is "online" gets a private dialog; any other value
	        // shows an info dialog instead.
	        if (item.getItemId() == R.id.goChatUser){
	        	List<QBUser> addUsers=new ArrayList<QBUser>();
	      	   ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	      	   QBUser user=this.users.get(position_selected);
	      	   String status=user.getTags().get(0);
	      	   if(status.equals("online")){
	      	       addUsers.add(user);
		       	   selectedIds.add(user.getId());
		       	   ChatService.getInstance().addDialogsUsers(addUsers);
		       	   
		       	   QBDialog newDialog = new QBDialog();
		       	   newDialog.setName(user.getLogin());
		       	   newDialog.setType(QBDialogType.PRIVATE);
		       	   newDialog.setOccupantsIds(selectedIds);
		       	   // Creates a PRIVATE dialog holding just the chosen member's id, named after
		       	   // their login. On success the chat screen opens with the server's copy.
		       	   QBChatService.getInstance().getGroupChatManager().createDialog(newDialog, new QBEntityCallbackImpl<QBDialog>() {
		                @Override
		                public void onSuccess(QBDialog result, Bundle params) {
		                    startSingleChat(result);
		                }

		                @Override
		                public void onError(List<String> errors) {
		                    crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
		                }
		            });
	      	   }else{
	      		   crearDialogoInfo(getResources().getString(R.string.noEstaOnline)).show();
	      	   }
	        }else if(item.getItemId() == R.id.removeUser){
	        	QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
	        	  // Pulls the member's id from occupants_ids on the server. On success the local
	        	  // dialog is replaced and the row is removed.
	        	  requestBuilder.pullAll("occupants_ids", this.users.get(position_selected).getId());
                  QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, requestBuilder,new QBEntityCallbackImpl<QBDialog>() {
                      @Override
                      public void onSuccess(QBDialog dialogRes, Bundle args) {
                    	 dialog=dialogRes;
                    	 // remove takes an int here, so it deletes by index. The index is read
                    	 // when the reply arrives, not when the menu item was chosen.
                    	 InfoDialogActivity.this.users.remove(position_selected);
                    	 usersAdapter.notifyDataSetChanged();
                      }

                      @Override
                      public void onError(List<String> errors) {             	  
                    	  crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
                      }
                  });
	        }else if(item.getItemId() == R.id.goDetailUser){
	        	// The login is expected to start with a number before its first dot: "42.x" gives
	        	// 42. A non-numeric prefix throws NumberFormatException, and a prefix of -1 skips
	        	// the detail screen.
	        	String name=this.users.get(position_selected).getLogin();
	        	StringTokenizer tokens=new StringTokenizer(name,".");
	        	int idUser=Integer.parseInt(tokens.nextToken());
	        	if(idUser!=-1){
	        		goDetailUser(idUser);
	        	}
	        }
	        // Returns true for every item, so the selection is always treated as handled.
	        return true;
	    }
	@Override
	public void onError(List<String> errors) {
		crearDialogoClose(getResources().getString(R.string.errorChat)).show();
	}
    
    @Override
    public void onSuccess() {
       
    }
    
    /**
     * Sends the edited name with no update builder and replaces the local dialog on success.
     * Nothing happens without a network. originalName is left unchanged, so a later back press
     * still sees a difference and sends the name again.
     */
    public void saveName(View v){
    	ConnectivityManager connec = 
				(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connec.getActiveNetworkInfo();
    	if(networkInfo!=null&&networkInfo.isConnected()){
    		dialog.setName(editLabel.getText().toString());
    		QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, null, new QBEntityCallbackImpl<QBDialog>() {
    			@Override
    			public void onSuccess(QBDialog dialog, Bundle args) {
    				InfoDialogActivity.this.dialog=dialog;
    			}
    			@Override
    			public void onError(List<String> errors) {
    				crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
    			}
    		});
    	}
    }

    private String usersListToChatName() {
        String chatName = "";

        for (QBUser user : usersAdapter.getSelected()) {
            String name = user.getLogin();
            String delimiter = chatName.equals("") ? "" : ", ";
            chatName += delimiter + name;
        }
        return chatName;
    }

    /**
     * Packs the dialog under EXTRA_DIALOG and opens ChatActivity with it.
     */
    public void startSingleChat(QBDialog dialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DIALOG, dialog);
        ChatActivity.start(InfoDialogActivity.this, bundle);
    }

    private void startGroupChat(QBDialog dialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DIALOG, dialog);
        ChatActivity.start(this, bundle);
    }

    /**
     * Fetches currentPage with this activity as the callback, so results arrive in onSuccess or
     * onError.
     */
    private void loadNextPage() {
        QBUsers.getUsers(getQBPagedRequestBuilder(currentPage), this);
    }

    /**
     * Collects ids in list order; an empty list gives an empty result.
     */
    public static ArrayList<Integer> getUserIds(List<QBUser> users) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (QBUser user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    /**
     * After a successful session recreation, posts the fetch of currentPage to the UI thread. A
     * failed recreation loads nothing.
     */
    @Override
    public void onFinishSessionRecreation(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    loadNextPage();
                }
            }
        });
    }
    /**
     * Opens the update screen with request code 1928, which onActivityResult checks for.
     */
    public void doAction(View view){
    	Intent intent;
        intent = new Intent(this, UpdateDialogActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable(InfoDialogActivity.EXTRA_DIALOG, dialog);
        intent.putExtras(bundle);
    	startActivityForResult(intent,1928);
    	this.hasPrevious=false;
    }
    
    /**
     * The creator pulls every occupant id plus their own id, which empties the group. Anyone else
     * pulls only their own id. On success the screen closes with result code 9090.
     */
    public void doGroupAction(View v){
    	QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
    	if(isAdmin){
    		ArrayList<Integer> occupants=dialog.getOccupants();
    		occupants.add(ChatService.getInstance().getCurrentUser().getId());
    		 requestBuilder.pullAll("occupants_ids", occupants);
    	}else{
    		 requestBuilder.pullAll("occupants_ids", ChatService.getInstance().getCurrentUser().getId());
    	}
         QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, requestBuilder,new QBEntityCallbackImpl<QBDialog>() {
             @Override
             public void onSuccess(QBDialog dialogRes, Bundle args) {
            	 dialog=dialogRes;
                 Intent intent = new Intent();
                 Bundle bun=new Bundle();
                 bun.putSerializable(EXTRA_DIALOG, dialog);
                 intent.putExtras(bun);
                 if(InfoDialogActivity.this.getParent()==null){
                 	InfoDialogActivity.this.setResult(9090, intent);
                 }else{
                 	InfoDialogActivity.this.getParent().setResult(9090, intent);
                 }
                 InfoDialogActivity.this.finish();
                 hasPrevious=false;
             }

             @Override
             public void onError(List<String> errors) {
             }
         });
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("new", requestCode+"!");
		// When the update screen returns OK, the returned dialog replaces the current one and
		// loading restarts at page 1. That way onSuccess clears the list and filters it against
		// the new occupants.
		if (requestCode==1928){
			Log.i("new", resultCode+"PP");
			if(resultCode==RESULT_OK){
				 Log.i("new", resultCode+"PP");
				 dialog = (QBDialog)data.getSerializableExtra(EXTRA_DIALOG);
				 currentPage = 1;
				 QBUsers.getUsers(getQBPagedRequestBuilder(currentPage), InfoDialogActivity.this);
			}
		}
	}
	@Override
	public void onStartSessionRecreation() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}

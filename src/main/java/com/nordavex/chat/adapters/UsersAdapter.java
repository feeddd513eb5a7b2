/*
 * Shows chat users as rows with a name, a thumbnail and, optionally, a checkbox. Names come from
 * ChatService.getName. The admin mark appears on the row whose id equals the value passed to
 * setAdmin. The thumbnail is looked up in AppInfo.users_thumbnails by the number at the start of
 * the user's login. Checked users are collected in a list that callers read through getSelected.
 */
package com.nordavex.chat.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.nordavex.images.ImageLoaderRounded;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Lista de usuarios del chat con su foto del directorio. Con casillas para elegir usuarios o,
 * con setCheckType(true), solo informativa (marcando al administrador del grupo).
 */
public class UsersAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes to it show once the adapter is notified.
     */
    private List<QBUser> dataSource;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Filled and emptied by the checkbox listeners set up in getView.
     */
    private List<QBUser> selected = new ArrayList<QBUser>();
    private boolean checkType = false;
    private Integer admin;
    private ImageLoaderRounded imageLoader;

    public UsersAdapter(List<QBUser> dataSource, Activity activity) {
        this.dataSource = dataSource;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = new ImageLoaderRounded(activity.getApplicationContext());
    }

    public List<QBUser> getSelected() {
        // Returns the live list, not a copy, so it keeps changing as boxes are ticked.
        return selected;
    }

    // true: sin casillas de selección
    public void setCheckType(boolean checkType) {
        this.checkType = checkType;
    }

    // id del administrador del grupo
    public void setAdmin(Integer admin) {
        this.admin = admin;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_user, parent, false);
        }
        final QBUser user = dataSource.get(position);

        ((TextView) convertView.findViewById(R.id.chatUserName)).setText(ChatService.getName(user));
        convertView.findViewById(R.id.chatUserAdmin).setVisibility(
                admin != null && admin.equals(user.getId()) ? View.VISIBLE : View.GONE);

        // la foto es la del directorio de usuarios: el login empieza por el id del usuario
        String thumbnail = "";
        // A login whose first part isn't a number throws here; the exception is ignored and the
        // thumbnail stays empty.
        try {
            // For a login such as "42.suffix", the first token before the dot is "42", which gives
            // id 42.
            int idUser = Integer.parseInt(new StringTokenizer(user.getLogin(), ".").nextToken());
            if (AppInfo.users_thumbnails != null && AppInfo.users_thumbnails.get(idUser) != null) {
                thumbnail = AppInfo.users_thumbnails.get(idUser);
            }
        } catch (Exception e) {
        }
        imageLoader.DisplayImage(thumbnail, activity, (ImageView) convertView.findViewById(R.id.chatUserImage));

        CheckBox check = (CheckBox) convertView.findViewById(R.id.chatUserCheck);
        check.setVisibility(checkType ? View.GONE : View.VISIBLE);
        // The listener is removed first because the view may be recycled; otherwise setChecked
        // would fire the previous row's listener and change the selection for a different user.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selected.contains(user));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Guards against adding the same user twice.
                    if (!selected.contains(user)) selected.add(user);
                } else {
                    selected.remove(user);
                }
            }
        });
        return convertView;
    }
}

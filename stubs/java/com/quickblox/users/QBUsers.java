// Stand-in for QuickBlox's QBUsers (QuickBlox SDK, not served): sign-up, sign-in (a wrong
// password is refused with "Unauthorized"), updating the signed-in user and listing users.
package com.quickblox.users;

import com.quickblox.core.InMemoryBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class QBUsers {

    public static void signUp(final QBUser user, QBEntityCallback<QBUser> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.signUp(app, user));
    }

    public static void signIn(final QBUser user, QBEntityCallback<QBUser> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.signIn(app, user));
    }

    public static void updateUser(final QBUser user, QBEntityCallback<QBUser> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.updateUser(app, user));
    }

    public static void getUsers(final QBPagedRequestBuilder builder, QBEntityCallback<ArrayList<QBUser>> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.users(app, builder.getPage(), builder.getPerPage()));
    }
}

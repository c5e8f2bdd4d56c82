/*
 * Reads the users row flagged as current from the content provider and wraps its service user id
 * and dealer id in an immutable value. Each getSelf call runs a fresh query, so no result is
 * cached between calls.
 */
package com.telvilix.users;

import android.database.Cursor;

import com.telvilix.App;
import com.telvilix.content.UsersTable;

/**
 * The signed-in user: the users row marked current.
 */
public class AccountUser {
    private final String mApiUserId;
    private final String mDealerId;

    private AccountUser(String apiUserId, String dealerId) {
        mApiUserId = apiUserId;
        mDealerId = dealerId;
    }

    /**
     * Returns null while nobody is signed in.
     */
    public static AccountUser getSelf() {
        try (Cursor c = App.getContext().getContentResolver().query(UsersTable.CONTENT_URI,
                new String[]{UsersTable.API_ID, UsersTable.API_DEALER_ID}, UsersTable.CURRENT_USER + " = 1", null, null)) {
            // A missing cursor or no matching row means nobody is signed in. If several rows are
            // flagged, the first one the cursor returns wins, and indices 0 and 1 follow the
            // projection order.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return new AccountUser(c.getString(0), c.getString(1));
        }
    }

    public String getApiUserId() {
        return mApiUserId;
    }

    public String getDealerId() {
        return mDealerId;
    }
}

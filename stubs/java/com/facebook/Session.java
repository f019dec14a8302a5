// Stand-in for the Facebook SDK 3's Session: sign-in opens at once, grants what is asked.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class Session {
    static final String STATE = "facebook.state", PERMISSIONS = "facebook.permissions";
    private static Session active;
    private SessionState state = SessionState.CREATED;
    private final ArrayList<String> permissions = new ArrayList<>();
    private StatusCallback callback;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {}

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public Session(Context context) {}

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putString(STATE, session.state.name());
            bundle.putStringArrayList(PERMISSIONS, session.getPermissions());
        }
    }

    public static Session restoreSession(Context context, Object cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        String saved = bundle.getString(STATE);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved);
        session.permissions.addAll(bundle.getStringArrayList(PERMISSIONS));
        session.callback = callback;
        return session;
    }

    /**
     * allowLoginUI is ignored and the session always opens, unlike the SDK, which without login UI
     * opens only from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        active = new Session(activity);
        active.openForRead(new OpenRequest(activity).setCallback(callback));
        return active;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public ArrayList<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

    public void openForRead(OpenRequest request) {
        callback = request.callback;
        change(SessionState.OPENED);
    }

    /**
     * Grants every permission asked for at once with no dialog, unlike the SDK, which asks the
     * user.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.removeAll(request.permissions);
        permissions.addAll(request.permissions);
        change(SessionState.OPENED_TOKEN_UPDATED);
    }

    private void change(SessionState next) {
        state = next;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.call(this, next, null);
            }
        });
    }
}

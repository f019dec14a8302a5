// Stand-in for the Facebook SDK 3's Request (photo upload): checks the session, reads the file.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class Request {
    private final Session session;
    private final File file;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(Response response);
    }

    private Request(Session session, File file, Callback callback) {
        this.session = session;
        this.file = file;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback)
            throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Request(session, file, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * Nothing is sent: the response comes from the session, permission and file checks alone and
     * is posted to the main looper, where the SDK calls the Graph API.
     */
    public void executeAsync() {
        String why = null;
        if (!session.isOpened()) {
            why = "Not signed in";
        } else if (!session.getPermissions().contains("publish_actions")) {
            why = "publish_actions not granted";
        } else {
            try {
                Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                why = "Could not read " + file + ": " + e;
            }
        }
        Response response = new Response(why == null ? null : new FacebookRequestError(why));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}

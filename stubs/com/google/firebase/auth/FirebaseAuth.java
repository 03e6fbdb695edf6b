// Stand-in for Firebase Authentication (not served by the registries reachable here): a plain
// email/password sign-in against accounts that the run or test gives with addAccount. No account
// is built in.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Registers an account that sign-in accepts; the run or test calls this itself.
     */
    public synchronized void addAccount(String uid, String email, String password) {
        passwords.put(email, password);
        users.put(email, new FirebaseUser(uid, email));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds only for a registered email with its password. As with the real service, the
     * result comes later, on the main looper.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            FirebaseUser user;
            synchronized (this) {
                user = password.equals(passwords.get(email)) ? users.get(email) : null;
                if (user != null) {
                    currentUser = user;
                }
            }
            if (user != null) {
                source.setResult(new AuthResult() {});
            } else {
                source.setException(new Exception("The email or password is wrong."));
            }
        });
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}

// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which needs Google's
// servers: email/password accounts kept in memory for the life of the JVM, and the signed-in user.
// Task results are delivered on the Android main looper, as the real SDK does.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static final class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseAuth instance;

    /** Accounts by lower-case email. */
    private final Map<String, Account> accounts = new HashMap<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Creates the account at once (so a second call with the same email fails) and signs it in
     * when the task completes. Fails on a badly formatted email, a password under 6 characters,
     * or an email already taken.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email, password);
        String key = normalize(email);
        // Every failure here is a plain FirebaseAuthException, while the real SDK uses subclasses
        // such as FirebaseAuthWeakPasswordException, FirebaseAuthUserCollisionException,
        // FirebaseAuthInvalidUserException and FirebaseAuthInvalidCredentialsException, so
        // instanceof checks on those never match here.
        FirebaseAuthException failure = null;
        Account account = null;
        synchronized (accounts) {
            if (!isWellFormed(key)) {
                failure = badEmail();
            } else if (password.length() < 6) {
                failure = new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid. [ Password should be at least 6 characters ]");
            } else if (accounts.containsKey(key)) {
                failure = new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            } else {
                account = new Account(new FirebaseUser(newUid(), key), password);
                accounts.put(key, account);
            }
        }
        return complete(account, failure);
    }

    /** Signs in when the task completes; fails on an unknown email or a wrong password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email, password);
        String key = normalize(email);
        FirebaseAuthException failure = null;
        Account account;
        synchronized (accounts) {
            account = accounts.get(key);
            if (!isWellFormed(key)) {
                failure = badEmail();
            } else if (account == null) {
                failure = new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. "
                                + "The user may have been deleted.");
            } else if (!account.password.equals(password)) {
                failure = new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
        }
        return complete(failure == null ? account : null, failure);
    }

    /** Signs out at once. */
    public void signOut() {
        // Only clears the field: this stub has no AuthStateListener support, unlike the real
        // FirebaseAuth, which notifies its listeners on sign-out.
        currentUser = null;
    }

    private Task<AuthResult> complete(Account account, Exception failure) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                source.setException(failure);
            } else {
                currentUser = account.user;
                FirebaseUser user = account.user;
                source.setResult(() -> user);
            }
        });
        return source.getTask();
    }

    private static void checkNotEmpty(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static String normalize(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isWellFormed(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static FirebaseAuthException badEmail() {
        return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    private static String newUid() {
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            sb.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return sb.toString();
    }
}

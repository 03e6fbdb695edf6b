/*
 * Starts the app through the manifest's launcher activity and checks sign-in, the help link,
 * sign-out and the start with a user already signed in. Accounts are added with a known password,
 * and the sign-in screen is driven by typing into its fields and clicking. Each test reads its
 * outcome from the latest toast, the current user, whether the activity is finishing and which
 * activity it started next. follow builds the started activity from its intent, so a test can go
 * on into the folders screen and sign out from there.
 */
package com.dc2.datacollector2;

import static com.dc2.datacollector2.TestSupport.follow;
import static com.dc2.datacollector2.TestSupport.idle;
import static com.dc2.datacollector2.TestSupport.latestDialog;
import static com.dc2.datacollector2.TestSupport.signIn;
import static com.dc2.datacollector2.TestSupport.startApp;
import static com.dc2.datacollector2.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dc2.datacollector2.Activities.FoldersActivity;
import com.dc2.datacollector2.Activities.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in, help, sign out, and the start with a signed-in user, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void signedOut() {
        // The auth instance is shared between tests, and a user left signed in would make the
        // launcher skip the sign-in screen.
        FirebaseAuth.getInstance().signOut();
    }

    private Activity signInThroughScreen(String email, String password) throws Exception {
        // The launcher activity is created fresh here, so its fields start empty.
        Activity login = startApp();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        idle();
        // The login activity is returned, so callers can check whether it finished or started
        // another screen.
        return login;
    }

    @Test
    public void startWithASignedInUserOpensTheFolders() throws Exception {
        signIn(unique("ana") + "@example.com");
        Activity login = startApp();
        // With a user already signed in, the sign-in screen closes itself at once and opens the
        // folders.
        assertTrue(login.isFinishing());
        assertNotNull(follow(login, FoldersActivity.class));
    }

    @Test
    public void rightPasswordSignsInAndOpensTheFolders() throws Exception {
        String email = unique("rui") + "@example.com";
        // The account exists with password pw1, so only the typed password decides the outcome.
        FirebaseAuth.getInstance().addAccount(unique("uid"), email, "pw1");
        Activity login = signInThroughScreen(email, "pw1");
        assertEquals("Login efetuado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(login.isFinishing());
        assertNotNull(follow(login, FoldersActivity.class));
    }

    @Test
    public void wrongPasswordFailsAndStays() throws Exception {
        String email = unique("eva") + "@example.com";
        FirebaseAuth.getInstance().addAccount(unique("uid"), email, "pw1");
        Activity login = signInThroughScreen(email, "pw2");
        assertEquals("Login falhou!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        // No other screen was started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldAsksNothingOfTheSignIn() throws Exception {
        String email = unique("ivo") + "@example.com";
        // An account whose password is empty: had the screen sent the empty field, it would sign in.
        FirebaseAuth.getInstance().addAccount(unique("uid"), email, "");
        Activity login = signInThroughScreen(email, "");
        // The screen refuses an empty field with a toast and never signs in, as the null user
        // shows.
        assertEquals("Preencha todos os campos.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        Activity login = startApp();
        login.findViewById(R.id.imgHelp).performClick();
        Intent help = shadowOf(login).getNextStartedActivity();
        // Help opens a VIEW intent for the help page in a browser, not another activity of the
        // app.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://support.example/help/#/", help.getDataString());
    }

    private AlertDialog askToSignOut(Activity folders) {
        folders.findViewById(R.id.imgLogout).performClick();
        idle();
        // Checks the question text, so a different dialog fails here.
        return (AlertDialog) latestDialog("Deseja terminar a sessão?");
    }

    @Test
    public void signOutYesReturnsToTheSignInScreen() throws Exception {
        signIn(unique("lia") + "@example.com");
        Activity folders = follow(startApp(), FoldersActivity.class);
        askToSignOut(folders).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes signs out, closes the folders screen and opens the sign-in screen again.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(folders.isFinishing());
        Activity login = follow(folders, LoginActivity.class);
        // With no user, the new sign-in screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signOutNoOnlyClosesTheDialog() throws Exception {
        signIn(unique("tom") + "@example.com");
        Activity folders = follow(startApp(), FoldersActivity.class);
        AlertDialog dialog = askToSignOut(folders);
        // No keeps the user signed in and the folders screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(folders.isFinishing());
    }
}

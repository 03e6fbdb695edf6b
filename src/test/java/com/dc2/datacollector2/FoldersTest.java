/*
 * Checks the folder screen. Folders stored under Users/<uid>/Documents appear as cards coloured by
 * their appColor, while the shared tab lists folders of other owners whose sharedWith holds the
 * signed-in email. Tapping a card stores the folder's colour and logo in the "sharedPrefs" file,
 * recolours the toolbar, tabs and status bar, and starts TablesActivity with the folder id and the
 * owner's uid. Later starts apply the stored branding only when the same email signs in. folder()
 * stores one folder and color() reads a view's background colour.
 */
package com.dc2.datacollector2;

import static com.dc2.datacollector2.TestSupport.follow;
import static com.dc2.datacollector2.TestSupport.list;
import static com.dc2.datacollector2.TestSupport.map;
import static com.dc2.datacollector2.TestSupport.row;
import static com.dc2.datacollector2.TestSupport.signIn;
import static com.dc2.datacollector2.TestSupport.startApp;
import static com.dc2.datacollector2.TestSupport.store;
import static com.dc2.datacollector2.TestSupport.swipe;
import static com.dc2.datacollector2.TestSupport.table;
import static com.dc2.datacollector2.TestSupport.indexed;
import static com.dc2.datacollector2.TestSupport.predefined;
import static com.dc2.datacollector2.TestSupport.field;
import static com.dc2.datacollector2.TestSupport.texts;
import static com.dc2.datacollector2.TestSupport.unique;
import static com.dc2.datacollector2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dc2.datacollector2.Activities.FoldersActivity;
import com.dc2.datacollector2.Activities.TablesActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/** Own and shared folders, opening a folder with its branding, and the branding on the next start. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest extends SignedInTest {


    /**
     * sharedWith is always stored as a list, empty when no emails are given; logoLink is left out
     * when logo is null, which the no-logo test relies on.
     */
    private static void folder(String ownerUid, String id, String name, String color, String logo, String... sharedWith) {
        Map<String, Object> folder = map("name", name, "appColor", color, "sharedWith", Arrays.asList(sharedWith));
        if (logo != null) folder.put("logoLink", logo);
        store("Users/" + ownerUid + "/Documents/" + id, folder);
    }

    /**
     * Casts the background to ColorDrawable, so any other drawable fails with ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void ownFoldersComeAsColouredCardsPageByPageAndASwipeReloads() throws Exception {
        // Thirty-five folders with ids f00 to f34, zero-padded so their lexical order follows i;
        // f00 gets a name over twenty characters to test the cut.
        for (int i = 0; i < 35; i++) {
            folder(uid, String.format("f%02d", i), i == 0 ? "A folder name longer than twenty" : "Folder " + i, "#00897B", null);
        }
        Activity folders = follow(startApp(), FoldersActivity.class);
        RecyclerView list = list(folders, R.id.foldersRecyclerView, 1);
        int firstLoad = list.getAdapter().getItemCount();
        // The first load is one page, at least 10 but fewer than all 35, so the rest must come
        // through paging.
        assertTrue("first load " + firstLoad, firstLoad >= 10 && firstLoad < 35);

        MaterialCardView card = row(list, 0).findViewById(R.id.xCard);
        assertEquals(Color.parseColor("#00897B"), card.getCardBackgroundColor().getDefaultColor());
        // The name is cut to 17 characters plus "...": "A folder name longer than twenty" becomes
        // "A folder name lon...".
        assertEquals(Collections.singletonList("A folder name lon..."), texts(card));

        // Reaching the last loaded row is expected to load further pages until all 35 folders are
        // listed.
        row(list, firstLoad - 1);
        list(folders, R.id.foldersRecyclerView, 35);

        // A folder stored after loading shows only after a swipe, which reloads the list to 36 and
        // then stops the spinner.
        folder(uid, "f99", "Newest", "#00897B", null);
        SwipeRefreshLayout swipe = folders.findViewById(R.id.foldersSwipeRefreshLayout);
        swipe(swipe);
        list(folders, R.id.foldersRecyclerView, 36);
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void sharedFoldersAreThoseSharedWithTheSignedInEmail() throws Exception {
        // Each shared folder has its own owner; s3 lists only another email and "own" sits under
        // the user's own uid, so neither belongs on the shared tab.
        folder(unique("owner"), "s1", "Shared one", "#3949AB", null, email);
        folder(unique("owner"), "s2", "Shared two", "#3949AB", null, "other@example.com", email);
        folder(unique("owner"), "s3", "Not shared", "#3949AB", null, "other@example.com");
        folder(uid, "own", "Own folder", "#3949AB", null);
        Activity folders = follow(startApp(), FoldersActivity.class);
        ((ViewPager2) folders.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        RecyclerView list = list(folders, R.id.sharedFoldersRecyclerView, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(new HashSet<>(Arrays.asList("Shared one", "Shared two")),
                new HashSet<>(Arrays.asList(texts(row(list, 0)).get(0), texts(row(list, 1)).get(0))));
    }

    @Test
    public void aFailedLoadStopsTheSpinnersAndSaysSoOnBothTabs() throws Exception {
        folder(uid, "d1", "Stock", "#C62828", null);
        // The store refuses every request from here on, so both tabs' first loads fail.
        FirebaseFirestore.getInstance().refuseWith(new IllegalStateException("offline"));
        Activity folders = follow(startApp(), FoldersActivity.class);
        // Both tabs load at the start, and each says that its load failed.
        waitFor(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals("Erro ao carregar!", ShadowToast.getTextOfLatestToast());
        // Both tabs' progress bars are hidden after their failed loads.
        assertEquals(View.GONE, folders.findViewById(R.id.foldersProgressBar).getVisibility());
        assertEquals(View.GONE, folders.findViewById(R.id.sharedFoldersProgressBar).getVisibility());
        SwipeRefreshLayout swipe = folders.findViewById(R.id.foldersSwipeRefreshLayout);
        swipe(swipe);
        waitFor(() -> !swipe.isRefreshing());

        // Passing null lifts the refusal, so the next swipe loads the stored folder.
        FirebaseFirestore.getInstance().refuseWith(null);
        swipe(swipe);
        list(folders, R.id.foldersRecyclerView, 1);
    }

    @Test
    public void openingAFolderBrandsTheScreenAndOpensItsTablesOnce() throws Exception {
        folder(uid, "d1", "Stock", "#C62828", "https://logo.example/stock.png");
        Activity folders = follow(startApp(), FoldersActivity.class);
        View card = row(list(folders, R.id.foldersRecyclerView, 1), 0).findViewById(R.id.xCard);
        // The card is tapped twice, but only one TablesActivity start is expected.
        card.performClick();
        card.performClick();

        // The folder's colour and logo link are written to "sharedPrefs", and toolbar, tabs and
        // status bar all take the red.
        SharedPreferences prefs = folders.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        assertEquals("#C62828", prefs.getString("appColor", ""));
        assertEquals("https://logo.example/stock.png", prefs.getString("logoLink", ""));
        int red = Color.parseColor("#C62828");
        assertEquals(red, color(folders.findViewById(R.id.toolbar)));
        assertEquals(red, color(folders.findViewById(R.id.tabs)));
        assertEquals(red, folders.getWindow().getStatusBarColor());

        // The started intent carries the folder id as DOCUMENT_ID and the owner's uid as USER_UID;
        // no second intent follows the second tap.
        Intent tables = shadowOf(folders).getNextStartedActivity();
        assertEquals(TablesActivity.class.getName(), tables.getComponent().getClassName());
        assertEquals("d1", tables.getStringExtra("DOCUMENT_ID"));
        assertEquals(uid, tables.getStringExtra("USER_UID"));
        assertNull("a second tap opens nothing more", shadowOf(folders).getNextStartedActivity());

        // TablesActivity colours its own toolbar with the stored red.
        Activity tablesScreen = TestSupport.start(TablesActivity.class, tables);
        assertEquals(red, color(tablesScreen.findViewById(R.id.toolbar)));
    }

    @Test
    public void aTapAfterComingBackOpensAgain() throws Exception {
        folder(uid, "d1", "Stock", "#C62828", null);
        // The activity is built directly with Robolectric rather than through startApp, so
        // installProviders is called first.
        TestSupport.installProviders();
        org.robolectric.android.controller.ActivityController<FoldersActivity> controller =
                org.robolectric.Robolectric.buildActivity(FoldersActivity.class).setup();
        View card = row(list(controller.get(), R.id.foldersRecyclerView, 1), 0).findViewById(R.id.xCard);
        card.performClick();
        assertTrue(shadowOf(controller.get()).getNextStartedActivity() != null);
        // After the activity goes through pause, stop, restart, start and resume, the same card
        // opens TablesActivity again, so the one-tap guard no longer blocks it.
        controller.pause().stop().restart().start().resume();
        card.performClick();
        assertTrue(shadowOf(controller.get()).getNextStartedActivity() != null);
    }

    @Test
    public void aSharedFolderOpensTheOwnersTables() throws Exception {
        String owner = unique("owner");
        folder(owner, "sd", "Shared stock", "#3949AB", null, email);
        store("Users/" + owner + "/Documents/sd/Tables/t1",
                table("Owner table", indexed(field("nome", "Texto")), predefined()));
        Activity folders = follow(startApp(), FoldersActivity.class);
        ((ViewPager2) folders.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        row(list(folders, R.id.sharedFoldersRecyclerView, 1), 0).findViewById(R.id.xCard).performClick();

        Intent intent = shadowOf(folders).getNextStartedActivity();
        assertEquals(owner, intent.getStringExtra("USER_UID"));
        Activity tables = TestSupport.start(TablesActivity.class, intent);
        assertEquals("Owner table", texts(row(list(tables, R.id.documentsList, 1), 0)).get(0));
    }

    @Test
    public void aFolderWithoutLogoOpensItsTables() throws Exception {
        // No logoLink is stored; the tables screen still opens and takes the folder's colour.
        folder(uid, "nl", "No logo", "#6D4C41", null);
        Activity folders = follow(startApp(), FoldersActivity.class);
        row(list(folders, R.id.foldersRecyclerView, 1), 0).findViewById(R.id.xCard).performClick();
        Activity tables = follow(folders, TablesActivity.class);
        assertFalse(tables.isFinishing());
        assertEquals(Color.parseColor("#6D4C41"), color(tables.findViewById(R.id.toolbar)));
    }

    @Test
    public void theNextStartKeepsTheBrandingOfTheSameEmail() throws Exception {
        folder(uid, "d1", "Stock", "#C62828", null);
        Activity first = follow(startApp(), FoldersActivity.class);
        row(list(first, R.id.foldersRecyclerView, 1), 0).findViewById(R.id.xCard).performClick();

        Activity again = TestSupport.start(FoldersActivity.class, new Intent());
        assertEquals(Color.parseColor("#C62828"), color(again.findViewById(R.id.toolbar)));
    }

    @Test
    public void anotherUserGetsTheDefaultBrandingOnEachStart() throws Exception {
        folder(uid, "d1", "Stock", "#6A1B9A", "https://logo.example/stock.png");
        Activity first = follow(startApp(), FoldersActivity.class);
        row(list(first, R.id.foldersRecyclerView, 1), 0).findViewById(R.id.xCard).performClick();

        FirebaseAuth.getInstance().signOut();
        String other = unique("rui") + "@example.com";
        signIn(other);
        int purple = Color.parseColor("#6A1B9A");
        assertNotEquals(purple, color(TestSupport.start(FoldersActivity.class, new Intent()).findViewById(R.id.toolbar)));
        Activity secondStart = TestSupport.start(FoldersActivity.class, new Intent());
        assertNotEquals(purple, color(secondStart.findViewById(R.id.toolbar)));
        assertNotEquals(purple, color(secondStart.findViewById(R.id.tabs)));
        assertNotEquals(purple, secondStart.getWindow().getStatusBarColor());
        SharedPreferences prefs = secondStart.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        assertEquals(other, prefs.getString("email", ""));
        assertEquals("", prefs.getString("logoLink", ""));
    }
}

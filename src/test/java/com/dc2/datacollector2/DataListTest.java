/*
 * Drives a table's list screen against rows stored for the signed-in user. Each test stores rows
 * under the table's data path with rowOf, opens the table with settings whose only field, Nome, is
 * the identifier, then checks what the list shows, the dialogs and toasts it raises, or what the
 * store holds afterwards. The uid and email used throughout are inherited from SignedInTest.
 */
package com.dc2.datacollector2;

import static com.dc2.datacollector2.TestSupport.dataPath;
import static com.dc2.datacollector2.TestSupport.field;
import static com.dc2.datacollector2.TestSupport.form;
import static com.dc2.datacollector2.TestSupport.idle;
import static com.dc2.datacollector2.TestSupport.indexed;
import static com.dc2.datacollector2.TestSupport.latestDialog;
import static com.dc2.datacollector2.TestSupport.list;
import static com.dc2.datacollector2.TestSupport.map;
import static com.dc2.datacollector2.TestSupport.openTable;
import static com.dc2.datacollector2.TestSupport.predefined;
import static com.dc2.datacollector2.TestSupport.read;
import static com.dc2.datacollector2.TestSupport.row;
import static com.dc2.datacollector2.TestSupport.store;
import static com.dc2.datacollector2.TestSupport.swipe;
import static com.dc2.datacollector2.TestSupport.table;
import static com.dc2.datacollector2.TestSupport.texts;
import static com.dc2.datacollector2.TestSupport.unique;
import static com.dc2.datacollector2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dc2.datacollector2.Activities.DataWithListActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A table's rows: identifier, grouping, ordering, details, delete and refresh. */
@RunWith(RobolectricTestRunner.class)
public class DataListTest extends SignedInTest {


    /**
     * Builds the one-field table "Stock"; the extras are passed to predefined, which the grouping
     * and ordering tests use for keys such as isToGroup, isToOrderBy and orderType.
     */
    private Map<String, Object> settings(Object... userFieldExtras) {
        return table("Stock", indexed(field("Nome", "Texto", "isIdentifier", true)), predefined(userFieldExtras));
    }

    /**
     * Keys are lowercase, matching the field name Nome, and utilizador holds the email that
     * grouping compares against; ordenar is put only when given, so one row can lack it. Each row
     * gets its own id from unique("r").
     */
    private void rowOf(String nome, String user, Object ordenar) {
        Map<String, Object> row = map("nome", nome, "utilizador", user);
        if (ordenar != null) row.put("ordenar", ordenar);
        store(dataPath(uid) + "/" + unique("r"), row);
    }

    /**
     * The second text of each row is the identifier value, the first being the field name; count
     * is passed to list so that many rows are expected before reading.
     */
    private static List<String> identifiers(Activity screen, int count) {
        RecyclerView list = list(screen, R.id.mDocDataList, count);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) shown.add(texts(row(list, i)).get(1));
        return shown;
    }

    @Test
    public void eachRowShowsItsIdentifierFieldAndValueCut() throws Exception {
        // The value is cut to six characters plus "...", and the field name is shown in capitals:
        // "A rather long product name" becomes "A rath...".
        rowOf("A rather long product name", email, null);
        Activity screen = openTable(uid, settings());
        assertEquals(Arrays.asList("NOME", "A rath..."), texts(row(list(screen, R.id.mDocDataList, 1), 0)));
    }

    @Test
    public void aGroupedTableListsOnlyTheUsersRows() throws Exception {
        rowOf("mine", email, null);
        rowOf("theirs", "other@example.com", null);
        // With isToGroup only rows whose utilizador equals the signed-in email are listed, so
        // "theirs" is left out.
        Activity screen = openTable(uid, settings("isToGroup", true));
        assertEquals(List.of("mine"), identifiers(screen, 1));
    }

    @Test
    public void rowsComeByOrdenarAscendingOrDescending() throws Exception {
        rowOf("b", email, 2L);
        rowOf("c", email, 3L);
        rowOf("a", email, 1L);
        // The row without ordenar is expected in neither order, since a Firestore orderBy leaves
        // out documents that lack the field, so only three identifiers show.
        rowOf("none", email, null);
        Map<String, Object> ascending = settings("isToOrderBy", true, "orderType", "Ascendente");
        // Each openTable call gives a fresh screen, so the two orders are checked independently
        // within one test.
        assertEquals(Arrays.asList("a", "b", "c"), identifiers(openTable(uid, ascending), 3));
        Map<String, Object> descending = settings("isToOrderBy", true, "orderType", "Descendente");
        assertEquals(Arrays.asList("c", "b", "a"), identifiers(openTable(uid, descending), 3));
    }

    @Test
    public void detailsListEveryFieldOfTheRow() throws Exception {
        rowOf("pen", email, null);
        Activity screen = openTable(uid, settings());
        // Tapping a row's emptyView opens a dialog listing every field of that row.
        row(list(screen, R.id.mDocDataList, 1), 0).findViewById(R.id.emptyView).performClick();
        idle();
        RecyclerView fields = latestDialog(null).findViewById(R.id.dialog_recycler_view);
        // The dialog's list fills after a read, so the test waits for its two rows, nome and
        // utilizador, each shown as the name in capitals followed by its value.
        waitFor(() -> fields.getChildCount() == 2);
        List<String> shown = new ArrayList<>(texts(fields));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("NOME", "pen", "UTILIZADOR", email)));
    }

    @Test
    public void deleteAsksThenDeletesTheRowAndReloads() throws Exception {
        rowOf("pen", email, null);
        rowOf("ink", email, null);
        Activity screen = openTable(uid, settings());
        View bin = row(list(screen, R.id.mDocDataList, 2), 0).findViewById(R.id.mDeleteAllData);

        // The negative button cancels, so both rows are still stored.
        bin.performClick();
        ((AlertDialog) latestDialog("Tem a certeza que quer eliminar?")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, read(dataPath(uid)).size());

        // The positive button deletes the first row, toasts success and reloads the list down to
        // one row.
        bin.performClick();
        ((AlertDialog) latestDialog("Tem a certeza que quer eliminar?")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Apagado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, read(dataPath(uid)).size());
        RecyclerView list = screen.findViewById(R.id.mDocDataList);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aRefusedReloadStopsTheSpinnerAndSaysSo() throws Exception {
        rowOf("pen", email, null);
        Activity screen = openTable(uid, settings());
        list(screen, R.id.mDocDataList, 1);
        // From here the store refuses requests, so the swipe's reload fails; the spinner must
        // still stop and the error toast appear.
        FirebaseFirestore.getInstance().refuseWith(new IllegalStateException("offline"));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        swipe(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Erro ao carregar!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRefreshButtonShowsAfterAnAddAndReloads() throws Exception {
        // The refresh button stays hidden until an add, shows after it, and hides again once the
        // list reloads, whether through the button or through a swipe.
        DataWithListActivity screen = openTable(uid, settings());
        View refresh = screen.findViewById(R.id.refreshDataFloatingBtn);
        RecyclerView list = screen.findViewById(R.id.mDocDataList);
        assertEquals(View.GONE, refresh.getVisibility());

        // Only the first form field, Nome, is filled before each add.
        form(screen).getEditTextArrayList().get(0).setText("pen");
        screen.findViewById(R.id.floatingAdd).performClick();
        idle();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, refresh.getVisibility());

        form(screen).getEditTextArrayList().get(0).setText("ink");
        screen.findViewById(R.id.floatingAdd).performClick();
        idle();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        swipe(screen.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, refresh.getVisibility());
    }
}

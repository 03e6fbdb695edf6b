/*
 * Stores table settings and rows under folder d1 of a newly signed-in user, then drives the tables
 * screen started with that folder and uid. Checks cover the list with its branding, paging and
 * pull-down refresh, the back button, delete-all on plain and grouped tables, failures while
 * requests are refused, and the extras handed to the data screen when a table is opened.
 * tablesPath is built before each test from the inherited uid, and rowsOf and usersLeft write and
 * read each table's Data collection under it. The one test that makes Firestore refuse requests
 * relies on SignedInTest to accept them again afterwards.
 */
package com.dc2.datacollector2;

import static com.dc2.datacollector2.TestSupport.field;
import static com.dc2.datacollector2.TestSupport.idle;
import static com.dc2.datacollector2.TestSupport.indexed;
import static com.dc2.datacollector2.TestSupport.latestDialog;
import static com.dc2.datacollector2.TestSupport.list;
import static com.dc2.datacollector2.TestSupport.map;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dc2.datacollector2.Activities.DataWithListActivity;
import com.dc2.datacollector2.Activities.TablesActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A folder's tables: list and back, delete all rows plain and grouped, open a table. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest extends SignedInTest {

    private String tablesPath;

    @Before
    public void stored() {
        tablesPath = "Users/" + uid + "/Documents/d1/Tables";
    }

    /**
     * Creates the manifest's content providers first, as openTable does, then starts the screen
     * with the same extras the data screen gets later.
     */
    private Activity tablesScreen() throws Exception {
        TestSupport.installProviders();
        return TestSupport.start(TablesActivity.class, new Intent().putExtra("DOCUMENT_ID", "d1").putExtra("USER_UID", uid));
    }

    private void rowsOf(String tableId, String... users) {
        for (String user : users) {
            // Each row gets a unique id, so the same user given twice makes two separate rows.
            store(tablesPath + "/" + tableId + "/Data/" + unique("r"), map("nome", "x", "utilizador", user));
        }
    }

    private List<Object> usersLeft(String tableId) {
        // The utilizador of each row left, so tests can count rows and see whose survived.
        return read(tablesPath + "/" + tableId + "/Data").stream().map(row -> row.get("utilizador")).collect(Collectors.toList());
    }

    @Test
    public void listsTheTablesWithTheStoredBrandingPageByPageAndGoesBack() throws Exception {
        // Branding is stored before the screen starts, so it is read when the screen is created.
        TestSupport.context().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putString("appColor", "#2E7D32").putString("logoLink", "https://logo.example/x.png").apply();
        for (int i = 0; i < 35; i++) {
            // Zero-padded ids t00 to t34; only the first table gets a name long enough to be cut.
            store(tablesPath + String.format("/t%02d", i), table(i == 0 ? "Inventory of the main warehouse" : "Table " + i,
                    indexed(field("nome", "Texto")), predefined()));
        }
        Activity tables = tablesScreen();
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) tables.findViewById(R.id.toolbar).getBackground()).getColor());
        RecyclerView list = list(tables, R.id.documentsList, 1);
        int firstLoad = list.getAdapter().getItemCount();
        // The first load holds between 10 and 34 tables, so the rest must come in later pages.
        assertTrue("first load " + firstLoad, firstLoad >= 10 && firstLoad < 35);
        // The long name is cut after 17 characters, "Inventory of the ", and ends in three dots.
        assertEquals("Inventory of the ...", texts(row(list, 0)).get(0));
        // Scrolling to the last loaded row makes the list fetch the next page, until all 35 are
        // in.
        row(list, firstLoad - 1);
        list(tables, R.id.documentsList, 35);

        // A table stored after loading appears only after a pull-down refresh: 36 in all.
        store(tablesPath + "/t99", table("Newest", indexed(field("nome", "Texto")), predefined()));
        swipe(tables.findViewById(R.id.swipeRefreshLayout));
        list(tables, R.id.documentsList, 36);

        tables.findViewById(R.id.btnBackTables).performClick();
        assertTrue(tables.isFinishing());
    }

    @Test
    public void deleteAllAsksThenDeletesEveryRowOfAPlainTable() throws Exception {
        store(tablesPath + "/plain", table("Plain", indexed(field("nome", "Texto")), predefined()));
        // One row belongs to this user and one to another; a plain table loses both.
        rowsOf("plain", email, "other@example.com");
        Activity tables = tablesScreen();
        View bin = row(list(tables, R.id.documentsList, 1), 0).findViewById(R.id.mDeleteAllData);

        bin.performClick();
        Dialog asked = latestDialog("Tem a certeza que pretende eliminar todos os dados presentes nesta tabela?");
        // A second click while the dialog is open doesn't open another, so the latest dialog is
        // still the first.
        bin.performClick();
        assertSame("no second dialog while one is open", asked, latestDialog(null));
        ((AlertDialog) asked).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling left both rows.
        assertEquals(2, usersLeft("plain").size());

        bin.performClick();
        ((AlertDialog) latestDialog(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Todos os dados foram apagados com sucesso!", ShadowToast.getTextOfLatestToast());
        assertTrue(usersLeft("plain").isEmpty());
    }

    @Test
    public void aRefusedReloadOrDeleteAllStopsTheSpinnerAndSaysSo() throws Exception {
        store(tablesPath + "/plain", table("Plain", indexed(field("nome", "Texto")), predefined()));
        rowsOf("plain", email);
        Activity tables = tablesScreen();
        RecyclerView list = list(tables, R.id.documentsList, 1);
        // From here on every Firestore request fails with this exception.
        FirebaseFirestore.getInstance().refuseWith(new IllegalStateException("offline"));
        SwipeRefreshLayout swipe = tables.findViewById(R.id.swipeRefreshLayout);
        swipe(swipe);
        // The spinner has to stop on failure, not only on success.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Erro ao carregar!", ShadowToast.getTextOfLatestToast());

        // Delete-all fails as well, with its own toast.
        row(list, 0).findViewById(R.id.mDeleteAllData).performClick();
        ((AlertDialog) latestDialog(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Erro ao eliminar!", ShadowToast.getTextOfLatestToast());
        // Accepting requests again first, because usersLeft reads through the same Firestore.
        FirebaseFirestore.getInstance().refuseWith(null);
        // The refused delete removed nothing.
        assertEquals(1, usersLeft("plain").size());
    }

    @Test
    public void deleteAllOfAGroupedTableDeletesOnlyTheUsersRows() throws Exception {
        // isToGroup is set on the predefined utilizador field.
        store(tablesPath + "/grouped", table("Grouped", indexed(field("nome", "Texto")), predefined("isToGroup", true)));
        rowsOf("grouped", email, "other@example.com", email);
        Activity tables = tablesScreen();
        row(list(tables, R.id.documentsList, 1), 0).findViewById(R.id.mDeleteAllData).performClick();
        // A grouped table asks about the user's own data, with different wording.
        AlertDialog dialog = (AlertDialog) latestDialog("Tem a certeza que pretende eliminar todos os seus dados desta tabela?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only this user's two rows went; the other user's row is left.
        assertEquals(List.of("other@example.com"), usersLeft("grouped"));
    }

    @Test
    public void openingATableGivesTheDataScreenItsSettings() throws Exception {
        Map<String, Object> settings = table("Stock",
                indexed(field("Código", "Texto"), field(" Nome ", "Texto", "isIdentifier", true), field("qtd", "Numérico")),
                predefined("isToGroup", true));
        ((Map<String, Object>) ((Map<String, Object>) settings.get("predefinedFields")).get("1")).put("isToOrderBy", true);
        ((Map<String, Object>) ((Map<String, Object>) settings.get("predefinedFields")).get("1")).put("orderType", "Ascendente");
        // Put after table(), which always stores hasHeader false.
        settings.put("hasHeader", true);
        store(tablesPath + "/stock", settings);
        Activity tables = tablesScreen();
        // Tapping the card opens the data screen; its intent is read back instead of started.
        row(list(tables, R.id.documentsList, 1), 0).findViewById(R.id.xCard).performClick();

        Intent data = shadowOf(tables).getNextStartedActivity();
        assertEquals(DataWithListActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(uid, data.getStringExtra("USER_UID"));
        assertEquals("d1", data.getStringExtra("DOCUMENT_ID"));
        assertEquals("stock", data.getStringExtra("TABLE_ID"));
        assertEquals("Stock", data.getStringExtra("TABLE_NAME"));
        // The identifier field " Nome " is passed trimmed and in lower case, as "nome".
        assertEquals("nome", data.getStringExtra("IDENTIFIER_FIELD"));
        // The whole settings map goes along; fieldsCounter is 3 from the three own fields and
        // comes back as Long.
        assertEquals(3L, ((Map<?, ?>) data.getSerializableExtra("DocumentData")).get("fieldsCounter"));
        assertTrue(data.getBooleanExtra("HAS_HEADER", false));
        assertTrue(data.getBooleanExtra("IS_TO_GROUP", false));
        // The ordering flag and its direction come from the predefined data hora field.
        assertTrue(data.getBooleanExtra("hasToOrderBy", false));
        assertEquals("Ascendente", data.getStringExtra("ORDER_TYPE"));
    }

    @Test
    public void aFieldFlaggedToOrderByWinsOverAPredefinedOne() throws Exception {
        // Both qtd and data hora are flagged to order by, in opposite directions.
        Map<String, Object> settings = table("Stock", indexed(field("qtd", "Numérico", "isToOrderBy", true, "orderType", "Descendente")),
                predefined());
        ((Map<String, Object>) ((Map<String, Object>) settings.get("predefinedFields")).get("1")).putAll(map("isToOrderBy", true, "orderType", "Ascendente"));
        store(tablesPath + "/stock", settings);
        Activity tables = tablesScreen();
        row(list(tables, R.id.documentsList, 1), 0).findViewById(R.id.xCard).performClick();
        Intent data = shadowOf(tables).getNextStartedActivity();
        // The own field's direction is the one passed on.
        assertEquals("Descendente", data.getStringExtra("ORDER_TYPE"));
        // A default of true means this passes only if the extra is present and false, since
        // utilizador isn't flagged to group.
        assertFalse(data.getBooleanExtra("IS_TO_GROUP", true));
    }
}

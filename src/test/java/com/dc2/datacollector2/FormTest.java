/*
 * Drives the table's data-entry form, opened from the tables screen as a user would, and checks
 * what it shows, what it refuses and what it stores. Each test builds table settings with the
 * TestSupport helpers, types into the form's EditTexts by their place in the fragment's list,
 * presses add, and reads back the latest toast and the rows stored under the signed-in user's data
 * path. With hasHeader set, a header dialog shows as soon as the table opens and must be answered
 * or dismissed before the form is used. The uid and email come from SignedInTest, so every test
 * starts on a new, empty account.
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
import static com.dc2.datacollector2.TestSupport.table;
import static com.dc2.datacollector2.TestSupport.texts;
import static com.dc2.datacollector2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dc2.datacollector2.Activities.DataWithListActivity;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The data form: built from the settings, add with its refusals, header fields, edit. */
@RunWith(RobolectricTestRunner.class)
public class FormTest extends SignedInTest {

    /**
     * Shape of a timestamp (four-digit year, then two-digit month, day, hour, minute and second),
     * checked where the value is the current time and only its form can be known.
     */
    private static final String DATE_TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";


    /**
     * Positions count only the fragment's EditText list, not labels or header fields: with
     * stockSettings, 0 is Nome, 1 Qtd, 2 Validade, 3 Registo and 4 the copy field; with
     * headerSettings, 0 is Nome and 1 Qtd.
     */
    private static EditText input(DataWithListActivity screen, int position) {
        return form(screen).getEditTextArrayList().get(position);
    }

    private static String add(DataWithListActivity screen) {
        // Clearing toasts first makes the returned text belong to this click and not to an earlier
        // one.
        ShadowToast.reset();
        screen.findViewById(R.id.floatingAdd).performClick();
        // Lets the click's posted work and the store callbacks run before the toast is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Reads the collection again on each call, so it sees what the last add wrote.
        for (DocumentSnapshot row : read(dataPath(uid))) rows.add(row.getData());
        return rows;
    }

    /** The labels and the visible fields' texts, in form order. */
    private static List<String> shown(DataWithListActivity screen) {
        // A label and its field's text come out as consecutive entries, because texts walks each
        // child in layout order.
        List<String> shown = new ArrayList<>();
        LinearLayout layout = screen.findViewById(R.id.linearLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Only visible children count, which is how the size check in the first test shows
            // that the copy field and ordenar are hidden.
            if (child.getVisibility() == View.VISIBLE) shown.addAll(texts(child));
        }
        return shown;
    }

    /**
     * Covers a text field with a default value, a number flagged to order by, a plain date, a date
     * whose default has no value (so the current time is used) and a copy of Nome; predefined()
     * adds utilizador, data hora and ordenar.
     */
    private Map<String, Object> stockSettings() {
        return table("Stock", indexed(
                field("Nome", "Texto", "hasDefaultValue", true, "defaultValue", "caneta"),
                field("Qtd", "Numérico", "isToOrderBy", true),
                field("Validade", "Data"),
                field("Registo", "Data", "hasDefaultValue", true),
                field("Cópia de nome", "Cópia", "isCopyOf", "Nome")), predefined());
    }

    @Test
    public void theFormFollowsTheFieldSettings() throws Exception {
        DataWithListActivity screen = openTable(uid, stockSettings());
        List<String> shown = shown(screen);
        // Label, then text, for Nome (filled with its default), Qtd and Validade (both empty).
        assertEquals(Arrays.asList("Nome", "caneta", "Qtd", "", "Validade", ""), shown.subList(0, 6));
        assertEquals("Registo", shown.get(6));
        // Registo has no defaultValue, so its default is the current date and time.
        assertTrue(shown.get(7).matches(DATE_TIME));
        assertEquals(Arrays.asList("utilizador", email, "data hora"), shown.subList(8, 11));
        assertTrue(shown.get(11).matches(DATE_TIME));
        // Twelve entries are six labels and six texts: four own fields and two predefined ones.
        assertEquals("no copy and no ordenar field shows", 12, shown.size());
        // A field with a default date can't be typed into.
        assertFalse(input(screen, 3).isEnabled());
        assertEquals(View.GONE, input(screen, 4).getVisibility());

        // Fourteen plain digits typed into a date field come back with dashes, a space and colons
        // inserted.
        input(screen, 2).setText("20261217093005");
        assertEquals("2026-12-17 09:30:05", input(screen, 2).getText().toString());
    }

    @Test
    public void addRefusesWhatIsMissingOrWrongThenStoresTheRow() throws Exception {
        DataWithListActivity screen = openTable(uid, stockSettings());
        // Qtd is filled but Validade is still empty; Registo counts as filled by its default.
        input(screen, 1).setText("10/4");
        assertEquals("Ainda existem campos por escrever...", add(screen));
        // A month of 13 and a day of 40 are refused even though the shape is right.
        input(screen, 2).setText("2026-13-40 10:00:00");
        assertEquals("Data inválida!", add(screen));
        input(screen, 2).setText("2026-12-17 10:00:00");
        // An expression that ends in an operator can't be evaluated.
        input(screen, 1).setText("10/");
        assertEquals("Número inválido!", add(screen));
        // None of the three refusals wrote a row.
        assertTrue(rows().isEmpty());

        input(screen, 1).setText("10/4");
        // The expression 10/4 is evaluated and stored as the whole number 3.
        assertEquals("Adicionado com sucesso!", add(screen));
        Map<String, Object> row = rows().get(0);
        assertEquals("caneta", row.get("nome"));
        // Numbers come back from the store as Long, hence 3L.
        assertEquals(3L, row.get("qtd"));
        assertEquals("2026-12-17 10:00:00", row.get("validade"));
        assertTrue(String.valueOf(row.get("registo")).matches(DATE_TIME));
        assertEquals(email, row.get("utilizador"));
        assertTrue(String.valueOf(row.get("data hora")).matches(DATE_TIME));
        // ordenar takes Qtd's value, because Qtd is the field flagged isToOrderBy.
        assertEquals(3L, row.get("ordenar"));

        // After an add, the default value is put back while typed fields are cleared.
        assertEquals("caneta", input(screen, 0).getText().toString());
        assertEquals("", input(screen, 1).getText().toString());
        assertEquals("", input(screen, 2).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refreshDataFloatingBtn).getVisibility());
    }

    private Map<String, Object> headerSettings(Object... qtdExtras) {
        // qtdExtras go on as Qtd's extra key, value pairs, so each test can flag Qtd its own way;
        // Lote is the only header field.
        Map<String, Object> settings = table("Lotes", indexed(
                field("Lote", "Texto", "isHeader", true),
                field("Nome", "Texto", "hasDefaultValue", true, "defaultValue", "caneta"),
                field("Qtd", "Numérico", qtdExtras)), predefined());
        // Set after table(), which always stores hasHeader false.
        settings.put("hasHeader", true);
        return settings;
    }

    private static AlertDialog headerDialog() {
        // Null skips the message check, since the header dialog shows fields rather than a
        // message.
        return (AlertDialog) latestDialog(null);
    }

    private static EditText headerField(Dialog dialog) {
        // Index 1 of the dialog's scrollable layout holds the EditText of the only header field.
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.linearLayoutScrollable)).getChildAt(1);
    }

    @Test
    public void headerFieldsAreAskedFirstAndGoWithEveryRow() throws Exception {
        DataWithListActivity screen = openTable(uid, headerSettings());
        AlertDialog dialog = headerDialog();
        // Confirming with the header field empty gives a toast and leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Ainda existem campos por escrever.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Dismissing without a value leaves the header unset for the checks that follow.
        dialog.dismiss();
        idle();

        input(screen, 1).setText("4");
        // The form's own fields are filled, but the add is refused for the missing header.
        assertEquals("Ainda existem campos cabeçalho por escrever...", add(screen));

        // The header button opens the dialog again.
        screen.findViewById(R.id.floatingHeader).performClick();
        idle();
        headerField(headerDialog()).setText("L1");
        headerDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Once confirmed, the header label and value show in the form's layout.
        assertTrue(shown(screen).containsAll(Arrays.asList("Lote", "L1")));
        assertEquals("Adicionado com sucesso!", add(screen));
        input(screen, 1).setText("5");
        add(screen);

        // Changing the header affects only rows added after it.
        screen.findViewById(R.id.floatingHeader).performClick();
        idle();
        headerField(headerDialog()).setText("L2");
        headerDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        input(screen, 1).setText("6");
        add(screen);
        List<Object> lots = new ArrayList<>();
        for (Map<String, Object> row : rows()) lots.add(row.get("lote"));
        assertEquals(Arrays.asList("L1", "L1", "L2"), lots);
    }

    @Test
    public void defaultsComeBackOnTheirOwnFieldsAfterAnAddWithAHeaderFirst() throws Exception {
        DataWithListActivity screen = openTable(uid, headerSettings());
        headerField(headerDialog()).setText("L1");
        headerDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        input(screen, 1).setText("4");
        assertEquals("Adicionado com sucesso!", add(screen));
        assertEquals("caneta", input(screen, 0).getText().toString());
        assertEquals("", input(screen, 1).getText().toString());
    }

    @Test
    public void anIncDecFieldNeverStoresBelowZeroWithAHeaderFirst() throws Exception {
        DataWithListActivity screen = openTable(uid, headerSettings("isDecrement", true, "defaultIncDecValue", 1));
        headerField(headerDialog()).setText("L1");
        headerDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        input(screen, 1).setText("2-5");
        assertEquals("Adicionado com sucesso!", add(screen));
        assertEquals(0L, rows().get(0).get("qtd"));
    }

    @Test
    public void editLoadsARowIntoTheFormAndWritesOverIt() throws Exception {
        // Seeded before the table opens, so the list loads it.
        store(dataPath(uid) + "/r1", map("lote", "L7", "nome", "lápis", "qtd", 9L, "utilizador", email));
        DataWithListActivity screen = openTable(uid, headerSettings("isIdentifier", true));
        // The header dialog is closed unanswered; editing fills the header from the row instead.
        headerDialog().dismiss();
        idle();
        RecyclerView list = list(screen, R.id.mDocDataList, 1);
        // The row's second text is its qtd.
        assertEquals("9", texts(row(list, 0)).get(1));
        row(list, 0).findViewById(R.id.mEdit).performClick();
        idle();
        assertEquals("lápis", input(screen, 0).getText().toString());
        assertEquals("9", input(screen, 1).getText().toString());

        screen.findViewById(R.id.floatingHeader).performClick();
        idle();
        // The header dialog comes prefilled with the edited row's lote.
        assertEquals("L7", headerField(headerDialog()).getText().toString());
        headerDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 9+1 evaluates to 10.
        input(screen, 1).setText("9+1");
        assertEquals("Editado com sucesso!", add(screen));
        List<Map<String, Object>> rows = rows();
        // Still one row: the edit wrote over the loaded row instead of adding another.
        assertEquals(1, rows.size());
        assertEquals(10L, rows.get(0).get("qtd"));
        assertEquals("L7", rows.get(0).get("lote"));
        // The list picks up the new value only after further looper work, so it is polled.
        waitFor(() -> texts(list).contains("10"));
    }
}

/*
 * Checks a table's entry form. It covers key-field gating, increment and decrement fields that
 * start from the row found by key, and lookups into the folder's prod table that show, save or
 * replace a found value. It also covers blocking an add until the value is found, copy fields that
 * search with another field's text, and adding when a hasOnExit field is left. Each test opens a
 * Stock table with the given fields, types through type() as a user does, adds through the
 * floating button, and reads the toasts or the stored rows.
 */
package com.dc2.datacollector2;

import static com.dc2.datacollector2.TestSupport.dataPath;
import static com.dc2.datacollector2.TestSupport.field;
import static com.dc2.datacollector2.TestSupport.form;
import static com.dc2.datacollector2.TestSupport.idle;
import static com.dc2.datacollector2.TestSupport.indexed;
import static com.dc2.datacollector2.TestSupport.map;
import static com.dc2.datacollector2.TestSupport.openTable;
import static com.dc2.datacollector2.TestSupport.predefined;
import static com.dc2.datacollector2.TestSupport.read;
import static com.dc2.datacollector2.TestSupport.store;
import static com.dc2.datacollector2.TestSupport.table;
import static com.dc2.datacollector2.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dc2.datacollector2.Activities.DataWithListActivity;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The form's key field, inc/dec, show/save/replace lookups, copy fields and save on exit. */
@RunWith(RobolectricTestRunner.class)
public class FormLookupTest extends SignedInTest {

    private DataWithListActivity screen;

    @Before
    public void stored() {
        // The folder's product table, which lookups search.
        store("Users/" + uid + "/Documents/d1/Tables/prod/Data/p1", map("ref", "A1", "descricao", "Caneta azul", "preco", "2"));
        // Stored values are strings, so preco reads back as "2" rather than a number.
        store("Users/" + uid + "/Documents/d1/Tables/prod/Data/p2", map("ref", "B2", "descricao", "Lápis", "preco", "1"));
    }

    private void open(Object... fields) throws Exception {
        screen = openTable(uid, table("Stock", indexed(fields), predefined()));
    }

    /**
     * position is the field's index in the order given to open.
     */
    private EditText input(int position) {
        return form(screen).getEditTextArrayList().get(position);
    }

    /** Types the text into the field and leaves it, as a user does. */
    private void type(int position, String text) {
        // Focus, text, then leaving the field, so the form's on-leave handling runs; idle lets the
        // lookup that follows finish.
        EditText field = input(position);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        idle();
    }

    /**
     * Toasts are reset first, so the returned text comes from this add, or is null when none was
     * shown.
     */
    private String add() {
        ShadowToast.reset();
        screen.findViewById(R.id.floatingAdd).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private List<DocumentSnapshot> rows() {
        return read(dataPath(uid));
    }

    private List<String> shown() {
        return texts(screen.findViewById(R.id.linearLayout));
    }

    /**
     * A Texto field with one of hasShow, hasSave or hasReplace that searches the prod table by its
     * Ref field and takes descricao; more carries further settings such as isBlock or
     * limitSearchSize.
     */
    private static Map<String, Object> lookup(String name, String flag, Object... more) {
        Map<String, Object> field = field(name, "Texto", more);
        field.putAll(map(flag, true, "cnfTable", "prod", "cnfField", "Ref", "cnfFieldShow", "descricao"));
        return field;
    }

    @Test
    public void otherFieldsWaitForTheKeyFieldAndLockAgainAfterAnAdd() throws Exception {
        // Nome stays disabled while Código is empty, unlocks once a key is typed, and locks again
        // after a successful add.
        open(field("Código", "Texto", "isKey", true), field("Nome", "Texto"));
        assertFalse(input(1).isEnabled());
        type(0, "");
        assertFalse(input(1).isEnabled());
        type(0, "K1");
        assertTrue(input(1).isEnabled());
        input(1).setText("pen");
        assertEquals("Adicionado com sucesso!", add());
        assertFalse(input(1).isEnabled());
    }

    @Test
    public void incDecFieldsStepFromTheFoundRowOrStartANewOne() throws Exception {
        // r7 belongs to this user; r8 has key 8 but another user's email, and the table groups by
        // user, so key 8 finds no row here.
        store(dataPath(uid) + "/r7", map("código", 7L, "qtd", 10L, "saída", 3L, "utilizador", email));
        store(dataPath(uid) + "/r8", map("código", 8L, "qtd", 50L, "saída", 50L, "utilizador", "other@example.com"));
        Map<String, Object> settings = table("Stock", indexed(field("Código", "Numérico", "isKey", true),
                field("Qtd", "Numérico", "isIncrement", true, "defaultIncDecValue", 2),
                field("Saída", "Numérico", "isDecrement", true, "defaultIncDecValue", 1)), predefined("isToGroup", true));
        screen = openTable(uid, settings);

        // "1+1" is refused as a numeric key, with the toast about an unaccepted search value.
        type(0, "1+1");
        assertEquals("Tentou fazer uma pesquisa com um valor diferente do aceite neste campo", ShadowToast.getTextOfLatestToast());

        // Key 7 finds r7: qtd 10 with increment 2 gives "10+2", and saída 3 with decrement 1 gives
        // "3-1".
        type(0, "7");
        assertEquals("10+2", input(1).getText().toString());
        assertEquals("3-1", input(2).getText().toString());
        // The add updates r7 instead of adding a row: still two rows, with qtd 12 and saída 2.
        add();
        assertEquals(2, rows().size());
        Map<String, Object> updated = read(dataPath(uid)).get(0).getData();
        assertEquals(12L, updated.get("qtd"));
        assertEquals(2L, updated.get("saída"));

        // Key 8 finds no row for this user, so Qtd starts at its default 2 and the add makes a
        // third row.
        type(0, "8");
        assertEquals("2", input(1).getText().toString());
        input(2).setText("0");
        assertEquals("Adicionado com sucesso!", add());
        assertEquals(3, rows().size());
    }

    @Test
    public void aCorrectedKeyThatFindsNoRowAddsANewRowAndLeavesTheFoundOne() throws Exception {
        store(dataPath(uid) + "/r31", map("lote", 31L, "saída", 10L));
        open(field("Lote", "Numérico", "isKey", true),
                field("Saída", "Numérico", "isDecrement", true, "defaultIncDecValue", 4));
        // Key 31 fills "10-4" from r31; correcting it to 34 finds nothing, so the add creates a
        // new row and r31 keeps its values.
        type(0, "31");
        assertEquals("10-4", input(1).getText().toString());
        type(0, "34");
        assertEquals("Adicionado com sucesso!", add());
        assertEquals(2, rows().size());
        DocumentSnapshot found = rows().stream().filter(row -> row.getId().equals("r31")).findFirst().get();
        assertEquals(map("lote", 31L, "saída", 10L), found.getData());
    }

    @Test
    public void showAddsTheFoundValueAndANewSearchOrAnAddDropsIt() throws Exception {
        // A show lookup adds the field name, cut as "descrica...", and the found value; each new
        // search replaces that value, and an add removes it.
        open(lookup("Ref", "hasShow"), field("Qtd", "Numérico"));
        type(0, "A1");
        assertTrue(shown().containsAll(List.of("descrica...", "Caneta azul")));
        type(0, "B2");
        assertFalse(shown().contains("Caneta azul"));
        assertTrue(shown().contains("Lápis"));
        input(1).setText("1");
        add();
        assertFalse(shown().contains("Lápis"));
    }

    @Test
    public void replacePutsTheFoundValueIntoTheFieldCutToTheSearchSize() throws Exception {
        // With limitSearchSize 2 only "A1" of "A1-999" is searched, and the field's text is
        // replaced with the found descricao.
        open(lookup("Ref", "hasReplace", "isToLimitSearchSize", true, "limitSearchSize", 2));
        type(0, "A1-999");
        assertEquals("Caneta azul", input(0).getText().toString());
    }

    @Test
    public void savePutsTheFoundValueIntoTheNamedField() throws Exception {
        // hasSave writes the found descricao into the field named by cnfCurrentFieldShow, here
        // Produto.
        open(lookup("Ref", "hasSave", "cnfCurrentFieldShow", "Produto"), field("Produto", "Texto"));
        type(0, "B2");
        assertEquals("Lápis", input(1).getText().toString());
    }

    @Test
    public void blockRefusesTheAddUntilTheValueIsFound() throws Exception {
        // With isBlock, an add fails while "Z9" is not found in prod and succeeds once "A1" is.
        open(lookup("Ref", "hasShow", "isBlock", true));
        type(0, "Z9");
        assertEquals("Error ao submeter!", add());
        type(0, "A1");
        assertEquals("Adicionado com sucesso!", add());
    }

    @Test
    public void aCopyFieldSearchesWithItsSourceFieldsText() throws Exception {
        // The copy field searches with Ref's text and, showing preco, saves "2" into Produto at
        // index 2.
        Map<String, Object> copy = lookup("Ref cópia", "hasSave", "cnfCurrentFieldShow", "Produto");
        copy.putAll(map("type", "Cópia", "isCopyOf", "Ref", "cnfFieldShow", "preco"));
        open(field("Ref", "Texto"), copy, field("Produto", "Texto"));
        type(0, "A1");
        assertEquals("2", input(2).getText().toString());
    }

    @Test
    public void leavingTheSaveOnExitFieldAddsTheRowOnceAllAreFilled() throws Exception {
        // Leaving Qtd, marked hasOnExit, adds the row on its own once Código and Nome are filled,
        // without pressing the add button.
        open(field("Código", "Texto", "isKey", true), field("Qtd", "Texto", "hasOnExit", true), field("Nome", "Texto"));
        type(0, "K1");
        input(2).setText("pen");
        type(1, "4");
        assertEquals("Adicionado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("pen", rows().get(0).get("nome"));
    }
}

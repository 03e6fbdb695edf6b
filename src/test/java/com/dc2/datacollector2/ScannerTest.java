/*
 * Feeds simulated barcode reads to the data form as key events sent to the activity, then checks
 * which field ends up holding the text. The form has four text fields: one that identifies a read
 * by its length (5), one by its starting characters (PT), one that takes scans with no
 * identification and one that doesn't read scans. A read that fits the focused field stays there;
 * one that fits another empty field moves there; one that no field takes leaves the focused field
 * as it was.
 */
package com.dc2.datacollector2;

import static com.dc2.datacollector2.TestSupport.field;
import static com.dc2.datacollector2.TestSupport.form;
import static com.dc2.datacollector2.TestSupport.idle;
import static com.dc2.datacollector2.TestSupport.indexed;
import static com.dc2.datacollector2.TestSupport.openTable;
import static com.dc2.datacollector2.TestSupport.predefined;
import static com.dc2.datacollector2.TestSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dc2.datacollector2.Activities.DataWithListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A barcode scanner's read goes to the field that it fits. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends SignedInTest {

    /**
     * Set by openForm before each test; the helpers below read from it.
     */
    private DataWithListActivity screen;

    @Before
    public void openForm() throws Exception {
        screen = openTable(uid, table("Stock", indexed(
                field("BySize", "Texto", "readWithScan", true, "identifyScan", true, "scanIdentifierType", "Tamanho", "scanIdentifier", "5"),
                field("ByPrefix", "Texto", "readWithScan", true, "identifyScan", true, "scanIdentifierType", "Caracter", "scanIdentifier", "PT"),
                field("AnyRead", "Texto", "readWithScan", true),
                field("Typed", "Texto")), predefined()));
    }

    private EditText input(int position) {
        return form(screen).getEditTextArrayList().get(position);
    }

    /** A scan with the focus on the field: scan key, the read typed as keys, then the end key. */
    private void scan(int focused, String read) {
        // Focus is set on the view and reported by the shadow activity, so the form sees the same
        // field either way.
        input(focused).requestFocus();
        // Robolectric's activity answers getCurrentFocus() with what the test says has focus.
        shadowOf(screen).setCurrentFocus(input(focused));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 421));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 421));
        // The virtual keyboard map turns the read into the key down and up events a keyboard would
        // send, with any shift presses needed for capitals.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(read.toCharArray())) {
            screen.dispatchKeyEvent(key);
        }
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
        // Lets whatever the form posts on the main looper run before the test reads the fields.
        idle();
    }

    private String text(int position) {
        return input(position).getText().toString();
    }

    @Test
    public void aReadThatFitsTheFocusedFieldStaysAndFocusMovesOn() {
        // Five characters fit the size field, so the read stays and the focus moves to the next
        // field.
        scan(0, "12345");
        assertEquals("12345", text(0));
        assertTrue(input(1).hasFocus());
    }

    @Test
    public void aReadGoesToTheEmptyFieldOfItsSize() {
        // The focus is on the prefix field, but the read doesn't start with PT; its length of five
        // fits field 0, which is empty.
        scan(1, "98765");
        assertEquals("", text(1));
        assertEquals("98765", text(0));
    }

    @Test
    public void aReadGoesToTheEmptyFieldOfItsPrefix() {
        // A read starting with PT leaves the size field for the prefix field.
        scan(0, "PT12");
        assertEquals("", text(0));
        assertEquals("PT12", text(1));
    }

    @Test
    public void aReadThatFitsNoIdentificationGoesToAFieldThatReadsWithoutOne() {
        // Neither length nor prefix fits, and Typed doesn't read scans, so the read goes to
        // AnyRead.
        scan(3, "zz");
        assertEquals("", text(3));
        assertEquals("zz", text(2));
    }

    @Test
    public void aReadThatNoFieldTakesIsPutBack() {
        // The only field that takes reads without identification is already filled, so nothing can
        // take the read.
        input(2).setText("taken");
        input(3).setText("mine");
        scan(3, "zz");
        assertEquals("mine", text(3));
        assertEquals("", text(0));
        assertEquals("", text(1));
    }
}

/*
 * Fills a data-entry form from a hardware scanner by intercepting the key events of the whole
 * screen. onCreate places a DataAddFragment, kept in a field, and a DataListFragment into the
 * layout's two containers. The add fragment supplies two lists that are read side by side: its
 * EditTexts and their ReadWithScan settings. On key-down of the two scan key codes, the focused
 * field's text is saved in copy. On key-up of KEYCODE_UNKNOWN, the focused field's text is taken
 * as the read, cleared, and routed either to that field or to another empty field whose settings
 * accept it; focus then moves to the next empty field and the fragment is asked to add the entry
 * if all fields are filled, while a read that no field accepts is replaced by the saved text.
 */
package com.dc2.datacollector2.Activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dc2.datacollector2.Classes.ReadWithScan;
import com.dc2.datacollector2.Fragments.DataAddFragment;
import com.dc2.datacollector2.Fragments.DataListFragment;
import com.dc2.datacollector2.R;

public class DataWithListActivity extends AppCompatActivity {


    /**
     * Created with the activity and held in a field because every handler and helper below reads
     * its EditText and ReadWithScan lists. Those two lists must stay aligned by position, since an
     * index found in one is used on the other.
     */
    private final DataAddFragment dataAddFragment = new DataAddFragment();

    /**
     * Text of the focused field, saved on scan key-down and written back at the end of key-up
     * handling when no field takes the read. It keeps its last value between scans.
     */
    private String copy = "";
    /**
     * Id of the field that had focus when a scan key event was handled. It is passed to
     * addAutomaticallyIfAllFilled even when the read went into a different field.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_with_list);

        FragmentManager fragmentManager = getSupportFragmentManager();
        DataListFragment dataListFragment = new DataListFragment();

        // The add fragment placed here is the same instance that the key handlers read, so it must
        // not be replaced by a new one.
        fragmentManager.beginTransaction().replace(R.id.framelayoutLista, dataAddFragment).commit();

        fragmentManager.beginTransaction().replace(R.id.framelayoutInsert, dataListFragment).commit();



    }


    /**
     * Gives focus to the first empty field in list order. Each field visited has its focus cleared
     * first, and the loop stops at the first empty field, so fields after it are left untouched;
     * when no field is empty, focus is only cleared.
     */
    public void focusEmptyEditText()
    {

        for(EditText editText: dataAddFragment.getEditTextArrayList())
        {


            editText.clearFocus();
            if(editText.getText().toString().isEmpty())
            {

                editText.requestFocus();

                break;

            }
        }

    }

    /**
     * Accepts the read when its length equals the reference parsed as an integer, so reference
     * "13" accepts a 13-character read. A non-numeric reference makes Integer.parseInt throw
     * NumberFormatException.
     */
    public boolean checkScanBySize(String string, String reference, int index)
    {

        if(string.length() == Integer.parseInt(reference))
        {

            setScanText(index, string);
            return true;
        }

        return false;

    }

    public boolean checkScanByChar(String string, String reference, int index)
    {


        // The reference is a regular expression that must match at the start of the read, so "AB"
        // accepts "AB123" but not "XAB1". Regex metacharacters in the reference keep their
        // meaning, and because "." does not match line terminators, a read containing a line break
        // is rejected.
        if(string.matches(reference+".*"))
        {
            setScanText(index, string);
            return true;
        }
        else return false;



    }


    public void setScanText(int index, String string)
    {
        // Focus is given before writing, so the text goes into the field that now holds focus. The
        // index must be valid for the EditText list, or get throws IndexOutOfBoundsException.
        dataAddFragment.getEditTextArrayList().get(index).requestFocus();
        dataAddFragment.getEditTextArrayList().get(index).setText(string);

    }




    /**
     * Sees every key event of the activity before the views do; events that the scan routing does
     * not consume fall through to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            //teclas de scan do terminal
            if (event.getKeyCode() == 421 || event.getKeyCode() == 422) {

                // Only EditText focus counts; focus on any other view, or no focus, leaves copy
                // unchanged.
                View v = getCurrentFocus();

                if (v instanceof EditText) {

                    id = v.getId();


                    // There is no break, so if ids repeat, the text of the last matching field is
                    // the one kept.
                    for (EditText editText : dataAddFragment.getEditTextArrayList()) {
                        if (id == editText.getId()) {

                            copy = editText.getText().toString();

                        }
                    }

                }
            }
        }


        if (event.getAction() == KeyEvent.ACTION_UP) {
            // The read is processed on this key-up and is whatever the focused field holds at that
            // moment.
            if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {




                View v = getCurrentFocus();

                if (v instanceof EditText) {

                    id = v.getId();
                    // Stays -1 when the focused EditText is not one of the form's fields, and then
                    // nothing below runs.
                    int index = -1;

                    for (EditText editText : dataAddFragment.getEditTextArrayList()) {
                        if (id == editText.getId()) {
                            //index que está selecionado atualmente
                            index = dataAddFragment.getEditTextArrayList().indexOf(editText);
                        }
                    }


                    if (index != -1) {


                        //string resultante da leitura do scan

                        String read = dataAddFragment.getEditTextArrayList().get(index).getText().toString();
                        // Cleared before routing so that, in the search below, the focused field
                        // counts as empty and can take the read itself if its settings allow.
                        dataAddFragment.getEditTextArrayList().get(index).setText("");

                        //flag que vai indicar se a edittext está ou não definida para leitura de scan, é true se estiver definida para leitura
                        boolean flagRead = dataAddFragment.getReadWithScanArrayList().get(index).isToRead();
                        // Set only when the focused field identifies scans and the read fails its
                        // check; this sends the read on to the search of the other fields.
                        boolean flagCompleted = false;

                        if (flagRead) {

                            //flag relativa à identificação do scan da edittext selecionada atualmente, é true se identificar o scan

                            if (dataAddFragment.getReadWithScanArrayList().get(index).isToIdentifyScan()) {


                                //verifica se o tipo de comparação a ser efetuado é o do tamanho

                                if (dataAddFragment.getReadWithScanArrayList().get(index).getScanIdentifierType().equals("Tamanho")) {

                                    if (checkScanBySize(read, dataAddFragment.getReadWithScanArrayList().get(index).getScanIdentifier(), index)) {

                                        focusEmptyEditText();
                                        dataAddFragment.addAutomaticallyIfAllFilled(id);
                                        return true;

                                    }

                                }
                                //comparação por caracter
                                else {


                                    if (checkScanByChar(read, dataAddFragment.getReadWithScanArrayList().get(index).getScanIdentifier(), index)) {

                                        focusEmptyEditText();
                                        dataAddFragment.addAutomaticallyIfAllFilled(id);
                                        return true;

                                    }


                                }


                                // Reached when either check fails, for example a 10-character read
                                // against size "13".
                                flagCompleted = true;


                            }
                            //leitura sem identificação prévia
                            else {



                                // A blank read in a field without identification is not routed
                                // elsewhere: flagCompleted stays false, so the search is skipped
                                // and copy is restored.
                                if(!read.trim().equals("")) {

                                    setScanText(index, read);
                                    focusEmptyEditText();
                                    dataAddFragment.addAutomaticallyIfAllFilled(id);
                                    return true;
                                }


                            }


                        }

                        //vai varrer o resto da arraylist à procura de edittexts definidas como "leitura a true"
                        if (!flagRead || flagCompleted) {

                            // Index of the first empty field that reads without identification, in
                            // ReadWithScan order. It is used only if no identifying field accepts
                            // the read.
                            int indexAdditional = -1;

                            //primeiro for serve para verificar se o read é igual em tamanho ou por caracter a alguma das outras edittexts
                            for (ReadWithScan r : dataAddFragment.getReadWithScanArrayList()) {

                                if (r.isToRead()) {


                                    if (r.isToIdentifyScan()) {

                                        for (EditText editText : dataAddFragment.getEditTextArrayList()) {

                                            // Settings are matched to fields by id here rather
                                            // than by position.
                                            if (r.getId() == editText.getId()) {

                                                int i = dataAddFragment.getEditTextArrayList().indexOf(editText);

                                                // Fields that already hold text are never
                                                // overwritten; an identifying candidate must be
                                                // blank after trimming.
                                                if (dataAddFragment.getEditTextArrayList().get(i).getText().toString().trim().equals("")) {

                                                    if (r.getScanIdentifierType().equals("Tamanho")) {

                                                        if (checkScanBySize(read, r.getScanIdentifier(), i)) {

                                                            focusEmptyEditText();
                                                            dataAddFragment.addAutomaticallyIfAllFilled(id);
                                                            return true;

                                                        }


                                                    }
                                                    //Caracter
                                                    else {

                                                        if (checkScanByChar(read, r.getScanIdentifier(), i)) {


                                                            focusEmptyEditText();
                                                            dataAddFragment.addAutomaticallyIfAllFilled(id);
                                                            return true;

                                                        }


                                                    }


                                                }
                                            }
                                        }
                                    }
                                    //leitura sem identificação prévia
                                    else {


                                        for (EditText editText : dataAddFragment.getEditTextArrayList()) {


                                            if (editText.getId() == r.getId()) {

                                                // The indexAdditional check keeps only the first
                                                // such field.
                                                if (editText.getText().toString().trim().equals("") && indexAdditional == -1) {

                                                    indexAdditional = dataAddFragment.getEditTextArrayList().indexOf(editText);

                                                }
                                            }

                                        }

                                    }
                                }

                            }


                            // Only after every identifying candidate has rejected the read does it
                            // go to the first empty plain-reading field. For example, with focused
                            // field A (size "13") and field B (no identification) both empty, a
                            // 10-character read fails on A and lands in B.
                            if(!read.trim().equals("")  && indexAdditional != -1) {

                                setScanText(indexAdditional, read);
                                focusEmptyEditText();
                                dataAddFragment.addAutomaticallyIfAllFilled(id);
                                return true;

                            }




                        }


                        // No field accepted the read, so the focused field gets back its pre-scan
                        // text; the event then still goes on to super.
                        dataAddFragment.getEditTextArrayList().get(index).setText(copy);
                        dataAddFragment.addAutomaticallyIfAllFilled(id);


                    }


                }
            }

        }
        // Returned for every event not consumed above, including the key-up that ended in the
        // restore.
        return super.dispatchKeyEvent(event);

    }
}

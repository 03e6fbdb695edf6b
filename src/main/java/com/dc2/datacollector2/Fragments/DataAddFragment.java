package com.dc2.datacollector2.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dc2.datacollector2.Classes.CopyType;
import com.dc2.datacollector2.Classes.EditTextData;
import com.dc2.datacollector2.Classes.HeadersModel;
import com.dc2.datacollector2.Classes.IncDec;
import com.dc2.datacollector2.Classes.QueriesToDb;
import com.dc2.datacollector2.Classes.ReadWithScan;
import com.dc2.datacollector2.Classes.SSR;
import com.dc2.datacollector2.Classes.ScreenUtils;
import com.dc2.datacollector2.Classes.TextUtils;
import com.dc2.datacollector2.R;
import com.dc2.datacollector2.ViewModels.SharedViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Builds the data entry form from the "DocumentData" intent extra and writes each submitted row to
 * the table's collection. Regular fields go to EditTextArrayList, header fields are filled once
 * through a dialog, and predefined fields hold system values. Each field EditText gets its field
 * index as view id. Lookups by field use that id, not the list position, because header fields
 * take no list slot.
 */
public class DataAddFragment extends Fragment {
    private final List<EditText> EditTextArrayList = new ArrayList<>(); // Define the List to hold simple EditText widgets
    private final List<EditText> PredefinedEditTextArrayList = new ArrayList<>(); // Define the List to hold Predefined EditText widgets
    private final List<EditText> SSREditArrayList = new ArrayList<>(); // Define the List to hold SSR (Show, Save, Replace) EditText widgets

    private final List<EditText> BackupHeadersList = new ArrayList<>(); // Define the List to hold Headers EditText widgets backup
    private final List<TextView> BackupTextHeadersList = new ArrayList<>(); // Define the List to hold Headers TextView widgets backup


    private final List<TextView> SSRTextArrayList = new ArrayList<>(); // Define the List to hold SSR (Show, Save, Replace) TextView widgets


    private final ArrayList<EditText> headersEditTextList = new ArrayList<>(); // Define the ArrayList to hold headers EditText widgets


    private final ArrayList<IncDec> incDecArrayList = new ArrayList<>(); // Define the ArrayList to hold IncDec (Increment, Decrement) EditText widget

    private final ArrayList<CopyType> copyTypeArrayList = new ArrayList<>(); // Define the ArrayList to hold CopyType EditText widget

    private final ArrayList<ReadWithScan> readWithScanArrayList = new ArrayList<>(); // Define the ArrayList to hold ReadWithScan EditText widget

    private boolean hasKey; // Has Key Field (Chave)
    private boolean hasIncDec; // Has "Inc/Dec" (Inc or Dec) Field
    private boolean hasOrderBy; // Has order by argument
    private final Map<String, String> headersMap = new HashMap<>(); // Headers Map
    /**
     * Set by the key lookup, and decides between updating and adding on submit.
     */
    private boolean documentExists; // Document Exists State
    private String documentExistsId; // Document ID
    private int dateHourFieldPosition; // Define position of date & hour field
    private int saveKeyPosition; // Define position of Key (Chave) field
    private boolean hasOnExit; // Has ao sair (on exit) field
    private int orderFieldPosition; // Position of order by field
    private int orderByALPosition; // Position of order by adicionar AUTOMATICAMENTE field
    private boolean isToOrderByField; // Field is a field and not predefined
    private boolean blockSubmit = false; // Block submit state

    /**
     * -1 means no field has save on exit.
     */
    public int saveOnExitPosition = -1; // Save on exit position

    private boolean isEditing = false; // If is editing

    private EditTextData editTextData; // EditTextData instance


    // Objects

    private final TextUtils textUtils = new TextUtils(); // TextUtils instance
    private final ScreenUtils screenUtils = new ScreenUtils(); // Screen Utils instance

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_add_data, container, false); // View for this layout

        layout = rootView.findViewById(R.id.linearLayout);  // Define layout

        floatingAdd = rootView.findViewById(R.id.floatingAdd); // Define floating "add data" button

        FloatingActionButton floatingHeader = rootView.findViewById(R.id.floatingHeader); // Define floating "headers" button

        floatingHeader.setVisibility(View.INVISIBLE); // Make the floating "headers" button invisible

        // Has from intents

        String documentID = requireActivity().getIntent().getStringExtra("DOCUMENT_ID"); // Get document id for table
        String tableID = requireActivity().getIntent().getStringExtra("TABLE_ID"); // Get table id
        String tableName = requireActivity().getIntent().getStringExtra("TABLE_NAME"); // Get table name
        String userUid = requireActivity().getIntent().getStringExtra("USER_UID"); // Get user uid

        boolean hasHeader = requireActivity().getIntent().getBooleanExtra("HAS_HEADER", false); // Has headers
        boolean isToGroup = requireActivity().getIntent().getBooleanExtra("IS_TO_GROUP", false); // Is to group values


        HashMap<String, String> document_existence = new HashMap<>(); // Document existence data

        Map<Integer, String> defaultValues = new HashMap<>(); // Default values Map

        Map<String, Object> DocumentData = (HashMap<String, Object>) requireActivity().getIntent().getSerializableExtra("DocumentData"); // Document data Map

        Map<Integer, String> ssrEnabledField = new HashMap<>(); // SSR Enabled field

        AtomicReference<Map<String, Object>> dataRef = new AtomicReference<>(); // Data Atomic Reference

        ArrayList<HeadersModel> headersList = new ArrayList<>(); // Headers data list

        QueriesToDb queriesToDb = new QueriesToDb(); // Queries instance

        // Shared View Model start

        SharedViewModel sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class); // SharedViewModel instance

        /**Get document Id*/

        sharedViewModel.getDocumentId().observe(getViewLifecycleOwner(), documentId -> documentExistsId = documentId); // Get document ID from object

        // LiveData delivers only once the view lifecycle is started, which is after the field
        // lists below are filled. Keys in data are lowercase field names.
        sharedViewModel.getDataWithFieldsMap().observe(getViewLifecycleOwner(), data -> {

            // From here on, submit writes to documentExistsId and the automatic add is off.
            isEditing = true; // Is editing

            dataRef.set(data); // Data AtomicReference data object

            // A field with no value in data throws inside the try and is skipped.
            for (int i = 0; i < EditTextArrayList.size(); i++) {

                try {

                    editTextData = (EditTextData) EditTextArrayList.get(i).getTag(); // Field object

                    // Put the field value on edit text

                    String append = Objects.requireNonNull(
                            Objects.requireNonNull(data.get(editTextData.getFieldName().toLowerCase())).toString()); // Value by field name in lowercase

                    EditTextArrayList.get(i).setText(append); // Get the field by key and put on edit text

                } catch (NullPointerException ignored) {
                }

            }

        });

        // Shared View Model end

        // Linear layout margin ajuster

        View v = new View(getContext()); // View constructor object

        // A 550 px spacer kept as the last child of layout.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 550); // Margin layout parameters for Linear Layout

        v.setLayoutParams(layout_params); // Set margin layout parameters

        boolean isPhone = screenUtils.getDeviceType(getActivity()); // Phone detector

        int labelSize = textUtils.configFieldLabelEllipsizeByDeviceView(isPhone); // Label size


        //  Document(table) title

        ((TextView) rootView.findViewById(R.id.textTableTitle)).setText(tableName); // Put the title on text view


        //  Fields counter using DocumentData param

        int fieldCounter = Integer.parseInt(String.valueOf(DocumentData.get("fieldsCounter"))); // Field counter

        /*

        Create the fields on data add page start

         */

        // (Loop) Fields Registrations Start

        for (int i = 0; i < fieldCounter; i++) {

            // Fields main data Start

            String fieldName = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("name")); // Field Name
            // Field entries live under "fields", keyed by the decimal index string "0" to
            // fieldsCounter-1. A missing entry throws here.
            String fieldType = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("type")); // Field Type
            int fieldSize = Integer.parseInt(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("size"))); // Field Size


            // Save Copy type field to other arraylist for others features
            if (fieldType.equals("Cópia")) {


                String copyOf = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("isCopyOf")); // Read the copy of


                copyTypeArrayList.add(new CopyType(i, copyOf)); // Add to CopyType arralist

            }

            // Header fields get no EditText in the form. Their value lives in headersMap under the
            // lowercase name.
            if (Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("isHeader")))) {

                headersList.add(new HeadersModel(
                        fieldName,
                        fieldType,
                        fieldSize
                ));

                headersMap.put(fieldName.toLowerCase(), "");

            } else {

                /*

                Edit Text (Input for user)
                 */

                EditText editTextInput = new EditText(rootView.getContext()); // User Input

                configTypeOfEditText(fieldType, editTextInput); // Call to method to configure the edit text (custom type)


                // Inc/Dec Modal start

                boolean isIncrement = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("isIncrement"))); // Is incrementation field
                boolean isDecrement = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("isDecrement"))); // Is decrementation field

                if (isIncrement || isDecrement) {

                    int incDec_value = Integer.parseInt(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("defaultIncDecValue"))); // Inc or Dec Value

                    hasIncDec = true; // Has Inc/Dec field

                    incDecArrayList.add(new IncDec(

                            i, // Field Index
                            isIncrement, // Is Increment
                            isDecrement, // Is Decrement
                            incDec_value // Inc/Dec Value
                    ));

                }

                // Inc/Dec Modal end

                // Has Key (Chave) Modal start

                // Is a key type


                if (Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("isKey")))) {


                    // If several fields are flagged as key, the last one wins.
                    saveKeyPosition = i; // Save key position


                    hasKey = true; // Has key


                }

                // Has Key (Chave) Modal end


                // Has On Exit Modal start

                if (Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("hasOnExit")))) {

                    hasOnExit = true;
                    saveOnExitPosition = i;
                }

                // Has On Exit Modal end


                // Save order by field start

                if (Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("isToOrderBy")))) {

                    hasOrderBy = true;

                    // Taken before this EditText is appended, so it equals the field's position in
                    // EditTextArrayList. That position differs from i when header fields come
                    // earlier.
                    orderByALPosition = EditTextArrayList.size();

                    isToOrderByField = true;

                }

                // Save order by field end


                // Read with scan start

                boolean readWithScan = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("readWithScan"))); // Read with scan

                boolean identifyEnabled = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("identifyScan"))); // Identify enabled

                String barcodePattern; // Barcode pattern

                String identifyType; // Identify type

                if (identifyEnabled) {


                    identifyType = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("scanIdentifierType")); // Identify type field


                    barcodePattern = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("scanIdentifier")); // Barcode pattern


                } else {

                    barcodePattern = "";

                    identifyType = "";
                }

                readWithScanArrayList.add(new ReadWithScan(i, readWithScan, identifyEnabled, barcodePattern, identifyType)); // Read with scan arraylist


                // Read with scan end

                // Initial configurations method start

                configEditText( // Simple Edit Text configuration

                        fieldName,  // Field name
                        fieldSize, // Field size
                        editTextInput, // Edit Text to config
                        i // Index of field

                );

                configIdEditText( // Simple Edit Text Id configuration


                        editTextInput, // Edit text to config
                        i // ID


                );


                TextView textView = new TextView(getContext()); // TextView constructor


                configLabelText( // TextView configuration


                        textUtils.ellipsize( // Shorten title text if too long


                                fieldName,
                                labelSize

                        ),
                        textView // TextView to config


                );

                // Initial configurations method end


                // Has default value/type


                boolean hasDefaultValue = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("hasDefaultValue")));


                if (hasDefaultValue) {


                    if (fieldType.equals("Data")) {


                        @SuppressLint("SimpleDateFormat") String date = getCurrentDate(); // Current Date


                        editTextInput.setText(date); // Set current date to edit text as default value


                        editTextInput.setEnabled(false); // Make the edit text disabled


                        editTextInput.setInputType(InputType.TYPE_CLASS_DATETIME); // Set InputType to Date


                        defaultValues.put(i, date);


                    } else {


                        editTextInput.setText(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("defaultValue"))); // Set custom default value to edit text as default value


                        defaultValues.put(i, String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(i))).get("defaultValue")));


                    }
                }


                // Has default value/type


                /*

                Create Label and EditText (copy fields stay hidden)

                 */
                if (!fieldType.equals("Cópia")) {


                    layout.addView(textView); // Add TextView to layout
                    layout.addView(editTextInput); // Add EditText to layout


                } else {

                    // Copy fields are still built and listed so their values are submitted, but
                    // they stay hidden.
                    editTextInput.setVisibility(View.GONE); // Hide edit text
                }

                EditTextArrayList.add(editTextInput); // Add the EditText to ArrayList

            }


        }
        /*

        Predefined fields start

         */

        // Create fields already reserved by system but that user can only manage (order or view)

        int predefinedFieldCounter = Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("predefinedFields"))).size(); // Predefined Fields Counter

        for (int i = 0; i < predefinedFieldCounter; i++) {


            EditText editTextInput = new EditText(rootView.getContext()); // User Input

            String fieldName = (String) Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("predefinedFields")).get(String.valueOf(i))).get("name"); // Field Name


            int fieldSize = Integer.parseInt(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("predefinedFields")).get(String.valueOf(i))).get("size"))); // Field size


            String fieldType = (String) Objects.requireNonNull(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("predefinedFields")).get(String.valueOf(i))).get("type")); // Field type


            boolean viewField = true; // Predefined field, will show on screen

            if (Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("predefinedFields")).get(String.valueOf(i))).get("isToOrderBy")))) {

                hasOrderBy = true;

                // Here the position is in PredefinedEditTextArrayList. Predefined fields are read
                // after regular ones, so a predefined order field overrides a regular one. Within
                // each loop the last flagged field wins.
                orderByALPosition = i;

                isToOrderByField = false;

            }

            // "ordenar" is hidden and filled on submit, "utilizador" holds the signed-in email,
            // and "data hora" holds the current time and is reset after each submit.
            switch (Objects.requireNonNull(fieldName).toLowerCase()) {


                case "ordenar":

                    orderFieldPosition = i; // The order field position

                    viewField = false; // Hidden, its value is filled by the system from the chosen order by field

                    break;

                case "utilizador":

                    // Throws if nobody is signed in or the account has no email.
                    FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser(); // Get user details


                    editTextInput.setText(Objects.requireNonNull(Objects.requireNonNull(fbUser).getEmail())); // Put it on edit text


                    break;
                case "data hora":

                    dateHourFieldPosition = i; // Save the date hour position

                    String date = getCurrentDate(); // Get the current date

                    editTextInput.setText(date); // Put it on edit text


                    break;
            }


            PredefinedEditTextArrayList.add(editTextInput);

            editTextInput.setEnabled(false); // Disable the fields to prevent user write in this (system values)


            TextView textView = new TextView(getContext()); // TextView constructor

            configLabelText(textUtils.ellipsize(fieldName, labelSize), textView); // TextView configuration

            configEditText(fieldName, fieldSize, editTextInput, i); //  Configure predefined field Edit Text


            configTypeOfEditText(fieldType, editTextInput); // Edit text configurated type

            configIdEditText(editTextInput, i); // Simple Edit Text Id configuration




            /*

                Create Label and EditText




             */

            // Hide the edit text-label view if viewField is false (System controlled)

            if (viewField) {

                layout.addView(textView); // Add TextView to layout
                layout.addView(editTextInput); // Add EditText to layout

            }


            // Predefined fields end

        }

        if (hasKey) {

            // The other fields stay locked until the key field loses focus with text in it.
            configEnabled(); // Make all views without the key field disabled
        }


        if (headersList.size() != 0) {
            floatingHeader.setVisibility(View.VISIBLE); // Make the floating "headers" visible
        }

        floatingHeader.setOnClickListener(headerView -> {


            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext()); // Alert box constructor


            View dialogView = getLayoutInflater().inflate(R.layout.dialog_box_headers, null); // Inflate the header layout design


            LinearLayout linearLayoutScrollable = dialogView.findViewById(R.id.linearLayoutScrollable); // Inside of a scrollable linear layout


            headersEditTextList.clear(); // Clean headersEditTextList so the headers are not duplicated when the dialog is opened again

            for (int i = 0; i < headersList.size(); i++) { // Add the headers to the header alert box


                String headerName = headersList.get(i).getName(); // Get the name field
                String headerType = headersList.get(i).getType(); // Get the type field
                int headerLength = headersList.get(i).getSize(); // Get the length field


                EditText editText = new EditText(rootView.getContext()); // Simple Header EditText Constructor


                TextView textView = new TextView(getContext()); // Simple Header TextView Constructor


                configLabelText(textUtils.ellipsize(headersList.get(i).getName(), labelSize), textView); // TextView configuration


                configTypeOfEditText(headerType, editText); // Edit text configurated type


                configEditText(headerName, headerLength, editText, i); // Simple Edit Text configuration


                if (isEditing) {

                    String append = (String) dataRef.get().get(headersList.get(i).getName().toLowerCase()); // Value by header name

                    editText.setText(append); // Get the field by key and put on edit text


                }

                headersEditTextList.add(editText); // Adding the custom edit text to the ArrayList for further process


                linearLayoutScrollable.addView(textView);
                linearLayoutScrollable.addView(editText);


            }


            linearLayoutScrollable.setFocusableInTouchMode(true); // Focus in touch mode for this layout
            linearLayoutScrollable.setFocusable(true); // Make it focusable for this layout


            headersEditTextList.get(0).requestFocus(); // Request focus on first field of header list

            openKeyBoard(); // Keyboard is opened before popup alert box opens


            // A null listener here, replaced after show(), keeps the dialog open when validation
            // fails. getButton returns null before show().
            dialogBuilder.setPositiveButton("Confirmar", null);
            View margin = new View(getContext()); // Margin between confirm button and keyboard (Force)


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100); // Linear Layout params

            margin.setLayoutParams(lp); // Apply linear layout params


            linearLayoutScrollable.addView(margin); // Add view


            dialogBuilder.setView(dialogView);
            AlertDialog alertDialog = dialogBuilder.create();


            alertDialog.show();


            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);


            button.setOnClickListener(confirmView -> {

                int n = headersEditTextList.size(); // Size of headersEditTextList

                for (int o = 0; o < headersEditTextList.size(); o++) { // Check if inputs are empty

                    if (headersEditTextList.get(o).getText().toString().equals("")) {

                        Toast.makeText(getContext(), "Ainda existem campos por escrever.", Toast.LENGTH_SHORT).show();

                        return;
                        // If there are fields empty the button will not dismiss

                    }

                }


                // Case everything correct than proceed and put header values to backup arraylist


                for (int o = 0; o < headersEditTextList.size(); o++) {


                    editTextData = (EditTextData) headersEditTextList.get(o).getTag(); // Get object


                    headersMap.put(editTextData.getFieldName().toLowerCase(), headersEditTextList.get(o).getText().toString()); // Put it on the headers map


                    // A view can have only one parent, so the EditText leaves the dialog before it
                    // is added to the main layout.
                    linearLayoutScrollable.removeView(headersEditTextList.get(o)); // Remove all from alert dialog


                    // The spacer is taken out so the header views land before it; it is added back
                    // after the loop.
                    layout.removeView(v); // Remove margin


                    EditText BackupEditText = headersEditTextList.get(o); // Header EditText moved to the main layout


                    BackupEditText.setEnabled(false); // Make the headers fields disabled
                    TextView BackupTextView = new TextView(getContext()); // TextView constructor


                    configLabelText(textUtils.ellipsize(editTextData.getFieldName(), labelSize), BackupTextView); // TextView configuration


                    // The first confirm appends the header views. Each dialog opening builds new
                    // EditTexts, so later confirms remove the old pair and append the new one,
                    // updating the backup lists at the same index.
                    if (BackupHeadersList.size() < n) {


                        layout.addView(BackupTextView); // Add TextView to layout
                        layout.addView(BackupEditText); // Add EditText to layout


                        BackupHeadersList.add(BackupEditText); // Add EditText to backup list


                        BackupTextHeadersList.add(BackupTextView); // Add TextView to backup list


                    } else {


                        layout.removeView(BackupHeadersList.get(o)); // Remove EditText from layout
                        layout.removeView(BackupTextHeadersList.get(o)); // Remove TextView from layout


                        layout.addView(BackupTextView); // Add TextView to layout
                        layout.addView(BackupEditText); // Add EditText to layout


                        BackupHeadersList.set(o, BackupEditText); // Update backup EditText


                        BackupTextHeadersList.set(o, BackupTextView); // Update backup TextView

                    }


                }

                // Add margin at end of layout because has added now many more things
                layout.addView(v); // Add margin


                alertDialog.dismiss(); // Dismiss the dialog

            });

            // Set the dismiss action (When clicking outside or pressing back)
            alertDialog.setOnDismissListener(dialog -> {


                screenUtils.focusEmptyEditText(EditTextArrayList); // Focus on first field without any information.

                openKeyBoard(); // Open the keyboard


            });


        });

        floatingAdd.setOnClickListener(addButton -> {


            if (blockSubmit) {

                Toast.makeText(getContext(), "Error ao submeter!", Toast.LENGTH_SHORT).show();
                return;
            }


            Map<String, Object> docData = new HashMap<>(); // Fields data combined Map

            // An empty visible field blocks the submit. Hidden copy fields (GONE) may stay empty.
            for (int i = 0; i < EditTextArrayList.size(); i++) {
                // Iterate over EditText data

                if (EditTextArrayList.get(i).getText().toString().trim().equals("") && EditTextArrayList.get(i).getVisibility() == View.VISIBLE) {

                    Toast.makeText(getContext(), "Ainda existem campos por escrever...", Toast.LENGTH_SHORT).show(); // Show the warn


                    return; // Return
                }


                // Checks run in the same pass that builds docData, so the first invalid field
                // stops the submit before anything is written.
                if (EditTextArrayList.get(i).getInputType() == InputType.TYPE_CLASS_DATETIME) {

                    // Date / Hour input type as input

                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Date format

                    ParsePosition position = new ParsePosition(0);


                    // Non-lenient parsing rejects out-of-range parts such as month 13 instead of
                    // rolling them over. With a ParsePosition, parse reports failure through the
                    // error index rather than by throwing.
                    sdf.setLenient(false);
                    sdf.parse(EditTextArrayList.get(i).getText().toString(), position); // Check if is correct
                    if (position.getErrorIndex() >= 0) {


                        Toast.makeText(getContext(), "Data inválida!", Toast.LENGTH_SHORT).show(); // Show the warn

                        return; // Return with error
                    }

                }


                if (EditTextArrayList.get(i).getInputType() == (InputType.TYPE_CLASS_NUMBER)) {

                    try {


                        // Any failure to build or evaluate the expression, such as an unbalanced
                        // bracket, aborts the whole submit and nothing is written.
                        @SuppressLint({"DefaultLocale", "SetTextI18n"}) Expression expression = new ExpressionBuilder(EditTextArrayList.get(i).getText().toString()).build(); // Create expression from "exp4j" library


                        double d = expression.evaluate(); // Get the result of the expression


                        editTextData = (EditTextData) EditTextArrayList.get(i).getTag(); // Get the tags of editText


                        for (IncDec incObj : incDecArrayList) { // Iterate by Inc/Dec type


                            if (incObj.getId() == EditTextArrayList.get(i).getId()) { // If the field's id is eq Id of Inc/Dec type


                                // Inc/Dec fields never store a negative result; a negative value
                                // is stored as 0.
                                if (d < 0) { // If value is negative than 0

                                    d = 0;
                                    break; // Break
                                }

                            }
                        }

                        // Rounds to a whole number with half-up rounding, e.g. "10/4" gives 2.5
                        // and is stored as 3L. Locale.ENGLISH keeps the text free of a locale
                        // decimal separator so Long.valueOf can read it. A result outside the long
                        // range, or NaN, throws and lands in the catch below.
                        docData.put(editTextData.getFieldName().trim().toLowerCase(), Long.valueOf(String.format(Locale.ENGLISH, "%.0f", d))); // Add data to Map


                    } catch (Exception e) {
                        // Not a num

                        Toast.makeText(getContext(), "Número inválido!", Toast.LENGTH_SHORT).show(); // Warn message


                        return; // Not a valid expression
                    }
                } else {

                    editTextData = (EditTextData) EditTextArrayList.get(i).getTag(); // Field object

                    docData.put(editTextData.getFieldName().trim().toLowerCase(), EditTextArrayList.get(i).getText().toString().trim()); // Put fields valuess

                }// Add data to Map


            }

            // This must run before the predefined loop below, which copies the "ordenar" field's
            // text into mapToSend. The value comes from docData, so a numeric source gives the
            // rounded long as text, e.g. "3".
            if (hasOrderBy) { // Has order by argument

                if (isToOrderByField) { // Order by fields and not predefined

                    editTextData = (EditTextData) EditTextArrayList.get(orderByALPosition).getTag(); // Field object

                    PredefinedEditTextArrayList.get(orderFieldPosition).setText(Objects.requireNonNull(docData.get(editTextData.getFieldName().toLowerCase())).toString()); // Get the field by key and put on edit text

                } else {

                    PredefinedEditTextArrayList.get(orderFieldPosition).setText(PredefinedEditTextArrayList.get(orderByALPosition).getText().toString()); // Put the predefined field to ordenar field because has has select a ordenar

                }


            }

            // Has headers and not empty

            HashMap<String, Object> mapToSend = new HashMap<>(docData); // Field data + Headers data

            if (hasHeader) {


                // headersMap starts with "" for every header field, so the submit is refused until
                // the header dialog has been confirmed.
                for (Map.Entry<String, String> entry : headersMap.entrySet()) {


                    if (entry.getValue().equals("")) {


                        Toast.makeText(getContext(), "Ainda existem campos cabeçalho por escrever...", Toast.LENGTH_SHORT).show(); // Show the warn


                        return; // Return
                    }


                }


                // Header values are added after the field values, so a header sharing a lowercase
                // name with a field overwrites it.
                mapToSend.putAll(headersMap); // Add the Headers to the Map (Map object)

            }

            // Has Predefined Fields - Put his data (Adicionar automaticamente)

            for (EditText predefinedFieldInput : PredefinedEditTextArrayList) {


                editTextData = (EditTextData) predefinedFieldInput.getTag(); // Get object


                // Empty predefined values are written as null, digit-only ones as Long (e.g. "42"
                // becomes 42L), and the rest as text.
                if (predefinedFieldInput.getText().toString().trim().equals("")) { // Predefined field value is empty


                    mapToSend.put(editTextData.getFieldName().toLowerCase(), null); // Put null to database due to be nor filled by user


                } else if (textUtils.isNumeric(predefinedFieldInput.getText().toString())) { // Predefined field value is numeric


                    mapToSend.put(editTextData.getFieldName().toLowerCase(), Long.valueOf(predefinedFieldInput.getText().toString())); // Put a long number to database


                } else {


                    mapToSend.put(editTextData.getFieldName().toLowerCase(), predefinedFieldInput.getText().toString()); // Put the given value to database


                }

            }








/*

New document start





*/


            if (hasIncDec && documentExists || isEditing) {

                // This parses as (hasIncDec && documentExists) || isEditing. The id comes from the
                // view model when editing, or from the key lookup in the focus listener.
                // documentExists is only set when that lookup's callback runs, so a submit made
                // before it returns takes the add path. The write is not awaited, and the success
                // toast below shows whatever its outcome.
                queriesToDb.referenceToAccessData(
                        userUid, // User ID
                        documentID, // Workspace ID
                        tableID, // Table ID
                        documentExistsId // Document ID
                ).set(mapToSend); // Update the document data

            } else {
                queriesToDb.referenceToAccessCollectionData(
                        userUid, // User ID
                        documentID, // Workspace ID
                        tableID // Table ID


                ).add(mapToSend);


            }


            // Resets each field to its default value or to empty. defaultValues is keyed by the
            // field index from the build loop, which is the EditText's id.
            for (int i = 0; i < EditTextArrayList.size(); i++) { // Clean EditText Array

                if (defaultValues.get(EditTextArrayList.get(i).getId()) != null) {

                    // Date defaults get a fresh current time, not the time stored when the form
                    // was built.
                    if (EditTextArrayList.get(i).getInputType() == InputType.TYPE_CLASS_DATETIME) {

                        EditTextArrayList.get(i).setText(getCurrentDate()); // Set default value of him

                        EditTextArrayList.get(i).setEnabled(false); // Make the edit text disabled

                    } else {

                        EditTextArrayList.get(i).setText(defaultValues.get(EditTextArrayList.get(i).getId())); // Set default value of him


                    }


                } else {
                    EditTextArrayList.get(i).setText(""); // Clean text

                }


            }


            PredefinedEditTextArrayList.get(dateHourFieldPosition).setText(getCurrentDate()); // Reset Date / Hour field

            PredefinedEditTextArrayList.get(orderFieldPosition).setText(""); // Reset order by field


            // SSR views and their list entries are dropped after every submit, so shown lookups
            // don't carry over to the next row.
            if (SSREditArrayList.size() > 0) {

                while (SSREditArrayList.size() > 0) {

                    layout.removeView(SSREditArrayList.get(0)); // Remove the SSR edit text from layout

                    for (int i2 = 0; i2 < EditTextArrayList.size(); i2++) {
                        if (SSREditArrayList.get(0).getId() == EditTextArrayList.get(i2).getId()) {

                            EditTextArrayList.remove(i2); // Remove from EditText arraylist

                            // Steps back one so the element that the removal shifted into slot i2
                            // is checked too.
                            i2 = i2 - 1;
                        }


                    }

                    SSREditArrayList.remove(0); // Remove from array list


                }


            }


            if (SSRTextArrayList.size() > 0) {


                while (SSRTextArrayList.size() > 0) {

                    layout.removeView(SSRTextArrayList.get(0)); // Remove the SSR text view from layout

                    SSRTextArrayList.remove(0); // Remove from array list

                }

            }


            ssrEnabledField.clear(); // Clear SSR enabled field Map


            // Locks every field but the key again for the next row.
            if (hasKey) {

                configEnabled(); // Make all views without the key field disabled


            }


            if (isEditing) {

                Toast.makeText(getContext(), "Editado com sucesso!", Toast.LENGTH_SHORT).show();


                sharedViewModel.setHasUpdateToRefresh(true); // Has updated something and need to update inner recyclerViews


            } else {

                Toast.makeText(getContext(), "Adicionado com sucesso!", Toast.LENGTH_SHORT).show();


                sharedViewModel.setHasDataToRefresh(true); // Has now data to refresh inner recyclerViews


            }


            // Both are cleared so the next submit adds a new document, unless another key lookup
            // or edit sets them again.
            documentExists = false; // Document Doesn't exists


            isEditing = false; // Isn't editing a document anymore

            screenUtils.focusEmptyEditText(EditTextArrayList); // Focus on first field without any information.

            openKeyBoard(); // Open the keyboard


        });

        /*

         OnFocusChange List of EditTextArrayList start

         */


        for (EditText editText : EditTextArrayList) { // Check the on focus change methods


            // Registered only for the EditTexts present now; SSR views added later get no
            // listener. Work happens on focus loss with non-blank text. The touch handler on the
            // layout also triggers this by clearing focus.
            editText.setOnFocusChangeListener((focusedView, hasFocus) -> {


                if (hasFocus) { // Has focus case


                } else { // Lost focus case


                    if(editText.getText().toString().trim().length() != 0) {

                        // Lost focus case


                        int id = editText.getId(); // Id of the field


                        // Without a flagged key field saveKeyPosition stays 0, so the field with
                        // id 0 takes this path.
                        if (id == saveKeyPosition) { // Is save key field


                            for (EditText editText2 : EditTextArrayList) { // Go through all list


                                if (editText2.getId() != saveKeyPosition) { // Make all fields editable except the save key field

                                    editText2.setEnabled(true);


                                }

                            }

                            // With Inc/Dec fields, the key value is looked up to decide between
                            // updating an existing row and adding a new one.
                            if (hasIncDec) {

                                // Has incdec field

                                if (!editText.getText().toString().trim().equals("")) {


                                    editTextData = (EditTextData) editText.getTag(); // Field object



                                    /*

                                    Queries and Query Snapshots start

                                     */


                                    Query query_saved;
                                    // Verify if is going to make a query from numbers type edit text or text

                                    if (editText.getInputType() == InputType.TYPE_CLASS_NUMBER) {


                                        // Number fields are queried as double. Firestore compares
                                        // integers and doubles by value, so stored longs still
                                        // match.
                                        try {


                                            double d = Double.parseDouble(editText.getText().toString().trim());


                                            // When grouping, only rows written under the signed-in
                                            // user's email count as existing.
                                            if (isToGroup) {

                                                query_saved = queriesToDb.referenceToAccessCollectionData(
                                                        userUid, // User ID
                                                        documentID, // Workspace ID
                                                        tableID // Table ID
                                                ).whereEqualTo(
                                                        editTextData.getFieldName().trim().toLowerCase(), // Field name
                                                        d // Save field value
                                                ).whereEqualTo("utilizador" ,  Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail()); // Add a new query that will get the user that wants to add..

                                            }

                                            else {

                                                query_saved = queriesToDb.referenceToAccessCollectionData(
                                                        userUid, // User ID
                                                        documentID, // Workspace ID
                                                        tableID // Table ID
                                                ).whereEqualTo(
                                                        editTextData.getFieldName().trim().toLowerCase(), // Field name
                                                        d // Save field value

                                                );


                                            }




                                        } catch (NumberFormatException ignored) {

                                            Toast.makeText(getContext(), "Tentou fazer uma pesquisa com um valor diferente do aceite neste campo", Toast.LENGTH_SHORT).show(); // Show the message

                                            return;
                                        }

                                    } else {

                                        query_saved = queriesToDb.referenceToAccessCollectionData(
                                                userUid, // User ID
                                                documentID, // Workspace ID
                                                tableID // Table ID

                                        ).whereEqualTo(
                                                editTextData.getFieldName().trim().toLowerCase(), // Field name
                                                editText.getText().toString().trim() // Save field value
                                        );


                                    }


                                    /*

                                    Queries and Query Snapshots end

                                     */
                                    query_saved.get().addOnCompleteListener(task -> {


                                        if (task.isSuccessful()) {

                                            /*

                                            Similiar search start


                                             */




                                            for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {


                                                // Document Available


                                                documentExists = true; // Document Exists


                                                // If several documents match, the last one read
                                                // becomes the write target.
                                                documentExistsId = document.getId();


                                                for (int s = 0; s < EditTextArrayList.size(); s++) {


                                                    editTextData = (EditTextData) EditTextArrayList.get(s).getTag(); // Field object


                                                    String append = editTextData.getFieldName().trim().toLowerCase(); // Field name

                                                    // String.valueOf turns a missing field into the text
                                                    // "null".
                                                    document_existence.put(append, String.valueOf(document.get(append))); // Save the document value of the field


                                                }

                                                if (!editText.getText().toString().equals("")) {


                                                    for (IncDec incDecObj : incDecArrayList) { // Iterate via incdec arraylist


                                                        for (EditText et : EditTextArrayList) { // Iterate via EditTextArrayList


                                                            if (et.getId() == incDecObj.getId()) { // If Id is equal


                                                                // Similiar

                                                                editTextData = (EditTextData) et.getTag(); // Field object


                                                                // Builds an expression from the stored value and the
                                                                // step. For example, stored 7 with step 2 gives
                                                                // "7+2" or "7-2", and the submit evaluates it with
                                                                // exp4j to 9 or 5.
                                                                String req = incDecObj.isIncrement() ? document_existence.get(editTextData.getFieldName().trim().toLowerCase()) + "+" + incDecObj.getValue() : document_existence.get(editTextData.getFieldName().trim().toLowerCase()) + "-" + incDecObj.getValue(); // Increment or decrement..


                                                                setIncDec(incDecObj.getId(), req); // Put the setted value in edit text


                                                                // Similiar_end

                                                                addAutomaticallyIfAllFilled(id);

                                                            }


                                                        }


                                                    }

                                                }


                                                /*

                                                Similiar search end


                                                 */

                                            }

                                            if (!editText.getText().toString().trim().equals("")) { // If isn't an empty string

                                                // With no existing row, the submit adds a new one, even
                                                // after an earlier lookup found a row. Only increment
                                                // fields are seeded with their step; decrement fields
                                                // are left as they are.
                                                if (Objects.requireNonNull(task.getResult()).getDocuments().size() == 0) { // Document not found

                                                    documentExists = false; // Document Doesn't exists

                                                    for (IncDec incDecObj : incDecArrayList) { // Iterate via incdec arraylist


                                                        if (incDecObj.isIncrement()) { // Increment case


                                                            // Is incrementation case

                                                            setIncDec(incDecObj.getId(), String.valueOf(incDecObj.getValue())); // Put the setted value (increment)//


                                                            // Is incrementation case_end

                                                            addAutomaticallyIfAllFilled(id);

                                                        }


                                                    }

                                                }

                                            }

                                        }

                                    });


                                } else {


                                    for (IncDec incDecObj : incDecArrayList) { // Iterate via incdec arraylist


                                        for (EditText et : EditTextArrayList) { // Iterate via EditTextArrayList


                                            if (et.getId() == incDecObj.getId()) { // If Id is equal

                                                // Set the EditText value empty case (Value of incdec)

                                                et.setText(""); // Set text as empty string

                                            }

                                        }
                                    }

                                }

                            }

                        }

                    /*

                    SSR Check Start


                    */


                    ArrayList<SSR> ssrArrays = new ArrayList<>(); // SSR Array List


                    // Uses the view id as the key into "fields". This holds because each field
                    // EditText's id is its field index.
                    boolean hasReplace = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(id))).get("hasReplace"))); // Has replace
                    boolean hasShow = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(id))).get("hasShow"))); // Has Show
                    boolean hasSave = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(id))).get("hasSave"))); // Has Save


                    if (hasShow || hasReplace || hasSave) { // Has show or replace value enabled

                        ssrArrays.add(new SSR(id, hasShow, hasSave, hasReplace)); // Add value in arraylist


                    }


                    if (!copyTypeArrayList.isEmpty()) { // Has copy type fields


                        editTextData = (EditTextData) editText.getTag(); // Field object


                        for (CopyType copyTypeObj : copyTypeArrayList) { // Iterate via Copy type arraylist


                            // A copy field follows the field whose name equals its isCopyOf
                            // exactly, case included. It searches with that field's text and never
                            // replaces, since replace is passed as false.
                            if (copyTypeObj.getCopyOf().equals(editTextData.getFieldName())) { // If is copy of the field


                                boolean hasSave_copy = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(copyTypeObj.getId()))).get("hasSave"))); // Has Save state
                                boolean hasShow_copy = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(copyTypeObj.getId()))).get("hasShow"))); // Has Show state


                                if (hasSave_copy || hasShow_copy) {


                                    ssrArrays.add(new SSR(copyTypeObj.getId(), hasShow_copy, hasSave_copy, false)); // Add copy type field to SSR ArrayList too


                                }


                            }


                        }

                    }


                    if (!ssrArrays.isEmpty()) { // Isn't empty

                        for (SSR ssrObj : ssrArrays) { // Iterate via ssrarraylist


                            String cnfInput = editText.getText().toString().trim(); // Current EditText value


                            String cnf_table = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(ssrObj.getId()))).get("cnfTable")); // Confirmation Table


                            String cnf_field = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(ssrObj.getId()))).get("cnfField")); // Confirmation Field


                            if (ssrObj.getHasShow() || ssrObj.getHasReplace()) { // HasShow or HasReplace


                                if (ssrEnabledField.size() != 0) { // Has an object in it

                                    if (ssrEnabledField.containsKey(ssrObj.getId())) { // Had the object on ssr field


                                        // Skips a repeated search when the input is unchanged. The
                                        // return leaves the whole focus handler, so later SSR
                                        // entries and the on-exit add are skipped too.
                                        if (Objects.equals(ssrEnabledField.get(ssrObj.getId()), cnfInput)) { // Current EditText input is equal to last EditText input

                                            return;
                                        }


                                        ssrEnabledField.put(ssrObj.getId(), cnfInput); // Put the "new" data in the "old" data of the ssr array map


                                    }


                                } else {


                                    ssrEnabledField.put(ssrObj.getId(), cnfInput); // Put the data in the ssr array map


                                }

                            }


                            if (!editText.getText().toString().equals("")) {


                                boolean isBlock = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(ssrObj.getId()))).get("isBlock"))); // IsBlock


                                String value = editText.getText().toString().trim(); // Value of editText trimmed




                                boolean to_limit_search_size = Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(ssrObj.getId()))).get("isToLimitSearchSize"))); // Limit Search Size

                                // Verify if need to be limited by user input

                                if (to_limit_search_size) {

                                    int searchSize = Integer.parseInt(String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(ssrObj.getId()))).get("limitSearchSize"))); // Value of limit search size

                                    // Cuts the search text to its first limitSearchSize
                                    // characters, e.g. "ABCDEFG" with 4 searches for "ABCD".
                                    if (value.length() >= searchSize) {

                                        value = value.substring(0, searchSize); // Limit value size

                                    }


                                }


                                Query query;


                                // A number field's search value is parsed as a number.
                                if (editText.getInputType() == InputType.TYPE_CLASS_NUMBER) {


                                    try {

                                        double d = Double.parseDouble(value);


                                        query = queriesToDb.referenceToAccessCollectionData(
                                                userUid, // User ID
                                                documentID, // Workspace ID

                                                cnf_table // Search Table ID
                                        ).whereEqualTo(
                                                cnf_field.toLowerCase(), // Field name
                                                d // Save field value
                                        );


                                    } catch (NumberFormatException ignored) {

                                        Toast.makeText(getContext(), "Tentou fazer uma pesquisa com um valor diferente do aceite neste campo", Toast.LENGTH_SHORT).show(); // Show the message

                                        return;
                                    }

                                } else {

                                    query = queriesToDb.referenceToAccessCollectionData(
                                            userUid, // User ID
                                            documentID, // Workspace ID

                                            cnf_table // Search Table ID
                                    ).whereEqualTo(cnf_field.toLowerCase(), value); // Get with SSR Value


                                }



                                query.get().addOnSuccessListener(queryDocumentSnapshots -> {


                                    List<DocumentSnapshot> documents = queryDocumentSnapshots.getDocuments(); // List ot the documents retrieved

                                    if (documents.size() > 0) { // Document exists

                                        // With isBlock, blockSubmit follows whichever lookup
                                        // finishes last. A found row clears it; no row sets it,
                                        // and the submit is then refused.
                                        if (isBlock) { // Is block case

                                            blockSubmit = false; // Block submission is disabled (Text exists)

                                        }








                                        // Removes the shown views from an earlier lookup for this
                                        // field before new ones are added. With replace nothing is
                                        // removed.
                                        clearSSR(ssrObj.getHasReplace(), ssrObj.getId());






                                        String cnf_fieldShow = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(ssrObj.getId()))).get("cnfFieldShow")); // Confirmation field show


                                        String data; // String data to put in editText

                                        // Only the first matching document is used. A missing
                                        // field gives the text "null".
                                        data = String.valueOf(documents.get(0).get(cnf_fieldShow.toLowerCase())); // Get field value




                                        // The spacer v is kept as the last child, so it is taken
                                        // out before new views are appended and added back after.
                                        layout.removeView(v); // Remove margin from layout


                                        if (ssrObj.getHasShow()) { // Has Show case



                                            hasActionLabel(textUtils.ellipsize(cnf_fieldShow + " (Mostra)", 11), id); // Has text view


                                            hasActionEditText(data, id); // Has action edit text



                                        }


                                        if (ssrObj.getHasReplace()) { // Has Replace case


                                            editText.setText(data); // Put the retrieved value in the EditText that triggered the search


                                        }


                                        if (ssrObj.getHasSave()) { // Has Save case

                                            if (editText.length() != 0) {

                                                String cnf_fieldSave = String.valueOf(Objects.requireNonNull(Objects.requireNonNull((Map<String, Map<String, Object>>) DocumentData.get("fields")).get(String.valueOf(ssrObj.getId()))).get("cnfCurrentFieldShow")); // Current field to put the search


                                                for (EditText editTextSave : EditTextArrayList) { // Look for the field to save into


                                                    editTextData = (EditTextData) editTextSave.getTag(); // Field object


                                                    // The target field is matched by exact name, case
                                                    // included.
                                                    if (editTextData.getFieldName().equals(cnf_fieldSave)) { // If it is equal



                                                        editTextSave.setText(data); // Put the retrieved value in the target EditText

                                                    }

                                                }

                                            }


                                        }


                                        addAutomaticallyIfAllFilled(id);


                                        layout.addView(v); // Readd the margin again to layout



                                    } else {




                                        if (isBlock) { // Is block case

                                            blockSubmit = true; // Block submission is enabled (Text doesn't exists)

                                        }



                                        // Document doesn't exists


                                        clearSSR(ssrObj.getHasReplace(), ssrObj.getId());





                                    }

                                });

                            }


                        }

                    }

                        /*

                        SSR Check end


                        */

                        // Verify if has on exit to add automatically

                        if (hasOnExit) {

                            // hasOnExit is set when any non-header field has the flag.
                            // saveOnExitPosition keeps the last field that had the flag set.
                            addAutomaticallyIfAllFilled(id);

                        }

                    }


                }



            });

        }

        /*

         OnFocusChange List of EditTextArrayList end

         */


        if (hasHeader) {

            // Opens the header dialog at once. hasHeader must only be set when at least one field
            // is a header, since the dialog focuses index 0 of the header list.
            floatingHeader.callOnClick(); // Do a simulated click to go the header edit text

        }else {


            screenUtils.focusEmptyEditText(EditTextArrayList); // Focus on first field without any information.

            openKeyBoard(); // Open the keyboard

        }

        layout.addView(v); // Add a margin to end of layout


        layout.setFocusable(true); // Property to remove focus of last edit text added


        layout.setFocusableInTouchMode(true); // Property to remove focus of last edit text added


        // Returning false lets the touch go on to normal handling.
        layout.setOnTouchListener((touchedView, event) -> {


            View currentFocus = requireActivity().getCurrentFocus();


            if (currentFocus instanceof EditText) {


                currentFocus.clearFocus();


                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);


            }


            return false;
        });

        return rootView;

    }


    // Requirements for layout start

    private LinearLayout layout; // Custom Layout

    private FloatingActionButton floatingAdd; // Define the floating add button via float button xml


    // Requirements for layout end


    /*

     Configurations for EditText start

     */

    @SuppressLint("SetTextI18n")
    public void configTypeOfEditText(String fieldType, EditText editText) {

        switch (fieldType) {

            case "Texto":

                // Text Field

                editText.setInputType(InputType.TYPE_CLASS_TEXT); // Set the input type for text

                break;

            case "Data":


                // Date Field

                editText.setInputType(InputType.TYPE_CLASS_DATETIME); // Set input type to date


                // Each [0] is one mandatory digit, matching the yyyy-MM-dd HH:mm:ss pattern
                // checked on submit.
                @SuppressLint("SimpleDateFormat") String datePattern = "[0000]-[00]-[00] [00]:[00]:[00]"; // Date pattern

                MaskedTextChangedListener.Companion.installOn(


                        editText, // Edit text

                        datePattern, // Date pattern


                        (maskFilled, extractedValue, formattedValue) -> {
                        }
                );


                break;


            // Digits plus + - * ( ) / are accepted so an arithmetic expression can be typed and
            // evaluated on submit. No decimal point can be entered.
            case "Numérico":


                // Numeric Field

                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789+-*()/")); // Accept digits and arithmetic operators


                break;

        }

    }


    // Configure the Edit text for Setting full screen view

    public void configEditText(String fieldName, int fieldSize, EditText editText, int id) {

        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // EditText params

        // The 106 dp left margin leaves room for the label, and the negative bottom margin pulls
        // the next label up.
        int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106, getResources().getDisplayMetrics()); // Margin left of editText

        editTextParams.leftMargin = marginLeft; // Set margin left

        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -20, getResources().getDisplayMetrics()); // Bottom margin of editText

        editTextParams.bottomMargin = bottomMargin; // Set bottom margin of editText


        editText.setLayoutParams(editTextParams); // Set edit text layout params


        // Depends on configTypeOfEditText having run first; otherwise a date field gets its name
        // as hint.
        if (editText.getInputType() == InputType.TYPE_CLASS_DATETIME) {


            editText.setHint("yyyy-MM-dd HH:mm:ss"); // Date hint


        } else {


            editText.setHint(fieldName); // Default hint

        }

        // This assigns the shared editTextData as well as the tag. editTextData is scratch state
        // that every handler in this class overwrites, so read it only right after setting it.
        editText.setTag(editTextData = new EditTextData(id, fieldName)); // Attach object to tag

        editText.setScrollContainer(true); // Make it scrollable

        editText.setSingleLine(true); // Make it single line

        InputFilter fArray[] = new InputFilter[1]; // Input filter with max lenght of the field


        fArray[0] = new InputFilter.LengthFilter(fieldSize); // Input filter array



        // setFilters replaces any filters set before, leaving only this limit of fieldSize
        // characters.
        editText.setFilters(fArray);


        editText.setGravity(Gravity.CENTER);

    /*
     * Responsible to set input custom style
     */

        int nightModeFlags =
                (requireContext()).getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        // Any other night mode value keeps the platform default background.
        switch (nightModeFlags) {

            case Configuration.UI_MODE_NIGHT_YES:
                editText.setBackgroundResource(R.drawable.custom_input_dark);
                editText.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                editText.setBackgroundResource(R.drawable.custom_input);
                break;

        }


    }


    // Configure the Identifier ID

    public void configIdEditText(EditText editText, int id) {

        editText.setId(id);

    }


    //  Define Parameters of the text view

    public void configLabelText(String fieldName, TextView textView) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // TextView params


        textView.setText(fieldName); // Name of the text for field label


        textView.setTypeface(null, Typeface.BOLD_ITALIC); // Make the text bold and italic


        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); // Set the text size


        boolean isPhone = screenUtils.getDeviceType(getActivity()); // Detect device if is phone or no


        int predefinedMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()); // Top margin of textView

        layoutParams.topMargin = predefinedMarginTop; // Attach the top margin


        if (isPhone) {


            // The negative bottom margin pulls the following EditText up onto the label's row.
            int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -32, getResources().getDisplayMetrics()); // Bottom margin of textView


            layoutParams.bottomMargin = marginBottom; // Attach the bottom margin


        } else {

            // Tablets use raw pixels, not dp. setMargins also replaces the 50 dp top margin set
            // above.
            layoutParams.setMargins(0, 150, 0, -22); // Defined margins of textView

        }


        textView.setLayoutParams(layoutParams); // Apply layoutparams of textView


    }


//  SSR start


    public void configSSREditText(int id, EditText editText) {


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // EditText params


        // Raw pixels: 300 left, -60 bottom.
        layoutParams.setMargins(300, 0, 0, -60); // Defined layout params of editText


        editText.setLayoutParams(layoutParams); // Apply layout params




        editText.setBackgroundResource(R.drawable.custom_input); // Attach the custom background (Rounded corners)


        editText.setEnabled(false); // Disable edit text


        editText.setId(id); // Give identifier ID




        editText.setGravity(Gravity.CENTER); // Center the value of edit text


        int nightModeFlags =
                (requireContext()).getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;


        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) { // Detect if it is black mode enabled (Apply white color)

            editText.setTextColor(Color.parseColor("#FFFFFF")); // Set white text color (dark mode on)

        }


    }


    // SSR end

    public void configEnabled() { // Disables all EditText view except the view with keyField true

        for (EditText editText : EditTextArrayList) {


            if (editText.getId() != saveKeyPosition) {

                editText.setEnabled(false); // Make it disabled

            }


        }

    }


    // Configurations for EditText end

    /*

    Open Keyboard start

     */

    public void openKeyBoard() {


        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE); // Instance of input method service


        // This toggles the keyboard, so calling it while the keyboard is already shown hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); // Open the keyboard


    }

    /*

    Open Keyboard end

     */

    /*

    SSR Actions via methods start

     */

    public void hasActionLabel(String text, int id) {

        TextView textView = new TextView(getContext()); // SSR textView actions constructor


        // SSR views take the field id + 999 so clearSSR can find the ones that belong to a field.
        // This holds while field ids stay below 999.
        textView.setId(id + 999); // Defined a different id than the edit text of the normal one


        configLabelText(text, textView); // Configure the label


        SSRTextArrayList.add(textView); // Add the textView to the arrayList


        layout.addView(textView); // Add the textView to the layout


    }

    @SuppressLint("SetTextI18n")
    public void clearSSR(boolean hasReplace, int id) { // Responsable to clear SSR if have some field that need to be removed


        // Clear SSR start


        if (!hasReplace) {

            if (SSREditArrayList.size() > 0) {

                for (int i = 0; i < SSREditArrayList.size(); i++) {


                    if (SSREditArrayList.get(i).getId() == (id + 999)) {


                        // The SSR field has id different (+999)

                        layout.removeView(SSREditArrayList.get(i)); // Remove the SSR edit text from layout
                        // This uses the same index as the edit text. That relies on hasActionLabel
                        // and hasActionEditText always adding to their lists in pairs. Views are
                        // only taken off the layout here; their list entries stay until the next
                        // submit.
                        layout.removeView(SSRTextArrayList.get(i)); // Remove the SSR text view from layout


                    }


                }
            }
        }

        // Clear SSR end


    }

    public void hasActionEditText(String data, int id) {


        EditText editText = new EditText(getContext()); // SSR editText actions constructor


        editText.setText(data); // Put the retrieved data to the edit text


        configSSREditText(id + 999, editText); // Configure SSR editText


        SSREditArrayList.add(editText); // Add to the arraylist


        layout.addView(editText); // Add to the layout


    }




    /*

    SSR Actions via methods end

     */

    // Getters start

    /**
     * Returns EditText array list
     */

    public List<EditText> getEditTextArrayList() {


        return EditTextArrayList;


    }


    public ArrayList<ReadWithScan> getReadWithScanArrayList() {


        return readWithScanArrayList;


    }


    /**
     * Returns current Date
     */

    @SuppressLint("SimpleDateFormat")
    public String getCurrentDate(){

        Date now = Calendar.getInstance().getTime(); // Current time from the calendar

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return dateFormat.format(now);

    }


    // Getters end

    /*

    Inc/Dec start

     */

    public void setIncDec(int id, String data) {

        for(EditText editText: EditTextArrayList){

            if(editText.getId() == id){ // If the Inc/Dec id is equal to the view


                // Reads the limit set by the current LengthFilter. The accessibility node reports
                // -1 when no limit is set.
                int len = editText.createAccessibilityNodeInfo().getMaxTextLength(); // Get the current max length of the field


                InputFilter fArray[] = new InputFilter[1]; // Create a simple array


                // Widens the limit by the new text's length so the filter does not cut the
                // expression in setText. For example, a size 5 field receiving "12+3" now allows
                // 9. The limit grows on every call.
                fArray[0] = new InputFilter.LengthFilter(len+data.length()); // Define the current length plus the length of the string



                editText.setFilters(fArray); // Apply the new filter


                editText.setText(data); // Put the setted value in edit text

                // Puts the cursor after the inserted text.
                editText.setSelection(editText.getText().length());

            }

        }


    }

    /*

    Inc/Dec end

     */


    /**
     * Verifies if all EditText fields are filled and returns true if they are, and false otherwise.
     */
    public boolean areAllFieldsFilled() {
        for (EditText editText : EditTextArrayList) {


            // Text is not trimmed here, so whitespace counts as filled. Hidden copy fields count
            // too.
            if (editText.getText().toString().isEmpty()) {
                return false; // Returns false if any EditText is empty
            }

        }
        return true; // Returns true if all EditText fields have text
    }

    /*

    Click floating start

     */


    /**
     * Returns float add button object
     */

    public FloatingActionButton getFloatingAdd() {


        return floatingAdd;


    }


    /*

    Click floating end

     */

    /**
     *  Returns field that need to be saved on exit using Save on exit
     */

    public int getSaveOnExitPosition() { // Returns the field that need to be saved on exit


        return saveOnExitPosition;
    }


    /*

    Add automatically

     */

    public void addAutomatically(){

        // Goes through the same validation and write as a manual tap.
        getFloatingAdd().callOnClick(); // Clicks in button to add value to database

    }


    /**
     * Adds automatically when all the fields are filled and a save on exit field is set
     */

    public void addAutomaticallyIfAllFilled(int id){

        // Runs only for the save-on-exit field, only when one exists, and not while editing a
        // row.
        if (getSaveOnExitPosition() != -1 && !isEditing && id == saveOnExitPosition ) {

            if (areAllFieldsFilled()) { addAutomatically();  } // Check if addAutomatically can be used and implement

        }

    }



/*

    Add automatically

     */


}

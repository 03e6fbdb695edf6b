/*
 * Lists the tables of one document as a paged Firestore list and lets the user open a table or
 * delete its rows. The user and document ids come from the host activity's intent and build the
 * query that the paging adapter reads. Each snapshot is parsed into a TableModel that also carries
 * its raw map, its snapshot and its id. Binding reads those maps to set each row's grouping flag
 * and to gather the extras for DataWithListActivity. The canStart flag, shared by every row's
 * click handlers, lets only one action begin until a dialog closes or the fragment resumes.
 */
package com.dc2.datacollector2.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.paging.LoadState;
import androidx.paging.PagingConfig;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dc2.datacollector2.Activities.DataWithListActivity;
import com.dc2.datacollector2.Classes.QueriesToDb;
import com.dc2.datacollector2.Classes.ScreenUtils;
import com.dc2.datacollector2.Classes.TableModel;
import com.dc2.datacollector2.Classes.TextUtils;
import com.dc2.datacollector2.R;
import com.dc2.datacollector2.ViewHolders.TablesViewHolder;
import com.firebase.ui.firestore.SnapshotParser;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TablesFragment extends Fragment {

    private final TextUtils textUtils = new TextUtils();
    private final ScreenUtils screenUtils = new ScreenUtils();
    /**
     * Overwritten on every bind with the bound row's predefinedFields map, so it only holds the
     * most recently bound row and is read within that same bind.
     */
    private Map<String, Map<String, String>> predefinedFields = new HashMap<>();
    /**
     * Guards against starting two actions from quick taps: a click sets it false, and it goes back
     * to true when the delete dialog is dismissed or when the fragment resumes.
     */
    private boolean canStart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_tables, container, false);
        QueriesToDb queriesToDb = new QueriesToDb();
        // Both ids are read from the hosting activity's intent, used to build the table and data
        // queries, and passed on unchanged to DataWithListActivity.
        String DOCUMENT_ID = requireActivity().getIntent().getStringExtra("DOCUMENT_ID");
        String USER_UID = requireActivity().getIntent().getStringExtra("USER_UID");

        SwipeRefreshLayout mSwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        RecyclerView mRecyclerView = root.findViewById(R.id.documentsList);
        ProgressBar mProgressBar = root.findViewById(R.id.progressBar);

        boolean isPhone = screenUtils.getDeviceType(getActivity());
        int viewOrientation = screenUtils.getViewOrientation(root);
        int maxEllipsize = textUtils.configCardTitleEllipsizeByDeviceView(isPhone, viewOrientation);

        // Ten documents per page, loading the next page once within five items of the end, with no
        // placeholders for items not yet loaded.
        PagingConfig config = new PagingConfig(10, 5, false);

        FirestorePagingOptions<TableModel> options = new FirestorePagingOptions.Builder<TableModel>()
                .setLifecycleOwner(getViewLifecycleOwner())
                .setQuery(queriesToDb.referenceToAccessCollectionTable(USER_UID, DOCUMENT_ID), config, new SnapshotParser<TableModel>() {
                    @NonNull
                    @Override
                    public TableModel parseSnapshot(@NonNull DocumentSnapshot snapshot) {
                        // The parser keeps the raw data map, the snapshot and the document id next
                        // to the mapped fields, because binding and the click handlers read nested
                        // values that the mapped object does not expose.
                        TableModel tableModel = snapshot.toObject(TableModel.class);
                        tableModel.setDataMap(snapshot.getData());
                        tableModel.setDocumentSnapshot(snapshot);
                        tableModel.setId(snapshot.getId());
                        return tableModel;
                    }
                }).build();

        FirestorePagingAdapter<TableModel, TablesViewHolder> adapter = new FirestorePagingAdapter<TableModel, TablesViewHolder>(options) {

            @NonNull
            @Override
            public TablesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View tablesLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tables, parent, false);
                return new TablesViewHolder(tablesLayout);
            }

            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            protected void onBindViewHolder(@NonNull TablesViewHolder holder, int position, @NonNull TableModel model) {
                holder.getTableName().setText(textUtils.ellipsize(model.getName(), maxEllipsize));
                // The map's keys are the strings "0", "1" and so on; only entry "0" decides the
                // row's grouping flag.
                predefinedFields = (Map<String, Map<String, String>>) Objects.requireNonNull(model.getDataMap()).get("predefinedFields");
                // The value goes through String.valueOf before parsing, so both a stored boolean
                // true and the string "true" give true, while a missing key gives "null" and
                // therefore false.
                holder.setToGroup(Boolean.parseBoolean(String.valueOf(Objects.requireNonNull(Objects.requireNonNull(predefinedFields).get("0")).get("isToGroup"))));

                holder.getDeleteAllData().setOnClickListener(v -> {
                    if (canStart) {
                        canStart = false;
                        Query query;
                        String title = "Eliminar";
                        String msg;

                        // In grouped tables only the rows whose "utilizador" field equals the
                        // signed-in user's email are selected; otherwise every row of the table
                        // is.
                        if (holder.isToGroup()){
                            query = queriesToDb.referenceToAccessCollectionData(USER_UID, DOCUMENT_ID, model.getId())
                                    .whereEqualTo("utilizador", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail());
                            msg = "Tem a certeza que pretende eliminar todos os seus dados desta tabela?";
                        }
                        else {
                            query = queriesToDb.referenceToAccessCollectionData(USER_UID, DOCUMENT_ID, model.getId());
                            msg = "Tem a certeza que pretende eliminar todos os dados presentes nesta tabela?";
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
                        alertDialogBuilder.setTitle(title);
                        alertDialogBuilder.setMessage(msg);
                        alertDialogBuilder.setPositiveButton("Confirmar", (dialogInterface, i) -> {
                            // Once the query succeeds, each row is deleted with its own request. The
                            // success shows once every delete is done; a failed query deletes
                            // nothing, and it or any failed delete says so.
                            query.get().continueWithTask(docs -> {
                                List<Task<Void>> deletes = new ArrayList<>();
                                for (QueryDocumentSnapshot dataId : Objects.requireNonNull(docs.getResult())) {
                                    deletes.add(dataId.getReference().delete());
                                }
                                // When no row matches, the list is empty and whenAll completes at
                                // once as a success, so the success message still shows.
                                return Tasks.whenAll(deletes);
                            }).addOnCompleteListener(deleted -> {
                                if (deleted.isSuccessful()) {
                                    Toast.makeText(getContext(), "Todos os dados foram apagados com sucesso!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "Erro ao eliminar!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        });
                        alertDialogBuilder.setNegativeButton("Cancelar", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        // The dismiss listener also runs after either button, because an
                        // AlertDialog dismisses itself once a button is pressed, so canStart is
                        // reset on confirm, on cancel and on back.
                        alertDialog.setOnDismissListener(dialogInterface -> canStart = true);
                    }
                });

                holder.getCardView().setOnClickListener(v -> {
                    if (canStart) {
                        canStart = false;
                        // A dotted path reaches into nested maps, so
                        // "predefinedFields.0.isToGroup" reads the same flag that binding stored
                        // on the holder.
                        boolean isToGroup = Boolean.parseBoolean(String.valueOf(model.getDocumentSnapshot().get("predefinedFields." + 0 + ".isToGroup")));
                        HashMap<String, HashMap<String, String>> fieldsMap = (HashMap<String, HashMap<String, String>>) model.getDataMap().get("fields");
                        String identifierField = "";
                        String orderType = "";
                        boolean hasToOrderBy = false;

                        // The loop assumes the keys of fields run from "0" to size minus one. A
                        // flag that is missing reads as "null" and counts as false, and when
                        // several entries are flagged the last one wins.
                        for (int i = 0; i < Objects.requireNonNull(fieldsMap).size(); i++){
                            if (Boolean.parseBoolean(String.valueOf(model.getDocumentSnapshot().get("fields." + i + ".isIdentifier")))) {
                                identifierField = String.valueOf(model.getDocumentSnapshot().get("fields." + i + ".name"));
                            }
                            if (Boolean.parseBoolean(String.valueOf(model.getDocumentSnapshot().get("fields." + i + ".isToOrderBy")))){
                                orderType = String.valueOf(model.getDocumentSnapshot().get("fields." + i + ".orderType"));
                                hasToOrderBy = true;
                            }
                        }
                        // Predefined fields are scanned only when no regular field asks for
                        // ordering. For example, if fields "0" to "2" exist and only "fields.2"
                        // has isToOrderBy true, orderType comes from "fields.2.orderType" and
                        // predefinedFields are skipped.
                        if (!hasToOrderBy){
                            HashMap<String, HashMap<String, String>> predefinedFieldsMap = (HashMap<String, HashMap<String, String>>) model.getDataMap().get("predefinedFields");
                            for (int i = 0; i < Objects.requireNonNull(predefinedFieldsMap).size(); i++){
                                if (Boolean.parseBoolean(String.valueOf(model.getDocumentSnapshot().get("predefinedFields." + i + ".isToOrderBy")))){
                                    orderType = String.valueOf(model.getDocumentSnapshot().get("predefinedFields." + i + ".orderType"));
                                    hasToOrderBy = true;
                                }
                            }
                        }

                        Intent intent = new Intent(getActivity(), DataWithListActivity.class);
                        intent.putExtra("USER_UID", USER_UID);
                        intent.putExtra("DOCUMENT_ID", DOCUMENT_ID);
                        intent.putExtra("TABLE_ID", model.getId());
                        intent.putExtra("TABLE_NAME", model.getName());
                        // An identifier field that was flagged but has no name arrives here as the
                        // string "null"; if nothing is flagged it stays empty.
                        intent.putExtra("IDENTIFIER_FIELD", identifierField.toLowerCase().trim());
                        // The raw map is sent whole so the next activity can read the table
                        // definition without fetching it again.
                        intent.putExtra("DocumentData", (Serializable) model.getDataMap());
                        intent.putExtra("HAS_HEADER", Boolean.parseBoolean(String.valueOf(model.getDataMap().get("hasHeader"))));
                        intent.putExtra("IS_TO_GROUP", isToGroup);
                        intent.putExtra("hasToOrderBy", hasToOrderBy);
                        intent.putExtra("ORDER_TYPE", orderType);
                        // canStart stays false after this, so more taps are ignored until onResume
                        // runs when the user returns.
                        startActivity(intent);
                    }
                });
            }
        };

        adapter.addLoadStateListener(state -> {
            LoadState loadState = state.getRefresh();
            LoadState appendState = state.getAppend();
            // The progress bar appears only for refreshes that did not come from a swipe, so a
            // pull to refresh shows only the swipe spinner.
            if (loadState instanceof LoadState.Loading && !mSwipeRefreshLayout.isRefreshing()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            // Both indicators are hidden only when neither refresh nor append is loading. A failed
            // load also says so.
            if (!(appendState instanceof LoadState.Loading) && !(loadState instanceof LoadState.Loading)) {
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (appendState instanceof LoadState.Error || loadState instanceof LoadState.Error) {
                Toast.makeText(getContext(), "Erro ao carregar!", Toast.LENGTH_SHORT).show();
            }
            // The listener is a Kotlin function type, so the Java lambda has to return a value,
            // and null is returned.
            return null;
        });

        // Fixed size applies because the list's own dimensions do not depend on how many rows the
        // adapter holds.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        mRecyclerView.setAdapter(adapter);
        // A swipe calls refresh, which reloads from the first page; the load state listener then
        // stops the swipe spinner once nothing is loading.
        mSwipeRefreshLayout.setOnRefreshListener(adapter::refresh);

        // The handler is process-wide in RxJava, and it is set again on each view creation.
        // UndeliverableException is only logged, so late errors from disposed streams do not crash
        // the app, while any other error is passed on to the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                Log.e("RxJava", e.toString());
            } else {
                Objects.requireNonNull(Thread.currentThread().getUncaughtExceptionHandler()).uncaughtException(Thread.currentThread(), e);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here makes the cards clickable again after returning from
        // DataWithListActivity, because the card click never resets the flag itself.
        canStart = true;
    }
}

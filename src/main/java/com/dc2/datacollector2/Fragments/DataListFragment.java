/*
 * Shows the rows of one table as a paged, swipe-refreshable list and lets the user view, edit or
 * delete each row. The query is built from the host activity's intent extras. It can be narrowed
 * to the signed-in user's own rows, and it can be sorted on the "ordenar" field. Each row's raw
 * field map is kept so the list can show whichever field the intent names as the identifier. An
 * activity-scoped SharedViewModel is the link to the rest of the screen: its two refresh flags
 * show the refresh button or force a reload, and edit taps push the chosen row into it.
 */
package com.dc2.datacollector2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LoadState;
import androidx.paging.PagingConfig;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dc2.datacollector2.Adapters.DialogAdapter;
import com.dc2.datacollector2.Classes.DataModel;
import com.dc2.datacollector2.Classes.QueriesToDb;
import com.dc2.datacollector2.Classes.ScreenUtils;
import com.dc2.datacollector2.Classes.TextUtils;
import com.dc2.datacollector2.R;
import com.dc2.datacollector2.ViewHolders.DataViewHolder;
import com.dc2.datacollector2.ViewModels.SharedViewModel;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;

import java.util.Map;
import java.util.Objects;

public class DataListFragment extends Fragment {
    /**
     * Assigned in onCreateView, and read later by the observers and click listeners set up there.
     */
    private SharedViewModel viewModel;
    private final TextUtils textUtils = new TextUtils();
    private final ScreenUtils screenUtils = new ScreenUtils();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_doc_data, container, false);

        //                               RecyclerView                             ///
        ///////////////////////////////////////////////////////////////////////////
        RecyclerView recyclerView = view.findViewById(R.id.mDocDataList);

        //                                Swipe                                   ///
        ///////////////////////////////////////////////////////////////////////////
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        //                               Progress bar                             ///
        ///////////////////////////////////////////////////////////////////////////
        ProgressBar pb = view.findViewById(R.id.progressBar);

        // ---- refresh Button ----
        FloatingActionButton refreshButton = view.findViewById(R.id.refreshDataFloatingBtn);
        // Hidden at first; only the hasDataToRefresh observer below makes it visible.
        refreshButton.setVisibility(View.GONE);


        //                                  Intents                               ///
        ///////////////////////////////////////////////////////////////////////////
        String DOCUMENT_ID = requireActivity().getIntent().getStringExtra("DOCUMENT_ID");
        // All extras come from the intent that started the host activity. A missing string extra
        // is null and both flags default to false, so with no flags the query is neither filtered
        // by user nor ordered.
        String TABLE_ID = requireActivity().getIntent().getStringExtra("TABLE_ID");
        String USER_UID = requireActivity().getIntent().getStringExtra("USER_UID");
        String identifierField = requireActivity().getIntent().getStringExtra("IDENTIFIER_FIELD");
        String orderType = requireActivity().getIntent().getStringExtra("ORDER_TYPE");
        boolean isToGroup = requireActivity().getIntent().getBooleanExtra("IS_TO_GROUP", false);
        boolean hasToOrderBy = requireActivity().getIntent().getBooleanExtra("hasToOrderBy", false);




        // Scoped to the activity rather than the fragment, so other fragments of the same activity
        // get this same instance and its flags.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);

        // Verifica se é phone/tablet
        boolean isPhone = screenUtils.getDeviceType(getActivity());

        // define the label length ellipsize
        int ellipsizeFieldLabelValue = textUtils.configListFieldLabelEllipsizeByDeviceView(isPhone);

        // ---- confirmation of update ----
        viewModel.getHasDataToRefresh().observe(getViewLifecycleOwner(), hasToRefresh -> {
            // If has update, show the button
            if (hasToRefresh)
                refreshButton.setVisibility(View.VISIBLE);
            else
                refreshButton.setVisibility(View.GONE);
        });


        //                                 Queries                                 ///
        ///////////////////////////////////////////////////////////////////////////
        // begin a query
        QueriesToDb queriesToDb = new QueriesToDb();
        // With isToGroup the rows are limited to those whose "utilizador" field equals the
        // signed-in user's email. requireNonNull throws if no user is signed in or the user has no
        // email.
        Query query;
        if (!isToGroup)
            query = queriesToDb.referenceToAccessCollectionData(USER_UID, DOCUMENT_ID, TABLE_ID);
        else
            query = queriesToDb.referenceToAccessCollectionData(USER_UID, DOCUMENT_ID, TABLE_ID).whereEqualTo("utilizador", Objects.requireNonNull(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail()));

        // Only the exact string "Ascendente" sorts ascending; any other value, such as
        // "Descendente", sorts descending on "ordenar".
        if(hasToOrderBy){
            if(orderType.equals("Ascendente"))
                query = query.orderBy("ordenar", Query.Direction.ASCENDING);
            else
                query = query.orderBy("ordenar", Query.Direction.DESCENDING);
        }

        // set config
        PagingConfig config = new PagingConfig(10, 6, false);
        // The config is a page size of 10, a prefetch distance of 6 and no placeholders. Once the
        // user scrolls within 6 items of the last loaded row, the next 10 are requested.
        FirestorePagingOptions<DataModel> options =
                new FirestorePagingOptions.Builder<DataModel>()
                        .setLifecycleOwner(getViewLifecycleOwner())
                        .setQuery(query, config, snapshot -> {
                            // The whole field map is stored beside the mapped object so that
                            // binding can read any field by name. The snapshot id is stored
                            // because delete and edit address the row by it.
                            DataModel m = snapshot.toObject(DataModel.class);
                            Objects.requireNonNull(m).setDataMap(snapshot.getData());
                            m.setId(snapshot.getId());
                            return m;
                        }).build();

        // RecyclerView Adapter
        FirestorePagingAdapter<DataModel, DataViewHolder> mAdapter = new FirestorePagingAdapter<DataModel, DataViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull DataViewHolder holder,
                                            int position,
                                            @NonNull DataModel model) {
                // A row without the identifier field shows the text "null", because String.valueOf
                // turns a null map value into that string. Both texts are cut to the length chosen
                // from the device type.
                String identifierValue  = String.valueOf(model.getDataMap().get(identifierField));
                holder.getIdentifier().setText(textUtils.ellipsize(identifierValue, ellipsizeFieldLabelValue));
                holder.getIdentifierName().setText(textUtils.ellipsize(identifierField.toUpperCase(), ellipsizeFieldLabelValue));

                // details View
                holder.getDetailsView().setOnClickListener(click -> dataFieldsShow(model.getDataMap()));
                // ---- Delete ----
                holder.getDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is deleted until the user confirms in this dialog; "Cancelar"
                        // only dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setTitle("Eliminar");
                        builder.setMessage("Tem a certeza que quer eliminar?");

                        // The toast and the reload wait for the delete; a failed delete says so.
                        builder.setPositiveButton("Eliminar", (dialog, id) -> {
                            queriesToDb.referenceToAccessData(USER_UID, DOCUMENT_ID, TABLE_ID, model.getId()).delete().addOnCompleteListener(deleted -> {
                                if (!deleted.isSuccessful()) {
                                    Toast.makeText(getContext(), "Erro ao eliminar!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(getContext(), "Apagado com sucesso!", Toast.LENGTH_SHORT).show();
                                // The swipe spinner is set on purpose. While it is on, the
                                // load-state listener keeps the progress bar hidden, and it clears
                                // the spinner once the reload finishes.
                                swipeRefreshLayout.setRefreshing(true);
                                viewModel.setHasDataToRefresh(false);
                                // This unqualified refresh() resolves to the enclosing
                                // FirestorePagingAdapter, so it reloads this list from the query.
                                refresh();
                            });
                        });
                        builder.setNegativeButton("Cancelar", (dialog, id) -> dialog.dismiss());
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                // ---- edit ----
                holder.getEdit().setOnClickListener(v -> {
                    // Editing only hands the row's field map and document id to the shared
                    // ViewModel; this fragment takes no further step here.
                    viewModel.setDataWithFieldsMap(model.getDataMap());
                    viewModel.setDocumentId(model.getId());
                });
            }

            @NonNull
            @Override
            public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The row is not attached here (false) because RecyclerView attaches it itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_data,
                        parent, false);

                return new DataViewHolder(view);
            }
        };

        // Progress bar
        mAdapter.addLoadStateListener(loadStates -> {
            // The refresh state covers the first load and every refresh() call; the append state
            // covers each later page fetched while scrolling.
            LoadState loadState = loadStates.getRefresh();
            LoadState append = loadStates.getAppend();

            // The centre progress bar appears only when the swipe spinner is not already showing,
            // so a pull-to-refresh or a post-delete reload shows a single indicator.
            if (loadState instanceof LoadState.Loading) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    pb.setVisibility(View.VISIBLE);
                }
            }

            // Spinners clear only when neither the first load nor a next-page load is running. A
            // failed load also says so.
            if (!(append instanceof LoadState.Loading) &&
                    !(loadState instanceof LoadState.Loading)) {
                pb.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            // An error in either the first load or a page load raises the same message.
            if (append instanceof LoadState.Error || loadState instanceof LoadState.Error) {
                Toast.makeText(getContext(), "Erro ao carregar!", Toast.LENGTH_SHORT).show();
            }

            // The listener is a Kotlin function returning Unit, so the Java lambda must return
            // null.
            return null;
        });

        // initialize RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter was given the view lifecycle owner, so it starts and stops listening
        // together with this fragment's view.
        recyclerView.setAdapter(mAdapter);

        //                               Swipe Refresh                            ///
        ///////////////////////////////////////////////////////////////////////////
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Both flags are cleared so the refresh button hides and a pending update does not
            // trigger a second reload.
            viewModel.setHasDataToRefresh(false);
            viewModel.setHasUpdateToRefresh(false);
            mAdapter.refresh();
        });

        // Same effect as a swipe but without the swipe spinner, so the progress bar shows during
        // the reload.
        refreshButton.setOnClickListener(click -> {
            mAdapter.refresh();
            viewModel.setHasDataToRefresh(false);
            viewModel.setHasUpdateToRefresh(false);
        });

        // ---- listen to update ----
        viewModel.getHasUpdateToRefresh().observe(getViewLifecycleOwner(), hasUpdate -> {
            // Resetting hasUpdateToRefresh to false makes this observer fire again with false,
            // which the if ignores, so one update causes exactly one reload.
            if(hasUpdate){
                mAdapter.refresh();
                viewModel.setHasDataToRefresh(false);
                viewModel.setHasUpdateToRefresh(false);
                refreshButton.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Opens a dialog that lists every entry of the given field map through DialogAdapter, one line
     * per field.
     */
    public void dataFieldsShow(Map map) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // A null root is passed because the dialog supplies the parent once the view is set on the
        // builder.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_box, null);
        builder.setView(dialogView);
        RecyclerView dialogRecyclerView = dialogView.findViewById(R.id.dialog_recycler_view);
        DialogAdapter dialogAdapter = new DialogAdapter(map);
        AlertDialog alert = builder.create();

        // Standard layout
        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dialogRecyclerView.setAdapter(dialogAdapter);

        // The adapter and layout manager are attached before show(), so the list is filled on
        // first display.
        alert.show();
    }
}

/*
 * Lists the signed-in user's own documents ("folders") as coloured cards in a paged,
 * swipe-refreshable list. Tapping a card saves its colour and logo link to shared preferences,
 * recolours the host FoldersActivity and opens TablesActivity for that document. The canStart
 * flag, cleared on each tap and set again in onResume, lets a card open only one TablesActivity
 * until the user comes back. The progress bar and swipe spinner follow the adapter's load states.
 */
package com.dc2.datacollector2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

import com.dc2.datacollector2.Activities.FoldersActivity;
import com.dc2.datacollector2.Activities.TablesActivity;
import com.dc2.datacollector2.Classes.DocumentModel;
import com.dc2.datacollector2.Classes.QueriesToDb;
import com.dc2.datacollector2.Classes.ScreenUtils;
import com.dc2.datacollector2.Classes.TextUtils;
import com.dc2.datacollector2.R;
import com.dc2.datacollector2.ViewHolders.FoldersViewHolder;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;

import java.util.Objects;

public class FoldersFragment extends Fragment {
    // blocks repeated clicks until the fragment is resumed again
    private boolean canStart = true;
    private ScreenUtils screenUtils = new ScreenUtils();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_folder, container, false);

        // Verifica se é phone/tablet e portrait
        boolean isPhone = screenUtils.getDeviceType(getActivity());
        // Orientation is combined with the device type to choose how many characters of a card
        // title fit before it is ellipsized.
        int viewOrientation = screenUtils.getViewOrientation(view);

        // text utils
        TextUtils textUtils = new TextUtils();

        // define the size of string to be eliptize
        int sizeValue = textUtils.configCardTitleEllipsizeByDeviceView(isPhone, viewOrientation);

        // --- shared prefs ---
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit();

        //                                DOM items                                ///
        ///////////////////////////////////////////////////////////////////////////
        RecyclerView recyclerView = view.findViewById(R.id.foldersRecyclerView);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.foldersSwipeRefreshLayout);
        ProgressBar pb = view.findViewById(R.id.foldersProgressBar);

        // USER_UID
        final String USER_UID = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();

        //                                  DB Queries                             ///
        ///////////////////////////////////////////////////////////////////////////
        // begin a query
        CollectionReference query = new QueriesToDb().referenceToAccessCollectionDocuments("Documents", USER_UID);

        // set config
        PagingConfig config = new PagingConfig(10, 6, false);
        // The config loads 10 documents per page and fetches the next page once the user is within
        // 6 cards of the end, with no placeholders.
        FirestorePagingOptions<DocumentModel> options =
                new FirestorePagingOptions.Builder<DocumentModel>()
                        .setLifecycleOwner(getViewLifecycleOwner())
                        .setQuery(query, config, snapshot -> {
                            // The document id is not one of the stored fields, so it is copied
                            // from the snapshot for the Intent extra below.
                            DocumentModel m = snapshot.toObject(DocumentModel.class);
                            m.setId(snapshot.getId());
                            return m;
                        }).build();

        // RecyclerView Adapter
        FirestorePagingAdapter<DocumentModel, FoldersViewHolder> mAdapter = new FirestorePagingAdapter<DocumentModel, FoldersViewHolder>(options) {
            @NonNull
            @Override
            public FoldersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_single,
                        parent, false);

                return new FoldersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull FoldersViewHolder holder, int position,
                                            @NonNull DocumentModel model) {
                // The stored appColor must be a colour string that Color.parseColor accepts, such
                // as "#RRGGBB", or binding throws.
                holder.getFolderCard().setCardBackgroundColor(Color.parseColor(model.getAppColor()));
                holder.getFolderTitle().setText(textUtils.ellipsize(model.getName(), sizeValue));

                // redirect to see tables
                holder.getFolderCard().setOnClickListener(click -> {
                    // canStart turns false on the first tap, so further taps before onResume do
                    // nothing and at most one TablesActivity is started.
                    if(canStart){
                        canStart = false;
                        // apply() writes asynchronously, so later screens read the chosen folder's
                        // colour and logo from "sharedPrefs".
                        editor.putString("appColor", model.getAppColor());
                        editor.putString("logoLink", model.getLogoLink());
                        editor.apply();
                        ((FoldersActivity) requireActivity()).setColors(model.getAppColor());
                        // Both casts require the host to be FoldersActivity; any other activity
                        // would throw ClassCastException.
                        screenUtils.setLogoImage(model.getLogoLink(), ((FoldersActivity) requireActivity()).getLogo());
                        Intent i = new Intent(getActivity(), TablesActivity.class);
                        // These are the same DOCUMENT_ID and USER_UID keys that DataListFragment
                        // reads from its own activity's intent.
                        i.putExtra("DOCUMENT_ID", model.getId());
                        i.putExtra("USER_UID", USER_UID);
                        startActivity(i);
                    }
                });
            }
        };

        //                               Swipe Refresh                            ///
        ///////////////////////////////////////////////////////////////////////////
        swipeRefreshLayout.setOnRefreshListener(mAdapter::refresh);

        //                               Progress bar                             ///
        ///////////////////////////////////////////////////////////////////////////
        mAdapter.addLoadStateListener(loadStates -> {
            // The same spinner rules as the data list: the bar shows only for non-swipe loads and
            // clears when neither refresh nor append is loading; a failed load says so.
            LoadState loadState = loadStates.getRefresh();
            // Refresh is the first load or a swipe reload; append is each later page.
            LoadState append = loadStates.getAppend();

            if (loadState instanceof LoadState.Loading) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    pb.setVisibility(View.VISIBLE);
                }
            }

            if (!(append instanceof LoadState.Loading) &&
                    !(loadState instanceof LoadState.Loading)) {
                pb.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            if (append instanceof LoadState.Error || loadState instanceof LoadState.Error) {
                Toast.makeText(getContext(), "Erro ao carregar!", Toast.LENGTH_SHORT).show();
            }

            // Returning null satisfies the Kotlin Unit return type of the listener.
            return null;
        });

        // initialize RecyclerView
        recyclerView.setHasFixedSize(true);
        // setHasFixedSize(true) is set just above, so adapter changes do not trigger a relayout of
        // the RecyclerView itself.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        // Reached when the user returns from TablesActivity, so a card can be opened again.
        super.onResume();

        // allow opening a folder again
        canStart = true;
    }
}

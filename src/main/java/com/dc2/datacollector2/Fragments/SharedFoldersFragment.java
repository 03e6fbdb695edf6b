/*
 * Pages the documents returned for the signed-in user's email into coloured folder cards,
 * refreshable by swipe. The mapper records each document's owner from its path. A tap saves the
 * colour and logo to shared preferences, recolours FoldersActivity and starts TablesActivity with
 * that owner's uid. The canStart flag stops repeat taps until onResume, and the load states drive
 * the progress bar and swipe spinner.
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
import com.google.firebase.firestore.Query;

import java.util.Objects;

/**
 * Lists the documents shared with the signed-in user's email and otherwise behaves like
 * FoldersFragment. Cards open TablesActivity with the uid of the user the folder stands under, so
 * its tables and rows are the owner's.
 */
public class SharedFoldersFragment extends Fragment {
    // blocks repeated clicks until the fragment is resumed again
    private boolean canStart = true;
    private ScreenUtils screenUtils = new ScreenUtils();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shared_folders, container, false);

        // Recyclers
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.sharedFoldersSwipeRefreshLayout);
        ProgressBar pb = view.findViewById(R.id.sharedFoldersProgressBar);
        RecyclerView recyclerView = view.findViewById(R.id.sharedFoldersRecyclerView);

        // Verifica se é phone/tablet e portrait
        boolean isPhone = screenUtils.getDeviceType(getActivity());
        // The title length limit depends on both the device type and this orientation value.
        int viewOrientation = screenUtils.getViewOrientation(view);

        // text utils
        TextUtils textUtils = new TextUtils();

        // define the size of string to be eliptize
        int sizeValue = textUtils.configCardTitleEllipsizeByDeviceView(isPhone, viewOrientation);

        // --- shared prefs ---
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit();

        //                                  DB Queries                             ///
        ///////////////////////////////////////////////////////////////////////////
        // begin a query
        Query query = new QueriesToDb().referenceToAccessSharedWithDocuments(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail());

        // set config
        PagingConfig config = new PagingConfig(10, 6, false);
        // Pages hold 10 cards; the next page is requested once the user scrolls within 6 cards of
        // the end.
        FirestorePagingOptions<DocumentModel> options =
                new FirestorePagingOptions.Builder<DocumentModel>()
                        .setLifecycleOwner(getViewLifecycleOwner())
                        .setQuery(query, config, snapshot -> {
                            DocumentModel m = snapshot.toObject(DocumentModel.class);
                            m.setId(snapshot.getId());
                            // getParent() on the document gives its collection, and getParent() on
                            // that gives the document holding the collection. For a document at
                            // A/u1/B/d1 the stored uid is therefore "u1".
                            m.setUserUid(snapshot.getReference().getParent().getParent().getId());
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
            protected void onBindViewHolder(@NonNull FoldersViewHolder holder, int position, @NonNull DocumentModel model) {
                // appColor has to parse with Color.parseColor, for example "#RRGGBB", otherwise
                // binding this card throws.
                holder.getFolderCard().setCardBackgroundColor(Color.parseColor(model.getAppColor()));
                holder.getFolderTitle().setText(textUtils.ellipsize(model.getName(), sizeValue));

                // redirect to see tables
                holder.getFolderCard().setOnClickListener(click -> {
                    // The first tap clears canStart, so a quick second tap cannot start a second
                    // TablesActivity.
                    if(canStart){
                        canStart = false;
                        editor.putString("appColor", model.getAppColor());
                        editor.putString("logoLink", model.getLogoLink());
                        editor.apply();
                        ((FoldersActivity) requireActivity()).setColors(model.getAppColor());
                        screenUtils.setLogoImage(model.getLogoLink(), ((FoldersActivity) requireActivity()).getLogo());
                        Intent i = new Intent(getActivity(), TablesActivity.class);
                        i.putExtra("DOCUMENT_ID", model.getId());
                        // The owner uid taken from the document path is sent, not the signed-in
                        // user's uid, so the next screen reads under the owner.
                        i.putExtra("USER_UID", model.getUserUid());
                        startActivity(i);
                    }
                });
            }
        };

        //                               Progress bar                             ///
        ///////////////////////////////////////////////////////////////////////////
        mAdapter.addLoadStateListener(loadStates -> {
            // Refresh tracks the first load and swipe reloads; append tracks later pages.
            LoadState loadState = loadStates.getRefresh();
            LoadState append = loadStates.getAppend();

            if (loadState instanceof LoadState.Loading) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    pb.setVisibility(View.VISIBLE);
                }
            }

            // Both indicators clear only when neither refresh nor append is loading. A failed
            // load also says so.
            if (!(append instanceof LoadState.Loading) &&
                    !(loadState instanceof LoadState.Loading)) {
                pb.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            // Either kind of failed load shows the same message.
            if (append instanceof LoadState.Error || loadState instanceof LoadState.Error) {
                Toast.makeText(getContext(), "Erro ao carregar!", Toast.LENGTH_SHORT).show();
            }

            // Java must return null to the Kotlin Unit-returning listener.
            return null;
        });

        //                               Swipe Refresh                            ///
        ///////////////////////////////////////////////////////////////////////////
        swipeRefreshLayout.setOnRefreshListener(mAdapter::refresh);

        // initialize RecyclerView
        recyclerView.setHasFixedSize(true);
        // The adapter is bound to the view lifecycle owner, so paging follows this fragment's
        // view.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        // Resuming after TablesActivity closes makes the cards tappable again.
        super.onResume();

        // allow opening a folder again
        canStart = true;
    }
}

// Stand-in for FirebaseUI's Firestore paging adapter: hands the paging on to androidx.paging
// (Pager, PagingSource, PagingDataAdapter), pages of the query as the PagingConfig says, each row
// parsed by the options' parser before onBindViewHolder(holder, position, model).
package com.firebase.ui.firestore.paging;

import androidx.annotation.NonNull;
import androidx.paging.Pager;
import androidx.paging.PagingDataAdapter;
import androidx.paging.PagingLiveData;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Rows are bound by parsing their snapshot with the options' parser; paging starts in the
 * constructor and is observed through the options' lifecycle owner.
 */
public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder>
        extends PagingDataAdapter<DocumentSnapshot, VH> {

    private static final DiffUtil.ItemCallback<DocumentSnapshot> DIFF = new DiffUtil.ItemCallback<DocumentSnapshot>() {
        @Override
        public boolean areItemsTheSame(@NonNull DocumentSnapshot a, @NonNull DocumentSnapshot b) {
            return a.getId().equals(b.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull DocumentSnapshot a, @NonNull DocumentSnapshot b) {
            return a.getData().equals(b.getData());
        }
    };

    private final FirestorePagingOptions<T> options;

    public FirestorePagingAdapter(@NonNull FirestorePagingOptions<T> options) {
        super(DIFF);
        this.options = options;
        PagingLiveData.getLiveData(new Pager<>(options.config, null, () -> new QueryPagingSource(options.query)))
                .observe(options.owner, pages -> submitData(options.owner.getLifecycle(), pages));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, options.parser.parseSnapshot(getItem(position)));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    /** Pages of the query's result, keyed by the offset of their first document. */
    private static final class QueryPagingSource extends PagingSource<Integer, DocumentSnapshot> {

        private final Query query;

        QueryPagingSource(Query query) {
            this.query = query;
        }

        @Override
        public Integer getRefreshKey(@NonNull PagingState<Integer, DocumentSnapshot> state) {
            return null;
        }

        @Override
        public Object load(@NonNull LoadParams<Integer> params,
                           @NonNull Continuation<? super LoadResult<Integer, DocumentSnapshot>> continuation) {
            // Unlike FirebaseUI, which fetches each page with a limited query, this reads the
            // whole result on every load and slices it by offset: with 25 documents and a load
            // size of 10, key 20 gives documents 20 to 24 and no next key.
            int start = params.getKey() == null ? 0 : params.getKey();
            Continuation<? super LoadResult<Integer, DocumentSnapshot>> resume = IntrinsicsKt.intercepted(continuation);
            query.get().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    resume.resumeWith(new LoadResult.Error<Integer, DocumentSnapshot>(task.getException()));
                    return;
                }
                List<DocumentSnapshot> documents = task.getResult().getDocuments();
                int end = Math.min(documents.size(), start + params.getLoadSize());
                resume.resumeWith(new LoadResult.Page<>(documents.subList(Math.min(start, end), end),
                        null, end < documents.size() ? end : null));
            });
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
    }
}

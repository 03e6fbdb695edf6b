// Stand-in for FirebaseUI's Firestore paging options: the query, its PagingConfig, the parser and
// the lifecycle owner that FirestorePagingAdapter pages with.
package com.firebase.ui.firestore.paging;

import androidx.lifecycle.LifecycleOwner;
import androidx.paging.PagingConfig;

import com.firebase.ui.firestore.SnapshotParser;
import com.google.firebase.firestore.Query;

public final class FirestorePagingOptions<T> {

    final Query query;
    final PagingConfig config;
    final SnapshotParser<T> parser;
    final LifecycleOwner owner;

    private FirestorePagingOptions(Builder<T> builder) {
        query = builder.query;
        config = builder.config;
        parser = builder.parser;
        owner = builder.owner;
    }

    public static final class Builder<T> {

        private Query query;
        private PagingConfig config;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public Builder<T> setQuery(Query query, PagingConfig config, SnapshotParser<T> parser) {
            this.query = query;
            this.config = config;
            this.parser = parser;
            return this;
        }

        /**
         * In this stub, build() makes the options even if setQuery was never called, leaving
         * query, config and parser null, unlike FirebaseUI, whose builder throws
         * IllegalStateException then.
         */
        public FirestorePagingOptions<T> build() {
            return new FirestorePagingOptions<>(this);
        }
    }
}

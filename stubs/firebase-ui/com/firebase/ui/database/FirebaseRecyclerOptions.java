// Stand-in for FirebaseUI (com.firebaseui:firebase-ui-database), which cannot be resolved here:
// the query and model class a FirebaseRecyclerAdapter shows.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {

    private final Query query;
    private final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    Query getQuery() {
        return query;
    }

    Class<T> getModelClass() {
        return modelClass;
    }

    public static final class Builder<T> {

        private Query query;
        private Class<T> modelClass;

        /** The children of query, each read with DataSnapshot.getValue(modelClass). */
        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null || modelClass == null) {
                throw new IllegalStateException("Call setQuery(query, modelClass) before build()");
            }
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}

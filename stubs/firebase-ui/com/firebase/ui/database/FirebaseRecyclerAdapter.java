// Stand-in for FirebaseUI (com.firebaseui:firebase-ui-database), which cannot be resolved here:
// a RecyclerView adapter over the children of a query (in key order), kept current through a
// ChildEventListener between startListening() and stopListening().
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks FirebaseUI's onDataChanged() and onError(DatabaseError) hooks, getSnapshots() and
 * lifecycle observing, so a subclass cannot learn when a batch of rows has settled.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int position = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
            snapshots.add(position, snapshot);
            notifyItemInserted(position);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int position = indexOf(snapshot.getKey());
            if (position >= 0) {
                snapshots.set(position, snapshot);
                notifyItemChanged(position);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int position = indexOf(snapshot.getKey());
            if (position >= 0) {
                snapshots.remove(position);
                notifyItemRemoved(position);
            }
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int from = indexOf(snapshot.getKey());
            if (from < 0) {
                return;
            }
            snapshots.remove(from);
            int to = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
            snapshots.add(to, snapshot);
            notifyItemMoved(from, to);
        }

        // Does nothing here, whereas FirebaseUI's adapter passes the error on to
        // onError(DatabaseError), which a subclass may override.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    /** Starts following the query; rows arrive on the main looper. */
    public void startListening() {
        if (!listening) {
            listening = true;
            options.getQuery().addChildEventListener(childListener);
        }
    }

    /** Stops following the query and empties the list. */
    public void stopListening() {
        if (listening) {
            listening = false;
            options.getQuery().removeEventListener(childListener);
            snapshots.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return listening ? snapshots.size() : 0;
    }

    /** The child at position, read as the model class. */
    public T getItem(int position) {
        return snapshots.get(position).getValue(options.getModelClass());
    }

    /** The reference of the child at position. */
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }
}

// Stand-in for the RealmBasedRecyclerViewAdapter of the Realm RecyclerView add-on: a RecyclerView
// adapter over live results.
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RealmBasedRecyclerViewAdapter<T extends RealmObject, VH extends RealmViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected RealmResults<T> realmResults;
    private final Context context;

    /** animateResults is ignored: every change redraws the whole list with notifyDataSetChanged. */
    public RealmBasedRecyclerViewAdapter(Context context, RealmResults<T> realmResults,
                                         boolean automaticUpdate, boolean animateResults) {
        this.context = context;
        this.realmResults = realmResults;
        if (automaticUpdate) {
            realmResults.addChangeListener(results -> notifyDataSetChanged());
        }
    }

    public Context getContext() {
        return context;
    }

    public abstract VH onCreateRealmViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindRealmViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateRealmViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindRealmViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return realmResults.size();
    }
}

// Stand-in for the RealmViewHolder of the Realm RecyclerView add-on: a plain RecyclerView holder.
package io.realm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RealmViewHolder extends RecyclerView.ViewHolder {

    public RealmViewHolder(View itemView) {
        super(itemView);
    }
}

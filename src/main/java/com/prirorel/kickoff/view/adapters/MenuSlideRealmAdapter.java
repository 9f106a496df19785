/*
 * Adapts a RealmResults of MenuSlide items for a RecyclerView. Each row shows the slide's title
 * and reports taps to the listener given at construction. onCreateRealmViewHolder inflates
 * menu_slide_cell and wraps it in a ViewHolder. onBindRealmViewHolder then fills the title and
 * attaches the click handler for the item at that position.
 */
package com.prirorel.kickoff.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.data.MenuSlide;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class MenuSlideRealmAdapter extends RealmBasedRecyclerViewAdapter<MenuSlide, MenuSlideRealmAdapter.ViewHolder> {

    Context mContext;
    /**
     * Called directly on every tap, so it must not be null.
     */
    private final OnItemClickListener listener;

    public static class ViewHolder extends RealmViewHolder {
        public TextView headerTxt;
        public TextView copyTxt;
        /**
         * The row root must be a FrameLayout. onCreateRealmViewHolder casts the inflated view to
         * FrameLayout, and that cast throws if the layout's root is anything else.
         */
        public ViewHolder(FrameLayout container) {
            super(container);
            this.headerTxt = container.findViewById(R.id.header_txt);
        }
    }

    public MenuSlideRealmAdapter(
            Context context,
            RealmResults<MenuSlide> realmResults,
            OnItemClickListener listener) {
        super(context, realmResults, true, true);
        this.listener = listener;
        mContext = context;
    }

    /**
     * Returns the context passed to the constructor, which onCreateRealmViewHolder uses to obtain
     * the inflater.
     */
    @Override
    public Context getContext(){
        return mContext;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.menu_slide_cell, viewGroup, false);
        return new ViewHolder((FrameLayout) v);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, final int position) {
        // The item is captured when the row is bound, so a tap reports the slide that was shown in
        // that row at bind time.
        final MenuSlide item = realmResults.get(position);
        viewHolder.headerTxt.setText(item.getTitle());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(MenuSlide item);
    }
}

/*
 * A screen that lists stored Message rows whose sendAt is before the fragment's creation time,
 * newest first, and shows an optional "News" ad banner. onCreate builds the query and adapter and
 * asks the Api to fetch messages. onCreateView binds the list and registers a local broadcast
 * receiver. Each "com.prirorel.dt.inboxrefresh" broadcast re-runs the query, saves the row count
 * to shared preferences and asks MainActivity to refresh its news badge.
 */
package com.prirorel.kickoff.view.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.networking.Api;
import com.prirorel.kickoff.view.adapters.InboxAdapter;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.prirorel.kickoff.view.main.MainActivity;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;
import io.realm.Sort;

public class InboxFragment extends BaseFragment {
    private InboxAdapter adapter;
    private RealmResults<Message> items;
    private Ad newsAd;
    /**
     * Epoch time in seconds, fixed when the fragment object is created. Both queries keep only
     * messages with sendAt strictly below it, so with time = 1000 a message at 1000 or later is
     * hidden until a new fragment is made.
     */
    long time = System.currentTimeMillis() / 1000L;

    public Menu getMenu(){
        return Menu.inbox;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the realm opened in BaseFragment.onCreate, so the super call must come first.
        items = realm.where(Message.class).lessThan("sendAt", time).findAllSorted("sendAt", Sort.DESCENDING);
        adapter = new InboxAdapter(items, getActivity());
        newsAd = realm.where(Ad.class).equalTo("name", "News").findFirst();
        // Must follow the adapter assignment, since updateData pushes results into it; it also
        // casts the host activity to MainActivity.
        updateData();

        // The fetch completes later; the list only re-queries when the inboxrefresh broadcast
        // reaches mMessageReceiver.
        Api.all(getContext(), Message.class, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.inbox_fragment, container, false);

        ListView listView = v.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Registered once per created view and removed in onDestroyView, so the receiver never
        // outlives the view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.prirorel.dt.inboxrefresh"));

        ImageButton adPlaceholder = v.findViewById(R.id.ad_placeholder);
        // The banner appears only when a "News" ad exists and has a non-empty photo URL; otherwise
        // it is removed from the layout.
        if (newsAd != null && !newsAd.getPhotoUrl().isEmpty()){
            adPlaceholder.setVisibility(View.VISIBLE);
            // Spaces are escaped before parsing, so a photo name like "my ad.png" is loaded as
            // "my%20ad.png".
            Picasso.with(getContext()).load(Uri.parse(newsAd.getPhotoUrl().replace(" ", "%20"))).fit().centerInside().into(adPlaceholder);

            adPlaceholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = newsAd.getUrl();

                    if (url.isEmpty()) return;
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        url = "http://" + url;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(i);

                    Common.trackEvent(getContext(), "news_ad_click", newsAd.getId(), url);
                }
            });
        } else {
            adPlaceholder.setVisibility(View.GONE);
        }

        return v;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    /**
     * Builds a fresh query rather than reusing items, so the adapter receives new results on each
     * refresh.
     */
    private void updateData() {
        RealmResults inboxMessages = realm.where(Message.class).lessThan("sendAt", time).findAllSorted("sendAt", Sort.DESCENDING);
        adapter.updateData(inboxMessages);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes synchronously, so the new count is stored before updateNewsBadge is
        // called.
        prefs.edit().putInt("NEWS_COUNT", inboxMessages.size()).commit();
        ((MainActivity)getActivity()).updateNewsBadge();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }
}

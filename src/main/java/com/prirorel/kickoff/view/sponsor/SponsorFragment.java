/*
 * Shows the sponsor tiers from the Realm store in a list whose TierAdapter is built once in
 * onCreate, so every view that onCreateView inflates reuses it. One anonymous listener fills both
 * listener slots of the adapter and sends a tapped sponsor to openSponsor. openSponsor normalises
 * the link, starts a view intent and then records a sponsor_click event with the sponsor id and
 * the URL actually opened.
 */
package com.prirorel.kickoff.view.sponsor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Sponsor;
import com.prirorel.kickoff.data.Tier;
import com.prirorel.kickoff.view.adapters.TierAdapter;
import com.prirorel.kickoff.view.main.BaseFragment;


/**
 * Lists the tiers by sortOrder, each with its sponsors' logos; a logo opens the sponsor's link.
 */
public class SponsorFragment extends BaseFragment {

    /**
     * Created in onCreate, which runs before onCreateView, so the adapter exists by the time the
     * list is given it.
     */
    private TierAdapter adapter;

    @Override
    public Menu getMenu() {
        return Menu.sponsor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same object is passed as both listener arguments below, so both callbacks the
        // adapter receives end in openSponsor.
        TierAdapter.OnItemClickListener listener = new TierAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sponsor item) {
                openSponsor(item);
            }
        };
        adapter = new TierAdapter(getContext(), realm.where(Tier.class).findAllSorted("sortOrder"), listener, listener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sponsor_fragment, container, false);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
        return view;
    }

    /**
     * As the ads do: an empty link does nothing, and one without a scheme gets "http://".
     */
    private void openSponsor(Sponsor sponsor) {
        String url = sponsor.getUrl();
        if (url.isEmpty()) return;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Tracking runs after the activity starts, so the logged URL includes any prefix that was
        // added.
        Common.trackEvent(getContext(), "sponsor_click", sponsor.getId(), url);
    }
}

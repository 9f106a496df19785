/*
 * Lists vendors for browsing and opens one in detail. onCreate runs a sorted Realm query once and
 * wraps it in a VendorAdapter, whose rows report taps back here; a change listener on the same
 * results refreshes the adapter whenever the stored vendors change. onCreateView sets the toolbar,
 * builds a bulleted intro from eight string resources and attaches the adapter to a sticky-header
 * list, so a recreated view reuses the query and adapter the fragment already holds. A vendor tap
 * swaps in VendorDetailFragment with the vendor id under the key Explore_to_Detail.
 */
package com.prirorel.kickoff.view.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Vendor;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.prirorel.kickoff.view.main.MainActivity;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows the explore intro as a bulleted list of eight string resources, and under it the vendors
 * with their letter headers.
 */
public class ExploreListFragment extends BaseFragment{

    private RealmResults<Vendor> items;
    private VendorAdapter adapter;
    Bundle args;

    @Override
    public Menu getMenu() {
        return Menu.explore;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Sorted by sortName, so each letter's vendors sit under one header.
        items = realm.where(Vendor.class).findAllSorted("sortName");
        adapter = new VendorAdapter(getContext(), items);
        // Realm results update in place, so the adapter only has to be told to redraw; without
        // this listener the list would keep showing the rows it had when first drawn.
        items.addChangeListener(new RealmChangeListener<RealmResults<Vendor>>() {
            @Override
            public void onChange(RealmResults<Vendor> vendors) {
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnVendorClickListener(new OnVendorClickListener() {
            @Override
            public void onVendorClick(String vendorId) {
                Bundle detailBundle = new Bundle();
                // VendorDetailFragment reads this key first and falls back to its other argument
                // only when this one is absent.
                detailBundle.putString("Explore_to_Detail", vendorId);

                Fragment newFragment = new VendorDetailFragment();
                newFragment.setArguments(detailBundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.flContent, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding the transaction to the back stack lets Back return to this list rather
                // than leaving the screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.explore_list_fragment, container, false);
        ((MainActivity)getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        ((MainActivity)getActivity()).mToolbar_title.setText("Explore");

        TextView contentText = view.findViewById(R.id.explore_content_text);
        CharSequence text = "";
        List<Integer> strings = Arrays.asList(
                R.string.explore_point_1,
                R.string.explore_point_2,
                R.string.explore_point_3,
                R.string.explore_point_4,
                R.string.explore_point_5,
                R.string.explore_point_6,
                R.string.explore_point_7,
                R.string.explore_point_8
        );

        // build a bulleted list, one line per point
        for (int s: strings) {
            // getText keeps any styling and links in the resource, which a plain string would
            // drop.
            CharSequence line = getText(s);
            SpannableString bulletPoint=  new SpannableString(line);
            // The span covers the whole line and draws a bullet with a 15 pixel gap before the
            // text; TextUtils.concat keeps the spans, so the eight points become eight bulleted
            // lines, each ending in a newline.
            bulletPoint.setSpan(new BulletSpan(15), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = TextUtils.concat(text, bulletPoint, "\n");
        }

        contentText.setText(text);
        // Links inside the point texts only respond to taps once this movement method is set.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        StickyListHeadersListView listView = view.findViewById(R.id.vendor_list_view);
        listView.setAdapter(adapter);

        return view;
    }
}

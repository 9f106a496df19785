/*
 * Lists every stored help question and opens the tapped one in HelpDetailFragment. onCreate runs
 * the Realm query and builds the HelpAdapter once, and onCreateView attaches that adapter to a new
 * ListView each time the view is created. The query has no sort, so the rows come in whatever
 * order Realm returns them.
 */
package com.prirorel.kickoff.view.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Help;
import com.prirorel.kickoff.view.adapters.HelpAdapter;
import com.prirorel.kickoff.view.main.BaseFragment;

import io.realm.RealmResults;

public class HelpFragment extends BaseFragment{

    private RealmResults<Help> items;
    private HelpAdapter adapter;

    @Override
    public Menu getMenu() {
        return Menu.help;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = realm.where(Help.class).findAll();
        adapter = new HelpAdapter(this.getContext(), items);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.help_fragment, container, false);
        refreshNavigation();

        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Help item = adapter.getItem(position);
                if (item == null) return;

                Bundle detailBundle = new Bundle();
                // HelpDetailFragment looks this id up by exact match, so the key must stay the
                // same as the one it reads.
                detailBundle.putString("Help_To_Detail", item.getId());

                Fragment newFragment = new HelpDetailFragment();
                newFragment.setArguments(detailBundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.flContent, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                // The back stack entry lets Back return to the question list.
                transaction.commit();
            }
        });
        return view;
    }
}

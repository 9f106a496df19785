/*
 * A base class for the app's screens that opens a Realm instance in onCreate and closes it in
 * onDestroy, so subclasses may query realm between those calls. On creation it also styles the
 * host MainActivity's toolbar and action bar from the menu entry returned by getMenu and records a
 * view event under that entry's name. Subclasses override getMenu to pick their toolbar title and
 * tracking name, and call setTitle to replace the title later.
 */
package com.prirorel.kickoff.view.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;

import io.realm.Realm;

public abstract class BaseFragment extends Fragment {
    // The store instance this screen reads, open from onCreate until onDestroy.
    protected Realm realm;

    public Menu getMenu(){
        return Menu.base;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before subclass onCreate bodies run, which is what lets them query realm right
        // after calling super.
        realm = Realm.getDefaultInstance();
        refreshNavigation();
        // getMenu is overridden by subclasses, so each screen is tracked under its own menu name.
        Common.trackView(getContext(), getMenu().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshNavigation(){
        Menu menu = getMenu();
        // Before attachment there is no activity to style, so the call returns without changes;
        // otherwise the host is assumed to be a MainActivity.
        if (getActivity() == null) return;

        if (((MainActivity)getActivity()).mToolbar != null) {
            ((MainActivity)getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        }

        // The exploreDetail screen keeps whatever title is already shown instead of its menu
        // title.
        if (((MainActivity)getActivity()).mToolbar_title != null && menu != Menu.exploreDetail)
            ((MainActivity)getActivity()).mToolbar_title.setText(menu.title());

        if (((MainActivity)getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appNavyBlue)));
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
        }
    }

    /**
     * Shows the text in the custom toolbar title view and blanks the action bar's own title, so
     * only one title is visible.
     */
    public void setTitle(String title){
        if (getActivity() == null) return;

        if (((MainActivity)getActivity()).mToolbar_title != null)
            ((MainActivity)getActivity()).mToolbar_title.setText(title);

        if (((MainActivity)getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
        }
    }
}

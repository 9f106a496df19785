/*
 * A screen that signs the device's Installation in or out by email and shows an optional "Login"
 * ad banner. onCreate loads the current User, the first stored Installation and the ad.
 * onCreateView wires the views and sets the initial mode from the installation's stored contact
 * email. The single button either clears the email (log out) or validates and submits a new one
 * (log in) through Installation.setEmail with the user's token; updateView switches the widgets
 * between the two modes and keeps isLoggedIn in step.
 */
package com.prirorel.kickoff.view.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.interfaces.Callback;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Installation;
import com.prirorel.kickoff.data.User;
import com.squareup.picasso.Picasso;


public class LoginFragment extends BaseFragment {
    EditText emailEdit;

    User currentUser;
    Installation installation;

    Button loginButton;
    TextView loginText;

    /**
     * Set only by updateView and read by the button handler to choose between logging in and
     * logging out.
     */
    boolean isLoggedIn = false;
    Ad loginAd;

    public Menu getMenu(){
        return Menu.login;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = User.current(getContext());
        // The first stored Installation; onCreateView reads its contact email without a null
        // check, so one must already exist.
        installation = realm.where(Installation.class).findFirst();
        loginAd = realm.where(Ad.class).equalTo("name", "Login").findFirst();

        Log.d("LOGIN", " Num Installations: " + realm.where(Installation.class).findAll().size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.login_fragment, container, false);

        emailEdit = v.findViewById(R.id.edit_email);
        loginButton = v.findViewById(R.id.login_button);
        loginText = v.findViewById(R.id.login_text);

        ImageButton placeholder = v.findViewById(R.id.ad_placeholder);
        // The banner appears only when a "Login" ad exists with a non-empty photo URL.
        if (loginAd != null && !loginAd.getPhotoUrl().isEmpty()) {
            placeholder.setVisibility(View.VISIBLE);
            // Spaces are escaped so a photo name such as "my ad.png" loads as "my%20ad.png".
            Picasso.with(getContext()).load(Uri.parse(loginAd.getPhotoUrl().replace(" ", "%20"))).fit().centerInside().into(placeholder);

            placeholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = loginAd.getUrl();

                    if (url.isEmpty()) return;
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        url = "http://" + url;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(i);

                    Common.trackEvent(getContext(), "login_ad_click", loginAd.getId(), url);
                }
            });
        } else {
            placeholder.setVisibility(View.GONE);
        }

        // A stored email starts the screen in logged-out mode; null or empty starts it in log-in
        // mode.
        updateView(installation.getContactEmail());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard is dismissed first so the toast and changed layout are not hidden
                // behind it.
                hideKeyboard();
                if (isLoggedIn) {
                    // Logging out switches the view at once, before the request finishes; logging
                    // in, below, switches only in the success callback.
                    updateView("");
                    installation.setEmail(getContext(), "", currentUser.getToken(), new Callback() {
                        @Override
                        public void callback() {
                            Toast.makeText(getContext(), "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    final String emailText = emailEdit.getText().toString();
                    // Invalid input only shows a toast; nothing is sent and the mode does not
                    // change.
                    if (!isEmailValid(emailText)) {
                        Toast.makeText(getContext(), "Please enter a valid email address", Toast.LENGTH_SHORT).show();
                    } else {
                        installation.setEmail(getContext(), emailText, currentUser.getToken(), new Callback() {
                            @Override
                            public void callback() {
                                updateView(emailText);
                                Toast.makeText(getContext(), "Successfully Logged In!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

        return v;
    }

    private boolean isEmailValid(CharSequence email) {
        // Uses Android's built-in email pattern and requires the whole text to match, so
        // surrounding spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void updateView(String email) {
        // Null or empty means logged out: the email field shows and the button turns green; any
        // other value shows "Logged in as" with that email and a red button.
        if (email == null || email.isEmpty()){
            setTitle("Log In");
            isLoggedIn = false;
            emailEdit.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
            loginButton.setText("Log In");
            loginButton.setBackgroundColor(getResources().getColor(R.color.appLimeGreenColor));
        } else {
            setTitle("Log Out");
            isLoggedIn = true;
            emailEdit.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            loginText.setText("Logged in as " + email);
            loginButton.setText("Log Out");
            loginButton.setBackgroundColor(getResources().getColor(R.color.appRed));
        }
    }
}

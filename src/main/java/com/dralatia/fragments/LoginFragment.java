package com.dralatia.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dralatia.R;

/**
 * The sign-in form: email and password fields. Its buttons call onClickLogin and
 * onClickForgotPassword on the hosting LoginActivity, which reads the fields through getEmail and
 * getPassword.
 */
public class LoginFragment extends Fragment {

    EditText et_email;
    EditText et_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        et_email = (EditText) v.findViewById(R.id.login_email);
        et_password = (EditText) v.findViewById(R.id.login_password);
        return v;
    }

    /**
     * The typed email, untrimmed, or "" when the form is not shown.
     */
    public String getEmail() {
        return (et_email == null) ? "" : et_email.getText().toString();
    }

    /**
     * The typed password, untrimmed, or "" when the form is not shown.
     */
    public String getPassword() {
        return (et_password == null) ? "" : et_password.getText().toString();
    }
}

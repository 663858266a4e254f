/*
 * Login screen that starts with LoginFragment in the ll_child container and can swap it for
 * RegisterFragment; both fragments receive this activity, whose public fields and openRegister and
 * openForgetPassword methods are there for them to use.
 */
package com.jalladex.custom.ui.activity.logon;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseActivity;

import app.login.LoginFragment;
import app.login.RegisterFragment;

import log.Logger;

/**
 * Password login (LoginFragment) and register (RegisterFragment), hosted in ll_child.
 */
public class LoginActivityNew extends BaseActivity {

    public LoginFragment loginFragment;
    public boolean hideLoginType;
    public String loginTarget; // "TYPE": the screen to open after login

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    protected void initTitle() {
        titleBar.setTitle(R.string.login_title);
        titleBar.setHomeReturn(this);
    }

    @Override
    protected void initData() {
        // Both extras are read before the fragment is created, so they are set by the time it is
        // added.
        loginTarget = getIntent().getStringExtra("TYPE");
        hideLoginType = getIntent().getBooleanExtra("hideLoginType", false);
        loginFragment = new LoginFragment(this);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_child, loginFragment).commit();
    }

    public void openRegister() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations in that order; the back stack entry makes
        // Back return to the login fragment using the pop pair.
        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        transaction.replace(R.id.ll_child, new RegisterFragment(this)).addToBackStack(null).commit();
    }

    public void openForgetPassword() {
        // The password reset screen is not part of this app: hand off by implicit intent, as Navigator does.
        try {
            startActivity(new Intent("com.jalladex.custom.FORGET_PASSWORD"));
        } catch (ActivityNotFoundException e) {
            Logger.e(tag, "no screen for password reset");
        }
    }
}

/*
 * Turns the activity_main layout into a typed object whose public final fields hold its required
 * child views. A caller uses inflate, which creates the view tree and passes its root to bind, or
 * calls bind directly on a tree it already has. bind looks up each child by its resource id and
 * stops at the first one that is absent. Only then does it call the private constructor, so a
 * finished binding never holds a null view. The layout's root must be a ConstraintLayout, because
 * bind casts it to one.
 */
package com.weldatro.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatro.wallet.R;

/**
 * ViewBinding for activity_main.xml.
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * Kept private and returned by getRoot, which is how a caller reaches the whole inflated tree,
     * for example to set it as an activity's content view.
     */
    private final ConstraintLayout rootView;

    /**
     * The credential bar shows a username and a password, with one button to copy each value and
     * one to hide the bar.
     */
    public final LinearLayout  credentialBar;
    public final TextView      usernameValue;
    public final TextView      passwordValue;
    public final ImageButton   hideCredentials;
    public final Button        copyUsername;
    public final Button        copyPassword;

    /**
     * Two separate WebViews share one progress bar.
     */
    public final WebView       portalWebView;
    public final WebView       playWebView;
    public final ProgressBar   progressBar;

    /**
     * Each tab is a container holding an icon, a label and an accent view, so a caller can restyle
     * all three when the selected tab changes.
     */
    public final LinearLayout  bottomNav;
    public final LinearLayout  tabPlay;
    public final ImageView     tabPlayIcon;
    public final TextView      tabPlayLabel;
    public final View          tabPlayAccent;
    public final LinearLayout  tabWallet;
    public final ImageView     tabWalletIcon;
    public final TextView      tabWalletLabel;
    public final View          tabWalletAccent;

    /**
     * The offline panel and its retry button.
     */
    public final LinearLayout  offlineView;
    public final Button        retryButton;

    /**
     * Private, so bind is the only way to build an instance, and bind calls it only after every
     * lookup has succeeded.
     */
    private ActivityMainBinding(ConstraintLayout rootView,
                                LinearLayout credentialBar, TextView usernameValue, TextView passwordValue,
                                ImageButton hideCredentials, Button copyUsername, Button copyPassword,
                                WebView portalWebView, WebView playWebView, ProgressBar progressBar,
                                LinearLayout bottomNav, LinearLayout tabPlay, ImageView tabPlayIcon,
                                TextView tabPlayLabel, View tabPlayAccent, LinearLayout tabWallet,
                                ImageView tabWalletIcon, TextView tabWalletLabel, View tabWalletAccent,
                                LinearLayout offlineView, Button retryButton) {
        this.rootView = rootView;
        this.credentialBar = credentialBar;
        this.usernameValue = usernameValue;
        this.passwordValue = passwordValue;
        this.hideCredentials = hideCredentials;
        this.copyUsername = copyUsername;
        this.copyPassword = copyPassword;
        this.portalWebView = portalWebView;
        this.playWebView = playWebView;
        this.progressBar = progressBar;
        this.bottomNav = bottomNav;
        this.tabPlay = tabPlay;
        this.tabPlayIcon = tabPlayIcon;
        this.tabPlayLabel = tabPlayLabel;
        this.tabPlayAccent = tabPlayAccent;
        this.tabWallet = tabWallet;
        this.tabWalletIcon = tabWalletIcon;
        this.tabWalletLabel = tabWalletLabel;
        this.tabWalletAccent = tabWalletAccent;
        this.offlineView = offlineView;
        this.retryButton = retryButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and does not attach, so the root gets no layout params from a parent until it
     * is added to one.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent, boolean attachToParent) {
        // Always passes false to the inflater and attaches by hand afterwards. With true, the
        // inflater would return the parent instead of the new root, and bind would then search the
        // wrong tree. If attachToParent is true while parent is null, the addView call throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Searches the descendants of rootView for each required id, in alphabetical order of the id
     * names. The first id not found ends the method with an exception, and nothing is built.
     */
    public static ActivityMainBinding bind(View rootView) {
        // Reset before each lookup, so that missing() reports the exact id that failed.
        int id;
        id = R.id.bottomNav;
        LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
        if (bottomNav == null) throw missing(rootView, id);

        id = R.id.copyPassword;
        Button copyPassword = ViewBindings.findChildViewById(rootView, id);
        if (copyPassword == null) throw missing(rootView, id);

        id = R.id.copyUsername;
        Button copyUsername = ViewBindings.findChildViewById(rootView, id);
        if (copyUsername == null) throw missing(rootView, id);

        id = R.id.credentialBar;
        LinearLayout credentialBar = ViewBindings.findChildViewById(rootView, id);
        if (credentialBar == null) throw missing(rootView, id);

        id = R.id.hideCredentials;
        ImageButton hideCredentials = ViewBindings.findChildViewById(rootView, id);
        if (hideCredentials == null) throw missing(rootView, id);

        id = R.id.offlineView;
        LinearLayout offlineView = ViewBindings.findChildViewById(rootView, id);
        if (offlineView == null) throw missing(rootView, id);

        id = R.id.passwordValue;
        TextView passwordValue = ViewBindings.findChildViewById(rootView, id);
        if (passwordValue == null) throw missing(rootView, id);

        id = R.id.playWebView;
        WebView playWebView = ViewBindings.findChildViewById(rootView, id);
        if (playWebView == null) throw missing(rootView, id);

        id = R.id.portalWebView;
        WebView portalWebView = ViewBindings.findChildViewById(rootView, id);
        if (portalWebView == null) throw missing(rootView, id);

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) throw missing(rootView, id);

        id = R.id.retryButton;
        Button retryButton = ViewBindings.findChildViewById(rootView, id);
        if (retryButton == null) throw missing(rootView, id);

        id = R.id.tabPlay;
        LinearLayout tabPlay = ViewBindings.findChildViewById(rootView, id);
        if (tabPlay == null) throw missing(rootView, id);

        id = R.id.tabPlayAccent;
        View tabPlayAccent = ViewBindings.findChildViewById(rootView, id);
        if (tabPlayAccent == null) throw missing(rootView, id);

        id = R.id.tabPlayIcon;
        ImageView tabPlayIcon = ViewBindings.findChildViewById(rootView, id);
        if (tabPlayIcon == null) throw missing(rootView, id);

        id = R.id.tabPlayLabel;
        TextView tabPlayLabel = ViewBindings.findChildViewById(rootView, id);
        if (tabPlayLabel == null) throw missing(rootView, id);

        id = R.id.tabWallet;
        LinearLayout tabWallet = ViewBindings.findChildViewById(rootView, id);
        if (tabWallet == null) throw missing(rootView, id);

        id = R.id.tabWalletAccent;
        View tabWalletAccent = ViewBindings.findChildViewById(rootView, id);
        if (tabWalletAccent == null) throw missing(rootView, id);

        id = R.id.tabWalletIcon;
        ImageView tabWalletIcon = ViewBindings.findChildViewById(rootView, id);
        if (tabWalletIcon == null) throw missing(rootView, id);

        id = R.id.tabWalletLabel;
        TextView tabWalletLabel = ViewBindings.findChildViewById(rootView, id);
        if (tabWalletLabel == null) throw missing(rootView, id);

        id = R.id.usernameValue;
        TextView usernameValue = ViewBindings.findChildViewById(rootView, id);
        if (usernameValue == null) throw missing(rootView, id);

        // The cast throws a ClassCastException if the view passed to bind is not a
        // ConstraintLayout, even when every child lookup has succeeded.
        return new ActivityMainBinding((ConstraintLayout) rootView,
                credentialBar, usernameValue, passwordValue, hideCredentials,
                copyUsername, copyPassword,
                portalWebView, playWebView, progressBar,
                bottomNav, tabPlay, tabPlayIcon, tabPlayLabel, tabPlayAccent,
                tabWallet, tabWalletIcon, tabWalletLabel, tabWalletAccent,
                offlineView, retryButton);
    }

    /**
     * Returns the exception rather than throwing it, so each call site reads throw missing(...)
     * and the compiler sees that branch end. getResourceName gives the full name in the form
     * package:id/entry; a missing retry button, for example, reports "Missing required view with
     * ID: com.weldatro.wallet:id/retryButton". If the id itself is unknown to the resources,
     * getResourceName throws Resources.NotFoundException instead.
     */
    private static NullPointerException missing(View root, int id) {
        String name = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + name);
    }
}

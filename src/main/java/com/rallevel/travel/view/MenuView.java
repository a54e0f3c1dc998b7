/*
 * Main menu screen: a SimpleView whose WebView loads urlRoot plus url_index, with its most
 * recently created instance kept in the static activity field.
 */
package com.rallevel.travel.view;

import android.os.Bundle;

import com.rallevel.travel.R;

import s.simple.SimpleView;

public class MenuView extends SimpleView {
    public static MenuView activity;

    @Override
    public int getLayoutId() {
        return R.layout.menu_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.webViewInit(this.urlRoot + this.context.getString(R.string.url_index));
        activity = this;
    }
}

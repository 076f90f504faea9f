/*
 * Builds a clickable menu hint made of an icon and a localized label in a horizontal, centred
 * LinearLayout, and opens the player menu when it is tapped. The icon image path and the label
 * text are looked up through Resource, and sizes come from Utils.getRelativeWidth. The click
 * handler fetches the current PlayController from UILife at click time, so it acts on whichever
 * controller is active then and does nothing when there is none.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class MenuManager {
    private TextView mMenuTxt;
    private LinearLayout mMenuView;

    /**
     * Each call builds a new row and replaces mMenuView, so getMenuView returns the most recent
     * one.
     */
    public View createMenuView(Context context) {
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        mMenuView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Padding is 10 on the left and top, 20 on the right and 0 at the bottom, all in
        // getRelativeWidth units.
        mMenuView.setPadding(Utils.getRelativeWidth(10), Utils.getRelativeWidth(10), Utils.getRelativeWidth(20), 0);
        menuLayoutParams.rightMargin = Utils.getRelativeWidth(24);
        menuLayoutParams.bottomMargin = Utils.getRelativeWidth(101);

        ImageView menuIcon = new ImageView(context);
        menuIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageProxy.with(context).load(Resource.getImagePath("player_menu")).into(menuIcon);
        // Width and height both come from getRelativeWidth(50), so the icon stays square and
        // FIT_CENTER keeps its aspect ratio inside.
        LinearLayout.LayoutParams menuIconParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(50), Utils.getRelativeWidth(50));
        mMenuView.addView(menuIcon, menuIconParams);

        mMenuTxt = new TextView(context);
        // The size is in raw pixels, so the label scales with getRelativeWidth rather than the
        // user's font scale.
        mMenuTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(42));
        mMenuTxt.setTextColor(Color.WHITE);
        mMenuTxt.setText(Resource.getString("player_menu_txt"));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.leftMargin = Utils.getRelativeWidth(15);
        mMenuView.addView(mMenuTxt, textViewParams);

        // The listener sits on the whole row, so tapping either the icon or the label opens the
        // menu.
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is looked up on each click rather than stored, so a controller
                // replaced after the view was built is still used.
                PlayController controller = UILife.getInstance().getPlayController();
                if (controller != null) {
                    controller.showMenu();
                }
            }
        });
        return mMenuView;
    }


    public View getMenuView() {
        return mMenuView;
    }

}

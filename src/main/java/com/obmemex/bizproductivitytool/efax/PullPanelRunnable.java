/*
 * Sets the height of the main activity's refresh panel, which stays below the select panel, for
 * one pull state. HIDING collapses it to 0. PULLING uses the pull distance minus 150 px, with 0 as
 * the floor. REFRESHING uses 49 dp. Any other state leaves the layout unchanged, and a null state
 * throws NullPointerException.
 */
package com.obmemex.bizproductivitytool.efax;

import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.obmemex.bizproductivitytool.R;

class PullPanelRunnable implements Runnable {
    final EFaxMainActivity activity;
    private final String state;
    private final int pullDistance;

    PullPanelRunnable(EFaxMainActivity activity, String state, int pullDistance) {
        this.activity = activity;
        this.state = state;
        this.pullDistance = pullDistance;
    }

    @Override
    public void run() {
        if (this.state.equals("HIDING")) {
            // Each branch builds new params and adds the BELOW rule again, since setLayoutParams
            // swaps in the new params object and its rules.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 0);
            params2.addRule(RelativeLayout.BELOW, R.id.idd_efax_select_panel);
            this.activity.refreshLayout.setLayoutParams(params2);
        } else if (this.state.equals("PULLING")) {
            // Example: a pull of 230 gives 80 px, and a pull of 150 or less gives 0.
            final int d = this.pullDistance - 150;
            if (d > 0) {
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, d);
                params2.addRule(RelativeLayout.BELOW, R.id.idd_efax_select_panel);
                this.activity.refreshLayout.setLayoutParams(params2);
            } else {
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                params2.addRule(RelativeLayout.BELOW, R.id.idd_efax_select_panel);
                this.activity.refreshLayout.setLayoutParams(params2);
            }
        } else if (this.state.equals("REFRESHING")) {
            // Converts 49 dp to pixels for the screen density, for example 98 px at density 2.0;
            // the cast truncates the float that applyDimension returns.
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49,
                    activity.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params2.addRule(RelativeLayout.BELOW, R.id.idd_efax_select_panel);
            this.activity.refreshLayout.setLayoutParams(params2);
        }

    }
}

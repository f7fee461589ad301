/*
 * Sets the refresh label text for one of three state strings. Any other state clears the label to
 * an empty string, and a null state throws NullPointerException.
 */
package com.obmemex.bizproductivitytool.efax;

class PullRefreshTextRunnable implements Runnable {
    final EFaxMainActivity activity;
    private final String state;

    PullRefreshTextRunnable(EFaxMainActivity activity, String state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        String refreshText = "";
        if (this.state.equals("STATE_PULL_TO_REFRESH")) {
            refreshText = "Pull to Refresh";
        } else if (this.state.equals("STATE_RELEASE_TO_REFRESH")) {
            refreshText = "Release to Refresh";
        } else if (this.state.equals("STATE_REFRESHING")) {
            refreshText = "Refreshing...";
        }
        this.activity.refreshText.setText(refreshText);
    }
}

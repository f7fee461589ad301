/*
 * Shows the owner's progress dialog when run; SavingProgressHelper posts it from showProgress.
 */
package com.obmemex.bizproductivitytool.efax;

class ShowProgressRunnable implements Runnable {
    final SavingProgressHelper owner;

    ShowProgressRunnable(SavingProgressHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.progressDialog.show();
    }
}

package com.obmemex.bizproductivitytool.efax;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener2 implements AdapterView.OnItemClickListener {
    final ContactActivity activity;

    ContactItemClickListener2(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView theParentView, View theSelectedView, int theIndex,
            long theId) {
        // Index order must match the contacts list. getFirst() is returned under
        // CONTACT_RESULT_NUMBER with RESULT_CONTACT, then the activity closes and the load task is
        // cancelled.
        String fax = this.activity.contacts.get(theIndex).getFirst();
        Intent i = new Intent();
        i.putExtra("CONTACT_RESULT_NUMBER", fax);
        this.activity.setResult(ContactActivity.RESULT_CONTACT, i);
        this.activity.finish();
        this.activity.loadTask.cancel();
    }
}

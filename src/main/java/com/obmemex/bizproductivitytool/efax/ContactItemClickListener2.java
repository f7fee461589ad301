package com.obmemex.bizproductivitytool.efax;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.StringPair;

class ContactItemClickListener2 implements AdapterView.OnItemClickListener {
    final ContactActivity activity;

    ContactItemClickListener2(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView theParentView, View theSelectedView, int theIndex,
            long theId) {
        // The index is the row of the dialog, which shows dialogPhones. getFirst() is returned under
        // CONTACT_RESULT_NUMBER with defaultResult, then the activity closes.
        String fax = ((StringPair) this.activity.dialogPhones.get(theIndex)).getFirst();
        Intent i = new Intent();
        i.putExtra("CONTACT_RESULT_NUMBER", fax);
        this.activity.setResult(ContactActivity.defaultResult, i);
        this.activity.finish();
    }
}

package com.obmemex.bizproductivitytool.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.obmemex.bizproductivitytool.model.BizDbHelper;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoDaoTest {

    @Test
    public void savedAccountIsStoredEncryptedAndFoundByName() {
        AccountInfoDao dao = new AccountInfoDao(RuntimeEnvironment.getApplication());
        long id = dao.addReturnId(new AccountInfo("CLOUD_HKT", "alice", "secret", "u1", true));
        assertTrue(id > 0);

        SQLiteDatabase db = new BizDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT username, password FROM account_info WHERE account_id=?", new String[] {String.valueOf(id)});
        c.moveToFirst();
        assertTrue(c.getString(1).startsWith("OTG{{"));
        assertNotEquals("secret", c.getString(1));
        c.close();
        db.close();

        AccountInfo found = dao.findByUsername("alice", "CLOUD_HKT");
        assertEquals(id, found.getAccountId());
        assertEquals("secret", found.getPassword());
        assertNull(dao.findByUsername("alice", "DROPBOX"));
    }
}

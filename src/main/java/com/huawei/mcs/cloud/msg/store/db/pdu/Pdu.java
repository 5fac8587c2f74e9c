package com.huawei.mcs.cloud.msg.store.db.pdu;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/** One MMS message: the columns of its row in the MMS store, and its parts with their data. */
public class Pdu {
    final ContentValues values = new ContentValues();
    final List<ContentValues> parts = new ArrayList<>();
    final List<byte[]> partData = new ArrayList<>();
}

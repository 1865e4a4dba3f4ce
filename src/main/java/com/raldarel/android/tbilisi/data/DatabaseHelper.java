package com.raldarel.android.tbilisi.data;

import android.content.Context;

import com.b.a.b;

public final class DatabaseHelper extends b {

	public DatabaseHelper(Context context) {
		super(context, "tbilisidb");
	}

}

/*
 * Keeps one process-wide instance that, when first built, makes a DataBaseHelper, creates its
 * database and then opens it, in that order. A failure in either step is rethrown as an Error.
 */
package com.lorretec.skinvision.persistence;

import android.content.Context;
import android.database.SQLException;

import com.lorretec.skinvision.sqlmanager.DataBaseHelper;

import java.io.IOException;

public class PersistenceManager {
		private static PersistenceManager instance = null;
		private Context context = null;
		private DataBaseHelper helper = null;
		
		protected PersistenceManager (Context context) {
			this.context = context;
			helper = new DataBaseHelper(this.context);
			try {
				helper.createDataBase();
			} catch (IOException e1) {
				throw new Error (e1);
			}

			try {
				helper.openDataBase();
			} catch (SQLException sqle) {
				throw new Error (sqle);
			}
		}
		/**
		 * Only the first caller's context is kept; later calls return the same instance whatever
		 * context they pass.
		 */
		public static PersistenceManager getInstance (Context context) {
			if (instance == null) {
				instance = new PersistenceManager (context);
			}
			return instance;
		}
}

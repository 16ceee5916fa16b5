/*
 * Checked exception whose message constructor also logs that message as an error.
 */
package com.pelvonia.sdk;

public class FileError extends Exception {
		public FileError() {
		}
		public FileError(String fileError) {
			super(fileError);
			Log.e(fileError);
		}
	}

/*
 * Callback invoked with the uploaded file's info once the upload finishes.
 */
package com.pelvonia.sdk;

interface UploadFileCallback extends BaseCallback {

	public void onUploadFile(UploadFileModel.FileInfo info);

}

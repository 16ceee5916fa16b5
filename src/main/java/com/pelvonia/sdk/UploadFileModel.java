/*
 * Upload result whose info object carries the stored file's URL and thumbnail, exposed only
 * through getters.
 */
package com.pelvonia.sdk;

class UploadFileModel extends BaseModel {

	class FileInfo {
		private String url;
		private String thumbnail;

		public String getUrl() {
			return url;
		}

		public String getThumbnail() {
			return thumbnail;
		}
	}

	public FileInfo getInfo() {
		return info;
	}

	FileInfo info;
}

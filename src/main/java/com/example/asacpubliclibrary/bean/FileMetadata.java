/*
 * Parses a JSON metadata string into fields for revision, name, editor, size and modification
 * times. Text that is not a JSON object makes the constructor throw JSONException, while each
 * missing key only falls back to "" or 0 for its own field.
 */
package com.example.asacpubliclibrary.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMetadata {
	public long modified;
	public String rev;
	public long size;
	public String name;
	public long clientMtime;
	
	public FileMetadata(){};

	public FileMetadata(String metadata) throws JSONException {
		JSONObject json = new JSONObject(metadata);
		try {
			this.rev = json.getString("rev");
		} catch (JSONException e) {
			this.rev = "";
		}
		try {
			this.name = json.getString("name");
		} catch (JSONException e) {
			this.name = "";
		}
		try {
			this.editor = json.getString("editor");
		} catch(JSONException e) {
			this.editor = "";
		}
		try {
			this.modified = json.getLong("modified");
		} catch (JSONException e) {
			this.modified = 0;
		}
		try {
			this.size = json.getLong("size");
		} catch (JSONException e) {
			this.size = 0;
		}
		try {
			// The server key is client_mtime, stored here as clientMtime.
			this.clientMtime = json.getLong("client_mtime");
		} catch (JSONException e) {
			this.clientMtime = 0;
		}
		
	}

	public String editor;
}

/*
 * Parses one JSON object describing a file into plain fields, reading each key in its own try
 * block so a missing or mistyped key only affects that field. Absent strings become "", absent
 * numbers become 0, and attr falls back to -1.
 */
package com.example.asacpubliclibrary.bean;

import org.json.JSONException;
import org.json.JSONObject;

//如果没有，返回的字段名 就是""
//如果解析字段上级 文件夹没有 rev属性 直接是""，在客户端组成字段 绑定
public class FileInfo {
	
	public String docid;
	public String name;
	public String rev;
	public long size;
	public long modified;
	public int attr;
	
	
	public FileInfo(){}
	
	public FileInfo(JSONObject jobject) {
		try {
			this.docid = jobject.getString("docid");
		} catch (JSONException e) {
			this.docid = "";
		}
		try {
			this.name = jobject.getString("name");
		} catch (JSONException e) {
			this.name = "";
		}
		try {
			this.rev = jobject.getString("rev");
		} catch (JSONException e) {
			this.rev = "";
		}
		try {
			this.size = jobject.getLong("size");
		} catch (JSONException e) {
			this.size = 0;
		}
		try {
			this.modified = jobject.getLong("modified");
		} catch (JSONException e) {
			this.modified = 0;
		}
		try {
			this.modified = jobject.getLong("modified");
		} catch (JSONException e) {
			this.modified = 0;
		}
		try {
			this.attr = jobject.getInt("attr");
		} catch (JSONException e) {
			// Using -1 keeps a missing attr distinct from a real attribute value of 0.
			this.attr = -1;
		}
		
	}
}

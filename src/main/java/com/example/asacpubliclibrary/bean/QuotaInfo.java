/*
 * Parses the server's quota reply and keeps only totals: every entry of the quotainfos array is
 * turned into a per-type usage object by its doctype, and its used and quota values are added into
 * this object's two fields. Entries of the four recognized types are read the same way, with a
 * missing used or quota counted as 0.
 */
package com.example.asacpubliclibrary.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 匹配服务器的用户配额对象 */
public class QuotaInfo {
	public QuotaInfo() {
		super();
	}

	/**
	 * used and quota are summed over every entry in quotainfos with a known doctype; an empty array leaves both at 0.
	 */
	public QuotaInfo(String jSons) throws JSONException {
		super();
		// A reply without a quotainfos array throws JSONException from here, and nothing is
		// summed.
		JSONArray array = new JSONObject(jSons).getJSONArray("quotainfos");
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject e = array.getJSONObject(i);
			QuotaUsage qu = null;
			// An entry without a doctype key throws JSONException and aborts the whole
			// constructor, even if earlier entries were already added.
			String doctype = e.getString("doctype");
			// 按文档类型分别解析
			if (0 == doctype.compareTo("userdoc")) {
				qu = new UserQuota(e);
			} else if (0 == doctype.compareTo("groupdoc")) {
				qu = new GroupQuota(e);
			} else if (0 == doctype.compareTo("sharedoc")) {
				qu = new ShareQuota(e);
			} else if (0 == doctype.compareTo("customdoc")) {
				qu = new CustomQuota(e);
			}
			// Unrecognized doctypes, e.g. "otherdoc", are skipped and add nothing to either total.
			if (qu == null) {
				continue;
			}
			// For a userdoc entry with used 100, quota 1000 and a groupdoc entry with used 50,
			// quota 500, the totals end up used 150 and quota 1500.
			used += qu.used;
			quota += qu.quota;
		}

	}

	public long used;
	public long quota;

	/**
	 * Common holder for one entry's values; each subclass fills it in its constructor and the
	 * outer loop reads only these two fields.
	 */
	private class QuotaUsage {
		public long used;
		public long quota;
	}

	private class UserQuota extends QuotaUsage {
		public UserQuota(JSONObject obj) {
			super();
			try {
				this.used = obj.getLong("used");
			} catch (JSONException e) {
				this.used = 0;
			}
			try {
				this.quota = obj.getLong("quota");
			} catch (JSONException e) {
				this.quota = 0;
			}
		}
	}

	private class GroupQuota extends QuotaUsage {

		public GroupQuota(JSONObject obj) {
			super();
			try {
				this.used = obj.getLong("used");
			} catch (JSONException e) {
				this.used = 0;
			}
			try {
				this.quota = obj.getLong("quota");
			} catch (JSONException e) {
				this.quota = 0;
			}
		}
	}

	private class ShareQuota extends QuotaUsage {

		public ShareQuota(JSONObject obj) {
			super();
			try {
				this.used = obj.getLong("used");
			} catch (JSONException e) {
				this.used = 0;
			}
			try {
				this.quota = obj.getLong("quota");
			} catch (JSONException e) {
				this.quota = 0;
			}
		}
	}

	private class CustomQuota extends QuotaUsage {

		public CustomQuota(JSONObject obj) {
			super();
			try {
				this.used = obj.getLong("used");
			} catch (JSONException e) {
				this.used = 0;
			}
			try {
				this.quota = obj.getLong("quota");
			} catch (JSONException e) {
				this.quota = 0;
			}
		}
	}

}

/*
 * A serializable, cloneable record for one remote file or folder, holding server metadata (id,
 * name, type, size, modified time), list and selection flags used by the UI, a permission bit
 * field and a child list used when building nested folders. Permission checks go through
 * getAutorite, which first calls setAttrState to spread attr into attrList bit by bit and then
 * reads one position. The formatting helpers turn timestamps and sizes into display strings, and
 * the two URL builders combine a host, token, user id and this item's docid into thumbnail request
 * URLs.
 */
package com.example.asacpubliclibrary.bean;

import android.annotation.SuppressLint;

import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AnyShare的基础单位文件或者文件夹，业务层应该操作此类对象
 */
public class ANObjectItem implements Serializable,Cloneable{

	private static final long serialVersionUID = -993601868521223394L;
	//对象类型
	public int type=0;
	//文件是否是真正的文件，还是个按钮
	public boolean isTrueFolder=true;
	//是否能缓存 ，离线使用
	public boolean isCache;
	//文件唯一id
	public String docid;
	//文件类型，文件夹或者文件
	public String doctype;
	//文件类型名字
	public String typeName;
	//文件的名字
	public String docname;
	//文件的显示名字,显示于界面
	public String display;
	//修改时间
	public Long mModified;
	public String mParentPath;
	public String otag;
	//文件的大小
	public long size;
	//下载日期，在本地文件中会用到
	public Long mDownloadDate;
	//是否是文件夹
	public boolean mIsDirectory =false;
	//分组标签
	public String mGroupKey;
	public boolean isDownLoading=false;//判断该文件是否在下载
	public boolean isShowOperation=false;//判断是否有显示文件操作的图标
	public boolean isChooseState;//判断是否是选择的状态
	public boolean ischooseDirectoryState=false;//选择路径图标
	//原文件名
	public String originalPath;
	//权限计算
	public static final int LOCKING = 1;
	public static final int PREVIEW_ALLOW = 4;//预览允许
	public static final int PREVIEW_REFUSE = 5;//预览拒绝
	public static final int DOWNLOAD_ALLOW=6;//下载允许
	public static final int DOWNLOAD_REFUSE=7;//下载拒绝
	public static final int CREATE_ALLOW=8;//创建允许
	public static final int CREATE_REFUSE=9;//创建拒绝
	public static final int MODIFIED_ALLOW=10;//修改允许
	public static final int MODIFIED_REFUSE=11;//修改拒绝
	public static final int DELETE_ALLOW=12;//删除允许
	public static final int DELETE_REFUSE=13;//删除拒绝
	
	public static final int ONLY_READ=0;//只读
	public static final int DISPLAY_ALLOW=2;//显示权限允许
	public static final int DISPLAY_REFUSE=3;//显示权限拒绝
	public int attr;//权限
	/**
	 * Filled by setAttrState with one 0 or 1 per binary digit of attr, lowest digit first, and
	 * read by index in getAutorite.
	 */
	public ArrayList<Integer> attrList=new ArrayList<Integer>();
	
	
	
	/*
	 * 仅用于多级目录的创建
	 */
	public List<ANObjectItem> mChildList=new ArrayList<ANObjectItem>();//文件夹里面的下级 目录
	public String mParentDocId;//上级Id
	/*
	 * 复制对象，子目录列表重新创建
	 */
	@Override
	public ANObjectItem clone() {
		// Object.clone copies fields shallowly, so the copy shares attrList and the string fields
		// with the original, while mChildList is replaced by a new empty list so children are
		// never carried over.
		ANObjectItem o = null;
		try {
			o = (ANObjectItem) super.clone();
			o.mChildList = new ArrayList<ANObjectItem>();
		} catch (CloneNotSupportedException e) {
		}
		return o;
		
	}

	// 将权限值按二进制位（低位在前）拆分到attrList
	public void setAttrState(){
		// Each call appends the digits of attr, lowest first, to attrList without clearing it; for
		// attr 6 (binary 110) it appends 0, 1, 1, and attr 0 still appends a single 0 because the
		// do-while body runs once before the test.
		int tattr = attr;
		do{
			if (tattr % 2 == 1) {
				attrList.add(1);
			} else {
				attrList.add(0);
			}
			tattr = tattr / 2;

		} while (tattr > 0);
	}

	/**
	 * 判断第i个权限位是否为1
	 * @param i 权限位下标
	 * @return 该位为1时返回true
	 */
	public boolean getAutorite(int i){
		// attrList is rebuilt from attr first, then entry i is read; an index at or past the list
		// size yields false, so a bit above the highest set digit reads as not granted.
		setAttrState();
		boolean isTrue=false;
		if (attrList.size()>0&&attrList.size()>i){
			isTrue=(attrList.get(i)==1?true:false);
		}
		return isTrue;
	}

	/**
	 * Returns null when mModified is unset; the value is in the server's unit and is scaled in
	 * formatModified.
	 */
	public String getDate() {
		return formatModified();
	}
	
	public String getDownloadDate(){
		// mDownloadDate is taken as milliseconds directly, unlike mModified, and an unset date
		// gives null.
		return formatTime(mDownloadDate);
	}
	

	public String getSizeInfo() {
		return SdcardFileUtil.formatSize(getSize());
	}
	
	public String formatInfo(){
		String date = formatModified();
		String size = SdcardFileUtil.formatSize(getSize());
		// A missing date becomes a single space, so the result always has the form "date size",
		// e.g. "2017-07-14 10:40:00 1.2MB" for a set date.
		return String.format("%s %s", date == null? " " : date, size==null? " ": size);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(Long tiemstamp){
		if(tiemstamp == null) return null;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(tiemstamp.longValue()));

	}

	@SuppressLint("SimpleDateFormat")
	private String formatModified(){
		if(mModified == null) return null;
		// 后台的时间戳需要除以1000转换为毫秒。
		long mills = mModified / 1000;
		// For mModified 1500000000000000 this gives 1500000000000 ms, formatted in the device's
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mills));
	}
	/**
	 * 根据文件名和是否为文件夹获取对应图标
	 * @return 图标资源
	 */
	
	public int getDrawable(){
		return SdcardFileUtil.getFileType(docname, mIsDirectory);
	}


	public String getImageUrl(String ip,String token,String userId, int width, int height,int quality){
		StringBuilder sb = new StringBuilder();
		sb.append("https://");
		// Host, docid, token and user id are appended as given with no encoding, so each must
		// already be valid inside a URL query string.
		sb.append(ip).append("/api/efshttp/file?method=thumbnail&docid=").append(this.docid);
		sb.append("&width=").append(width).append("&height=").append(height).append("&quality=").append(quality)
				.append("&tokenid=").append(token).append("&userid=").append(userId);
		return sb.toString();
	}

	public String getVideoImageUrl(String ip,String token,String userId){
		StringBuilder sb = new StringBuilder();
		sb.append("https://");
		sb.append(ip).append("/api/efshttp/file?method=playthumbnail&docid=").append(this.docid);
		// The rev parameter is always sent empty, so the server is asked for the thumbnail of
		// whatever revision it picks.
		sb.append("&rev=").append("");
		sb.append("&tokenid=").append(token).append("&userid=").append(userId);

		return sb.toString();
	}

	@Override
	public String toString(){
		return "ANObjectItem [docid="+this.docid+", doctype="+this.doctype+", docname="+this.docname+", size="+this.size+"]";
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getDoctype() {
		return doctype;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDocname() {
		return docname;
	}

	public void setDocname(String docname) {
		this.docname = docname;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getOtag() {
		return otag;
	}

	public void setOtag(String otag) {
		this.otag = otag;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isCache() {
		return isCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	public Long getmModified() {
		return mModified;
	}

	public void setmModified(Long mModified) {
		this.mModified = mModified;
	}

	public String getmParentPath() {
		return mParentPath;
	}

	public void setmParentPath(String mParentPath) {
		this.mParentPath = mParentPath;
	}

	public boolean ismIsDirectory() {
		return mIsDirectory;
	}

	public void setmIsDirectory(boolean mIsDirectory) {
		this.mIsDirectory = mIsDirectory;
	}

	public String getmGroupKey() {
		return mGroupKey;
	}

	public void setmGroupKey(String mGroupKey) {
		this.mGroupKey = mGroupKey;
	}

	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}

	public boolean isShowOperation() {
		return isShowOperation;
	}

	public void setShowOperation(boolean isShowOperation) {
		this.isShowOperation = isShowOperation;
	}

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}

	public ArrayList<Integer> getAttrList() {
		return attrList;
	}

	public void setAttrList(ArrayList<Integer> attrList) {
		this.attrList = attrList;
	}

	public List<ANObjectItem> getmChildList() {
		return mChildList;
	}

	public void setmChildList(List<ANObjectItem> mChildList) {
		this.mChildList = mChildList;
	}
}

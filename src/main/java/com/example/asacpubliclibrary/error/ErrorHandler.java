/*
 * Turns either a server error reply or a local failure into a ConcreteInfo, storing the message in
 * filePath, the numeric code in fileType and the cause text in fileId, then copying code and
 * message into errorCode and message for callers. With no reply text, or text that cannot be
 * parsed, it uses the caught Throwable's message if given, otherwise a localized text with code
 * -1001 when the device is offline or -10000 when it is online. Six specific server codes also
 * send a broadcast carrying the code, and the class is reached through a lazily created shared
 * instance.
 */
package com.example.asacpubliclibrary.error;

import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.AppResources;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 错误解析类，将服务器返回的错误统一解析为ConcreteInfo对象
* */
public class ErrorHandler{

    /*
    * error:服务器端返回的错误信息
    * t:本地网络错误
    * return:一个ConcreteInfo的实例。将错误信息封装在其中
    * */

    public ConcreteInfo parseError(String error, Throwable t, Context context){
        ConcreteInfo info = new ConcreteInfo();
        // A null reply means the request produced no server body, so only the network state
        // decides between -1001 and -10000.
        if(null == error){
            if(!SystemUtil.isNetworkConnected(context)){//没有网络
                info.filePath = ResourceUtil.
                        getString2(AppResources.StringIds.networks_connect_failure, context);//"网络连接失败"
                info.fileType = -1001;//网络断开
            }else{
                info.fileType = -10000;
                info.filePath = ResourceUtil.
                        getString2(AppResources.StringIds.operate_failure, context);//"操作失败"
            }
        }else{
            try{
                // All three keys are read before any field is assigned, so if the text is not JSON
                // or any key is missing, none of the server values are stored and control goes to
                // the catch block.
                JSONObject object = new JSONObject(error);
                String msg = object.getString("errmsg");//错误信息
                int code = object.getInt("errcode");//错误码
                String reason = object.getString("causemsg");//原因信息,是对一个错误的详细描述
                info.filePath = msg;//错误信息，放到filePath属性里
                info.fileType = code;//错误代码，放到fileType属性里
                info.fileId = reason;//原因信息，放到fileId属性里
                //判断错误码，如果是以下那几个错误码就发通知
                if (code==401009||code==401010||
                        code==401001||code==401031||
                        code==401011||code==401033){
                    // The broadcast is sent only when the reply parsed fully and its code is one
                    // of the six listed; receivers read the code from the "errorcode" extra.
                    Intent intent=new Intent("com.lanmeto.anyshare.remote_notice_action");
                    intent.putExtra("errorcode", code);
                    context.sendBroadcast(intent);
                }
            }catch(JSONException e){//返回内容无法解析
                if(null != t){
                    // Only the message is set here; fileType is left as ConcreteInfo starts out,
                    // and errorCode copies that value.
                    info.filePath = t.getMessage();
                }else{//操作失败
                    if(!SystemUtil.isNetworkConnected(context)){//没有网络
                        info.filePath = ResourceUtil.
                                getString2(AppResources.StringIds.networks_connect_failure, context);//"网络连接失败"
                        info.fileType = -1001;//网络断开
                    }else{
                        info.fileType = -10000;
                        info.filePath = ResourceUtil.
                                getString2(AppResources.StringIds.operate_failure, context);//"操作失败"
                    }
                }
            }
        }
        // Runs after every branch so errorCode and message always mirror fileType and filePath.
        info.errorCode = info.fileType;//调用方读取errorCode和message
        info.message = info.filePath;
        return info;
    }






    /**
     * 获取本类对象，首次调用时创建
     * @return 单例对象
     */
    public static ErrorHandler getInstance(){
        // The instance is created on the first call and reused for every later one.
        if(null == instance){
            instance = new ErrorHandler();
        }
        return instance;
    }

    /**
     * 单例
     */
    public static ErrorHandler instance = null;
}

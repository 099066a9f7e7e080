// Stand-in for the old WeChat SDK (not served by any registry), for this project: a web page
// (here a share link) as the media of a message.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}

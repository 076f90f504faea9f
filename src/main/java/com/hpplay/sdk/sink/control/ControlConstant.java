/*
 * Status, MIME-type and cast-type codes used by the control requests.
 */
package com.hpplay.sdk.sink.control;

public class ControlConstant {
    public static final int STATUS_SUCCESS = 200;// 成功
    public static final int STATUS_PARAMETER_ERROR = 401;// 参数错误
    public static final int STATUS_SERVER_ERROR = 405;// 服务器错误

    public static final int MIMETYPE_AUDIO = 101;
    public static final int MIMETYPE_VIDEO = 102;
    public static final int MIMETYPE_PHOTO = 103;
    public static final int MIMETYPE_UNKNOWN = 0;

    public static final int CASTTYPE_URL = 1;
    public static final int CASTTYPE_MIRROR = 2;

}

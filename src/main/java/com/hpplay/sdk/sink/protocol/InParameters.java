/*
 * Bundle of settings a sink starts with: identity, network, DLNA and mDNS options, auth, timeouts
 * and storage paths. Path fields are resolved through ContextPath when an instance is created. The
 * constructor then replaces the feature default with a value built by CreateUtils. Instances can
 * be shallow-cloned and dumped with Utils.obj2String.
 */
package com.hpplay.sdk.sink.protocol;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.math.BigInteger;

public class InParameters implements Cloneable {

    private static final String TAG = "InParameters";

    public static final int MANUFACTURER_LEBO = 0;
    public static final int MANUFACTURER_XIAOMI = 1;
    public String deviceId;// 设备标识id
    public String deviceName;// 设备名称
    public String channel;// 渠道号
    public String appKey;
    public String appInfo;
    public String ip;// 本机ip
    public String mac;// 本机mac
    public String netCastVer;
    public String packageName;
    public int permissionMode = 0;
    public int lelinkfp;
    public int lelinkfp2 = 0;
    public int tunnels = 0;
    public String host;
    public int port;
    public String domain;
    public int broadcastTimeout = 3;
    public int sockWaitTimeOut = 45;
    public int broadcastDirection = 0;
    public String buildType = "release";//版本环境
    public int mirrorSyncType = 0;
    public int dlna;

    public int dlnaLelinkSwitch;
    /**
     * dlna 集团信息设置
     */
    public String dlnaCompany; //dlna 集团品牌
    public String dlnaCompanyURL; //dlna 集团品牌网址
    public String dlnaDeviceName; //dlna 设备厂商名字
    public String dlnaDeviceDescribe; //dlna 设备描述
    public String dlnaDeviceURL;//dlna 设备厂商网站
    public String dlnaUPC;  //dlna UPC
    public String dlnaUUID;  //dlna UUID
    public String dlnaName;   //dlna 显示名字

    public String regType;


    public int authMode = 0; // 鉴权设置
    public String authPwd = null; // 鉴权密码
    public String[] txtKeys = null; // mDNS服务的TXT KEY属性
    public String[] txtValues = null; // mDNS服务的TXT Value属性

    public int[] serverPorts;

    @Deprecated
    public int dlnaManufacturer = 0;
    public String permissionDid = "";
    public String permissionPreSN = "";
    public String feature = "223";
    public int fps = 30;
    public String uid;
    @Deprecated
    public int preemptMode = 0;
    public int mdnsEnable = 1;
    public int videoFrameType = 0;
    /**
     * Climbs three levels above the data_file path: for "/a/b/c/d", two getParentFile calls give
     * "/a/b" and getParent gives "/a".
     */
    public String packagePath = new File(ContextPath.getPath("data_file")).getParentFile().getParentFile().getParent();
    public String keyPath = ContextPath.getPath("data_file");
    public String logPath = ContextPath.getPath("sdcard_common");//log日志存放路径
    public String cachePhotoPath = ContextPath.getPath("cache_data_img");
    public String cacheAVPath = ContextPath.getPath("cache_data_av");
    public String desPath = "";
    public int broadcastState = 0;
    public int logBaseState = 0;
    public int width;
    public int height;
    public int teleControlPort = -1;

    /**
     * Field initializers, including the ContextPath lookups, run before this body.
     */
    public InParameters() {
        try {
            // feature 以二进制字符串生成，转为十进制保存
            this.feature = "" + new BigInteger(CreateUtils.createFeature(), 2);
            SinkLog.i(TAG, "InParameters " + feature);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public InParameters clone() throws CloneNotSupportedException {
        // Starts as this, so a failed super.clone returns the same object instead of throwing. The
        // copy is shallow, so arrays such as serverPorts and txtKeys stay shared.
        InParameters clone = this;
        try {
            clone = (InParameters) super.clone();
        } catch (Exception e) {
            SinkLog.w(TAG, "clone failed", e);
        }
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("InParameters{");
        result.append(Utils.obj2String(this));
        result.append("}");
        // Appends Object's class-and-hash text after the field dump, which identifies the
        // particular instance.
        result.append(super.toString());
        return result.toString();
    }
}

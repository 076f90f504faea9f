/*
 * Converts JSON text into bean objects, and flat beans back into JSONObject, using reflection and
 * per-bean fillers. fromJson creates an empty instance of the requested class and picks a filler
 * by instanceof checks. Flat beans go to json2CommonBean, which copies top-level keys into public
 * fields of matching simple types. Nested beans use dedicated json2* methods that read the
 * status/data envelope, create each child object, and send each flat part back through
 * json2CommonBean. Each filler catches and logs its own exceptions, so bad input gives a partly
 * filled bean rather than a thrown error.
 */
package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.bean.ServerTaskBean;
import com.hpplay.sdk.sink.bean.TimeOutCheckBean;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.CastControlBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.HeartBeatBean;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.bean.cloud.VipAuthResultBean;
import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 工具类，使用反射方式将json字符串与bean对象相互转换
 */
@Deprecated
public class JsonWrapper {
    /**
     * Log tag used by every warning and error written from this class.
     */
    private static final String TAG = "JsonWrapper";

    /**
     * Creates a T through its no-arg constructor and fills it from json with the first matching
     * branch below. A class with no instantiable no-arg constructor (an interface, an abstract
     * class, or a hidden constructor) fails in newInstance and makes the method return null. A
     * class that matches no branch is logged as "miss bean" and returned empty rather than as
     * null. Because the fillers swallow their own parse errors, a non-null result does not mean
     * the JSON was complete or valid.
     */
    @Deprecated
    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Starts as null so that the catch path returns null and not a half-built instance.
        T t = null;
        try {
            t = classOfT.newInstance();
            // Beans whose fields are all int, long, double, boolean, String or Object are filled
            // by the generic reflective copy. Because instanceof also matches subclasses, a
            // subclass of any type listed here takes this branch even if a later branch names it.
            if (t instanceof AuthSDKBean.DataEntity.SwitchEntity
                    || t instanceof AuthSDKBean.DataEntity.DlnaConfigEntity
                    || t instanceof CapbilityBean || t instanceof HeartBeatBean
                    || t instanceof NetCastCommandBean || t instanceof NetCastConnectBean
                    || t instanceof NetCastControlBean || t instanceof NetCastMirrorBean
                    || t instanceof NetCastStatusBean || t instanceof NetCastUrlBean
                    || t instanceof NetCastUserBean || t instanceof NetPassBean
                    || t instanceof PlayerConfigBean.DataEntity || t instanceof ADRequestBean
                    || t instanceof PraDeviceInfo || t instanceof LelinkDeviceBean
                    || t instanceof ServerTaskBean || t instanceof TimeOutCheckBean
                    || t instanceof ConnectBean || t instanceof AudioSecretStatusBean
                    || t instanceof AudioSecretStopBean || t instanceof DanmakuBean
                    || t instanceof DanmakuPropertyBean || t instanceof DescribeBean
                    || t instanceof ErrorBean || t instanceof HarassBean
                    || t instanceof MediaBean || t instanceof PassLeboBean
                    || t instanceof PassThirdBean || t instanceof StaffBean
                    || t instanceof AuthPreIdBean || t instanceof VipAuthResultBean.VipAuthDataEntity.AuthInfo
                    || t instanceof CIBNHeatBean || t instanceof IMUploadLogBean
                    || t instanceof UploadLogResult) {
                json2CommonBean(json, t);
            } else if (ApiSupport.findClassByName("com.hpplay.sdk.sink.api.UploadLogResult") && t instanceof UploadLogResult) {
                json2CommonBean(json, t);
            } else if (t instanceof AuthSDKBean) {
                json2AuthSDKBean(json, (AuthSDKBean) t);
            } else if (t instanceof AuthSDKBean.DataEntity.ServListEntity) {
                json2AuthSDKBeanServListEntity(json, (AuthSDKBean.DataEntity.ServListEntity) t);
            } else if (t instanceof CastControlBean) {
                json2CastControlBean(json, (CastControlBean) t);
            } else if (t instanceof IMDNSBean) {
                json2IMDNSBean(json, (IMDNSBean) t);
            } else if (t instanceof ModuleBean) {
                json2ModuleBean(json, (ModuleBean) t);
            } else if (t instanceof MediaSourceBean) {
                json2MediaSourceBean(json, (MediaSourceBean) t);
            } else if (t instanceof PlayerConfigBean) {
                json2PlayerConfigBean(json, (PlayerConfigBean) t);
            } else if (t instanceof RefreshQRBean) {
                json2RefreshQRBean(json, (RefreshQRBean) t);
            } else if (t instanceof ShortUrlBean) {
                json2ShortUrlBean(json, (ShortUrlBean) t);
            } else if (t instanceof SwitchBean) {
                json2SwitchBean(json, (SwitchBean) t);
            } else if (t instanceof ADBean) {
                json2ADBean(json, (ADBean) t);
            } else if (t instanceof WaterMarkBean) {
                json2WatermarkBean(json, (WaterMarkBean) t);
            } else if (t instanceof ConferenceServiceInfo) {
                json2ConferenceServiceInfo(json, (ConferenceServiceInfo) t);
            } else if (t instanceof VipAuthResultBean) {
                json2VipAuthResultBean(json, (VipAuthResultBean) t);
            } else if (t instanceof VipResInfoBean) {
                json2VipResInfoBean(json, (VipResInfoBean) t);
            } else if (t instanceof List) {
                json2List(json, (List) t);
            } else if (t instanceof PinCodeBean) {
                json2PinCodeBean(json, (PinCodeBean) t);
            } else if (t instanceof FunctionListBean) {
                json2FunctionListBean(json, (FunctionListBean) t);
            } else if (t instanceof PluginInfoBean) {
                json2PluginBeann(json, (PluginInfoBean) t);
            } else if (t instanceof PlayerInfoBean) {
                json2PlayerInfoBean(json, (PlayerInfoBean) t);
            } else {
                SinkLog.e(TAG, "miss bean " + t);
            }
        } catch (Exception e) {
            // Because the fillers catch their own exceptions, this catch mainly sees instantiation
            // failures; the input is logged so the failing payload can be inspected.
            SinkLog.w(TAG, e);
            SinkLog.w(TAG, "fromJson failed origin data: " + json);
            // Discards the partly created instance so callers only need to test for null.
            t = null;
        }
        return t;
    }

    /**
     * Copies each top-level key of src into the public field of object that has the same name.
     * getFields returns public fields only, including inherited ones. A field is matched by the
     * text of its generic type, so int, long, double and boolean match primitives only: an Integer
     * field prints as "class java.lang.Integer" and is logged and skipped. Example:
     * {"ver":3,"name":"tv"} on a bean with int ver, String name and long t sets ver=3 and
     * name="tv" and leaves t at its current value.
     */
    @Deprecated
    public static void json2CommonBean(String src, Object object) {
        try {
            LeboJSONObject json = new LeboJSONObject(src);
            Field[] fields = object.getClass().getFields();
            for (Field f : fields) {
                f.setAccessible(true);
                // Static fields are shared by all instances, so writing them from one payload
                // would change every bean of the class; they are skipped along with enum constants
                // and synthetic fields.
                boolean isstatic = Modifier.isStatic(f.getModifiers());
                boolean isPri = Modifier.isPrivate(f.getModifiers());
                if (isstatic || isPri || f.isEnumConstant() || f.isSynthetic()) {
                    continue;
                }
                // When opt yields null the key is absent, so the field keeps its constructor
                // default instead of being overwritten with 0, false or an empty string.
                if (json.opt(f.getName()) == null)
                    continue;
                // Primitive types print as their bare name and classes print with a "class "
                // prefix, which is why the string checks below differ for the two kinds.
                String type = f.getGenericType().toString();
                if ("int".equals(type)) {
                    f.set(object, json.optInt(f.getName()));
                } else if ("long".equals(type)) {
                    f.set(object, json.optLong(f.getName()));
                } else if ("double".equals(type)) {
                    f.set(object, json.optDouble(f.getName()));
                } else if ("boolean".equals(type)) {
                    f.set(object, json.optBoolean(f.getName()));
                } else if ("class java.lang.String".equals(type)) {
                    f.set(object, json.optString(f.getName()));
                } else if ("class java.lang.Object".equals(type)) {
                    // An Object field receives the raw parsed value, so it may hold a number,
                    // string, boolean or a nested JSON object or array.
                    f.set(object, json.opt(f.getName()));
                } else {
                    SinkLog.w(TAG, "can not recognized1 " + type
                            + " " + f.getName() + " in " + object);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2CommonBean failed origin data: " + src);
        }
    }

    /**
     * Reverse of json2CommonBean: writes each public, non-static field of the six recognized types
     * under its own name. Primitives are boxed by Field.get. Because org.json drops a key whose
     * value is null, a null String field produces no key. Fields of other types are logged and
     * left out. If object is null or an exception occurs, the JSONObject built so far is returned,
     * so the result is never null.
     */
    @Deprecated
    public static JSONObject commonBean2Json(Object object) {
        JSONObject json = new JSONObject();

        try {
            Field[] fields = object.getClass().getFields();
            for (Field f : fields) {
                f.setAccessible(true);
                String type = null;
                boolean isstatic = Modifier.isStatic(f.getModifiers());
                boolean isPri = Modifier.isPrivate(f.getModifiers());
                if (isstatic || isPri || f.isEnumConstant()
                        || f.isSynthetic()) {
                    continue;
                }
                type = f.getGenericType().toString();
                if ("int".equals(type) || "long".equals(type)
                        || "double".equals(type) || "boolean".equals(type)
                        || "class java.lang.String".equals(type)
                        || "class java.lang.Object".equals(type)) {
                    // org.json rejects NaN and infinite doubles here; the exception ends the loop
                    // and the keys added up to that point are returned.
                    json.put(f.getName(), f.get(object));
                } else {
                    SinkLog.w(TAG, "can not recognized2 " + f.getName()
                            + " in " + object);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return json;
    }

    /**
     * Fills the envelope: status, then the flat part of data, then serv_list, switch and dconf in
     * that order. json2CommonBean handles only the simple fields of DataEntity, which is why the
     * three nested sections are read by hand below. If any section lookup yields null, the next
     * call on it throws; the catch logs src, and the sections after it stay as they were. For
     * example, a data object with no "switch" gives a filled serv_list, a switchX holding only
     * defaults, and dconf left unset.
     */
    public static void json2AuthSDKBean(String src, AuthSDKBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new AuthSDKBean.DataEntity();
            // data is serialized back to a string because json2CommonBean takes text; non-simple
            // keys in it such as serv_list are logged there and filled below.
            json2CommonBean(data.toString(), object.data);
            LeboJSONObject serv_list = data.optJSONObject("serv_list");
            object.data.serv_list = new AuthSDKBean.DataEntity.ServListEntity();
            object.data.serv_list.ver = serv_list.optInt("ver");
            LeboJSONArray arr = serv_list.optJSONArray("url_list");
            // A new list is created before the loop, so a present but empty url_list gives an
            // empty list rather than leaving the field unset.
            object.data.serv_list.url_list = new ArrayList<AuthSDKBean.DataEntity.ServListEntity.UrlListEntity>();
            for (int i = 0; i < arr.length(); i++) {
                LeboJSONObject obj = arr.optJSONObject(i);
                AuthSDKBean.DataEntity.ServListEntity.UrlListEntity entity = new AuthSDKBean.DataEntity.ServListEntity.UrlListEntity();
                entity.name = obj.optString("name");
                entity.url = obj.optString("url");
                object.data.serv_list.url_list.add(entity);
            }
            LeboJSONObject configJson = data.optJSONObject("switch");
            // The bean field is named switchX because switch is a Java keyword; it is filled from
            // the "switch" key.
            object.data.switchX = new AuthSDKBean.DataEntity.SwitchEntity();
            object.data.switchX.sw_list = configJson.optString("sw_list");
            object.data.switchX.ver = configJson.optInt("ver");
            LeboJSONObject dconf = data.optJSONObject("dconf");
            object.data.dconf = new AuthSDKBean.DataEntity.DlnaConfigEntity();
            object.data.dconf.ver = dconf.optInt("ver");
            object.data.dconf.dv = dconf.optString("dv");
            object.data.dconf.dv_url = dconf.optString("dv_url");
            object.data.dconf.dv_dec = dconf.optString("dv_dec");
            object.data.dconf.cmp_url = dconf.optString("cmp_url");
            object.data.dconf.cmp = dconf.optString("cmp");
        } catch (Exception e) {
            SinkLog.w(TAG, "json2AuthSDKBean failed origin data: " + src);
        }
    }

    /**
     * Reads status, then copies the flat fields of the data object into a new DataBean; if data is
     * absent, the toString call throws, the catch logs src, and object.data remains an empty
     * DataBean.
     */
    public static void json2PinCodeBean(String src,PinCodeBean object){
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new PinCodeBean.DataBean();
            json2CommonBean(data.toString(), object.data);
        }catch (Exception e){
            SinkLog.w(TAG, "json2PinCodeBean failed origin data: " + src);
        }
    }

    /**
     * Here data is a JSON array, not an object. object.data is created only when the array exists
     * and is non-empty, so callers see null data for a missing or empty list. Each element becomes
     * one FuncInfo through the generic copy, in array order.
     */
    public static void json2FunctionListBean(String src,
                                             FunctionListBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONArray dataArr = root.optJSONArray("data");
            if (dataArr != null && dataArr.length() > 0) {
                object.data = new FunctionListBean.FunctionDataEntity();
                object.data.funcList = new ArrayList<FunctionListBean.FunctionDataEntity.FuncInfo>();
                for (int i = 0, length = dataArr.length(); i < length; i++) {
                    LeboJSONObject funcJObj = dataArr.optJSONObject(i);
                    FunctionListBean.FunctionDataEntity.FuncInfo funcParamBean = new FunctionListBean.FunctionDataEntity.FuncInfo();
                    json2CommonBean(funcJObj.toString(), funcParamBean);
                    object.data.funcList.add(funcParamBean);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2FunctionListBean failed origin data: " + src);
        }
    }

    /**
     * Both lists are created before any parsing, so they exist, though possibly empty, whenever
     * data is present. pluginInfoList is parsed before disabledList; if the disabledList lookup
     * yields null, its length call throws after the plugin list is already filled, and the catch
     * keeps that partial result. When data itself is absent, object.data is left unset.
     */
    public static void json2PluginBeann(String src, PluginInfoBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject jsonObject = root.optJSONObject("data");

            if (jsonObject != null) {
                object.data = new PluginInfoBean.DataBean();
                object.data.pluginInfoList = new ArrayList<PluginInfoBean.DataBean.PluginInfoListBean>();
                object.data.disabledList = new ArrayList<PluginInfoBean.DataBean.DisabledListBean>();
                LeboJSONArray disabledListJSONArray = null;
                LeboJSONArray pluginInfoListJSONArray = jsonObject
                        .optJSONArray("pluginInfoList");
                for (int i = 0, length = pluginInfoListJSONArray.length(); i < length; i++) {
                    LeboJSONObject pluginInfoListJSONObject = pluginInfoListJSONArray
                            .optJSONObject(i);
                    PluginInfoBean.DataBean.PluginInfoListBean pluginInfoBean = new PluginInfoBean.DataBean.PluginInfoListBean();
                    json2CommonBean(pluginInfoListJSONObject.toString(),
                            pluginInfoBean);
                    object.data.pluginInfoList.add(pluginInfoBean);
                }
                disabledListJSONArray = jsonObject.optJSONArray("disabledList");
                for (int i = 0, length = disabledListJSONArray.length(); i < length; i++) {
                    LeboJSONObject disabledListJSONObject = disabledListJSONArray
                            .optJSONObject(i);

                    PluginInfoBean.DataBean.DisabledListBean disabledListBean = new PluginInfoBean.DataBean.DisabledListBean();
                    json2CommonBean(disabledListJSONObject.toString(),
                            disabledListBean);
                    object.data.disabledList.add(disabledListBean);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2PluginBeann failed origin data: " + src);
        }
    }

    /**
     * Follows the status/data envelope: status is read, a new DataEntity replaces object.data, and
     * its flat fields are copied from data by json2CommonBean.
     */
    public static void json2CastControlBean(
            String src, CastControlBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new CastControlBean.DataEntity();

            json2CommonBean(data.toString(), object.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2CastControlBean failed origin data: " + src);
        }
    }

    /**
     * Reads only status and data.server; any other key in data is ignored.
     */
    public static void json2IMDNSBean(String src, IMDNSBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new IMDNSBean.DataBean();
            object.data.server = data.optString("server");
        } catch (Exception e) {
            SinkLog.w(TAG, "json2IMDNSBean failed origin data: " + src);
        }
    }

    /**
     * Same envelope as json2CastControlBean, producing a ModuleBean.DataEntity whose simple fields
     * are copied by name.
     */
    public static void json2ModuleBean(String src, ModuleBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new ModuleBean.DataEntity();

            json2CommonBean(data.toString(), object.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ModuleBean failed origin data: " + src);
        }
    }

    /**
     * Same envelope handling; a missing data object leaves an empty DataEntity because the
     * toString call throws after it was assigned.
     */
    public static void json2MediaSourceBean(String src, MediaSourceBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new MediaSourceBean.DataEntity();

            json2CommonBean(data.toString(), object.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2MediaSourceBean failed origin data: " + src);
        }
    }

    /**
     * PlayerConfigBean.DataEntity is also on fromJson's flat list, so this filler only adds the
     * status wrapper around that same generic copy.
     */
    public static void json2PlayerConfigBean(String src,
                                             PlayerConfigBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new PlayerConfigBean.DataEntity();

            json2CommonBean(data.toString(), object.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2PlayerConfigBean failed origin data: " + src);
        }
    }

    /**
     * Same envelope handling as the other status/data beans, for RefreshQRBean.
     */
    public static void json2RefreshQRBean(String src,
                                          RefreshQRBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new RefreshQRBean.DataEntity();

            json2CommonBean(data.toString(), object.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2RefreshQRBean failed origin data: " + src);
        }
    }

    /**
     * Same envelope handling as the other status/data beans, for ShortUrlBean.
     */
    public static void json2ShortUrlBean(String src, ShortUrlBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject data = root.optJSONObject("data");
            object.data = new ShortUrlBean.DataEntity();

            json2CommonBean(data.toString(), object.data);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ShortUrlBean failed origin data: " + src);
        }
    }

    /**
     * Top-level simple fields are copied first; the nested sections are then read in a fixed
     * order: mirrorheart, playTimeOut, invalidDev, CIBN_BK, yimht. A section whose lookup yields
     * null makes the next read throw, so every later section stays at its previous value. Because
     * mirrorheart comes first, its absence stops all the others.
     */
    public static void json2SwitchBean(String src, SwitchBean object) {
        try {
            json2CommonBean(src, object);
            LeboJSONObject root = new LeboJSONObject(src);
            LeboJSONObject mirrorheart = root.optJSONObject("mirrorheart");
            object.mirrorheart = new SwitchBean.MirrorheartBean();
            object.mirrorheart.enable = mirrorheart.optInt("enable");
            object.mirrorheart.interval = mirrorheart.optInt("interval");

            LeboJSONObject playTimeOut = root.optJSONObject("playTimeOut");
            object.playTimeOut = new SwitchBean.PlayTimeOutBean();
            // The second argument to optInt is used when the key is missing from a present
            // section: playTimeOut falls back to enabled with a timeout of 10.
            object.playTimeOut.enable = playTimeOut.optInt("enable", 1);
            object.playTimeOut.timeOut = playTimeOut.optInt("timeOut", 10);

            LeboJSONObject invalidDev = root.optJSONObject("invalidDev");
            object.invalidDev = new SwitchBean.InvalidDevBean();
            // invalidDev falls back to st 0, interval 1 and invalidTime 24.
            object.invalidDev.st = invalidDev.optInt("st", 0);
            object.invalidDev.interval = invalidDev.optInt("interval", 1);
            object.invalidDev.invalidTime = invalidDev.optInt("invalidTime", 24);

            LeboJSONObject cibn_bk = root.optJSONObject("CIBN_BK");
            object.CIBN_BK = new SwitchBean.CIBNCastControlBean();
            object.CIBN_BK.enable = cibn_bk.optInt("enable");
            object.CIBN_BK.url = cibn_bk.optString("url");

            LeboJSONObject yimht = root.optJSONObject("yimht");
            object.yimht = new SwitchBean.YimhtBean();
            // yimht falls back to enabled with an interval of 60; mirrorheart and CIBN_BK have no
            // such fallbacks, so their missing keys read as 0 or an empty string.
            object.yimht.enable = yimht.optInt("enable", 1);
            object.yimht.interval = yimht.optInt("interval", 60);

        } catch (Exception e) {
            SinkLog.w(TAG, "json2SwitchBean failed origin data: " + src);
        }
    }

    /**
     * data holds one array, makes; each element is copied flat into a MarkBean and added in order.
     * The list is created before the array is read, so a failure leaves the entries added so far.
     */
    public static void json2WatermarkBean(String src, WaterMarkBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            LeboJSONObject datasJsonObject = root.optJSONObject("data");
            object.data = new WaterMarkBean.DataEntity();
            object.data.makes = new ArrayList<WaterMarkBean.DataEntity.MarkBean>();
            LeboJSONArray makesJsonArray = datasJsonObject.optJSONArray("makes");
            for (int i = 0; i < makesJsonArray.length(); i++) {
                LeboJSONObject makesJsonObject = makesJsonArray.optJSONObject(i);
                WaterMarkBean.DataEntity.MarkBean markBean = new WaterMarkBean.DataEntity.MarkBean();
                json2CommonBean(makesJsonObject.toString(), markBean);
                object.data.makes.add(markBean);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2WatermarkBean failed origin data: " + src);
        }
    }

    /**
     * Reads the top-level counters, then one DataBean per element of the data array. Each DataBean
     * is appended only after all of its parts parse, so a failure in element k leaves elements 0
     * to k-1 in object.data and drops element k. Missing sd, tpurl, tpurl2 or subCreative in any
     * element stops the parse there, because the code calls methods on them without a null check.
     */
    public static void json2ADBean(String src, ADBean object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.status = root.optInt("status");
            object.adrnum = root.optInt("adrnum");
            object.adtout = root.optInt("adtout");
            object.spacetime = root.optInt("spacetime");
            LeboJSONArray jsonArray = root.optJSONArray("data");
            object.data = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LeboJSONObject jsonObject = jsonArray.optJSONObject(i);
                ADBean.DataBean dataBean = new ADBean.DataBean();
                json2CommonBean(jsonObject.toString(), dataBean);
                LeboJSONObject sd = jsonObject.optJSONObject("sd");
                dataBean.sd = new ADBean.DataBean.SdBean();
                dataBean.sd.ef = sd.optInt("ef");
                // tpurl and tpurl2 are always new lists here, possibly empty, unlike the tpurlArr
                // and subCreative lists below, which are created only when their source array is
                // non-empty.
                dataBean.tpurl = new ArrayList<String>();
                dataBean.tpurl2 = new ArrayList<>();
                LeboJSONArray tpurlJSONArray = jsonObject.optJSONArray("tpurl");
                LeboJSONArray tpurl2JSONArray = jsonObject.optJSONArray("tpurl2");
                for (int n = 0; n < tpurlJSONArray.length(); n++) {
                    dataBean.tpurl.add(tpurlJSONArray.optString(n));
                }
                for (int m = 0; m < tpurl2JSONArray.length(); m++) {
                    dataBean.tpurl2.add(tpurl2JSONArray.optString(m));
                }
                //自定义tpurl
                JSONArray tpurlArrJsonArray = jsonObject.optJSONArray("tpurlArr");
                // tpurlArr is optional: when the key is absent or the array is empty, the field is
                // left unset.
                if (tpurlArrJsonArray != null && tpurlArrJsonArray.length() > 0) {
                    dataBean.tpurlArr = new ArrayList<ADBean.DataBean.CustomMonitorBean>();
                    for (int a = 0, arrayClickMtorsSize = tpurlArrJsonArray.length(); a < arrayClickMtorsSize; a++) {
                        ADBean.DataBean.CustomMonitorBean customMonitorBean = new ADBean.DataBean.CustomMonitorBean();
                        // getJSONObject and getDouble throw instead of returning a default, so an
                        // element without a numeric "time" aborts the whole parse at this ad.
                        JSONObject customObject = tpurlArrJsonArray.getJSONObject(a);
                        customMonitorBean.time = customObject.getDouble("time");
                        JSONArray mtorsJsonArray = customObject.optJSONArray("mtors");
                        // mtors is likewise created only for a non-empty array, so a monitor entry
                        // may carry a time with no URL list.
                        if (mtorsJsonArray != null && mtorsJsonArray.length() > 0) {
                            customMonitorBean.mtors = new ArrayList<String>();
                            for (int b = 0, custMtorsSize = mtorsJsonArray.length(); b < custMtorsSize; b++) {
                                customMonitorBean.mtors.add(mtorsJsonArray.optString(b));
                            }
                        }

                        dataBean.tpurlArr.add(customMonitorBean);
                    }
                }
                //多创意
                LeboJSONObject subCreative = jsonObject.optJSONObject("subCreative");
                // The flat fields of subCreative are copied first; its two URL lists are not
                // simple types and are added below.
                dataBean.subCreative = new ADBean.DataBean.SubCreativeBean();
                json2CommonBean(subCreative.toString(), dataBean.subCreative);
                //多创意中的tpurl和tpurl2
                tpurlJSONArray = subCreative.optJSONArray("tpurl");
                tpurl2JSONArray = subCreative.optJSONArray("tpurl2");
                // Unlike the outer tpurl, these lists stay unset when the arrays are empty.
                if (tpurlJSONArray.length() > 0) {
                    dataBean.subCreative.tpurl = new ArrayList<String>();
                    for (int n = 0; n < tpurlJSONArray.length(); n++) {
                        dataBean.subCreative.tpurl.add(tpurlJSONArray.optString(n));
                    }
                }

                if (tpurl2JSONArray.length() > 0) {
                    dataBean.subCreative.tpurl2 = new ArrayList<String>();
                    for (int m = 0; m < tpurl2JSONArray.length(); m++) {
                        dataBean.subCreative.tpurl2.add(tpurl2JSONArray.optString(m));
                    }
                }

                object.data.add(dataBean);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            SinkLog.w(TAG, "json2ADBean failed origin data: " + src);
        }
    }

    /**
     * Reads the three header fields and then copies each serviceInfos element flat into a
     * ServiceInfo. The list is created before the loop, so an empty array gives an empty list; a
     * missing array stops the parse after the header fields are set.
     */
    public static void json2ConferenceServiceInfo(String src, ConferenceServiceInfo object) {
        try {
            LeboJSONObject root = new LeboJSONObject(src);
            object.manifestVer = root.optInt("manifestVer");
            object.append = root.optBoolean("append");
            object.msgType = root.optInt("msgType");
            LeboJSONArray serviceInfos = root.optJSONArray("serviceInfos");
            object.serviceInfos = new ArrayList<ConferenceServiceInfo.ServiceInfo>();
            for (int i = 0; i < serviceInfos.length(); i++) {
                LeboJSONObject info = serviceInfos.optJSONObject(i);
                ConferenceServiceInfo.ServiceInfo serviceInfo = new ConferenceServiceInfo.ServiceInfo();
                json2CommonBean(info.toString(), serviceInfo);
                object.serviceInfos.add(serviceInfo);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2ConferenceServiceInfo failed origin data: " + src);
        }
    }

    /**
     * Copies the top-level simple fields, then parses src a second time to reach the nested aes
     * object and fills a new AesBean from it. If aes is absent, the toString call throws after the
     * AesBean is assigned, so object.aes keeps only its defaults.
     */
    public static void json2PlayerInfoBean(String src, PlayerInfoBean object) {
        try {
            json2CommonBean(src, object);
            LeboJSONObject aes = new LeboJSONObject(src).optJSONObject("aes");
            object.aes = new PlayerInfoBean.AesBean();
            json2CommonBean(aes.toString(), object.aes);
        } catch (Exception e) {
            SinkLog.w(TAG, "json2PlayerInfoBean failed origin data: " + src);
        }
    }

    /**
     * Uses org.json types directly and checks each lookup for null, so missing parts leave fields
     * unset instead of aborting. object.data is created only for a non-empty data object, and
     * authinfo only for a non-empty array. Elements of that array are copied flat into AuthInfo.
     * Unlike the other fillers, only the exception is logged, not src.
     */
    private static void json2VipAuthResultBean(String src, VipAuthResultBean object) {
        try {
            JSONObject json = new JSONObject(src);
            object.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            if (data != null && data.length() > 0) {
                object.data = new VipAuthResultBean.VipAuthDataEntity();
                object.data.code = data.optInt("code");
                object.data.sign = data.optString("sign");
                object.data.stime = data.optString("stime");
                JSONArray authinfoJsonArray = data.optJSONArray("authinfo");
                if (authinfoJsonArray != null && authinfoJsonArray.length() > 0) {
                    object.data.authinfo = new ArrayList<>();
                    for (int i = 0, length = authinfoJsonArray.length(); i < length; i++) {
                        JSONObject authinfoJsonObject = authinfoJsonArray.optJSONObject(i);
                        VipAuthResultBean.VipAuthDataEntity.AuthInfo authInfo = new VipAuthResultBean.VipAuthDataEntity.AuthInfo();
                        json2CommonBean(authinfoJsonObject.toString(), authInfo);
                        object.data.authinfo.add(authInfo);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * data is an array of resource entries; object.data is created only when it is present and
     * non-empty, so callers see null for no resources. Each element is copied flat into a
     * DataEntity.
     */
    private static void json2VipResInfoBean(String src, VipResInfoBean object) {
        try {
            JSONObject json = new JSONObject(src);
            object.status = json.optInt("status");
            JSONArray data = json.optJSONArray("data");
            if (data != null && data.length() > 0) {
                object.data = new ArrayList<>();
                for (int i = 0, length = data.length(); i < length; i++) {
                    JSONObject resJsonObject = data.optJSONObject(i);
                    VipResInfoBean.DataEntity resInfo = new VipResInfoBean.DataEntity();
                    json2CommonBean(resJsonObject.toString(), resInfo);
                    object.data.add(resInfo);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Parses a serv_list object on its own with the same steps json2AuthSDKBean uses for its
     * nested section: ver, then url_list as name/url pairs. A missing url_list throws after an
     * empty list was assigned.
     */
    public static void json2AuthSDKBeanServListEntity(String src, AuthSDKBean.DataEntity.ServListEntity object) {
        try {
            LeboJSONObject obj = new LeboJSONObject(src);
            object.ver = obj.optInt("ver");
            LeboJSONArray arr = obj.optJSONArray("url_list");
            object.url_list = new ArrayList<AuthSDKBean.DataEntity.ServListEntity.UrlListEntity>();
            for (int i = 0; i < arr.length(); i++) {
                LeboJSONObject o = arr.optJSONObject(i);
                AuthSDKBean.DataEntity.ServListEntity.UrlListEntity entity = new AuthSDKBean.DataEntity.ServListEntity.UrlListEntity();
                entity.name = o.optString("name");
                entity.url = o.optString("url");
                object.url_list.add(entity);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2AuthSDKBeanServListEntity failed origin data: " + src);
        }
    }

    /**
     * Appends each element of a JSON array to object as a string, after whatever it already holds;
     * the list is not cleared first. If src is not an array, the catch logs it and object keeps
     * its prior contents.
     */
    public static void json2List(String src, List<String> object) {
        try {
            LeboJSONArray arr = new LeboJSONArray(src);
            for (int i = 0; i < arr.length(); i++) {
                object.add(arr.optString(i));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "json2List failed origin data: " + src);
        }
    }
}

package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/**
 * Device function list from the cloud, filled by JsonWrapper.json2FunctionListBean.
 */
public class FunctionListBean {
    public int status;
    public FunctionDataEntity data;

    public static class FunctionDataEntity {
        public List<FuncInfo> funcList;

        public static class FuncInfo {
            public String functionId;
            public String functionName;
            // 0 switches the function off; a default entry counts as available
            public int isavailable = 1;
            // notice shown when the function is off
            public String context;
        }
    }
}

/*
 * Callback contract for running a remote-control command held in a bean and for changing the
 * service port.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;

public interface ITelecontrolListener {

	//当收到手机端控制命令并执行，在此抛出接口
	public  TelecontrolBean onExecuteAction(TelecontrolBean dongleDevice);

	//更改dongle服务端口
	public void onChangeServerPort(int port);
}

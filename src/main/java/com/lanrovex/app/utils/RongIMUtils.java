/*
 * Helpers around the RongIM client: a counter that retries a connect action a limited number of
 * times on the main thread, a null-guarded disconnect, and a connection-status listener. The
 * listener logs every status and shows a toast for most of them. When the account is kicked
 * offline by another client, it logs the user out from the most recent activity in
 * InWatchApp.list.
 */
package com.lanrovex.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanrovex.app.InWatchApp;

import io.rong.imkit.RongIM;

public class RongIMUtils {

    /**
     * 融云连接失败后重连：3秒后在主线程重连，连续最多3次；连接成功后 reset() 重新计数。
     */
    public static class ConnectRetry {
        private int tries;

        public void reset() {
            tries = 0;
        }

        public void retry(Runnable connect) {
            // The old value is compared before the increment, so calls with tries 0, 1 and 2
            // schedule the action; from the fourth call on nothing is posted until reset. Each
            // call posts through a new main-looper Handler.
            if (tries++ < 3) {
                new Handler(Looper.getMainLooper()).postDelayed(connect, 3000);
            }
        }
    }

    /**
     * Skipped when RongIM has no instance; isReciveMsg is passed straight to disconnect.
     */
    public static void disConnect(Context context, boolean isReciveMsg) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect(isReciveMsg);
        }
    }

    /**
     * 设置融云连接状态监听器
     */
    public static void setConnectionStatusListener() {
        // Registered only when an instance exists; otherwise a generic error toast is shown and no
        // listener is set.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setConnectionStatusListener(new RongIM.ConnectionStatusListener() {
                @Override
                public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus status) {
                    if (status == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        Log.e("IMClient", "连接成功");
                        Toast.makeText(InWatchApp.app,"连接成功",Toast.LENGTH_SHORT).show();
                    } else if (status == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
                        Log.e("IMClient", "连接中");
                        Toast.makeText(InWatchApp.app,"连接中",Toast.LENGTH_SHORT).show();
                    } else if (status == RongIM.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
                        Log.e("IMClient", "断开连接");
                        Toast.makeText(InWatchApp.app,"断开连接",Toast.LENGTH_SHORT).show();
                    } else if (status == RongIM.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                        Log.e("IMClient", "网络不可用");
                        Toast.makeText(InWatchApp.app,"网络不可用",Toast.LENGTH_SHORT).show();
                    } else if (status == RongIM.ConnectionStatusListener.ConnectionStatus.LOGIN_ON_WEB) {
                        Log.e("IMClient", "WEB登陆");
                    } else if (status == RongIM.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                        Log.e("IMClient", "其他设备登陆");
                        // Uses the last entry of InWatchApp.list as the context; if that throws,
                        // for example on an empty list where the index is -1, the client is
                        // disconnected with false instead.
                        try {
                            Toast.makeText(InWatchApp.list.get(InWatchApp.list.size()-1),"其他设备登录",Toast.LENGTH_LONG).show();
                            InWatchApp.exitLogin(InWatchApp.list.get(InWatchApp.list.size() - 1));
                        }catch (Exception e){
                            if(RongIM.getInstance() != null){
                                RongIM.getInstance().disconnect(false);
                            }
                        }
                    } else {
                        Log.e("IMClient", "其他错误");
                    }
                }
            });
        }else
            Toast.makeText(InWatchApp.app,"出错了！",Toast.LENGTH_SHORT).show();

    }
}

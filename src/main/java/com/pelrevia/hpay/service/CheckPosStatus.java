/*
 * Ties a background logging loop to the service's lifetime through EventBus. onCreate registers
 * for events and starts the worker thread. The main-thread handler interrupts the worker and calls
 * stopSelf on status "0". onDestroy unregisters before it broadcasts the disconnected state to
 * other subscribers.
 */
package com.pelrevia.hpay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelrevia.hpay.Bean.MessageEvent;
import com.pelrevia.hpay.R;
import com.lidroid.xutils.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Logs a heartbeat every 2.6 s on a background thread until a MessageEvent with status "0"
 * arrives or the service is destroyed. When destroyed, it posts status "5" with the
 * failed-connection colour.
 */
public class CheckPosStatus extends Service {
    /**
     * Assigned in onCreate before any event can arrive, so onDestroy can interrupt it without a
     * null check.
     */
    private Thread mThread;

    public CheckPosStatus() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        LogUtils.d("打开服务");
        //开启一个线程循环，直到被中断
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Thread.interrupted() clears the flag as it reads it, so an interrupt that lands
                // outside sleep ends the loop at the next check.
                while (!Thread.interrupted()) {
                    LogUtils.d("已连接");
                    try {
                        java.lang.Thread.sleep(2600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // sleep clears the interrupt flag when it throws, so re-interrupting is
                        // what makes the while test see it and exit.
                        mThread.interrupt();
                    }
                }
            }
        });
        mThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        if (event.getStatus().equals("0")) {
            //关闭线程
            if (mThread != null) {
                mThread.interrupt();
            }
            // stopSelf leads to onDestroy, which posts the status "5" event.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("关闭服务");
        LogUtils.d("终止线程");
        // Unregistered before posting, so this service does not receive its own status "5" event.
        EventBus.getDefault().unregister(this);
        mThread.interrupt();
        MessageEvent event = new MessageEvent();
        event.setColor(ContextCompat.getColor(CheckPosStatus.this, R.color.connect_failed_color));
        event.setMessage("断开连接");
        event.setStatus("5");
        EventBus.getDefault().post(event);
    }
}

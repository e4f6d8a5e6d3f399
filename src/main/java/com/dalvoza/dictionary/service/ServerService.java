package com.dalvoza.dictionary.service;

import com.dalvoza.dictionary.prop.Statics;
import com.dalvoza.dictionary.thread.FirebaseTokenRefresh;
import com.dalvoza.dictionary.thread.StatusCheckThread;
import com.dalvoza.dictionary.thread.UsageThread;

public class ServerService extends Thread{

    @Override
    public void run() {

        while (true) {
            Thread statusCheckThread = new StatusCheckThread();
            statusCheckThread.start();
            Thread usageThread = new UsageThread();
            usageThread.start();
            FirebaseTokenRefresh firebaseTokenRefresh=new FirebaseTokenRefresh(false);
            firebaseTokenRefresh.start();
            long sleepTime=1000*60;
            if(Statics.APP_STATUS.equals("D")){
                sleepTime*=2;
            }else {
                sleepTime*=15;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}

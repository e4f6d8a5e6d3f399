package com.dalvoza.dictionary.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.activity.InfoDialogActivity;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.Statics;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";

    @Override
    public void onDeletedMessages() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notification(remoteMessage.getData());
    }

    public void notification(final Map<String, String>data){

       Thread thread=new Thread(){
            @Override
            public void run() {
                String event=data.get("event");
                String activationCode=data.get("activation_code");
                String dictionaryQuantity=data.get("quantity");

                AppManag appManag=new AppManag(getApplicationContext());

                if(event.equalsIgnoreCase("BILL_PAID")){
                    appManag.updateOrInsert(AppManag.Keys.ACTIVATION_CODE, activationCode);
                    appManag.updateOrInsert(AppManag.Keys.STATUS, "A");
                    appManag.updateOrInsert(AppManag.Keys.PAID, "Y");
                    appManag.updateOrInsert(AppManag.Keys.DICTIONARY_QUANTITY, dictionaryQuantity);

                    Context context=getApplicationContext();
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle("Paid: DALVOZA dictionary")
                                    .setContentText("Muhamala wa kununua Kamusi ya DALVOZA umekamilika")
                                    .setAutoCancel(true)
                                    ;


                    Intent resultIntent = new Intent(context, InfoDialogActivity.class);
                    resultIntent.putExtra("INFO", getInfo(event));
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(context, 0, resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);


                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(1, mBuilder.build());

                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);

                    if(Statics.CURRENT_ACTIVITY!=null){
                        Statics.CURRENT_ACTIVITY.finish();
                        Statics.CURRENT_ACTIVITY=null;
                    }


                }
            }
        };

        thread.start();

    }

    public String getInfo(String event){
        AppManag appManag=new AppManag(this);
        String activationCode=appManag.getValues(AppManag.Keys.ACTIVATION_CODE);
        String info="";
        if(event.equalsIgnoreCase("BILL_PAID")){
            int dictionaryQuantity=Integer.valueOf(appManag.getValues(AppManag.Keys.DICTIONARY_QUANTITY));
            String email=appManag.getValues(AppManag.Keys.EMAIL);

            info=getString(R.string.paid_info_one_activation);
            info=info.replaceAll("#activation_code", activationCode);
            info=info.replaceAll("#email",email);
            info=info.replaceAll("#quantity",""+dictionaryQuantity);


        }else if(event.equalsIgnoreCase("BILL_EXPIRED")){
                int dictionaryQuantity=Integer.valueOf(appManag.getValues(AppManag.Keys.DICTIONARY_QUANTITY));
                String email=appManag.getValues(AppManag.Keys.EMAIL);

                info=getString(R.string.activation_code_expired);
            }
        return info;
    }
}

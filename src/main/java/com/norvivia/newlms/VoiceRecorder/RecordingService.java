package com.norvivia.newlms.VoiceRecorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RecordingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

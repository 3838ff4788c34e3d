/*
 * Keeps one shared instance whose constructor creates the recording folders when the class loads.
 * It starts a fresh AudioEngineer for each session in startRec, pointed at the dir folder, and the
 * stop, cancel, path and volume methods all hand off to that engineer. startRec must run before
 * any other method, since mAudioEngineer is only assigned there.
 */
package com.eltelix.edu.parent.homework;

import android.os.Environment;
import android.util.Log;

import com.eltelix.edu.parent.util.AudioEngineer;

import java.io.File;

/**
 * 录音工具类
 */
public class AudioRecoderUtils {

    public static final String TAG = AudioRecoderUtils.class.getSimpleName();
    public static final String dir = Environment.getExternalStorageDirectory().getPath() + "/tyky_eledu/record";

    /**
     * Guards startRec so a second call during a session does not replace the running engineer;
     * stop and cancel clear it again.
     */
    private boolean isRecording=false;

    private AudioEngineer mAudioEngineer;

    public String getSaveFilePath(){
        return mAudioEngineer.getMusic();
    }

    private AudioRecoderUtils() {
        //创建文件夹用于保存录音
        File folder=new File(Environment.getExternalStorageDirectory(), "tyky_eledu");
        if(!folder.exists()){
            folder.mkdirs();
        }
        folder=new File(dir);
        if(!folder.exists()){
            folder.mkdirs();
        }
    }

    /**
     * Created eagerly, so the folders are made the first time the class is touched.
     */
    private static AudioRecoderUtils ourInstance = new AudioRecoderUtils();

    public static AudioRecoderUtils getInstance() {
        return ourInstance;
    }

    public void startRec(){
        if(!isRecording) {
            //当前不处于录音才开始
            mAudioEngineer=new AudioEngineer();
            mAudioEngineer.createMusic(dir);
            isRecording=true;
        }
    }

    public void stopRecording(){
        isRecording=false;
        mAudioEngineer.saveMusic();
    }

    public void cancelRecording(){
        isRecording=false;
        mAudioEngineer.cancel();
        deleteTempFile();
    }

    private void deleteTempFile(){
        // Removes whatever file the cancelled engineer reports as its output path.
        File f=new File(mAudioEngineer.getMusic());
        f.delete();
    }

    public int getMaxVolume(){
        return mAudioEngineer.getMaxVolume();
    }

    public int getVolume(){
        Log.i(TAG, "getVolume: "+mAudioEngineer.getVolume());
        return mAudioEngineer.getVolume();
    }

}

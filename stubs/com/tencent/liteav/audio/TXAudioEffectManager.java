// Stand-in for the TRTC SDK's TXAudioEffectManager (LiteAVSDK_TRTC): keeps voice-effect and background-music
// settings and play state; it decodes and plays no audio. Music starts only from an existing file.
package com.tencent.liteav.audio;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TXAudioEffectManager {
    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7
    }

    public enum TXVoiceChangerType {
        TXLiveVoiceChangerType_0, TXLiveVoiceChangerType_1, TXLiveVoiceChangerType_2, TXLiveVoiceChangerType_3,
        TXLiveVoiceChangerType_4, TXLiveVoiceChangerType_5, TXLiveVoiceChangerType_6, TXLiveVoiceChangerType_7,
        TXLiveVoiceChangerType_8, TXLiveVoiceChangerType_9, TXLiveVoiceChangerType_10, TXLiveVoiceChangerType_11
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;
        public boolean isShortFile;
        public long startTimeMS;
        public long endTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);
        void onPlayProgress(int id, long curPtsMS, long durationMS);
        void onComplete(int id, int errCode);
    }

    public static class Music {
        public AudioMusicParam param;
        public boolean paused;
        public long posMS;
        public int publishVolume = 100;
        public int playoutVolume = 100;
        public float pitch;
        public float speedRate = 1.0f;
    }

    public boolean voiceEarMonitor;
    public int voiceEarMonitorVolume = 100;
    public TXVoiceReverbType voiceReverbType = TXVoiceReverbType.TXLiveVoiceReverbType_0;
    public TXVoiceChangerType voiceChangerType = TXVoiceChangerType.TXLiveVoiceChangerType_0;
    public int voiceCaptureVolume = 100;
    public int allMusicVolume = 100;
    public final Map<Integer, Music> musics = new HashMap<>();
    private final Map<Integer, TXMusicPlayObserver> mObservers = new HashMap<>();

    public void enableVoiceEarMonitor(boolean enable) {
        voiceEarMonitor = enable;
    }

    public void setVoiceEarMonitorVolume(int volume) {
        voiceEarMonitorVolume = volume;
    }

    public void setVoiceReverbType(TXVoiceReverbType type) {
        voiceReverbType = type;
    }

    public void setVoiceChangerType(TXVoiceChangerType type) {
        voiceChangerType = type;
    }

    public void setVoiceCaptureVolume(int volume) {
        voiceCaptureVolume = volume;
    }

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) mObservers.remove(id); else mObservers.put(id, observer);
    }

    /**
     * The TRTC SDK plays the music and reports progress and completion to the observer. This stub
     * only checks that the path is an existing file, calls onStart at once with 0 or -1, and never
     * calls onPlayProgress or onComplete.
     */
    public boolean startPlayMusic(AudioMusicParam param) {
        boolean ok = param.path != null && new File(param.path).isFile();
        if (ok) {
            Music music = new Music();
            music.param = param;
            music.posMS = param.startTimeMS;
            musics.put(param.id, music);
        }
        TXMusicPlayObserver observer = mObservers.get(param.id);
        if (observer != null) observer.onStart(param.id, ok ? 0 : -1);
        return ok;
    }

    public void stopPlayMusic(int id) {
        musics.remove(id);
    }

    public void pausePlayMusic(int id) {
        if (musics.containsKey(id)) musics.get(id).paused = true;
    }

    public void resumePlayMusic(int id) {
        if (musics.containsKey(id)) musics.get(id).paused = false;
    }

    public void setMusicPublishVolume(int id, int volume) {
        if (musics.containsKey(id)) musics.get(id).publishVolume = volume;
    }

    public void setMusicPlayoutVolume(int id, int volume) {
        if (musics.containsKey(id)) musics.get(id).playoutVolume = volume;
    }

    public void setAllMusicVolume(int volume) {
        allMusicVolume = volume;
    }

    public void setMusicPitch(int id, float pitch) {
        if (musics.containsKey(id)) musics.get(id).pitch = pitch;
    }

    public void setMusicSpeedRate(int id, float speedRate) {
        if (musics.containsKey(id)) musics.get(id).speedRate = speedRate;
    }

    // -1 when no music of this id is playing
    public long getMusicCurrentPosInMS(int id) {
        // posMS changes only on start and seek here, while in the TRTC SDK the position advances
        // as the music plays.
        return musics.containsKey(id) ? musics.get(id).posMS : -1;
    }

    public void seekMusicToPosInMS(int id, int pts) {
        if (musics.containsKey(id)) musics.get(id).posMS = pts;
    }

    // -1: the stand-in has no decoder to read a duration from the file
    public long getMusicDurationInMS(String path) {
        return -1;
    }
}

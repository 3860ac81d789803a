/*
 * Keeps an ordered list of video clips and a map of transitions that mirror a Meicam
 * NvsVideoTrack. Each edit updates that Java-side state and, when a native track has been bound
 * through bindNvsObject, applies the same edit to the SDK track. Before it inserts, adds, splits
 * or removes a clip on the native side, the code stops the shared streaming context. Transitions
 * are keyed by clip index, and displaceTransition re-keys them when clips are split or removed so
 * they stay next to the same clips. Mute and volume state live in this object and are re-applied
 * whenever the native track is bound, so a track that is deserialized or cloned keeps its audio
 * settings after it is rebound.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.text.TextUtils;
import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.google.gson.Gson;
import com.meicam.sdk.NvsPanAndScan;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Meicam-backed implementation of IVideoTrack. getType always reports 0, and setInPoint and
 * setOutPoint return -1 without changing anything.
 */
public class MeicamVideoTrack implements IVideoTrack {
   private static final String TAG = "MeicamVideoTrack";
   private static final String TAIL_CLIP_PATH = "assets:/tail.png";
   /**
    * Clip type that addTailClip assigns to its clip. getTailClip searches for it, and
    * getUserClipCount skips it because it counts only type 0.
    */
   private static final int TAIL_CLIP_TYPE = 1;
   /**
    * Set by addTailClip and cleared by removeTailClip unless animationMode is true. While it is
    * false, getTailClip returns null without scanning the list.
    */
   private boolean mExistTailClip = false;
   private boolean mIsApplyBackgroundToAll = false;
   private boolean mMuted = false;
   /**
    * Stays null until bindNvsObject is called. Because the field is transient, Gson leaves it out
    * of serialization, so a track made by clone starts with no native object. Methods guarded by
    * hasNvsObject only edit the Java-side lists while it is null.
    */
   private transient NvsVideoTrack mNvsVideoTrack;
   /**
    * Clips in track order. While a native track is bound, list index i is meant to match native
    * clip index i, which is why every native call passes the same index.
    */
   private ArrayList<MeicamVideoClip> mVideoClipList;
   /**
    * Keyed by the clip index given to the native transition setters. removeClip treats keys
    * clipIndex-1 and clipIndex as the transitions touching a removed clip.
    */
   private HashMap<Integer, MeicamVideoTransition> mTransitionMap;
   /**
    * Stored apart from mMuted, so muting never overwrites it and unmuting restores the previous
    * left and right gains.
    */
   private Volume mVolume = new Volume();
   /**
    * Cached result of scanning for clips of video type 1. isContainImage rescans only while this
    * is false.
    */
   private boolean mIsContainImage;
   /**
    * Ratio handed to addImageMove and addNewImageMove when splitClip splits a clip of video type
    * 1.
    */
   private float mCurMakeRatio;

   public MeicamVideoTrack() {
      this.mVideoClipList = new ArrayList();
      this.mTransitionMap = new HashMap();
   }

   NvsVideoTrack getNvsVideoTrack() {
      return this.mNvsVideoTrack;
   }

   public void setCurMakeRatio(float curMakeRatio) {
      this.mCurMakeRatio = curMakeRatio;
   }

   /**
    * Re-applies the stored mute state after binding. Through setMuted this pushes either zero gain
    * or mVolume to the new native track, so a rebound track plays with the same levels as before.
    */
   public void bindNvsObject(NvsVideoTrack nvsVideoTrack) {
      this.mNvsVideoTrack = nvsVideoTrack;
      this.setMuted(this.mMuted);
   }

   /**
    * Releases only the per-clip native objects. mNvsVideoTrack itself stays referenced.
    */
   public void clearNvsObjects() {
      Iterator iterator = this.mVideoClipList.iterator();

      while(iterator.hasNext()) {
         MeicamVideoClip meicamVideoClip = (MeicamVideoClip)iterator.next();
         meicamVideoClip.clearNvsObjects();
      }

   }

   /**
    * Forwards the change to the native track only. The in points stored on the clips in
    * mVideoClipList stay as they are.
    */
   public void changeInPoint(int clipIndex, long newInPoint) {
      if (this.mNvsVideoTrack != null) {
         this.mNvsVideoTrack.changeInPoint(clipIndex, newInPoint);
      }

   }

   /**
    * Passes 0 for both width and height to the full overload.
    */
   public IVideoClip appendVideoClip(String filePath, String srcFilePath, int fileType, boolean needConvert, long trimIn, long trimOut, String fileSystemPath) {
      return this.appendVideoClip(filePath, srcFilePath, fileType, needConvert, trimIn, trimOut, 0, 0, fileSystemPath);
   }

   public IVideoClip appendVideoClip(String filePath, String srcFilePath, int fileType, boolean needConvert, long trimIn, long trimOut, int width, int height, String fileSystemPath) {
      // An empty path is rejected. trimIn must be non-negative and trimOut must be greater than
      // it; the log labels them in and out.
      if (!TextUtils.isEmpty(filePath) && trimIn >= 0L && trimOut > trimIn) {
         // Appending is an insert at the current list size, so insertVideoClip also shifts later
         // in points. That loop runs over nothing here.
         return this.insertVideoClip(this.mVideoClipList.size(), filePath, srcFilePath, fileType, needConvert, trimIn, trimOut, width, height, fileSystemPath);
      } else {
         Debugger.logError("MeicamVideoTrack", "appendVideoClip exception, in:" + trimIn + ", out:" + trimOut + ", path:" + filePath);
         return null;
      }
   }

   /**
    * Null entries are skipped. Each clip goes through appendVideoClip(IVideoClip), which places it
    * by its own in point, not strictly at the end.
    */
   public void appendVideoClips(List<IVideoClip> videoClipList) {
      if (videoClipList == null) {
         Debugger.logError("MeicamVideoTrack", "appendVideoClips,clips is null");
      } else {
         int size = videoClipList.size();

         for(int i = 0; i < size; ++i) {
            IVideoClip videoClip = videoClipList.get(i);
            if (videoClip != null) {
               this.appendVideoClip(videoClip);
            }
         }
      }

   }

   /**
    * Builds a copy of clip on this track. addVideoClip positions the copy by the source clip's in
    * point; then tags, pan and scan, trims, speed, blending, volume, mute, effects, raw effects,
    * key frames and cloud effects are copied in that order. Returns null if the base clip cannot
    * be created.
    */
   public IVideoClip appendVideoClip(IVideoClip clip) {
      IVideoClip appendVideoClip = this.addVideoClip(clip.getFilePath(), clip.getSrcFilePath(), clip.getVideoType(), clip.needConvert(), clip.getTrimIn(), clip.getTrimOut(), clip.getWidth(), clip.getHeight(), clip.getFileSystemPath(), clip.getInPoint());
      if (appendVideoClip == null) {
         Debugger.logError("MeicamVideoTrack", "appendVideoClip: newVideoClip is null");
         return null;
      } else {
         appendVideoClip.setTag(clip.getTag());
         appendVideoClip.setAICaptionId(clip.getAICaptionId());
         appendVideoClip.setExtraVideoRotation(clip.getExtraVideoRotation());
         // High-quality pan and scan is requested only when the source clip reports track index 0.
         boolean isHighQualityMode = false;
         if (clip.getTrackIndex() == 0) {
            isHighQualityMode = true;
         }

         appendVideoClip.setPanAndScan(clip.getPan(), clip.getScan(), isHighQualityMode);
         appendVideoClip.setPhotoAutoRect(clip.getPhotoAutoRect());
         appendVideoClip.setRequestTrimInTime(clip.getRequestTrimInTime());
         appendVideoClip.setRequestTrimOutTime(clip.getRequestTrimOutTime());
         appendVideoClip.setReversePlay(clip.isReversePlay());
         appendVideoClip.setImageMotionMode(clip.getImageMotionMode());
         appendVideoClip.setImageMotionAnimationEnabled(clip.getImageMotionAnimationEnabled());
         appendVideoClip.setClipType(clip.getClipType());
         appendVideoClip.setImageMotionROI(clip.getStartROI(), clip.getEndROI());
         appendVideoClip.setSpeed(clip.getSpeed());
         appendVideoClip.setBlendingMode(clip.getBlendingMode());
         appendVideoClip.setOpacity(clip.getOpacity());
         appendVideoClip.setTrackIndex(clip.getTrackIndex());
         appendVideoClip.setInAuxiliaryStreamingContext(clip.isInAuxiliaryStreamingContext());
         Size cuttedTailorSize = clip.getCuttedTailorSize();
         if (cuttedTailorSize != null) {
            appendVideoClip.setCuttedTailorSize(cuttedTailorSize.getWidth(), cuttedTailorSize.getHeight());
         }

         Volume volumeGain = clip.getVolumeGain();
         // A null volume leaves the new clip's gain at whatever the constructor and binding set.
         if (volumeGain != null) {
            appendVideoClip.setVolumeGain(volumeGain.getLeftVolume(), volumeGain.getRightVolume());
         }

         appendVideoClip.setMuted(clip.isMuted());
         Debugger.logDebug("MeicamVideoTrack", "appendVideoClip: newVideoClip is muted : " + appendVideoClip.isMuted());

         // Effects are appended in the source order. A "Transform 2D" effect is then rebuilt: with
         // key frames, its time and value pairs are replayed; without them, its four static values
         // are written through setTransformEffectValue.
         for (BaseVideoClipEffect effect : clip.getEffectList()) {
            appendVideoClip.appendEffect(effect);
            if (effect.getName().equals("Transform 2D")) {
               if (effect.hasKeyframe()) {
                  BaseVideoClipEffect transform2D = appendVideoClip.getEffect("Transform 2D");
                  if (transform2D != null) {
                     // Maps each parameter name to a map from key-frame time to value. For
                     // example, {"Scale X": {0: 1.0, 500: 1.5}} produces two setFloatValAtTime
                     // calls for "Scale X".
                     HashMap<String, HashMap<Long, Float>> timeFloatParams = effect.getTimeFloatParams();
                     // Existing key frames on the appended copy are cleared first, so only the
                     // source's key frames remain and none are duplicated.
                     transform2D.removeAllKeyframe();

                     for (Map.Entry<String, HashMap<Long, Float>> keyframeInfo : timeFloatParams.entrySet()) {
                        HashMap<Long, Float> keyftimAndValue = keyframeInfo.getValue();

                        for (Map.Entry<Long, Float> ftimAndValue : keyftimAndValue.entrySet()) {
                           long time = ftimAndValue.getKey();
                           float value = ftimAndValue.getValue();
                           transform2D.setFloatValAtTime(keyframeInfo.getKey(), value, time);
                        }
                     }
                  }
               } else {
                  appendVideoClip.setTransformEffectValue(effect.getFloatValue("Scale X"), effect.getFloatValue("Rotation"), effect.getFloatValue("Trans X"), effect.getFloatValue("Trans Y"));
               }
            } else if (TextUtils.equals("Mask Generator", effect.getName())) {
               // These setters act on the source effect object, marking it as a filter mask and
               // writing each region property back from its own getter.
               effect.setFilterMask(true);
               effect.setRegional(effect.isRegional());
               effect.setIgnoreBackground(effect.getIgnoreBackground());
               effect.setInverseRegion(effect.isInverseRegion());
               effect.setRegionInfo(effect.getRegionInfo());
               effect.setRegionalFeatherWidth(effect.getRegionalFeatherWidth());
            }
         }

         for (BaseVideoClipEffect effect : clip.getRawEffectList()) {
            appendVideoClip.appendRawEffect(effect);
         }

         for (BaseKeyFrameInfo keyFrame : clip.getKeyFrameList()) {
            appendVideoClip.addKeyFrame(keyFrame);
         }

         appendVideoClip.setPortraitType(clip.getPortraitType());
         // A null cloud effect list is allowed and simply copies nothing.
         List<BaseCloudEffectInfo> cloudEffectInfoList = clip.getCloudEffectList();
         if (cloudEffectInfoList != null) {
            Iterator<BaseCloudEffectInfo> iterator = cloudEffectInfoList.iterator();

            while(iterator.hasNext()) {
               BaseCloudEffectInfo cloudEffectInfo = iterator.next();
               appendVideoClip.addCloudEffect(cloudEffectInfo);
            }
         }

         return appendVideoClip;
      }
   }

   /**
    * Inserts the tail image at the end of the list with video type 1, trimmed from 0 to 2000000,
    * with a 1 by 1 size. Only on success is it tagged with TAIL_CLIP_TYPE, given ROI and image
    * motion mode 2, and recorded in mExistTailClip.
    */
   public IVideoClip addTailClip() {
      IVideoClip newImageClip = this.insertVideoClip(this.mVideoClipList.size(), "assets:/tail.png", "assets:/tail.png", 1, false, 0L, 2000000L, 1, 1, "assets:/tail.png");
      if (newImageClip == null) {
         Debugger.logError("MeicamVideoTrack", "add tail clip failed, path is assets:/tail.png");
         return null;
      } else {
         newImageClip.setClipType(TAIL_CLIP_TYPE);
         newImageClip.setEnableVideoClipROI(true);
         newImageClip.setImageMotionMode(2);
         this.mExistTailClip = true;
         return newImageClip;
      }
   }

   /**
    * Scans from the end because addTailClip always appends, so the tail clip is normally last. It
    * returns the last clip of TAIL_CLIP_TYPE.
    */
   public IVideoClip getTailClip() {
      if (this.mExistTailClip && this.mVideoClipList != null) {
         for(int i = this.mVideoClipList.size() - 1; i >= 0; --i) {
            if (this.mVideoClipList.get(i).getClipType() == TAIL_CLIP_TYPE) {
               return this.mVideoClipList.get(i);
            }
         }
      }

      return null;
   }

   /**
    * With animationMode true the flag stays set even though the clip is removed. Removal is
    * non-compact, so the clips after it move earlier by its duration.
    */
   public void removeTailClip(int clipIndex, boolean animationMode) {
      if (!animationMode) {
         this.mExistTailClip = false;
      }

      this.removeClip(clipIndex, false);
   }

   public boolean isContainTailClip() {
      return this.mExistTailClip;
   }

   /**
    * Counts only clips of type 0. For example, three type-0 clips plus a tail clip give 3.
    */
   public int getUserClipCount() {
      int userClipCount = 0;

      for(int i = 0; i < this.mVideoClipList.size(); ++i) {
         if (this.mVideoClipList.get(i).getClipType() == 0) {
            ++userClipCount;
         }
      }

      return userClipCount;
   }

   /**
    * Out-of-range indices are clamped, not rejected. With 3 clips, index 7 becomes 3 and index -2
    * becomes 0. The native insert happens before the list is touched, so a native failure returns
    * null and leaves mVideoClipList unchanged.
    */
   public IVideoClip insertVideoClip(int clipIndex, String filePath, String srcFilePath, int fileType, boolean needConvert, long trimIn, long trimOut, int width, int height, String fileSystemPath) {
      if (!TextUtils.isEmpty(filePath) && trimIn >= 0L && trimOut > trimIn) {
         MeicamVideoClip meicamVideoClip = new MeicamVideoClip(filePath, srcFilePath, fileType, needConvert, trimIn, trimOut, width, height, fileSystemPath);
         if (clipIndex > this.mVideoClipList.size()) {
            Debugger.logError("MeicamVideoTrack", "insert  error index that is large to timeline's size, has change to insert the timeline's end");
            clipIndex = this.mVideoClipList.size();
         }

         if (clipIndex < 0) {
            Debugger.logError("MeicamVideoTrack", "insert  error index that is smaller to 0, has change to insert the timeline's head");
            clipIndex = 0;
         }

         if (this.hasNvsObject()) {
            NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
            if (streamingContext != null) {
               streamingContext.stop(4);
            }

            // Native insertion positions by index. The new clip's in point comes from the clips
            // already before it on the native track.
            NvsVideoClip nvsVideoClip = this.mNvsVideoTrack.insertClip(filePath, trimIn, trimOut, clipIndex);
            if (nvsVideoClip == null) {
               Debugger.logError("MeicamVideoTrack", "nvsVideoClip == null:" + filePath + ",in" + trimIn + ",out" + trimOut);
               EngineStatistic.getInstance().postStatistic("5", "ms_sdk_err", srcFilePath, null);
               return null;
            }

            // Video type 1 marks the track as containing images. The flag is only set here, never
            // cleared.
            if (nvsVideoClip.getVideoType() == 1) {
               this.setContainImage(true);
            }

            Debugger.logDebug("MeicamVideoTrack", "insertVideoClip mNvsVideoTrack clipCount: " + this.mNvsVideoTrack.getClipCount());
            meicamVideoClip.bindNvsObject(nvsVideoClip);
            // Calls setBuiltinTransition on the slot just before the new clip with an empty name.
            // mTransitionMap is not changed by this call.
            if (nvsVideoClip.getIndex() > 0) {
               this.mNvsVideoTrack.setBuiltinTransition(nvsVideoClip.getIndex() - 1, "");
            }
         }

         this.mVideoClipList.add(clipIndex, meicamVideoClip);
         // Every later clip moves back by the new clip's duration. For example, with A at [0,5)
         // and B at [5,8), inserting a clip of duration 2 at index 1 moves B's in point to 7.
         long moveOffset = meicamVideoClip.getDuration();

         for(int i = clipIndex + 1; i < this.mVideoClipList.size(); ++i) {
            MeicamVideoClip clipTemp = this.mVideoClipList.get(i);
            if (clipTemp != null) {
               clipTemp.setInPoint(clipTemp.getInPoint() + moveOffset);
            }
         }

         // New clips take the track's mute state, whatever state they were created with.
         meicamVideoClip.setMuted(this.isMuted());
         Debugger.logDebug("MeicamVideoTrack", "insertVideoClip: meicamVideoClip is muted : " + meicamVideoClip.isMuted());
         return meicamVideoClip;
      } else {
         Debugger.logError("MeicamVideoTrack", "insertVideoClip exception, in:" + trimIn + ", out:" + trimOut + ", path:" + filePath);
         return null;
      }
   }

   /**
    * Places the clip before the first existing clip whose in point is at least inPoint. For in
    * points 0, 4 and 9 with a new inPoint of 5, the index is 2; with an inPoint equal to 4, the
    * new clip goes before the existing one at index 1. In points of other clips are not shifted.
    */
   public IVideoClip addVideoClip(String filePath, String srcFilePath, int fileType, boolean needConvert, long trimIn, long trimOut, int width, int height, String fileSystemPath, long inPoint) {
      if (!TextUtils.isEmpty(filePath) && trimIn >= 0L && trimOut > trimIn && inPoint >= 0L) {
         MeicamVideoClip meicamVideoClip = new MeicamVideoClip(filePath, srcFilePath, fileType, needConvert, trimIn, trimOut, width, height, fileSystemPath, inPoint);
         int index = this.mVideoClipList.size();

         for(int i = 0; i < this.mVideoClipList.size(); ++i) {
            if (this.mVideoClipList.get(i).getInPoint() >= inPoint) {
               index = i;
               break;
            }
         }

         if (index < this.mVideoClipList.size()) {
            // The list is updated before the native call, so the failure branch below removes the
            // entry again at the same index.
            this.mVideoClipList.add(index, meicamVideoClip);
         } else {
            this.mVideoClipList.add(meicamVideoClip);
         }

         if (this.hasNvsObject()) {
            NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
            if (streamingContext != null) {
               streamingContext.stop(4);
            }

            // Native addClip positions the clip by its timeline in point, not by index.
            NvsVideoClip nvsVideoClip = this.mNvsVideoTrack.addClip(filePath, inPoint, trimIn, trimOut);
            if (nvsVideoClip == null) {
               Debugger.logError("MeicamVideoTrack", "nvsAudioClip == null:" + filePath + ",inPoint=" + inPoint + ",in=" + trimIn + ",out=" + trimOut);
               EngineStatistic.getInstance().postStatistic("4", "ms_sdk_err", filePath, null);
               this.mVideoClipList.remove(index);
               return null;
            }

            if (nvsVideoClip.getVideoType() == 1) {
               this.setContainImage(true);
            }

            Debugger.logDebug("MeicamVideoTrack", "addVideoClip mNvsVideoTrack clipCount: " + this.mNvsVideoTrack.getClipCount());
            meicamVideoClip.bindNvsObject(nvsVideoClip);
            if (nvsVideoClip.getIndex() > 0) {
               this.mNvsVideoTrack.setBuiltinTransition(nvsVideoClip.getIndex() - 1, "");
            }
         }

         meicamVideoClip.setMuted(this.isMuted());
         Debugger.logDebug("MeicamVideoTrack", "addVideoClip: meicamVideoClip is muted : " + meicamVideoClip.isMuted());
         return meicamVideoClip;
      } else {
         Debugger.logError("MeicamVideoTrack", "addVideoClip exception, in:" + trimIn + ", out:" + trimOut + ", path:" + filePath + " inPoint: " + inPoint);
         return null;
      }
   }

   /**
    * Sums clip durations only, so any gaps between in points on a multi-position track are not
    * counted.
    */
   public long getDuration() {
      long totalDuration = 0L;
      Iterator iterator = this.mVideoClipList.iterator();

      while(iterator.hasNext()) {
         MeicamVideoClip videoClip = (MeicamVideoClip)iterator.next();
         totalDuration += videoClip.getDuration();
      }

      return totalDuration;
   }

   /**
    * Once true, the flag stays true until removeClip, removeAllClips or setContainImage resets it.
    * Only a false value triggers a rescan.
    */
   public boolean isContainImage() {
      if (!this.mIsContainImage) {
         this.checkContainImage();
      }

      return this.mIsContainImage;
   }

   public void setContainImage(boolean isContainImage) {
      this.mIsContainImage = isContainImage;
   }

   public List<IVideoClip> getClipList() {
      // ArrayList.clone is shallow: callers may reorder the returned list freely, but the clip
      // objects are shared with this track.
      return (List)this.mVideoClipList.clone();
   }

   public int getClipCount() {
      return this.mVideoClipList.size();
   }

   /**
    * Splits the clip at index clipIndex at position on the native track. It then rebinds the first
    * half, builds a cloned MeicamVideoClip for the second half, moves transitions, rebuilds image
    * motion and effects for the new half, and finally inserts it into the list. Any failure before
    * that last step returns false and leaves mVideoClipList with its old size.
    */
   public boolean splitClip(int clipIndex, long position, boolean shouldImageMoveEnabled) {
      if (clipIndex >= 0 && clipIndex < this.mVideoClipList.size()) {
         MeicamVideoClip videoClip = this.mVideoClipList.get(clipIndex);
         if (videoClip == null) {
            Debugger.logError("MeicamVideoTrack", "splitClip error: current clip is null!");
            return false;
         } else {
            NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
            if (streamingContext != null) {
               streamingContext.stop(4);
            }

            // splitClip is called on mNvsVideoTrack directly, with no hasNvsObject check, so a
            // bound native track is required on this path.
            if (!this.mNvsVideoTrack.splitClip(clipIndex, position)) {
               Debugger.logError("MeicamVideoTrack", "splitClip failed!");
               return false;
            } else {
               NvsVideoClip nvsClip = this.mNvsVideoTrack.getClipByIndex(clipIndex);
               if (nvsClip == null) {
                  Debugger.logError("MeicamVideoTrack", "splitClip error: nvsclip is null!");
                  return false;
               } else {
                  NvsVideoClip nvsClip2 = this.mNvsVideoTrack.getClipByIndex(clipIndex + 1);
                  if (nvsClip2 == null) {
                     Debugger.logError("MeicamVideoTrack", "splitClip error: new nvsclip is null!");
                     return false;
                  } else {
                     // The transition after the original clip now belongs after the second half.
                     // It is taken out of the map before displaceTransition runs, then put back at
                     // clipIndex+1.
                     MeicamVideoTransition oldTransition = null;
                     if (this.mTransitionMap.containsKey(clipIndex)) {
                        oldTransition = this.mTransitionMap.get(clipIndex);
                        this.mTransitionMap.remove(clipIndex);
                     }

                     // The native split has already shortened the first clip, so its trim out is
                     // copied back and the clip is rebound to the native clip at the same index.
                     videoClip.setTrimOutPoint(nvsClip.getTrimOut(), true);
                     videoClip.bindNvsObject(nvsClip);
                     NvsPanAndScan nvsPanAndScan = nvsClip.getPanAndScan();
                     Volume volume = videoClip.getVolumeGain();
                     // Rotation, pan and scan, and volume are copied onto the new native clip
                     // directly, because the SDK split does not carry them over through this
                     // wrapper.
                     nvsClip2.setExtraVideoRotation(videoClip.getExtraVideoRotation());
                     if (nvsPanAndScan != null) {
                        Debugger.logDebug("MeicamVideoTrack", "splitClip,setPanAndScan");
                        nvsClip2.setPanAndScan(nvsPanAndScan.pan, nvsPanAndScan.scan);
                     }

                     if (volume != null) {
                        nvsClip2.setVolumeGain(volume.getLeftVolume(), volume.getRightVolume());
                     }

                     // The clone carries every setting of the original. Its trims are then
                     // overwritten with the second half's native trim range.
                     MeicamVideoClip newVideoClip = (MeicamVideoClip)videoClip.clone();
                     newVideoClip.setMuted(videoClip.isMuted());
                     Debugger.logDebug("MeicamVideoTrack", "splitClip: newClip is muted : " + newVideoClip.isMuted());
                     newVideoClip.setTrimInPoint(nvsClip2.getTrimIn(), true);
                     newVideoClip.setTrimOutPoint(nvsClip2.getTrimOut(), true);
                     // Shifts every transition keyed at clipIndex or above up by one. For example,
                     // keys 2 and 4 become 3 and 5 once key 2 has been restored at clipIndex+1,
                     // which is 3.
                     this.displaceTransition(clipIndex, -1, 1);
                     if (oldTransition != null) {
                        this.mTransitionMap.put(clipIndex + 1, oldTransition);
                     }

                     newVideoClip.bindNvsObject(nvsClip2);
                     // For clips of video type 1, both halves get image motion sized to their own
                     // duration. The second half uses 0 when its trim out does not extend past the
                     // first half's.
                     if (videoClip.getVideoType() == 1) {
                        videoClip.addImageMove(this.mCurMakeRatio, videoClip.getDuration(), shouldImageMoveEnabled);
                        if (newVideoClip.getTrimOut() - videoClip.getTrimOut() <= 0L) {
                           newVideoClip.addNewImageMove(this.mCurMakeRatio, 0L, shouldImageMoveEnabled);
                        } else {
                           newVideoClip.addNewImageMove(this.mCurMakeRatio, newVideoClip.getDuration(), shouldImageMoveEnabled);
                        }
                     }

                     // Each effect is removed and then appended again so that it is applied
                     // through the clip now bound to nvsClip2, not left as state copied by clone.
                     List<BaseVideoClipEffect> effectList = newVideoClip.getEffectList();

                     for (BaseVideoClipEffect effect : effectList) {
                        newVideoClip.removeEffect(effect);
                     }

                     for (BaseVideoClipEffect effect : effectList) {
                        newVideoClip.appendEffect(effect);
                     }

                     List<BaseVideoClipEffect> rawEffectList = newVideoClip.getRawEffectList();

                     for (BaseVideoClipEffect effect : rawEffectList) {
                        newVideoClip.removeRawEffect(effect);
                     }

                     for (BaseVideoClipEffect effect : rawEffectList) {
                        newVideoClip.appendRawEffect(effect);
                     }

                     // Inserted last, after all native work succeeded, so list index clipIndex+1
                     // matches the new native clip.
                     this.mVideoClipList.add(clipIndex + 1, newVideoClip);
                     return true;
                  }
               }
            }
         }
      } else {
         Debugger.logError("MeicamVideoTrack", "splitClip error: current index is invalid!");
         return false;
      }
   }

   /**
    * With compact false, later clips move earlier by the removed clip's duration. For example,
    * removing a clip of duration 3 at index 1 turns in points 0, 5 and 8 into 0 and 5. With
    * compact true, the stored in points are kept.
    */
   public boolean removeClip(int clipIndex, boolean compact) {
      if (clipIndex >= 0 && clipIndex < this.mVideoClipList.size()) {
         if (!compact) {
            long moveOffset = this.mVideoClipList.get(clipIndex).getDuration();

            for(int i = clipIndex + 1; i < this.mVideoClipList.size(); ++i) {
               MeicamVideoClip clipTemp = this.mVideoClipList.get(i);
               if (clipTemp != null) {
                  clipTemp.setInPoint(clipTemp.getInPoint() - moveOffset);
               }
            }
         }

         this.mVideoClipList.remove(clipIndex);
         // Transitions on both sides of the removed clip are dropped, then later keys shift down.
         // With keys 1, 2, 3 and 5 and clipIndex 2, keys 1 and 2 go, and 3 and 5 become 2 and 4.
         this.mTransitionMap.remove(clipIndex - 1);
         this.mTransitionMap.remove(clipIndex);
         this.displaceTransition(clipIndex + 1, -1, -1);
         if (this.hasNvsObject()) {
            NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
            if (streamingContext != null) {
               streamingContext.stop(4);
            }

            // The list and transition map have already been updated before this native call.
            if (!this.mNvsVideoTrack.removeClip(clipIndex, compact)) {
               Debugger.logError("MeicamVideoTrack", "removeClip error: clipIndex is " + clipIndex);
               return false;
            }

            if (clipIndex > 0) {
               this.mNvsVideoTrack.setBuiltinTransition(clipIndex - 1, "");
            }
         }

         // Recomputed because the removed clip may have been the only image.
         this.checkContainImage();
         return true;
      } else {
         Debugger.logError("MeicamVideoTrack", "removeClip error: current index is invalid!" + clipIndex + "  " + this.mVideoClipList.size());
         return false;
      }
   }

   private boolean checkContainImage() {
      boolean isContainImage = false;
      Iterator iterator = this.mVideoClipList.iterator();

      while(iterator.hasNext()) {
         MeicamVideoClip videoClip = (MeicamVideoClip)iterator.next();
         if (videoClip.getVideoType() == 1) {
            isContainImage = true;
            break;
         }
      }

      this.setContainImage(isContainImage);
      return isContainImage;
   }

   /**
    * Reorders only mVideoClipList: no native call is made and no in points or transitions are
    * updated. Both indices must be below the current size. For example, moving 0 to 2 turns
    * [A,B,C] into [B,C,A].
    */
   public boolean moveClip(int fromClipIndex, int toClipIndex) {
      if (fromClipIndex >= 0 && fromClipIndex < this.mVideoClipList.size() && toClipIndex >= 0 && toClipIndex < this.mVideoClipList.size()) {
         MeicamVideoClip videoClip = this.mVideoClipList.remove(fromClipIndex);
         this.mVideoClipList.add(toClipIndex, videoClip);
         return true;
      } else {
         Debugger.logError("MeicamVideoTrack", "index is invalid");
         return false;
      }
   }

   /**
    * Java-side state is cleared even without a native track. In that case the method returns true.
    */
   public boolean removeAllClips() {
      this.mVideoClipList.clear();
      this.mTransitionMap.clear();
      this.setContainImage(false);
      return this.hasNvsObject() ? this.mNvsVideoTrack.removeAllClips() : true;
   }

   public IClip getClip(int clipIndex) {
      if (clipIndex >= 0 && clipIndex < this.mVideoClipList.size()) {
         return this.mVideoClipList.get(clipIndex);
      } else {
         Debugger.logError("MeicamVideoTrack", "get video clip error: index is invalid!  clipIndex: " + clipIndex + "  mVideoClipList.size: " + this.mVideoClipList.size());
         return null;
      }
   }

   /**
    * A null transition removes the one at clipIndex. The map entry is stored whether or not a
    * native track exists. On the native side, type 0 uses the packaged setter and type 1 uses the
    * built-in setter; any other type is only stored.
    */
   public void setTransition(int clipIndex, BaseTransition transition) {
      if (transition == null) {
         this.removeTransition(clipIndex);
      } else if (!(transition instanceof MeicamVideoTransition)) {
         Debugger.logError("MeicamVideoTrack", "addTransition not instance of MeicamVideoTransition : " + transition);
      } else {
         MeicamVideoTransition meicamVideoTransition = (MeicamVideoTransition)transition;
         this.mTransitionMap.put(clipIndex, meicamVideoTransition);
         if (this.hasNvsObject()) {
            switch(meicamVideoTransition.getType()) {
            case 0:
               this.mNvsVideoTrack.setPackagedTransition(clipIndex, meicamVideoTransition.getName());
               break;
            case 1:
               this.mNvsVideoTrack.setBuiltinTransition(clipIndex, transition.getName());
            }
         }
      }

   }

   /**
    * Returns the live map, so callers' changes affect this track directly.
    */
   public Map<Integer, MeicamVideoTransition> getTransitionMap() {
      return this.mTransitionMap;
   }

   public BaseTransition getTransition(int clipIndex) {
      return this.mTransitionMap.get(clipIndex);
   }

   public void removeTransition(int clipIndex) {
      this.mTransitionMap.remove(clipIndex);
      if (this.hasNvsObject()) {
         // Clears through the packaged setter with a null name, whatever the type of the
         // transition that was stored.
         this.mNvsVideoTrack.setPackagedTransition(clipIndex, (String)null);
      }

   }

   /**
    * Clears the native slot for every clip index below the clip count, including indices that had
    * no entry in the map.
    */
   public void removeAllTransitions() {
      this.mTransitionMap.clear();
      int videoClipCount = this.getClipCount();
      if (this.mNvsVideoTrack != null) {
         for(int i = 0; i < videoClipCount; ++i) {
            this.mNvsVideoTrack.setPackagedTransition(i, (String)null);
         }
      }

   }

   /**
    * The new gain is always stored, even with no native track. While muted, native gain stays at
    * zero and the stored values take effect on the next setMuted(false).
    */
   public void setVolumeGain(float leftVolume, float rightVolume) {
      this.mVolume = new Volume(leftVolume, rightVolume);
      if (this.mNvsVideoTrack == null) {
         Debugger.logError("MeicamVideoTrack", "Call setVolumeGain error: mNvsVideoTrack is null.");
      } else if (this.mMuted) {
         this.mNvsVideoTrack.setVolumeGain(0.0F, 0.0F);
      } else {
         this.mNvsVideoTrack.setVolumeGain(this.mVolume.getLeftVolume(), this.mVolume.getRightVolume());
      }
   }

   public Volume getVolumeGain() {
      return this.mVolume;
   }

   public boolean isMuted() {
      return this.mMuted;
   }

   /**
    * When mVolume is null, unmuting falls back to a gain of 1.0 on both channels.
    */
   public void setMuted(boolean muted) {
      this.mMuted = muted;
      if (this.mNvsVideoTrack == null) {
         Debugger.logError("MeicamVideoTrack", "Call setMuted error: mNvsVideoTrack is null.");
      } else if (this.mMuted) {
         this.mNvsVideoTrack.setVolumeGain(0.0F, 0.0F);
      } else if (this.mVolume != null) {
         this.mNvsVideoTrack.setVolumeGain(this.mVolume.getLeftVolume(), this.mVolume.getRightVolume());
      } else {
         this.mNvsVideoTrack.setVolumeGain(1.0F, 1.0F);
      }

   }

   /**
    * Deep-copies the track by a Gson round trip through the engine-wide Gson instance. The
    * transient native track is skipped, so the copy has to be bound again before native edits. If
    * serialization or parsing throws, an empty MeicamVideoTrack is returned instead.
    */
   public IVideoTrack clone() {
      MeicamVideoTrack dstVideoTrack = null;
      Gson gson = EditorEngineGlobalContext.getInstance().getGson();
      String json = null;

      try {
         json = gson.toJson(this);
         dstVideoTrack = (MeicamVideoTrack)gson.fromJson(json, this.getClass());
      } catch (Exception e) {
         Debugger.logErrorWithThrowable("MeicamVideoTrack", "clone, json = " + json + ", failed:", e);
      }

      if (dstVideoTrack == null) {
         dstVideoTrack = new MeicamVideoTrack();
      }

      return (IVideoTrack)dstVideoTrack;
   }

   /**
    * Works on a shallow copy of the list, so the clips themselves are changed. Video type 0 gets
    * pan 0 and scan 1 with the flag as the third argument. Type 1 gets image motion mode 2. Null
    * clips and other types are skipped by the nested do-while loops.
    */
   public void setAllVideoAndImageFullOfLiveWindow(boolean isFullOfLiveWindow) {
      Debugger.logDebug("MeicamVideoTrack", "setAllVideoAndImageFullOfLiveWindow ,");
      List<IVideoClip> videoClipList = this.getClipList();
      if (videoClipList != null && !videoClipList.isEmpty()) {
         Debugger.logDebug("MeicamVideoTrack", "refreshSpanAndZoom ,videoClipList size:" + videoClipList.size());
         Iterator iterator = videoClipList.iterator();

         while(true) {
            IVideoClip videoClip;
            do {
               do {
                  if (!iterator.hasNext()) {
                     return;
                  }

                  videoClip = (IVideoClip)iterator.next();
               } while(videoClip == null);
            } while(videoClip.getVideoType() != 0 && videoClip.getVideoType() != 1);

            if (videoClip.getVideoType() == 0) {
               Debugger.logDebug("MeicamVideoTrack", "refreshSpanAndZoom ,setPanAndScan:1");
               videoClip.setPanAndScan(0.0F, 1.0F, isFullOfLiveWindow);
            }

            if (videoClip.getVideoType() == 1) {
               Debugger.logDebug("MeicamVideoTrack", "refreshSpanAndZoom ,setImageMotionMode:ROI");
               videoClip.setImageMotionMode(2);
            }
         }
      }
   }

   public void setIsApplyBackgroundToAll(boolean applyBackgroundToAll) {
      this.mIsApplyBackgroundToAll = applyBackgroundToAll;
   }

   public boolean isApplyBackgroundToAll() {
      return this.mIsApplyBackgroundToAll;
   }

   public int getType() {
      return 0;
   }

   /**
    * Walks the clips and adds up durations until the sum exceeds timelinePos. With durations 3, 4
    * and 5, position 6 gives running sums of 3 and then 7, so the second clip is returned. A
    * position of 12 or beyond returns the last clip. With no native track it returns null.
    */
   public IVideoClip getClipByTimelinePostion(long timelinePos) {
      if (!this.hasNvsObject()) {
         return null;
      } else {
         if (!this.mVideoClipList.isEmpty() && timelinePos >= 0L) {
            long duration = 0L;
            Iterator iterator = this.mVideoClipList.iterator();

            MeicamVideoClip videoClip;
            while(iterator.hasNext()) {
               videoClip = (MeicamVideoClip)iterator.next();
               if (videoClip == null) {
                  continue;
               }

               duration += videoClip.getDuration();
               if (duration > timelinePos) {
                  return videoClip;
               }
            }

            if (!this.mVideoClipList.isEmpty()) {
               videoClip = this.mVideoClipList.get(this.mVideoClipList.size() - 1);
               return videoClip;
            }
         }

         return null;
      }
   }

   /**
    * Uses each clip's stored [inPoint, outPoint) range instead of adding up durations. A position
    * that falls in a gap, or at or past the last out point, returns null.
    */
   public IVideoClip getClipByTimelinePositionForMultiTrack(long timelinePos) {
      if (!this.hasNvsObject()) {
         return null;
      } else {
         if (!this.mVideoClipList.isEmpty() && timelinePos >= 0L) {
            Iterator iterator = this.mVideoClipList.iterator();

            while(iterator.hasNext()) {
               MeicamVideoClip videoClip = (MeicamVideoClip)iterator.next();
               if (videoClip != null) {
                  long clipStart = videoClip.getInPoint();
                  long clipEnd = videoClip.getOutPoint();
                  if (clipStart <= timelinePos && clipEnd > timelinePos) {
                     return videoClip;
                  }
               }
            }
         }

         return null;
      }
   }

   public IVideoClip getClipByTimelinePositionForMultiTrackNextClip(long timelinePos) {
      if (!this.hasNvsObject()) {
         return null;
      } else {
         if (!this.mVideoClipList.isEmpty() && timelinePos >= 0L) {
            // Sorts mVideoClipList itself by in point, so this lookup also reorders the track's
            // own list. Pairs with a null clip compare as equal.
            this.mVideoClipList.sort(new Comparator<MeicamVideoClip>() {
               public int compare(MeicamVideoClip x, MeicamVideoClip y) {
                  return x != null && y != null ? Long.compare(x.getInPoint(), y.getInPoint()) : 0;
               }
            });
            Iterator iterator = this.mVideoClipList.iterator();

            // Returns the first clip, in in-point order, that starts strictly after timelinePos. A
            // clip starting exactly at timelinePos is skipped.
            while(iterator.hasNext()) {
               MeicamVideoClip videoClip = (MeicamVideoClip)iterator.next();
               if (videoClip != null) {
                  long clipStart = videoClip.getInPoint();
                  if (clipStart > timelinePos) {
                     return videoClip;
                  }
               }
            }
         }

         return null;
      }
   }

   public int getClipIndex(IVideoClip clip) {
      // Returns -1 when the clip is not on this track. Matching uses the clip's equals.
      return this.mVideoClipList.indexOf(clip);
   }

   /**
    * Computes the start as the sum of the durations of the clips before index, ignoring the stored
    * in points. index may equal the size, which gives the total length; with durations 2, 3 and 4,
    * index 2 gives 5. Indices out of range log an error and return 0.
    */
   public long getClipInPoint(int index) {
      if (index >= 0 && index <= this.mVideoClipList.size()) {
         long startPoint = 0L;

         for(int i = 0; i < index; ++i) {
            IVideoClip clip = this.mVideoClipList.get(i);
            startPoint += clip.getDuration();
         }

         return startPoint;
      } else {
         Debugger.logError("MeicamVideoTrack", "getClipInPoint err, index = " + index + "count = " + this.getClipCount());
         return 0L;
      }
   }

   public long setInPoint(int clipIndex, long newPoint) {
      return -1L;
   }

   public long setOutPoint(int clipIndex, long newPoint) {
      return -1L;
   }

   protected boolean hasNvsObject() {
      return this.mNvsVideoTrack != null;
   }

   // Shifts transitions keyed in [fromClipIndex, toClipIndex) by displacement; a negative toClipIndex means no upper bound.
   private boolean displaceTransition(int fromClipIndex, int toClipIndex, int displacement) {
      // A negative upper bound is widened to Integer.MAX_VALUE, so every key at or above
      // fromClipIndex is moved.
      if (toClipIndex < 0) {
         toClipIndex = Integer.MAX_VALUE;
      }

      Map<Integer, MeicamVideoTransition> tempTransitionMap = new HashMap();
      Iterator<Map.Entry<Integer, MeicamVideoTransition>> iterator = this.mTransitionMap.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<Integer, MeicamVideoTransition> transitionInfo = iterator.next();
         Integer fromClipIndexTmp = transitionInfo.getKey();
         MeicamVideoTransition transition = transitionInfo.getValue();
         // Moved entries are removed through the iterator and collected in a separate map. Writing
         // shifted keys straight back could overwrite an entry not yet visited: shifting keys 3
         // and 4 by +1 would put 3 onto 4 before 4 itself moved.
         if (fromClipIndexTmp >= fromClipIndex && fromClipIndexTmp < toClipIndex) {
            tempTransitionMap.put(fromClipIndexTmp + displacement, transition);
            iterator.remove();
         }
      }

      this.mTransitionMap.putAll(tempTransitionMap);
      return true;
   }

   public int getTransitionCount() {
      // The null check returns 0 for an instance whose map was never set, as can happen when Gson
      // builds an instance from JSON without that field.
      return this.mTransitionMap != null ? this.mTransitionMap.size() : 0;
   }
}

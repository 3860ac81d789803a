/*
 * Copies the launch Intent's extras into the fields of TemplateReleaseActivity and looks up two
 * service providers through the ARouter router. The activity calls ARouter's inject(this) first in
 * onCreate, and its later steps read the fields set here. Most reads pass the field's current
 * value as the default, so a missing key leaves that value in place.
 */
package com.coloros.videoeditor.template.release;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.user._api.IUserInfoProvider;

import java.util.ArrayList;

public class TemplateReleaseActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a TemplateReleaseActivity, or the cast throws ClassCastException.
    TemplateReleaseActivity substitute = (TemplateReleaseActivity)target;
    // Intent's boolean, int and long getters return the given default when the key is absent or
    // the intent has no extras at all, so these reads need no null check.
    substitute.mFromUGC = substitute.getIntent().getBooleanExtra("ugc_from", substitute.mFromUGC);
    substitute.mFromPublish = substitute.getIntent().getBooleanExtra("publish", substitute.mFromPublish);
    // String reads go through getExtras(), which returns null for an intent without extras; the
    // null check then keeps the field's current value instead of calling getString on null.
    substitute.mVideoPath = substitute.getIntent().getExtras() == null ? substitute.mVideoPath : substitute.getIntent().getExtras().getString("videoPath", substitute.mVideoPath);
    substitute.mVideoType = substitute.getIntent().getIntExtra("videoType", substitute.mVideoType);
    substitute.mPosterPath = substitute.getIntent().getExtras() == null ? substitute.mPosterPath : substitute.getIntent().getExtras().getString("posterPath", substitute.mPosterPath);
    substitute.mGifPosterPath = substitute.getIntent().getExtras() == null ? substitute.mGifPosterPath : substitute.getIntent().getExtras().getString("gifPosterPath", substitute.mGifPosterPath);
    substitute.mTitle = substitute.getIntent().getExtras() == null ? substitute.mTitle : substitute.getIntent().getExtras().getString("title", substitute.mTitle);
    substitute.mDesc = substitute.getIntent().getExtras() == null ? substitute.mDesc : substitute.getIntent().getExtras().getString("desc", substitute.mDesc);
    // Unlike the reads above, no default is passed here, so a missing key sets the list to null.
    substitute.mMusicNames = (ArrayList<String>)substitute.getIntent().getSerializableExtra("musicName");
    substitute.mKeepVoice = substitute.getIntent().getBooleanExtra("keepVoice", substitute.mKeepVoice);
    substitute.mScaleType = substitute.getIntent().getIntExtra("scaleType", substitute.mScaleType);
    substitute.mVideoWidth = substitute.getIntent().getIntExtra("videoWidth", substitute.mVideoWidth);
    substitute.mVideoHeight = substitute.getIntent().getIntExtra("videoHeight", substitute.mVideoHeight);
    substitute.mClip = substitute.getIntent().getExtras() == null ? substitute.mClip : substitute.getIntent().getExtras().getString("clip", substitute.mClip);
    substitute.mClipSize = substitute.getIntent().getIntExtra("clipSize", substitute.mClipSize);
    substitute.mIsRepeat = substitute.getIntent().getBooleanExtra("isrepeat", substitute.mIsRepeat);
    substitute.mCaption = (ArrayList<Integer>)substitute.getIntent().getSerializableExtra("caption");
    // The key "isFramePoster" fills mPublishType, which the activity reads as the cover type code
    // (0, 1 or 2).
    substitute.mPublishType = substitute.getIntent().getIntExtra("isFramePoster", substitute.mPublishType);
    substitute.mVideoDuration = substitute.getIntent().getLongExtra("videoDuration", substitute.mVideoDuration);
    substitute.mGifDuration = substitute.getIntent().getLongExtra("gifDuration", substitute.mGifDuration);
    substitute.mVideoId = substitute.getIntent().getLongExtra("videoId", substitute.mVideoId);
    substitute.mIsStory = substitute.getIntent().getExtras() == null ? substitute.mIsStory : substitute.getIntent().getExtras().getString("isStory", substitute.mIsStory);
    substitute.mTemplateUuId = substitute.getIntent().getExtras() == null ? substitute.mTemplateUuId : substitute.getIntent().getExtras().getString("uuid", substitute.mTemplateUuId);
    substitute.mSynchronizeToPictorial = substitute.getIntent().getBooleanExtra("synchronizeToPictorial", substitute.mSynchronizeToPictorial);
    substitute.mTagId = substitute.getIntent().getExtras() == null ? substitute.mTagId : substitute.getIntent().getExtras().getString("classifyTagId", substitute.mTagId);
    substitute.mTagName = substitute.getIntent().getExtras() == null ? substitute.mTagName : substitute.getIntent().getExtras().getString("classifyTagName", substitute.mTagName);
    substitute.mPictorialTitle = substitute.getIntent().getExtras() == null ? substitute.mPictorialTitle : substitute.getIntent().getExtras().getString("synchronizePictorialTitle", substitute.mPictorialTitle);
    substitute.mPictorialContent = substitute.getIntent().getExtras() == null ? substitute.mPictorialContent : substitute.getIntent().getExtras().getString("synchronizePictorialDescription", substitute.mPictorialContent);
    substitute.mVideoResolution = substitute.getIntent().getExtras() == null ? substitute.mVideoResolution : substitute.getIntent().getExtras().getString("videoResolution", substitute.mVideoResolution);
    substitute.mIsHasSynchronizeView = substitute.getIntent().getBooleanExtra("isHasSynchronizeView", substitute.mIsHasSynchronizeView);
    substitute.mSynchronizeSelectDefaultValue = substitute.getIntent().getBooleanExtra("synchronizeSelectDefaultValue", substitute.mSynchronizeSelectDefaultValue);
    // Providers are resolved by route path rather than by extra; the activity checks
    // mUserInfoProvider for null before reading the user from it.
    substitute.mUserInfoProvider = (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();
    substitute.mIResourceProvider = (IResourceProvider) ARouter.getInstance().build("/resource/api").navigation();
  }
}

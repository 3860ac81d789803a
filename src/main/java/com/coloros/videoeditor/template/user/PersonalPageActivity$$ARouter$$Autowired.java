/*
 * Injects the activity's user-info provider: inject casts the target and assigns mUserInfoProvider
 * from the object ARouter returns for the "/mine/api" path. PersonalPageActivity triggers this
 * from onCreate through ARouter's inject.
 */
package com.coloros.videoeditor.template.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.user._api.IUserInfoProvider;

public class PersonalPageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PersonalPageActivity substitute = (PersonalPageActivity)target;
    // A direct assignment works because the field is package-private and this class is in the same
    // package.
    substitute.mUserInfoProvider = (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();
  }
}

/*
 * Declares an empty view and presenter pair for cartoon screens, without methods.
 */
package com.coloros.videoeditor.cartoon;

import com.coloros.videoeditor.BaseView;

public interface ICartoonContract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter{

    }
}

// Stand-in for the MVP SDK's view-state view type: a view whose state the SDK could keep; a plain marker here.
package com.renvozo.mvp.viewstate.view;

import com.renvozo.mvp.base.view.MvpView;

public interface MvpViewStateView extends MvpView {
}

// Stand-in for the MVP SDK's base view type: a marker interface that activities/fragments implement.
package com.renvozo.mvp.base.view;

public interface MvpView {
}

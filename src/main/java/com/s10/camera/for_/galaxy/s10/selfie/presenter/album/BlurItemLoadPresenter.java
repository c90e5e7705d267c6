/*
 * Loads the blur list for the blur panel: a task on the executor from getSingleExecutor reads the
 * defocus item JSON from assets, parses it with Gson into BlurBean objects, and passes them to the
 * view.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import com.google.gson.reflect.TypeToken;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.BlurContract;

import java.util.List;

public class BlurItemLoadPresenter extends BlurContract.BlurPresenter {

    @Override
    public void loadBlurs() {
        ExecutorManager.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String json = AssetPathUtil.readText("selfie/atmosphere/Defocus/item_data.json");
                List<BlurBean> beans = GsonProvider.getInstance().getGson().fromJson(json, new TypeToken<List<BlurBean>>() {
                }.getType());
                // showBlurs is called on the executor thread, and only if the view is still
                // attached when parsing ends.
                if (isViewAttached())
                    ((BlurContract.BlurView) getView()).showBlurs(beans);
            }
        });
    }

}

/*
 * Holds a list of folder beans, each with sub-nodes, that a subclass loads on a worker thread, and
 * tells a listener on the main thread when loading ends. executeLoadDataSource skips the load when
 * a non-empty list already exists, stores what loadDataSource returns, then posts the completion
 * callback through a main-looper Handler. resetAlpha and resetSelect walk every folder's sub-nodes
 * and skip any that are not AbsSubNodeBean, to restore alpha values or move each changed folder's
 * selection back to its original item. The listener is transient, so Java serialization does not
 * carry it, and destroy leaves it in place.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件夹列表数据源抽象类
 *
 */
public abstract class AbsFolderModel<FolderBean extends AbsPackageBean, SubItemBean extends AbsSubNodeBean> implements Serializable {
    /**
     * Null until loaded. An empty list counts as not ready, so executeLoadDataSource will load
     * again.
     */
    protected ArrayList<FolderBean> mDataSource;
    protected FolderBean mOpenFolderBean;

    /**
     * 设置加载数据完成的接口
     */
    public void setOnDataModelListener(IOnDataModelListener dataModelListener){
        this.mListener = dataModelListener;
    }

    /**
     * 开始加载数据源
     */
    @WorkerThread
    public void executeLoadDataSource(){
        // Once non-empty data exists, later calls neither reload nor notify the listener.
        if (isDataReady()) {
            return;
        }

        // A null or empty result still reaches the listener below, and the next call will try
        // loading again.
        setDataSource(loadDataSource());

        if (mListener != null) {
            // Binding to the main looper makes the callback run on the UI thread, though this
            // method runs on a worker thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable updateTaskExecutor = new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time because the listener can be set to null between
                    // posting and running.
                    if (mListener == null){
                        return;
                    }
                    mListener.onDataModelLoadComplete();
                }
            };
            mainHandler.post(updateTaskExecutor);
        }
    }

    /**
     * 业务侧加载数据源实现方法
     * @return 数据源
     */
    @WorkerThread
    protected abstract ArrayList<FolderBean> loadDataSource();

    /**
     * 数据源是否准备好
     * @return 是否准备好
     */
    public boolean isDataReady(){
        return mDataSource != null && mDataSource.size() > 0;
    }

    /**
     * 重置所有子项的透明度
     */
    public void resetAlpha() {
        if (!isDataReady()) {
            return;
        }
        for (AbsPackageBean packageBean : mDataSource) {
            if (packageBean.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode node : packageBean.subNodes) {
                if (!(node instanceof AbsSubNodeBean)) {
                    continue;
                }
                AbsSubNodeBean absNode = (AbsSubNodeBean) node;
                //透明度与建议透明度不同时,标记为用户变更过透明度
                if (absNode instanceof FacePartSubItemBean) {
                    if (absNode.getAlpha() != absNode.getSuggestAlpha()) {
                        absNode.setAlphaChangeByUser(true);
                    }
                }

                // Runs for every AbsSubNodeBean node, flagged or not. The flag above is set first,
                // so it records the alpha as it was before this reset.
                absNode.resetAlpha();
            }
        }
    }

    /**
     * 重置所有变更过的文件夹的子项为原图
     * @return  数据源发生过变更
     */
    public boolean resetSelect() {
        if (!isDataReady()) {
            return false;
        }
        // Becomes true once any folder's selection is moved, so callers can tell whether a refresh
        // is needed.
        boolean isPackageBeanChange = false;
        for (AbsPackageBean packageBean : mDataSource) {
            // Assumes every folder has a selected sub-item. Folders whose selection is already the
            // original are left as they are.
            if (packageBean.getSelectSubItemBean().isOriginal()) {
                continue;
            }
            if (packageBean.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode node : packageBean.subNodes) {
                if (!(node instanceof AbsSubNodeBean)) {
                    continue;
                }
                AbsSubNodeBean absNode = (AbsSubNodeBean) node;
                if (absNode.isOriginal()) {
                    packageBean.setSelectSubItemBean(absNode);
                    isPackageBeanChange = true;
                    // Only the first original node becomes the selection. A folder with no
                    // original node stays unchanged and does not set the flag.
                    break;
                }
            }
        }
        return isPackageBeanChange;
    }

    /**
     * 获取数据源
     */
    public ArrayList<FolderBean> getDataSource() {
        return mDataSource;
    }

    protected void setDataSource(ArrayList<FolderBean> dataSource){
        this.mDataSource = dataSource;
    }

    public FolderBean getOpenFolderBean() {
        return mOpenFolderBean;
    }

    public void setOpenFolderBean(FolderBean openFolderBean) {
        this.mOpenFolderBean = openFolderBean;
    }

    /**
     * 数据加载完成监听器
     */
    private transient IOnDataModelListener mListener;

    /**
     * 资源类数据加载监听器
     */
    public interface IOnDataModelListener extends Serializable {
        /**
         * 当资源类数据加载完成的时候
         */
        void onDataModelLoadComplete();
    }

    /**
     * Once the list is cleared, isDataReady returns false, so a later executeLoadDataSource loads
     * again. The listener stays set.
     */
    public void destroy(){
        mDataSource = null;
        mOpenFolderBean = null;
    }
}

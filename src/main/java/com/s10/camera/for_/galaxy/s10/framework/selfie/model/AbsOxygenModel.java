/*
 * Keeps a flat list of IOxygenItem beans plus one selected bean, loaded once by a subclass on a
 * worker thread. executeLoadDataSource returns early when a non-empty list exists, stores the
 * loadDataSource result, and posts the completion callback to the main looper. clearDateSource and
 * destroy both drop the list, so the next load call runs loadDataSource again. Unlike the folder
 * model's listener, IOxygenDataModelListener does not extend Serializable, and its field is
 * transient.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.s10.camera.for_.galaxy.s10.framework.selfie.data.IOxygenItem;

import java.io.Serializable;
import java.util.List;

/**
 * 列表数据源抽象类
 *
 */
public abstract class AbsOxygenModel<Bean extends IOxygenItem> implements Serializable {
    /**
     * Private, so subclasses can replace it only through setDataSource.
     */
    private List<Bean> mDataSource;
    private Bean mSelectBean;

    /**
     * 设置加载数据完成的接口
     */
    public void setOnDataModelListener(IOxygenDataModelListener dataModelListener){
        this.mListener = dataModelListener;
    }

    /**
     * 开始加载数据源
     */
    @WorkerThread
    public void executeLoadDataSource(){
        if (isDataReady()) {
            return;
        }

        // A null or empty result still notifies the listener, and a later call loads again.
        setDataSource(loadDataSource());

        if (mListener != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable updateTaskExecutor = new Runnable() {
                @Override
                public void run() {
                    // The listener may have been cleared between posting and running.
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
    protected abstract List<Bean> loadDataSource();

    /**
     * 数据源是否准备好
     * @return 是否准备好
     */
    public boolean isDataReady(){
        return mDataSource != null && mDataSource.size() > 0;
    }

    /**
     * 清除数据源
     */
    public void clearDateSource(){
        // Drops only the list and keeps the selected bean, while destroy clears both.
        mDataSource = null;
    }

    /**
     * 获取数据源
     */
    public List<Bean> getDataSource() {
        return mDataSource;
    }

    protected void setDataSource(List<Bean> dataSource){
        this.mDataSource = dataSource;
    }

    public Bean getSelectBean() {
        return mSelectBean;
    }

    public void setSelectBean(Bean selectBean) {
        this.mSelectBean = selectBean;
    }

    /**
     * 数据加载完成监听器
     */
    private transient IOxygenDataModelListener mListener;

    /**
     * 资源类数据加载监听器
     */
    public interface IOxygenDataModelListener  {
        /**
         * 当资源类数据加载完成的时候
         */
        void onDataModelLoadComplete();
    }

    public void destroy(){
        mDataSource = null;
        mSelectBean = null;
    }
}

package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

// 任务完成回调 如果使用TaskDispatcher来处理异步任务 应该使用这个作为回调
public interface TaskCallback {
    //成功
    void onSuccess(Object result);

    //失败/取消/异常
    void onError();
}

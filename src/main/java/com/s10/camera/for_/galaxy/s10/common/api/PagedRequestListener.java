package com.s10.camera.for_.galaxy.s10.common.api;

import com.s10.camera.for_.galaxy.s10.framework.common.api.bean.ErrorBean;
import com.s10.camera.for_.galaxy.s10.framework.common.api.exception.APIException;
import com.s10.camera.for_.galaxy.s10.framework.common.api.interfaces.NewRequestListener;

/**
 * Listener for requests that feed a pull-to-refresh list: on any error it tells the list's
 * handler (message 7) so the refresh spinner stops. Subclasses must keep a concrete type argument.
 */
public abstract class PagedRequestListener<T> extends NewRequestListener<T> {

    /**
     * A page holding fewer than (page size - REFRESH_THRESHOLD) items is the last one.
     */
    public static final int REFRESH_THRESHOLD = 0;

    protected final RequestHandler handler;

    public PagedRequestListener(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void deliverResult(int statusCode, T object) {
    }

    @Override
    public void deliverApiError(ErrorBean errorBean) {
        notifyRefreshDone();
    }

    @Override
    public void deliverRequestError(APIException apiException) {
        notifyRefreshDone();
    }

    private void notifyRefreshDone() {
        if (handler != null) {
            handler.obtainMessage(RequestHandler.MSG_REFRESH_DONE).sendToTarget();
        }
    }
}

// Stand-in for the makeup SDK's renderer callback object (the native renderer calls back through it
// when an AR effect is ready, triggered, or asks for input info). Keeps the listeners it was given.
package com.renvozo.makeup.render;

public class RealtimeRendererCallBack {
    private ListenerArReadyCallBack listenerRendererCallBack;
    private ListenerCurrentEffectTriggerCallback listenerCurrentEffectTriggerCallback;
    private ListenerInputInfoKeyCallback listenerInputInfoKeyCallback;

    public void setListenerRendererCallBack(ListenerArReadyCallBack listener) {
        this.listenerRendererCallBack = listener;
    }

    public void setListenerCurrentEffectTriggerCallback(ListenerCurrentEffectTriggerCallback listener) {
        this.listenerCurrentEffectTriggerCallback = listener;
    }

    public void setListenerInputInfoKeyCallback(ListenerInputInfoKeyCallback listener) {
        this.listenerInputInfoKeyCallback = listener;
    }

    public ListenerArReadyCallBack getListenerRendererCallBack() {
        return listenerRendererCallBack;
    }

    public ListenerCurrentEffectTriggerCallback getListenerCurrentEffectTriggerCallback() {
        return listenerCurrentEffectTriggerCallback;
    }

    public ListenerInputInfoKeyCallback getListenerInputInfoKeyCallback() {
        return listenerInputInfoKeyCallback;
    }

    public interface ListenerArReadyCallBack {
        void arRendererReadyCallback(Object withTag, boolean isBindingSucc);
    }

    public interface ListenerCurrentEffectTriggerCallback {
        void currentEffectTriggerCallback(Object effect);
    }

    public interface ListenerInputInfoKeyCallback {
        void inputInfoKeyCallback(Object withTag, String[] infoKeys);
    }
}

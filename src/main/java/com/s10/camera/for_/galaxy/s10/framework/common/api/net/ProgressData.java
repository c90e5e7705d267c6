/*
 * Base for progress records whose toString lists, by reflection, the declared fields of the
 * runtime class; it also defines a download state enum.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.net;

import java.lang.reflect.Field;

public class ProgressData {

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        try {
            // Only fields declared on the runtime class are listed, not inherited ones, each as
            // name=value followed by two spaces. If reading any field throws, the whole result is
            // an empty string.
            Field[] field = getClass().getDeclaredFields();

            for (int j = 0; j < field.length; j++) {
                Field f = field[j];
                builder.append(f.getName() + "=" + f.get(this) + "  ");
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public ProgressData() {

    }

    public enum DownloadStateEnum {
        UNSTART,//未开始
        START,//启动下载
        TRANSFERRING,//正在下载
        INTERRUPT,//中断
        FAILURE,//失败
        SUCCESS//下载成功
    }

}

/*
 * Reads an XML resource with a pull parser and builds one SecurityProgram from the attributes of
 * each "program" start tag. A program is kept only if it has a package name and
 * CameraUtils.isAppInstalled reports that package on this device. Any exception aborts the whole
 * parse with null, so callers get either the full filtered list or nothing. The parser is closed
 * in the finally block on both paths.
 */
package com.renvozo.library.camera.security;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.CameraUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 xml 资源读取可能拦截相机权限的安全软件，只返回设备上已安装的。
 */
public class SecurityProgramLoader {
    private static final String TAG = "SecurityProgramLoader";
    private final Context context;

    public SecurityProgramLoader(Context context) {
        this.context = context;
    }

    /**
     * Null means the parse failed. An empty list means no listed program is installed.
     */
    @Nullable
    public List<MTCamera.SecurityProgram> parse(@XmlRes int xmlRes) {
        List<MTCamera.SecurityProgram> programs = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xmlRes);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "program".equals(parser.getName())) {
                    MTCamera.SecurityProgram program = new MTCamera.SecurityProgram();
                    program.name = parser.getAttributeValue(null, "name");
                    program.packageName = parser.getAttributeValue(null, "packageName");
                    program.type = parser.getAttributeValue(null, "type");
                    program.value = parser.getAttributeValue(null, "value");
                    program.brand = parser.getAttributeValue(null, "brand");
                    program.manufacturer = parser.getAttributeValue(null, "manufacturer");
                    // Entries without a packageName attribute are skipped without an install
                    // check.
                    if (program.packageName != null && CameraUtils.isAppInstalled(context, program.packageName)) {
                        programs.add(program);
                    }
                }
                // next() moves to the following event, and the loop ends at END_DOCUMENT.
                event = parser.next();
            }
        } catch (Exception e) {
            CameraLog.e(TAG, "Failed to parse security programs: " + e);
            // Programs collected before the failure are discarded.
            return null;
        } finally {
            // The parser is still null when getXml itself threw.
            if (parser != null) {
                parser.close();
            }
        }
        return programs;
    }
}

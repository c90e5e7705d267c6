// Stand-in for the core plist parser. Reads an XML property list from the assets (when an
// AssetManager is given) or from the file system: dict and array become MteDict, string stays a
// String, integer an Integer, real a Float, true/false a Boolean. Returns null if it can't be read.
package com.renvozo.core.parse;

import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

public class MtePlistParser {

    public MteDict parse(String path, AssetManager assetManager) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = assetManager != null ? assetManager.open(path) : new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                    Object root = readValue(parser);
                    return root instanceof MteDict ? (MteDict) root : null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /** Reads the value whose start tag the parser is on and leaves it on the matching end tag. */
    private Object readValue(XmlPullParser parser) throws Exception {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            MteDict dict = new MteDict();
            String key = null;
            int event = parser.next();
            while (!(event == XmlPullParser.END_TAG && "dict".equals(parser.getName()))) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else {
                        dict.setObjectForKey(key, readValue(parser));
                        key = null;
                    }
                }
                event = parser.next();
            }
            return dict;
        } else if ("array".equals(tag)) {
            MteDict array = new MteDict();
            int event = parser.next();
            while (!(event == XmlPullParser.END_TAG && "array".equals(parser.getName()))) {
                if (event == XmlPullParser.START_TAG) {
                    array.addObject(readValue(parser));
                }
                event = parser.next();
            }
            return array;
        } else if ("true".equals(tag) || "false".equals(tag)) {
            parser.next();
            return "true".equals(tag);
        }
        String text = parser.nextText().trim();
        if ("integer".equals(tag)) {
            return Integer.valueOf(text);
        } else if ("real".equals(tag)) {
            return Float.valueOf(text);
        }
        return text;
    }
}

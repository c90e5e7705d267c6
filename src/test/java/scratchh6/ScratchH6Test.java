package scratchh6;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchH6Test {
    @Test
    public void probe() throws Exception {
        System.out.println("H6 ext=" + Environment.getExternalStorageDirectory() + " pub=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        System.out.println("H6 ext canon=" + Environment.getExternalStorageDirectory().getCanonicalPath());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ProviderInfo info = pm.resolveContentProvider("com.s10.camera.for.galaxy.s10.fileprovider", PackageManager.GET_META_DATA);
        System.out.println("H6 info=" + info + " meta=" + (info == null ? null : info.metaData));
        if (info != null) {
            XmlResourceParser p = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
            System.out.println("H6 parser=" + p);
            int t;
            while (p != null && (t = p.next()) != XmlResourceParser.END_DOCUMENT) {
                if (t == XmlResourceParser.START_TAG) {
                    System.out.println("H6 tag=" + p.getName() + " name=" + p.getAttributeValue(null, "name") + " path=" + p.getAttributeValue(null, "path"));
                }
            }
        }
    }
}

// Stand-in for the image library's log switch (ProGuard name dr.d_2): universal-image-loader's L.writeLogs.
package dr;

import com.nostra13.universalimageloader.utils.L;

public class d_2 {

    public static void b(boolean writeLogs) {
        L.writeLogs(writeLogs);
    }
}

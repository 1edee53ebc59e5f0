/*
 * The constructor reads the paths XML once and fills roots with name to canonical directory. The
 * static belongsToRoot then checks by string prefix whether a path lies inside such a root.
 */
package provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The roots, by name, that the manifest's FileProvider for one authority lists in its
 * android.support.FILE_PROVIDER_PATHS meta-data (files-path and external-files-path entries).
 */
public final class FileRootStrategy {

    public final String authority;
    /**
     * Keyed by each entry's name attribute; a repeated name keeps the last entry.
     */
    public final HashMap roots = new HashMap();

    public FileRootStrategy(Context context, String authority) {
        this.authority = authority;
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser parser = info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS")) {
            for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                File base = null;
                // Tags other than these two leave base null and are skipped.
                if (type == XmlPullParser.START_TAG && parser.getName().equals("files-path")) {
                    base = context.getFilesDir();
                } else if (type == XmlPullParser.START_TAG && parser.getName().equals("external-files-path")) {
                    // getExternalFilesDir returns null when shared storage is unavailable, and
                    // such an entry is then skipped.
                    base = context.getExternalFilesDir(null);
                }
                if (base != null) {
                    // Canonical form resolves ".." and symbolic links, so the prefix test in
                    // belongsToRoot compares real paths.
                    roots.put(parser.getAttributeValue(null, "name"),
                            new File(base, parser.getAttributeValue(null, "path")).getCanonicalFile());
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // Parse errors surface as an unchecked exception.
            throw new IllegalArgumentException("Failed to parse the paths of " + authority, e);
        }
    }

    /**
     * True when path is rootPath itself or lies under it.
     */
    public static boolean belongsToRoot(String path, String rootPath) {
        // With root "/data/files", "/data/files/a" and "/data/files" match, but "/data/files2/a"
        // doesn't, because the prefix checked is "/data/files/".
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }
}

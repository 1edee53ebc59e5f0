/*
 * Handles WebView page events for two hosts chosen by ref. With ref 1, each non-empty page title
 * is copied into the toolbar of a WebbrowserActivity. With ref 0, a page's file input opens a
 * system picker through the activity, and the page's ValueCallback is kept in the static
 * AppPrefs.filePathCallback until it is answered or a later request replaces it. Any other ref
 * gets the default WebChromeClient behaviour for both events.
 */
package app.melvivel.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import caldavex.melvivel.R;
import caldavex.melvivel.WebbrowserActivity;
import prefs.AppPrefs;

public final class BrowserChromeClient extends WebChromeClient {
    public final Activity act;
    /**
     * Selects the behaviour: 1 updates the toolbar title, 0 handles file choosers, and any other
     * value only gets the superclass behaviour.
     */
    public final int ref;

    public BrowserChromeClient(Activity act, int ref) {
        this.ref = ref;
        this.act = act;
    }

    public void onReceivedTitle(WebView view, String title) {
        switch (this.ref) {
            case 1:
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    // The cast needs act to be a WebbrowserActivity whenever ref is 1; a null or
                    // empty title leaves the toolbar text as it was.
                    View toolbar = ((WebbrowserActivity) this.act).toolbarView;
                    View titleView = toolbar.findViewById(R.id.Toolbar_tv_title);
                    TextView pageTitle = (TextView) titleView;
                    pageTitle.setText(title);
                }
                break;
            default:
                super.onReceivedTitle(view, title);
        }
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        switch (this.ref) {
            case 0:
                // A request still pending from an earlier chooser is answered with null, so that
                // page's input ends with no file before the new callback takes its place.
                ValueCallback callback = AppPrefs.filePathCallback;
                if (callback != null)
                    callback.onReceiveValue(null);

                AppPrefs.filePathCallback = filePathCallback;

                // Null params count as an empty accept list, which keeps the wildcard type.
                String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : new String[0];

                String mimeType = "*/*";
                // Only the first accept type is used, so accept types {"image/png",
                // "application/pdf"} give mimeType "image/png".
                if (acceptTypes != null && acceptTypes.length > 0 && acceptTypes[0] != null && !acceptTypes[0].isEmpty()) {
                    mimeType = acceptTypes[0];
                }

                Intent i;
                // From API 33 the system photo picker is used for images, videos or any type. Image
                // or video types narrow it; other types go to the document picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (mimeType.startsWith("image/") || mimeType.startsWith("video/") || "*/*".equals(mimeType))) {
                    i = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    if (mimeType.startsWith("image/")) {
                        i.setType("image/*");
                    } else if (mimeType.startsWith("video/")) {
                        i.setType("video/*");
                    }
                } else {
                    // This branch runs below API 33, or for non-media types such as
                    // application/pdf at any level, and filters the document picker to that exact
                    // type.
                    i = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType);
                    // A wildcard request that reaches the document picker is narrowed to images.
                    if ("*/*".equals(mimeType)) {
                        i.setType("image/*");
                    }
                }

                // A camera option is offered only when the page asked for capture.
                Intent cameraIntent = (fileChooserParams != null && fileChooserParams.isCaptureEnabled()) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE) : null;
                Intent chooser = new Intent(Intent.ACTION_CHOOSER)
                        .putExtra(Intent.EXTRA_INTENT, i)
                        .putExtra(Intent.EXTRA_TITLE, "Select file");

                if (cameraIntent != null) {
                    // The camera entry is added only if some app can handle it, so the chooser
                    // never lists an option that cannot open.
                    if (cameraIntent.resolveActivity(this.act.getPackageManager()) != null) {
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
                    }
                }

                // Returning true tells the WebView this class has taken the request, so
                // filePathCallback must be answered later; the chooser's result comes back to act
                // with request code 1.
                this.act.startActivityForResult(chooser, 1);
                return true;
            default:
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
}

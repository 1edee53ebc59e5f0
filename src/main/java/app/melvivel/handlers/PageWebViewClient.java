/*
 * Drives a WebbrowserActivity's page loading. It shows a progress indicator while a page loads,
 * refreshes the toolbar's back and forward arrows when the load finishes, and intercepts
 * navigation. The activity's busy flag picks the indicator: the swipe spinner when set, otherwise
 * the loading dialog. onPageFinished clears busy, so later loads use the dialog until busy is set
 * again. shouldOverrideUrlLoading hands special schemes and blank-marked links to other apps and
 * loads every other url in the same WebView.
 */
package app.melvivel.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caldavex.melvivel.R;
import caldavex.melvivel.WebbrowserActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

public final class PageWebViewClient extends WebViewClient {
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final WebbrowserActivity activity;

    public PageWebViewClient(WebbrowserActivity activity, SwipeRefreshLayout swipeRefreshLayout){
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The finish handler tests the same flag before clearing it, so the indicator started here
        // is the one that gets stopped.
        if (activity.busy) {
            swipeRefreshLayout.setRefreshing(true);
        } else activity.loadingDialog.show();
        // Start animation
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.busy) {
            swipeRefreshLayout.setRefreshing(false);
        } else activity.loadingDialog.dismiss(true);
        // Stop animation
        ImageView back = activity.toolbarView.findViewById(R.id.back);
        // The arrow icons follow the activity's WebView history, not the view passed in. A
        // disabled icon is shown when there is nothing to go back or forward to.
        if (activity.webView.canGoBack()) back.setImageResource(R.drawable.arrow_left);
        else back.setImageResource(R.drawable.arrow_left_disabled);
        ImageView forward = activity.toolbarView.findViewById(R.id.forward);
        if (activity.webView.canGoForward()) forward.setImageResource(R.drawable.arrow_right);
        else forward.setImageResource(R.drawable.arrow_right_disabled);
        activity.busy = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.activity.startActivity(tel);
            return true;
        } else if (url.startsWith("whatsapp://")) {
            try {
                Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.activity.startActivity(whatsAppIntent);
            } catch (ActivityNotFoundException e) {
                // With no app to handle the WhatsApp link, a short toast is shown and the url is
                // still consumed.
                Toast.makeText(activity.activity, "WhatsApp לא מותקנת אפליקציית על המכשיר",
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (url.contains("?blank=") && !url.contains("?blank=1")) {
            // ?blank=<link> opens that link; ?blank=1 is left to the branch below, which opens
            // the page itself.
            Uri uri = Uri.parse(url);
            // The query value itself becomes the Intent data, so the outside app opens that link
            // rather than the page.
            String u = uri.getQueryParameter("blank");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(u));
            activity.activity.startActivity(i);
            return true;
        } else if (url.contains("?blank=1")) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(uri);
            activity.activity.startActivity(i);
            return true;
        } else if (url.contains("waze://")) {
            try {
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                wazeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.activity.startActivity(wazeIntent);
            } catch (ActivityNotFoundException e) {
                // With no app to handle waze links, the store details page for the Waze app is
                // opened instead.
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.waze"));
                activity.activity.startActivity(wazeIntent);
            }
            return true;
        } else if (url.startsWith("mailto:")) { /* mailto */
            Uri uri = Uri.parse(url);
            // A mailto Uri is opaque, so its subject and body are read by MailTo; a missing one
            // reads as "".
            String subject = Objects.toString(MailTo.parse(url).getSubject(), "");
            String body = Objects.toString(MailTo.parse(url).getBody(), "");
            /* email intent */
            Intent preferredShareIntent = new Intent(Intent.ACTION_SENDTO);
            preferredShareIntent.setType("text/plain");
            // An empty subject or body is left out of the extras, so a mailto without them adds no
            // empty fields.
            if (!subject.equals("")) preferredShareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    subject);
            if (!body.equals("")) preferredShareIntent.putExtra(Intent.EXTRA_TEXT, body);
            preferredShareIntent.setData(uri);
            activity.activity.startActivity(Intent.createChooser(preferredShareIntent,
                    "בחר אפליקציה"));
            return true;
        } else if (url.startsWith("whatsapp:")) { // share an article link through WhatsApp
            // Expects whatsapp:<encoded text>:<article id>. For example, whatsapp:Hi%21:42 sends
            // the text "Hi!" followed by the articles address ending in 42/.
            String[] array = url.split(":");
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            try {
                // If decoding fails, the stack trace is printed and the chooser still opens, with
                // no text extra.
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(array[1],
                        "UTF-8") + " http://www.news.example/articles/" + array[2] + "/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            activity.activity.startActivity(Intent.createChooser(whatsappIntent,
                    "שתף עם"));
            return true;
        } else if (url.startsWith("blank:")) {
            String[] p = url.split(":");
            Intent c = new Intent(Intent.ACTION_VIEW);
            c.addCategory(Intent.CATEGORY_BROWSABLE);
            c.setData(Uri.parse(p[1]+":"+p[2]));
            activity.activity.startActivity(c);
            return true;
        } else if (url.startsWith("geo:")) {
            Intent c = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.activity.startActivity(c);
            return true;
        } else if (url.startsWith("waze:")) {
            Intent c = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.activity.startActivity(c);
            return true;
        }
        // Any other url is loaded in this WebView. True is returned so that the WebView does not
        // also load the url itself.
        view.loadUrl(url);
        return true;
    }
}

/*
 * Chooses the link that MainActivity should open when the app is launched, then closes itself.
 * onCreate reads the launch Intent's data URI and takes one of three routes. A "?url=" link
 * forwards its url parameter only if isPortalLink accepts it. A plain path is rebuilt into a
 * portal address. Anything else, or no data at all, sends an empty "link" extra.
 */
package caldavex.melvivel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SplashActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Passing 0 for both animations turns off the transition, so the splash screen switches
        // with no animation.
        overridePendingTransition(0, 0);

        Uri data = this.getIntent().getData();
        if(data != null) {
            System.out.println("path: "+data.getPath());
            // Only a link containing "?url=" takes this branch; the url query value is forwarded
            // only when isPortalLink accepts it, otherwise an empty link is sent.
            if(data.toString().contains("?url=")) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                String url = data.getQueryParameter("url");
                intent.putExtra("link", isPortalLink(url) ? url : "");
                startActivity(intent);
            } else if(data.getPath() != null && !data.getPath().equals("") && !data.getPath().equals("/")) {
                String link = data.getPath();
                if(!link.contains("?")) {
                    link = "https://www.portal.example/" + link + "/?app=1";
                } else {
                    link = "https://www.portal.example/" + link + "&app=1";
                }
                link = link.replaceAll("(?<!:)//", "/");
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("link", link);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("link", "");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("link", "");
            startActivity(intent);
        }

        // Every branch has already started MainActivity, so finishing here keeps the splash screen
        // off the back stack.
        finish();
    }

    private static boolean isPortalLink(String link) {
        if (link == null) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && "www.portal.example".equalsIgnoreCase(host);
    }
}

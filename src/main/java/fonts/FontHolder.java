package fonts;

import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.List;

/**
 * Holds the screens' view inflation interceptors and sets ViewPump up with them, so the views
 * inflated through the wrapped context get the app's font.
 */
public final class FontHolder {

    public static FontHolder holder;
    public final List<Interceptor> interceptors;

    public FontHolder(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
        ViewPump.Builder builder = ViewPump.builder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        ViewPump.init(builder.build());
    }
}

// Stand-in for the support library's appcompat-v7 ContextThemeWrapper (not served). Glide 4.8 names
// it in its optional appcompat drawable path; without the class the JVM refuses Glide's whole
// drawable helper and every placeholder crashes. With it, Glide finds appcompat's resources missing
// and falls back to the platform drawables, as on a device without appcompat.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
        getTheme().setTo(theme);
    }
}
